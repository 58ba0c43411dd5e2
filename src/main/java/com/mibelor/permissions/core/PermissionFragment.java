/*
 * Runs a permission request as a fragment with no UI that is attached to the host activity. It
 * goes through a list of permission groups one at a time, asks the system for each group that is
 * not yet granted, and reports a single granted or denied outcome to the caller's callback. The
 * static request method stores the list and a unique request code in the arguments bundle and
 * attaches the fragment. onResume starts the chain once, and requestNextPermission moves a stored
 * index forward in that same bundle. Each result comes back either through
 * onRequestPermissionsResult, or through onActivityResult and then run() after a trip to the
 * settings screen, and either continues with the next group or ends with notifyDenied.
 */
package com.mibelor.permissions.core;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.bytedance.applog.tracker.Tracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 真正执行权限授权请求的透明Fragment
 */
public final class PermissionFragment extends Fragment implements Runnable{

    /**
     * Request codes held by live fragments, shared by every instance. A code is added in request
     * and removed in release, so two requests that are open at the same time never share a code.
     */
    private static final List<Integer> requestCodes = new ArrayList<>();
    private PermissionCallback callback;
    /**
     * Set only by request. An instance created any other way removes itself in onResume instead of
     * asking for anything.
     */
    private boolean readyToRequest;
    /**
     * The permission dialog and the settings screen pause and resume this fragment. Without this
     * flag, each resume would call requestNextPermission again and skip a group.
     */
    private boolean hasRequested;
    /**
     * Activity原本请求的屏幕方向
     */
    private int originalOrientation;
    /**
     * Shows the intro and go-to-settings UI. It is null after release, and requestNextPermission
     * and onRequestPermissionsResult stop early when it is null.
     */
    private PermissionPrompt prompt;

    public static void request(Activity activity, ArrayList<SinglePermission> permissions,
                         PermissionPrompt prompt, PermissionCallback callback){
        PermissionFragment fragment=new PermissionFragment();
        Bundle data=new Bundle();
        int requestCode;
        do{
            // Math.pow(2,8) is 256, so codes fall in 0..255. The loop keeps drawing until it gets
            // a value that is not already in requestCodes.
            requestCode=new Random().nextInt((int) Math.pow(2,8));
        }while(requestCodes.contains(requestCode));
        requestCodes.add(requestCode);
        data.putInt("request_code",requestCode);
        data.putParcelableArrayList("request_permissions",permissions);
        fragment.setArguments(data);
        // The callback and prompt live only in fields, not in the bundle, so the instance is
        // retained across configuration changes to keep them.
        fragment.setRetainInstance(true);
        fragment.setReadyToRequest(true);
        fragment.setCallback(callback);
        fragment.setPrompt(prompt);
        fragment.addToActivity(activity);
    }

    public void addToActivity(Activity activity){
        if(isActivityAlive(activity)) {
            FragmentManager manager=activity.getFragmentManager();
            FragmentTransaction transaction=manager.beginTransaction();
            // The tag is the instance's toString, so each fragment gets its own tag.
            // commitAllowingStateLoss lets the add go through even after the activity has saved
            // its state.
            transaction.add(this,this.toString()).commitAllowingStateLoss();
        }else{
            // When the activity is already gone, the request code is freed at once, because no
            // lifecycle callback will run.
            release();
        }
    }

