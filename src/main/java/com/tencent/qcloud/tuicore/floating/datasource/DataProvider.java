/*
 * Wraps calls to a content provider hosted by an outer host package, turning each feature request
 * into a ContentResolver.call with a method name, an optional string argument and an optional
 * Bundle. Every public helper funnels through the four-argument invokeOuterProvider, which
 * resolves the provider URI through getUri and getPackageName on each call, so nothing is cached
 * between calls. Failures of any kind surface as a null Bundle, and each helper maps that null to
 * its own default, such as -1, 0, false, an empty string or a zero-filled array. triggerLoginOp is
 * the only helper that may bypass the provider and start an activity directly.
 */
package com.tencent.qcloud.tuicore.floating.datasource;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.qcloud.tuicore.util.NumberHelper;

import java.lang.reflect.Field;

/**
 * All members are static, so the class holds no instance state.
 */
public class DataProvider {
    private static final String TAG = "DataProvider";

    /**
     * Method name sent to the provider for user info; fetchRid reads only the "rid" string out of
     * its reply.
     */
    private static final String METHOD_QUERY_USER_INFO = "queryUserInfo";

    //附近人功能：获取通讯sdk的签名用于注册
    private static final String METHOD_QUERY_IM_SIGNATURE = "query_im_signature";
    //附近人功能：添加好友
    private static final String METHOD_ADD_FRIEND = "add_friend";
    //附近人功能：删除好友
    private static final String METHOD_DEL_FRIEND = "del_friend";
    //附近人功能：服务端屏蔽用户
    private static final String METHOD_IM_BLOCK = "im_block";
    //附近人功能：检查是否是好友
    private static final String METHOD_CHECK_FRIEND_STATE = "check_friend_state";
    //获取陌生人的有效发送消息数量
    private static final String METHOD_FETCH_STRANGER_SENT_MSG_COUNT = "fetch_stranger_sent_msg_count";

    //触发对方发起的消息
    private static final String METHOD_TRIGGER_ISSUE_MSG = "trigger_issue_msg";
    //触发跳转微信客服
    private static final String METHOD_JUMP_TO_WX = "method_jump_to_wx";
    //触发登录页面
    private static final String METHOD_TRIGGER_LOGIN_OP = "trigger_login_op";
    //埋一个bi点
    private static final String METHOD_BI_EVENT = "bi_event";
    //获取浮窗位置
    private static final String METHOD_GET_FLOATING_LOCATION = "get_floating_location";
    //保存浮窗位置
    private static final String METHOD_SAVE_FLOATING_LOCATION = "save_floating_location";

    //获取社区
    public static final String METHOD_FETCH_COMMUNITY = "method_fetch_community";
    //获取板块id和指定资源的位置
    public static final String METHOD_FETCH_RESOURCE_POSITION = "method_fetch_resource_position";
    //打开语音房间或板块
    public static final String METHOD_OPEN_VOICE_ROOM_OR_TAB = "method_open_voice_room_or_tab";
    //获取浮窗入口列表
    public static final String METHOD_FETCH_FLOATING_ENTRANCES = "method_fetch_floating_entrances";
    //查询三词屏蔽开关
    public static final String METHOD_FETCH_DETECT_SWITCH = "method_detect_switch";
    //获取多语音车队
    public static final String METHOD_FETCH_VOICE_TEAMS = "method_fetch_voice_teams";
    //是否开启车队广播开关
    private static final String METHOD_GET_TEAMS_BROADCAST_SWITCH = "get_teams_broadcast_switch";
    //保存车队广播开关
    private static final String METHOD_SAVE_TEAMS_BROADCAST_SWITCH = "save_teams_broadcast_switch";
    //三方页面跳转
    private static final String METHOD_OPEN_THIRD_PAGE = "method_open_third_page";
    //检测用户当前使用的是否是双通道
    private static final String METHOD_FETCH_DUAL_CHANNEL = "method_fetch_dual_channel";
    //是否需要弹出双通道连接提示
    private static final String METHOD_CHECK_DUAL_CHANNEL_TIP = "method_check_dual_channel_tip";
    //签署双通道连接提示
    private static final String METHOD_SIGN_DUAL_CHANNEL_TIP = "method_sign_dual_channel_tip";
    //修改用户节点为双通道且生效
    private static final String METHOD_CHANGE_DUAL_CHANNEL = "method_change_dual_channel";

