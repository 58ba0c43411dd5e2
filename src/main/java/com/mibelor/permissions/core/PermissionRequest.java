/*
 * Builds a permission request: it collects permission groups, optionally runs a series of
 * validations, and hands off to PermissionFragment only when some group is not yet fully granted.
 * create returns an empty builder, the add and set methods configure it, and request is the
 * terminal call. Whether validation runs is a flag read once per process from
 * PermissionUtils.isCheckEnabled and cached in a static field, unless disableIntro turned it off
 * for this builder. expandedPermissions holds the flat names of the added groups, and this is the
 * list the validators see.
 */
package com.mibelor.permissions.core;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限申请的构造类
 */
public final class PermissionRequest{

    /**
     * Shared by all builders. It stays null until the first resolveFlag call fills it.
     */
    private static Boolean cachedFlag;
    private final ArrayList<SinglePermission> permissions;
    private final List<String> expandedPermissions;
    private final Context context;
    /**
     * Null means not yet decided. disableIntro sets it to false, and otherwise resolveFlag copies
     * cachedFlag into it.
     */
    private Boolean flagOverride;
    private PermissionPrompt prompt;

    /**
     * 创建一个权限请求的构造器
     *
     * @param context 当前上下文
     */
    public static PermissionRequest create(Context context){
        return new PermissionRequest(context);
    }

    private PermissionRequest(Context context){
        permissions=new ArrayList<>();
        expandedPermissions=new ArrayList<>();
        this.context=context;
    }

    /**
     * 往请求列表中添加新的权限
     */
    public PermissionRequest addPermission(String permission,String explain,String... moreExplanation){
        return addPermission(new SinglePermission(permission,explain,moreExplanation));
    }

    /**
     * 往请求列表中添加新的权限
     *
     * @param permission 要申请的权限
     */
    public PermissionRequest addPermission(final SinglePermission permission){
        // Duplicates, judged by equals, are dropped. Names are added to the expanded list only if
        // the flag is true at the time of adding, so calling disableIntro first leaves that list
        // empty.
        if(permission!=null&&!permissions.contains(permission)){
            if(context!=null&&resolveFlag(context)){
                // 将权限组扩展
                expandedPermissions.addAll(PermissionUtils.asList(permission.permission));
            }
            permissions.add(permission);
        }
        return this;
    }

    /**
     * 选择自定义的授权对话框
     */
    public PermissionRequest setPrompt(PermissionPrompt prompt){
        this.prompt=prompt;
        return this;
    }

    /**
     * 关闭申请前的权限校验
     */
    public PermissionRequest disableIntro(){
        flagOverride=false;
        return this;
    }

    /**
     * 批量申请权限的调度入口
     *
     * @param callback 返回的结果回调函数
     */
    public void request(PermissionCallback callback){
        // With no context or no groups, the call only logs; the callback is never called.
        if(context==null||permissions.isEmpty()){
            Log.e("ZMPermissions","request: mContext = "+context+" permissions "+permissions);
            return;
        }
        if(prompt==null){
            prompt=new DefaultPrompt();
        }
        // 1. 权限校验==============================================================================
        final Context context=this.context;
        // The validators get a copy, so the builder's own list is not changed by them.
        final ArrayList<String> expanded=new ArrayList<>(expandedPermissions);
        boolean flag=resolveFlag(context);
        Activity activity=PermissionUtils.findActivity(context);
        if(activity==null){
            Log.e("ZMPermissions","request: activity is null."+context);
            return;
        }
        if(!PermissionValidator.checkActivityStatus(activity,flag)){
            Log.e("ZMPermissions","request: checkActivityStatus");
            return;
        }
        if(flag){

            // Only this check and the activity status check can stop the request. The return
            // values of the checks that follow are not looked at.
            if(!PermissionValidator.checkPermissionArgument(expanded,true)){
                Log.e("ZMPermissions","request: checkPermissionArgument");
                return;
            }
            PermissionStore store= PermissionUtils.getPermissionStore(context);
            PermissionValidator.checkContextPermissions(context,expanded);
            PermissionValidator.checkStorePermissions(context,expanded,store);
            PermissionValidator.checkPermissionNames(expanded);
            PermissionValidator.checkPermissionCombination(expanded);
            PermissionValidator.checkActivityPermissions(activity,expanded,store);
            PermissionValidator.checkStoreDeclarations(expanded,store);
            PermissionValidator.checkStoreRequirements(expanded,store);
            PermissionValidator.checkContextCompatibility(context,expanded);
            PermissionValidator.checkStoreCompatibility(context,expanded,store);
        }
        //2. 检测已经授权的权限====================================================================
        if(!PermissionChecker.isAllGranted(context, permissions)){
            // 没有全部授权
            PermissionFragment.request(activity,permissions,prompt,callback);
        }else{
            // 全部权限已经获得
            if(callback!=null) callback.onGranted();
        }
    }

    /**
     * Example: with no override and isCheckEnabled returning true, the first call caches true in
     * both fields. A later builder reuses cachedFlag without calling isCheckEnabled again, and
     * disableIntro forces false before this is consulted.
     */
    private boolean resolveFlag(Context context){
        if(flagOverride==null){
            if(cachedFlag==null){
                cachedFlag=PermissionUtils.isCheckEnabled(context);
            }
            flagOverride=cachedFlag;
        }
        return flagOverride;
    }

    /**
     * 是否含有某些权限
     *
     * @param permissions 单独的一个权限或者权限组
     */
    public static boolean hasPermissions(Context context,String... permissions){
        // Turns the varargs into a list and delegates to the list overload.
        return hasPermissions(context,PermissionUtils.asList(permissions));
    }

    /**
     * 是否含有列表中的权限
     *
     * @param permissions 权限列表
     */
    public static boolean hasPermissions(Context context,List<String> permissions){
        return PermissionChecker.hasPermissions(context,permissions);
    }

}
