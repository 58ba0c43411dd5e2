/*
 * Stops launches that NativeVpnHelper.checkNativeVpn flags and acts on the result type that check
 * writes into a CheckNativeVpnHelperResult. Types 5 and 6 show a dialog offering to download or
 * update the native VPN. Type 7 shows a loading dialog, runs a crack check on an IO thread and
 * handles its outcome on the main thread. That check yields 4 (warn and stop), 3 (report
 * attributes and check once more) or 2 (run the launch flow). Any other result type stops the
 * chain with nothing shown.
 */
package com.galtenor.kxqp.gs.launch.interceptor;

import android.app.Dialog;
import android.content.Context;

import com.mibelor.ab_builder.config.AbTestConfig;
import com.galtenor.kxqp.gs.bean.CheckNativeVpnHelperResult;
import com.galtenor.kxqp.gs.bean.UnableAndNativeInstallVpnResultBean;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.NativeVpnHelper;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.util.CustomNoticeDialogUtil;

/**
 * @desc 使用原生vpn安装检测类
 */
public class NativeVpnInstallInterceptor implements Interceptor2<Interceptor2.Request2> {
    @Override
    public boolean intercept3(Chain<Request2> chain) throws Exception {
        final Request2 r2 = chain.request();
        GaltenorAppInfo appInfo = r2.getAppInfo();
        CheckNativeVpnHelperResult result = new CheckNativeVpnHelperResult();
        // checkNativeVpn fills result as a side effect; when it returns true the chain stops here,
        // even if handleVpnResult does nothing for the type it set.
        if (NativeVpnHelper.checkNativeVpn(r2.getActivity(), appInfo, result)) {
            handleVpnResult(result, r2.getActivity(), appInfo, r2);
            return true;
        }
        return chain.proceed(r2);
    }

    /**
     * 只用来进行结果类型 7 的校验
     */
    private CheckNativeVpnHelperResult checkCrackResult(final Context context, GaltenorAppInfo appInfo) {
        CheckNativeVpnHelperResult result = new CheckNativeVpnHelperResult();
        // The per-package switch string is read from the
        // sp_native_unable_and_native_install_app_gametype preferences, with an empty default.
        String abSwitch = SharedPrefsHelper.open(context, "sp_native_unable_and_native_install_app_gametype").getString(appInfo.getAppPackageName(),"");
        // With no stored switch there is nothing to check against, so the result is 3 and the
        // caller reports attributes and checks again.
        if (!StringUtils.isEmpty(abSwitch)){
            UnableAndNativeInstallVpnResultBean unableAndNativeInstallVpnResultBean = NativeVpnHelper.checkUnableAndNativeInstall(context.getApplicationContext(), appInfo.getAppPackageName(), abSwitch);
            // checkType 3 takes precedence over the crack test, so such a result is 3 whether or
            // not isCrack() would hold.
            if (unableAndNativeInstallVpnResultBean.checkType == 3) {
                result.resultType = 3;//需要拉取
            } else if (unableAndNativeInstallVpnResultBean.isCrack()) {
                result.resultType = 4;//存在破解
            } else {
                result.resultType = 2;//可正常启动
            }
        } else {
            result.resultType = 3;//需要拉取
        }
        // Only 2, 3 or 4 is returned, and these match the three branches of the type 7 handling in
        // handleVpnResult.
        return result;
    }