    //车队申请已选的条件列表
    public static final String METHOD_FETCH_TEAM_CHECKED_REQUIREMENTS = "method_fetch_team_checked_requirements";
    //保存车队申请已选的条件列表
    private static final String METHOD_SAVE_TEAM_CHECKED_REQUIREMENTS = "method_save_team_checked_requirements";
    //获取车队的申请条件
    private static final String METHOD_FETCH_VOICE_TEAM_REQUIREMENTS = "method_fetch_voice_team_requirements";
    //如果车队已满，判断是否可用显示广播
    public static final String METHOD_CHECK_VOICE_TEAMS_FULL_UP = "method_check_voice_teams_full_up";
    //战斗力小房间
    private static final String METHOD_FETCH_FIGHTER_ROOM = "method_fetch_fighter_room";
    //提交已显示的战斗力房间信息
    private static final String METHOD_SHOWN_FIGHTER_ROOM = "method_shown_fighter_room";


    //获取服务端的rid
    public static int fetchRid(Context context) {
        // No argument or params are sent; a null reply yields 0 without any parsing.
        Bundle bundle = invokeOuterProvider(context, METHOD_QUERY_USER_INFO);
        return bundle == null ? 0 : NumberHelper.parseInt(bundle.getString("rid"));
    }

    //获取通讯服务器的签名用于登录
    public static String fetchSignature(Context context) {
        Bundle bundle = invokeOuterProvider(context, METHOD_QUERY_IM_SIGNATURE);
        // A null reply gives an empty string, but a reply lacking the "signature" key still yields
        // null from getString, so callers see either value.
        return bundle == null ? "" : bundle.getString("signature");
    }

    /**
     * The four friend helpers pass the target rid as the string argument and read the integer
     * "state"; -1 marks a call with no reply, while a reply missing the key reads as 0 through
     * Bundle.getInt.
     */
    public static int delFriend(Context context, String toRid) {
        Bundle bundle = invokeOuterProvider(context, METHOD_DEL_FRIEND, toRid);
        return bundle == null ? -1 : bundle.getInt("state");
    }

    public static int addFriend(Context context, String toRid) {
        Bundle bundle = invokeOuterProvider(context, METHOD_ADD_FRIEND, toRid);
        return bundle == null ? -1 : bundle.getInt("state");
    }

    public static int imBlock(Context context, String toRid) {
        Bundle bundle = invokeOuterProvider(context, METHOD_IM_BLOCK, toRid);
        return bundle == null ? -1 : bundle.getInt("state");
    }

    public static int checkFriendState(Context context, String toRid) {
        Bundle bundle = invokeOuterProvider(context, METHOD_CHECK_FRIEND_STATE, toRid);
        return bundle == null ? -1 : bundle.getInt("state");
    }

    /**
     * Same shape as the friend helpers, but the result is read from the "code" key.
     */
    public static int triggerIssueMsg(Context context, String toRid) {
        Bundle bundle = invokeOuterProvider(context, METHOD_TRIGGER_ISSUE_MSG, toRid);
        return bundle == null ? -1 : bundle.getInt("code");
    }

    /**
     * The package and game id travel in the params Bundle while toRid stays the string argument,
     * so the provider receives both at once; the reply's "code" is returned, or -1 with no reply.
     */
    public static int jumpToWx(Context context, String toRid, String pkg, int gid) {
        Bundle params = new Bundle();
        params.putString("pkg", pkg);
        params.putInt("gameId", gid);
        Bundle bundle = invokeOuterProvider(context, METHOD_JUMP_TO_WX, toRid, params);
        return bundle == null ? -1 : bundle.getInt("code");
    }

    /**
     * -1 for an unreachable provider keeps that case apart from a real count of 0.
     */
    public static int fetchStrangerSentMsgCount(Context context, String toRid) {
        Bundle bundle = invokeOuterProvider(context, METHOD_FETCH_STRANGER_SENT_MSG_COUNT, toRid);
        return bundle == null ? -1 : bundle.getInt("count");
    }