    public void removeFromActivity(Activity activity){
        if(isActivityAlive(activity)) {
            FragmentManager manager=activity.getFragmentManager();
            FragmentTransaction transaction=manager.beginTransaction();
            transaction.remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * 设置权限请求的结果的回调
     *
     * @param callback
     */
    public void setCallback(PermissionCallback callback){
        this.callback=callback;
    }

    /**
     * 设置是否准备申请权限
     *
     * @param ready 是否准备申请权限
     */
    public void setReadyToRequest(boolean ready){
        this.readyToRequest=ready;
    }

    public void setPrompt(PermissionPrompt prompt){
        this.prompt=prompt;
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        Activity activity=getActivity();
        if(activity==null) return;
        // The fragment locks orientation only when the activity had none set. onDetach relies on
        // this saved value to decide whether to undo the lock.
        originalOrientation=activity.getRequestedOrientation();
        if(originalOrientation!=ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED){
            // 界面已有固定方向时，不要设置屏幕方向
            return;
        }else{
            PermissionUtils.lockOrientation(activity);
        }
    }

    @Override
    public void onDetach(){
        super.onDetach();
        Activity activity=getActivity();
        if(activity==null) return;
        // Resets to unspecified only if this fragment did the locking, which means the saved
        // original was unspecified and the activity now has some other value.
        if(originalOrientation==ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED){
            int newOrientation=activity.getRequestedOrientation();
            if(newOrientation!=ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED){
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }

    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Frees the request code and references even when the chain ended without reaching
        // notifyGranted or notifyDenied.
        release();
    }

    @Override
    public void onResume(){
        Tracker.onResume(this);
        super.onResume();
        if(!readyToRequest){
            removeFromActivity(getActivity());
            return;
        }
        if(hasRequested) return;
        hasRequested=true;
        requestNextPermission();
    }

    /**
     * Returns quietly without a callback if the arguments, a live activity or the prompt is
     * missing.
     */
    private void requestNextPermission(){
        Bundle args=getArguments();
        final Activity activity=getActivity();
        if(args==null||!isActivityAlive(activity)||prompt==null) return;
        ArrayList<SinglePermission> permissions=
                args.getParcelableArrayList("request_permissions");
        // An empty or missing list ends the request without calling either callback method.
        if(permissions==null||permissions.isEmpty()){
            release();
            return;
        }
        // On platforms without runtime permissions, every group is treated as granted.
        if(!PermissionManager.isRuntimePermissionSupported()){
            notifyGranted();
            return;
        }
        // The index starts at -1 and is written back on each step, so the result handlers know
        // which group is pending. Example with 3 groups: index -1 becomes 0, then 1, then 2; the
        // next call sees 3<=2+1 and reports granted.
        int requestIndex=args.getInt("request_index",-1);
        int size=permissions.size();
        if(size<=requestIndex+1){
            notifyGranted();
            return;
        }
        requestIndex++;
        args.putInt("request_index",requestIndex);
        final SinglePermission permission=permissions.get(requestIndex);
        // An empty or null entry is skipped by recursing. The recursion depth is at most the list
        // size.
        if(permission==null||permission.permission==null||permission.permission.length==0){
            requestNextPermission();
            return;
        }
        if(PermissionChecker.isGranted(activity,permission)){
            //权限之前已经授予，不需要申请
            requestNextPermission();
            return;
        }
        // The same code is used for the system dialog and the settings screen, so both result
        // handlers can match it against the arguments.
        final int requestCode=getArguments().getInt("request_code");
        prompt.showIntro(activity,permission);
        // When this is true, the system dialog is skipped. Accepting the prompt opens the settings
        // screen for a result, and declining reports denied.
        boolean should=PermissionChecker.shouldGoSetting(permission);
        if(should){
            //认为用户选择了"不再提醒"，应该至系统"应用信息"界面
            prompt.showGoSetting(activity, permission, new PermissionCallback() {
                @Override
                public void onGranted() {
                    startActivityForResult(PermissionUtils.getSettingIntent(activity,PermissionUtils.asList(permission.permission)),requestCode);
                }

                @Override
                public void onDenied() {
                    notifyDenied();
                }
            });
        }else {
            // The answer arrives in onRequestPermissionsResult with this request code.
            requestPermissions(permission.permission,requestCode);
        }
    }

    private void notifyGranted(){
        // Copies the field into a local, calls onGranted, then releases. This order lets the
        // callback run before the field is cleared. With no callback, nothing is released here.
        PermissionCallback callback=this.callback;
        if(callback!=null){
            callback.onGranted();
            release();
        }
    }

    private void notifyDenied(){
        final PermissionCallback callback=this.callback;
        if(callback!=null){
            callback.onDenied();
            release();
        }
    }

    /**
     * Can run more than once: the fields are nulled, removing a code that is already gone has no
     * effect, and the fragment is detached only while it is added.
     */
    private void release(){
        callback=null;
        if(prompt!=null) {
            prompt.release();
            prompt=null;
        }

        Bundle args=getArguments();
        if(args!=null){
            int requestCode=args.getInt("request_code");
            // The cast selects List.remove(Object). Without it, the int would be taken as a list
            // position.
            requestCodes.remove((Integer)requestCode);
        }
        if(isAdded()){
            Activity activity=getActivity();
            if(activity!=null){
                removeFromActivity(activity);
            }
        }
    }

    private boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isDestroyed() && !activity.isFinishing();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, int[] grantResults) {
        // The system delivers empty arrays when the request was interrupted, so nothing is decided
        // in that case.
        if(permissions.length==0||grantResults.length==0) return;
        Bundle args=getArguments();
        final Activity activity=getActivity();
        if(!isActivityAlive(activity)) return;
        // Results for another code, or arriving after release has nulled the prompt, are ignored.
        if(args==null||prompt==null||requestCode!=args.getInt("request_code")){
            return;
        }
        PermissionUtils.recordPermissionResult(activity,permissions,grantResults);

        List<String> permissionList=PermissionUtils.asList(permissions);

        List<String> grantedList=PermissionChecker.getGranted(permissionList,grantResults);
        // All names in the group were granted, so the chain moves on to the next group.
        if(grantedList.size()==permissionList.size()){
            // 授权批量申请中的一部分后，继续申请剩下的权限
            requestNextPermission();
        }else {
            List<String> denyList=PermissionChecker.getDenied(permissionList,grantResults);
            // A permanent denial offers the settings screen. The stored index points at the group
            // that was just asked, which is the one the prompt explains.
            if(PermissionChecker.isPermanentlyDenied(activity,denyList)){
                ArrayList<SinglePermission> requestList=args.getParcelableArrayList("request_permissions");
                if(requestList==null||requestList.isEmpty()){
                    return;
                }
                int indexOfRequest=args.getInt("request_index");
                if(indexOfRequest<0||indexOfRequest>=requestList.size()){
                    return;
                }
                SinglePermission originalPermission= requestList.get(indexOfRequest);
                prompt.showGoSetting(activity, originalPermission, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // The settings intent uses the names from the system result, and the
                        // matching onActivityResult then re-checks the stored group.
                        startActivityForResult(PermissionUtils.getSettingIntent(activity,PermissionUtils.asList(permissions)),requestCode);
                    }

                    @Override
                    public void onDenied() {
                        notifyDenied();
                    }
                });
            }else{
                // An ordinary denial ends the whole chain, and the remaining groups are not asked.
                notifyDenied();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        final Activity activity=getActivity();
        Bundle args=getArguments();
        // Only the settings trip started by this fragment, matched by request code, is handled.
        if(!isActivityAlive(activity)||args==null||requestCode!=args.getInt("request_code")) return;
        ArrayList<SinglePermission> permissions=args.getParcelableArrayList("request_permissions");
        if(permissions==null||permissions.isEmpty()) return;
        int indexOfRequest=args.getInt("request_index");
        if(indexOfRequest<0||indexOfRequest>=permissions.size()){
            return;
        }
        SinglePermission originalPermission=permissions.get(indexOfRequest);
        List<String> permissionList=PermissionUtils.asList(originalPermission.permission);
        // 从设置界面返回后，交由run()重新检查授权结果
        PermissionUtils.postCheck(permissionList,this);
    }

    @Override
    public void run() {
        // run can execute after the fragment was removed, so it stops unless the fragment is still
        // added.
        if(!isAdded()) return;
        final Activity activity=getActivity();
        Bundle args=getArguments();
        if(activity==null||args==null) return;
        ArrayList<SinglePermission> permissions=args.getParcelableArrayList("request_permissions");
        if(permissions==null||permissions.isEmpty()) return;
        int indexOfRequest=args.getInt("request_index");
        if(indexOfRequest<0||indexOfRequest>=permissions.size()){
            return;
        }
        SinglePermission originalPermission=permissions.get(indexOfRequest);
        List<String> permissionList=PermissionUtils.asList(originalPermission.permission);
        List<String> grantedPermissions= PermissionChecker.getGrantedPermissions(activity, permissionList);
        // Every name in the group must now be granted to continue; otherwise the chain ends as
        // denied.
        if(grantedPermissions.size()==permissionList.size()){
           requestNextPermission();
        }else{
            notifyDenied();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Tracker.onHiddenChanged(this, hidden);
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        Tracker.onPause(this);
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Tracker.setUserVisibleHint(this, isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
    }

}