    /**
     * 处理vpn检测结果：5、6 提示下载或更新原生vpn，7 检测破解环境
     */
    public void handleVpnResult(CheckNativeVpnHelperResult supportState, Context context,
                                GaltenorAppInfo appInfo, final Request2 request) {
        if (supportState.resultType == 5
                || supportState.resultType == 6) {
            // One dialog serves both types: 5 picks the download text and 6 the update text, with
            // the same download button in both cases.
            Dialog dialog = CustomNoticeDialogUtil.createNoticeDialog(context, SwipeResourceUtil.getString(context,
                    (supportState.resultType == 5 ?
                            "download_our_play_vpn" : "update_our_play_vpn")),
                    true, "", SwipeResourceUtil.getString(context, "download_native_vpn"), new CustomNoticeDialogUtil.DialogClickListener() {
                        @Override
                        public void onRightClick(Dialog dialog) {
                            // The right button starts the VPN download, dismisses the dialog,
                            // reports the click and saves start-game flag 2 for the package; the
                            // left button's handler does nothing.
                            NativeVpnHelper.downloadNativeVpn(context);
                            dialog.dismiss();
                            //上报
                            StatisticsManager2.getInstance().reportVpnNoticeClicked(context, 2, appInfo.getAppPackageName());
                            GSUtil.saveStartGameFlag(context, appInfo.getAppPackageName(), 2);
                        }

                        @Override
                        public void onLeftClick(Dialog dialog) {
                        }
                    }, false, null);
            // The null check only guards show(); the shown report below is sent even when no
            // dialog was created.
            if (dialog != null) {
                dialog.show();
            }
            //上报
            StatisticsManager2.getInstance().reportVpnNoticeShown(context, 2, appInfo.getAppPackageName());
        } else if (supportState.resultType == 7) {
            final LoadingDialog lcrackdialog = new LoadingDialog(context);
            lcrackdialog.showWithMessage(SwipeResourceUtil.getString(context, "native_app_crack_parse"));
            // The crack check runs on an IO thread while the loading dialog is up, and its result
            // is handled back on the main thread.
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    final CheckNativeVpnHelperResult crackResult = checkCrackResult(context, appInfo);
                    ThreadPool.mainThread(new Runnable() {
                        @Override
                        public void run() {
                            // For type 4 the loading dialog is dismissed and a notice is shown
                            // whose two buttons only dismiss it, so the game is not launched.
                            if (crackResult.resultType == 4) {
                                //存在游戏安全问题
                                lcrackdialog.dismiss();
                                Dialog cDialog = CustomNoticeDialogUtil.createNoticeDialog(context,
                                        SwipeResourceUtil.getString(context, "native_app_crack_notice"),
                                        true, "", SwipeResourceUtil.getString(context, "cm_yes"),
                                        new CustomNoticeDialogUtil.DialogClickListener() {
                                            @Override
                                            public void onRightClick(Dialog dialog) {
                                                dialog.dismiss();
                                            }

                                            @Override
                                            public void onLeftClick(Dialog dialog) {
                                                dialog.dismiss();
                                            }
                                        }, false, null);
                                if (cDialog != null) {
                                    cDialog.show();
                                }
                            } else if (crackResult.resultType == 3) {
                                // For type 3 the first loading dialog is replaced by a second one
                                // while attributes are reported again and the crack check is
                                // repeated once on an IO thread.
                                final LoadingDialog loadingDialog = new LoadingDialog(context);
                                //需要重新拉取
                                lcrackdialog.dismiss();
                                loadingDialog.showWithMessage(SwipeResourceUtil.getString(context, "native_app_crack_pull"));
                                ThreadPool.io(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The report finishes before the second check starts,
                                        // because both run in order inside the same IO task.
                                        GSUtil.reportGameAttributes(context.getApplicationContext(), appInfo.getAppPackageName());

                                        final CheckNativeVpnHelperResult nCrackResult = checkCrackResult(context, appInfo);

                                        ThreadPool.mainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (loadingDialog.isAttached()) {
                                                    loadingDialog.dismiss();
                                                }
                                                // Only a result of 2 on the second check launches
                                                // the game; a second 3 or a 4 ends silently once the
                                                // loading dialog closes, with no further retry.
                                                if (nCrackResult.resultType == 2) {
                                                    //解除了游戏安全问题，正常启动,是否使用原生执行流程
                                                    if (AbTestConfig.useLaunchAdapter()) {
                                                        // The A/B switch chooses between the adapter launch
                                                        // flow and the plain one, and both receive the
                                                        // original request.
                                                        NativeVpnHelper.runLaunchFlowWithAdapter(request);
                                                    } else {
                                                        NativeVpnHelper.runLaunchFlow(request);
                                                    }
                                                    // On this retry path an optimal proxy is also
                                                    // selected on an IO thread after the launch flow
                                                    // starts; the direct type 2 path below does not do
                                                    // this.
                                                    ThreadPool.io(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            request.getViewModel().selectOptimalProxyBeforeStart(appInfo);
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    }
                                });
                            } else if (crackResult.resultType == 2) {
                                // When the first check gives type 2, the loading dialog closes and
                                // the launch flow runs at once, using the same A/B choice as the
                                // retry path.
                                if (lcrackdialog.isAttached()) {
                                    lcrackdialog.dismiss();
                                }
                                //正常启动 是否使用原生执行流程
                                if (AbTestConfig.useLaunchAdapter()) {
                                    NativeVpnHelper.runLaunchFlowWithAdapter(request);
                                } else {
                                    NativeVpnHelper.runLaunchFlow(request);
                                }
                            }
                        }
                    });
                }
            });
        }
    }

}