    public static void triggerLoginOp(Context context) {
        String inPkg = null;
        try {
            ClassLoader classLoader = DataProvider.class.getClassLoader();
            // Loaded through this class's own loader; if the class or field is absent, the
            // Throwable is swallowed and inPkg stays null, which sends control to the provider
            // path.
            Class<?> clz = classLoader.loadClass("com.galtenor.packageplugin.PackagePluginCallbackImpl");
            Field field = clz.getDeclaredField("inPackage");
            inPkg = (String) field.get(clz);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Only values ending in ".b32" or ".b64" launch the login activity directly inside the
        // host package; any other value, including null, goes through the provider.
        if (inPkg != null && (inPkg.endsWith(".b32") || inPkg.endsWith(".b64"))) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(getPackageName(context), "com.galtenor.user.account.ActivityLoginAgent"));
            // NEW_TASK is needed because the context may not be an Activity, and startActivity
            // from an application or service context without it throws.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning here keeps the provider from also being asked to trigger login.
            return;
        }
        invokeOuterProvider(context, METHOD_TRIGGER_LOGIN_OP, null, null);
    }


    /**
     * A null bundle is logged and dropped, so the provider never receives an event without data.
     */
    public static void biEvent(Context context, Bundle bundle) {
        if (bundle == null) {
            Log.e(TAG, "biEvent: args is null");
            return;
        }
        invokeOuterProvider(context, METHOD_BI_EVENT, null, bundle);
    }

    public static int[] getFloatingLocation(Context context) {
        Bundle bundle = invokeOuterProvider(context, METHOD_GET_FLOATING_LOCATION);
        // With no reply the array is {0, 0}; a reply missing one key reads 0 for that axis only.
        return bundle == null ? new int[2] : new int[]{bundle.getInt("floatingX"), bundle.getInt("floatingY")};
    }

    /**
     * Coordinates travel only in params, under the same keys getFloatingLocation reads, so a save
     * of (120, 300) reads back as {120, 300} if the provider stores them.
     */
    public static void saveFloatingLocation(Context context, int floatingX, int floatingY) {
        Bundle bundle = new Bundle();
        bundle.putInt("floatingX", floatingX);
        bundle.putInt("floatingY", floatingY);
        invokeOuterProvider(context, METHOD_SAVE_FLOATING_LOCATION, null, bundle);
    }

    /**
     * Returns the raw reply, possibly null, and leaves key reading to the caller;
     * fetchResourcePosition, fetchTeamRequirements, fetchFighterRoom and shownFighterRoom follow
     * the same pattern.
     */
    public static Bundle fetchCommunity(Context context, String pkg) {
        return invokeOuterProvider(context, METHOD_FETCH_COMMUNITY, pkg);
    }

    public static Bundle fetchResourcePosition(Context context, String pkg) {
        return invokeOuterProvider(context, METHOD_FETCH_RESOURCE_POSITION, pkg);
    }

    /**
     * The call argument must be a String, so the id is sent as its decimal text, e.g. 42 becomes
     * "42"; the reply is ignored.
     */
    public static void openVoiceRoomOrTab(Context context, int communityId) {
        invokeOuterProvider(context, METHOD_OPEN_VOICE_ROOM_OR_TAB, String.valueOf(communityId));
    }

    public static String fetchEntrances(Context context, String pkg) {
        Bundle bundle = invokeOuterProvider(context, METHOD_FETCH_FLOATING_ENTRANCES, pkg);
        return bundle == null ? "" : bundle.getString("entrances");
    }

    /**
     * Returns false both when there is no reply and when the "detectSwitch" key is missing.
     */
    public static boolean fetchDetectSwitch(Context context, String pkg) {
        Bundle bundle = invokeOuterProvider(context, METHOD_FETCH_DETECT_SWITCH, pkg);
        return bundle == null ? false : bundle.getBoolean("detectSwitch");
    }

    /**
     * languageId is stored under the "checkedIds" key, so the provider reads it by that name.
     */
    public static Bundle fetchVoiceTeams(Context context, String pkgName, String languageId) {
        Bundle bundle = new Bundle();
        bundle.putString("pkgName", pkgName);
        bundle.putString("checkedIds", languageId);
        return invokeOuterProvider(context, METHOD_FETCH_VOICE_TEAMS, null, bundle);
    }

    public static Bundle fetchTeamRequirements(Context context, String pkgName) {
        return invokeOuterProvider(context, METHOD_FETCH_VOICE_TEAM_REQUIREMENTS, pkgName);
    }

    public static String fetchTeamCheckedRequirements(Context context, String pkgName) {
        Bundle bundle = invokeOuterProvider(context, METHOD_FETCH_TEAM_CHECKED_REQUIREMENTS, pkgName);
        return bundle == null ? "" : bundle.getString("requirementIds");
    }

    /**
     * Writes under the same "requirementIds" key that fetchTeamCheckedRequirements reads, with the
     * package sent as "pkgName".
     */
    public static void saveTeamCheckedRequirements(Context context, String pkgName, String requirementIds) {
        Bundle bundle = new Bundle();
        bundle.putString("pkgName", pkgName);
        bundle.putString("requirementIds", requirementIds);
        invokeOuterProvider(context, METHOD_SAVE_TEAM_CHECKED_REQUIREMENTS, null, bundle);
    }

    /**
     * teamId is sent as decimal text; no reply or a missing "fullUp" key both give false.
     */
    public static boolean checkVoiceTeamsFullUp(Context context, int teamId) {
        Bundle bundle = invokeOuterProvider(context, METHOD_CHECK_VOICE_TEAMS_FULL_UP, String.valueOf(teamId));
        return bundle == null ? false : bundle.getBoolean("fullUp");
    }

    public static boolean getTeamsBroadcastSwitch(Context context, String pkgName) {
        Bundle bundle = invokeOuterProvider(context, METHOD_GET_TEAMS_BROADCAST_SWITCH, pkgName);
        return bundle == null ? false : bundle.getBoolean("tbSwitch");
    }

    /**
     * Pairs with getTeamsBroadcastSwitch through the shared "tbSwitch" key, but sends the package
     * in params rather than as the string argument.
     */
    public static void saveTeamsBroadcastSwitch(Context context, String pkgName, boolean enable) {
        Bundle bundle = new Bundle();
        bundle.putString("pkgName", pkgName);
        bundle.putBoolean("tbSwitch", enable);
        invokeOuterProvider(context, METHOD_SAVE_TEAMS_BROADCAST_SWITCH, null, bundle);
    }

    public static void openThirdPage(Context context, String pkg) {
        invokeOuterProvider(context, METHOD_OPEN_THIRD_PAGE, pkg);
    }

    public static int fetchDualChannel(Context context, String pkg) {
        Bundle bundle = invokeOuterProvider(context, METHOD_FETCH_DUAL_CHANNEL, pkg);
        // getInt with a default of -1 makes a reply lacking "dualChannel" read the same as no
        // reply at all.
        return bundle == null ? -1 : bundle.getInt("dualChannel", -1);
    }

    public static boolean checkDualChannelTip(Context context, String pkg) {
        Bundle bundle = invokeOuterProvider(context, METHOD_CHECK_DUAL_CHANNEL_TIP, pkg);
        // Defaults to true, so a missing reply means the tip is shown, while a reply without
        // "needTip" reads false.
        return bundle == null || bundle.getBoolean("needTip");
    }

    public static void signDualChannelTip(Context context, String pkg) {
        invokeOuterProvider(context, METHOD_SIGN_DUAL_CHANNEL_TIP, pkg);
    }

    /**
     * Returns the resulting dualChannel value, with -1 for no reply or a missing key, matching
     * fetchDualChannel.
     */
    public static int changeDualChannel(Context context, String pkg) {
        Bundle bundle = invokeOuterProvider(context, METHOD_CHANGE_DUAL_CHANNEL, pkg);
        return bundle == null ? -1 : bundle.getInt("dualChannel", -1);
    }

    public static Bundle fetchFighterRoom(Context context) {
        return invokeOuterProvider(context, METHOD_FETCH_FIGHTER_ROOM);
    }

    public static Bundle shownFighterRoom(Context context) {
        return invokeOuterProvider(context, METHOD_SHOWN_FIGHTER_ROOM);
    }

    /**
     * Convenience overload that sends neither a string argument nor params.
     */
    public static Bundle invokeOuterProvider(Context context, String method) {
        return invokeOuterProvider(context, method, null, null);
    }

    /**
     * Convenience overload that sends a string argument with no params.
     */
    public static Bundle invokeOuterProvider(Context context, String method, String arg) {
        return invokeOuterProvider(context, method, arg, null);
    }

    public static Bundle invokeOuterProvider(Context context, String method, String arg, Bundle params) {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            // The URI is rebuilt on each call, so every request re-resolves the host package name.
            Bundle bundle = contentResolver.call(getUri(context), method, arg, params);
            Log.d(TAG, method + " : " + bundle);
            return bundle;
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    private static Uri getUri(Context context) {
        return new Uri.Builder()
                .scheme("content")
                .authority(getPackageName(context) + ":OuterDateProvider")
                .build();
    }

    /**
     * Prefers the master package name read from the plug-in callback class, falls back to the
     * context's own package, and ends with a built-in default, so the result is never empty.
     */
    private static String getPackageName(Context context) {
        String pkgName = null;
        try {
            // The plug-in callback class exists only inside the plug-in, so it is read by reflection.
            Class<?> clz = Class.forName("com.galtenor.packageplugin.PackagePluginCallbackImpl");
            // get(null) reads masterPackage as a static field; a missing class, a missing field or
            // refused access lands in the catch below.
            pkgName = (String) clz.getField("masterPackage").get(null);
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "getPackageName: " + e);
            // A null context leaves pkgName null here, which the empty check below replaces with
            // the built-in default.
            if (context != null) {
                pkgName = context.getPackageName();
            }
        }
        Log.e(TAG, "getPackageName: " + pkgName);
        // Both null and empty values fall through to the hard-coded host package name.
        if (TextUtils.isEmpty(pkgName)) {
            pkgName = "com.mibelor.gspace";
        }
        return pkgName;
    }
}
