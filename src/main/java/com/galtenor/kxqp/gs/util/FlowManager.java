package com.galtenor.kxqp.gs.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galtenor.kxqp.bean.OpenVipContentBean;
import com.galtenor.kxqp.community.helper.CommunityHelper2;
import com.galtenor.kxqp.gs.dialog.VipIntroDialog;
import com.galtenor.kxqp.gs.multi.down.FixedDownloadExecutor;
import com.galtenor.kxqp.gs.ui.ipc.FlowConfigHelper;
import com.galtenor.kxqp.gs.ui.ipc.LocalSocketClient;
import com.galtenor.kxqp.gs.ui.make_money.MakeMoneyFragmentV2;
import com.galtenor.kxqp.gs.ui.medal.helper.LoginStateManager;
import com.galtenor.kxqp.gs.ui.pay.member.VipMemberFragment;
import com.galtenor.kxqp.gs.vip.VipIncomeUploadUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FlowManager {

    private static FlowManager instance;
    public static List<Fragment> fragments;
    /**
     * The static helpers read preferences through this, so setContext must run before them.
     */
    private static Context appContext;
    private Dialog flowDialog;

    public static void setContext(Context context) {
        appContext = context;
    }

    static Context getContext() {
        return appContext;
    }

    public static FlowManager getInstance() {
        if (instance == null) {
            synchronized (FlowManager.class) {
                if (instance == null) {
                    instance = new FlowManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns 1 when the fragment list is null or empty, but -1 when it has entries and none is
     * MakeMoneyFragmentV2. findVipFragmentIndex returns -1 in both cases.
     */
    public static int findMakeMoneyFragmentIndex() {
        if (fragments != null && fragments.size() > 0) {
            for (int i = 0; i < fragments.size(); i++) {
                if (fragments.get(i) instanceof MakeMoneyFragmentV2) {
                    return i;
                }
            }
            return -1;
        }
        return 1;
    }

    public static int getOldUpgradeVersionFlag() {
        SharedPrefsHelper prefs = SharedPrefsHelper.open(appContext, "global_config");
        return prefs.getInt("old_upgrade_to_version_k_flag", -1);
    }

    public static int findVipFragmentIndex() {
        if (fragments != null && fragments.size() > 0) {
            for (int i = 0; i < fragments.size(); i++) {
                if (fragments.get(i) instanceof VipMemberFragment) {
                    return i;
                }
            }
        }
        return -1;
    }


    /**
     * 消费开关是否打开，默认开启
     *
     * @return
     */
    public static boolean isExpenseSwitchOn() {
        SharedPrefsHelper prefs = SharedPrefsHelper.open(appContext, "sp_flow_info");
        return prefs.getBoolean("sp_key_expense_switch", true);
    }

    /**
     * 消费开关打开，且启动过游戏或展示过vip优惠时返回true
     *
     * @return
     */
    public static boolean isExpenseEnabled() {
        LogUtil2.d("FlowUtil", "isOpenExpenseSwitch:" + isExpenseSwitchOn());
        // True only if the switch is on and either a game has been launched or the VIP offer
        // counts as shown.
        return isExpenseSwitchOn()
                && (SharedPrefsHelper.open(appContext, "last_app_and_count")
                .getBoolean("sp_key_has_Launched_game", false)
                || isVipOfferShown());
    }

    /**
     * The VIP tab flag is checked first; otherwise the result falls back to AppConfig.isExpired
     * with -1.
     */
    public static boolean isVipOfferShown() {
        if (SharedPrefsHelper.open(appContext, "market_action")
                .getBoolean("market_offer_vip_is_show_vip_tab", false)) {
            return true;
        }
        return AppConfig.isExpired(appContext, -1);
    }


    public static void clearFragments() {
        fragments = null;
    }

    /**
     * 在接口公共参数中加入infoid
     *
     * @return
     */
    public static JSONObject buildInfoJson(Context context) {
        // If putting infoid fails, the object is returned without it.
        JSONObject jsonObject = VipUtil.getApiInfo(context);
        try {
            jsonObject.put("infoid", FlowConfigHelper.INSTANCE.infoId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 上报下载流量对应的包名
     *
     * @return void
     */
    public void reportFlow(String targetPkg) {
        // Runs on the download pool because it writes to a local socket. The vending package is
        // reported as "unknow", GMS is never reported, and any other name is sent as is.
        FixedDownloadExecutor
                .getPool()
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        String path = appContext.getFilesDir().getAbsolutePath() + "/";
                        LocalSocketClient localSocketClient = new LocalSocketClient(path + "down_flow_proxy.cfg");
                        LogUtil2.d("FlowUtil", "reportFlow packageName:" + targetPkg);
                        if ("com.mibelor.android.vending".equals(targetPkg)) {
                            localSocketClient.sendMessage("unknow");
                        } else if (!"com.google.android.gms".equals(targetPkg)) {
                            localSocketClient.sendMessage(targetPkg);
                        }
                    }
                });
    }

    public boolean showFlowRunOutTipsWithBean(Context context, int nodeType, OpenVipContentBean contentBean) {
        return showFlowRunOutTips(context, nodeType, null, contentBean);

    }

    public boolean showFlowRunOutTipsBasic(Context context, int nodeType) {
        return showFlowRunOutTips(context, nodeType, null, null);
    }

    /**
     * VIP users never see the tip. The return value only says whether nodeType is 1: a
     * non-Activity or finishing context still returns true without showing a dialog.
     */
    public boolean showFlowRunOutTips(Context context, int nodeType,
                                      DialogInterface.OnDismissListener dismissListener, OpenVipContentBean contentBean) {

        LogUtil2.d("FlowUtil", "showFlowRunOutTips: nodeType" + nodeType);
        if (UserInfoHelper.getInstance().isVip(context)) {
            return false;
        }
        boolean showTips = nodeType == 1;
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        if (showTips && activity != null && !activity.isFinishing()) {
            // Any earlier tip dialog is dismissed first so only one stays on screen. A failure
            // while dismissing is ignored.
            try {
                if (flowDialog != null && flowDialog.isShowing()) {
                    flowDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            VipIntroDialog dialog = new VipIntroDialog(context);
            dialog.sourceType = 12;
            dialog.show();
            if(contentBean != null) {
                if (!TextUtils.isEmpty(contentBean.buttonText)){
                    dialog.setOpenButtonText(contentBean.buttonText);
                }
                if (!TextUtils.isEmpty(contentBean.subscriptText)){
                    dialog.setSubscribeText(contentBean.subscriptText);
                }
            }
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    SharedPrefsHelper prefs = SharedPrefsHelper.open(context.getApplicationContext(), "sp_flow_info");
                    prefs.putBoolean2("markFlowTips", true);
                }
            });
            if (dismissListener != null) {
                dialog.setOnDismissListener(dismissListener);
            }
            VipIncomeUploadUtil.uploadStep(context,VipIncomeUploadUtil.UploadStep.CHOOSE_HIGH_SPEED_NODE);
            // Kept so the next call can dismiss it.
            flowDialog = dialog;
        }
        return showTips;
    }

    public void showVipSuccessDialog(Activity activity, String path, OpenVipContentBean contentBean) {
        if(activity.isFinishing()){
            return;
        }
        VipIntroDialog dialog = new VipIntroDialog(activity);
        if (contentBean != null) {
            dialog.sourceType = contentBean.flag;
        }
        dialog.show();
        dialog.setMessage(path);
        // Without contentBean the dialog still shows, but sourceType, the button texts and the
        // statistics event are skipped.
        if(contentBean == null){
            return;
        }
        if (!TextUtils.isEmpty(contentBean.buttonText)){
            dialog.setOpenButtonText(contentBean.buttonText);
        }
        if (!TextUtils.isEmpty(contentBean.subscriptText)){
            dialog.setSubscribeText(contentBean.subscriptText);
        }
        StatisticsManager2.getInstance().reportEvent(activity, 151000, 1, "VIP开通弹窗成功展示");
    }

    /**
     * 更新流量配置在登录时
     */
    public void updateFlowOnLogin(Context context) {
        LogUtil2.d("FlowUtil", "updateFlowOnLoginIn");
        FlowConfigHelper.INSTANCE.resetInfoId();
    }

    /**
     * 广播通知流量配置
     */
    public void broadcastUserDiffLine(Context context) {
        FlowConfigHelper.INSTANCE.resetInfoId();
        // This goes through LocalBroadcastManager, while the logout action in updateFlowOnLoginOut
        // uses a global broadcast. Each needs the matching kind of receiver.
        Intent intent = new Intent(context.getPackageName() + ".user_diff_line");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 获取当前版本的versionCode
     *
     * @param context
     * @return
     */
    public static int getAppVersionCode(Context context) {
        // Returns 0 if the package info cannot be read.
        int versionCode = 0;
        try {
            //获取软件版本号，对应AndroidManifest.xml下android:versionCode
            versionCode = PackageManagerHelper.getInstance(context).getNativePackageInfo(context.getPackageName(), 0).versionCode;
            LogUtil2.d("TAG", "本软件的版本号。。" + versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public void updateFlowOnLoginOut(Context context) {
        LogUtil2.d("FlowUtil", "updateFlowOnLoginOut");
        FlowConfigHelper.INSTANCE.resetInfoId();
        Intent intent = new Intent(context.getPackageName() + ".user_login_out");
        context.sendBroadcast(intent);
        LoginStateManager.getInstance(context).onLogout();
    }

    public static boolean isFlowFeatureEnabled(Context context) {
        // VIP users always get the feature. Others need the offer shown and the expense switch on.
        return (isVipOfferShown() && isExpenseSwitchOn()) || UserInfoHelper.getInstance().isVip(context);
    }

    // ---- Other names the callers use ----

    /** Picking a region of that type: true when the flow-run-out tip stops the pick. */
    public boolean selectRegion(Context context, int nodeType) {
        return showFlowRunOutTipsBasic(context, nodeType);
    }

    public boolean shouldIntercept(Context context, int nodeType) {
        return showFlowRunOutTipsBasic(context, nodeType);
    }

    /** On logout. */
    public void reset(Context context) {
        updateFlowOnLoginOut(context);
    }

    /** The VIP purchase entry is offered while the paid (expense) features are on and reached. */
    public static boolean isVipEntryEnabled() {
        return isExpenseEnabled();
    }

    /**
     * The flow A/B test: true when the flow feature is off for this user, so no flow check gates
     * a proxy switch (the same gate isFlowFeatureEnabled puts on the run-out tips).
     */
    public static boolean getABTest() {
        return !isFlowFeatureEnabled(appContext);
    }

    /** The H flow version hides the VIP entry. */
    public static boolean isFlowHVersion() {
        return !isVipEntryEnabled();
    }

    /** Common flow left (bytes, FlowReportService charges it). */
    public boolean hasCommonFlow() {
        return FlowConfigHelper.INSTANCE.getFlow("markTotalCommonFlow") > 0;
    }

    /** Fast flow left. */
    public boolean hasFastFlow() {
        return FlowConfigHelper.INSTANCE.getFlow("markTotalFastFlow") > 0;
    }

    /**
     * The K flow version: the install has been moved to it (the start marks a first install -4,
     * the city-list sync marks an upgrade -3); -1 is an install that was never moved.
     */
    public static boolean isFlowKVersion() {
        return getOldUpgradeVersionFlag() != -1;
    }

    /** The F flow version: the one before K, kept by an install that was never moved to K. */
    public static boolean isFlowFVersion() {
        return !isFlowKVersion();
    }

    /** Opening fast flow: the flow page's second tab, as the flow page's own open button does. */
    public static void toOpenFastFlow(Context context) {
        openFlowPage(context, 1);
    }

    /** Getting flow: the flow page's make-money tab, where flow is earned. */
    public static void toGetFlow(Context context) {
        openFlowPage(context, 1);
    }

    private static void openFlowPage(Context context, int childIndex) {
        Intent intent = CommunityHelper2.createVipIntent(context);
        intent.putExtra("childIndex", childIndex);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
