/*
 * Decides during game launch whether a native helper app must be downloaded, updated or verified
 * before the interceptor chain continues. intercept lets OurPlayNativeVpnHelper.handleClick fill a
 * result object. When handleClick reports the launch handled, ourPlayNativeVpnAction shows a
 * prompt chosen by resultType and the chain stops; otherwise the request moves on. For result type
 * 7 the work alternates between ThreadPool.io for checks and ThreadPool.mainThread for dialogs,
 * with unableAndNativeVpnCheckNativeSign turning a stored game type and a crack check into type 2,
 * 3 or 4. A type 3 answer triggers a fetch of the game type and one retry before the app is
 * launched.
 */
package com.galtenor.kxqp.gs.launch.interceptor;

import android.app.Dialog;
import android.content.Context;

import com.galtenor.kxqp.gs.bean.CheckNativeVpnHelperResult;
import com.galtenor.kxqp.gs.bean.UnableAndNativeInstallVpnResultBean;
import com.galtenor.kxqp.gs.dialog.CustomPsDialog;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.OurPlayNativeVpnHelper;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.swipe.util.ResourceHelper;
import com.galtenor.kxqp.util.CustomNoticeDialogUtil;

/**
 * 启动流程时，优乐投加速检测拦截器
 */
public class OurPlayNativeVpnInterceptor implements Interceptor<Interceptor.Request> {

    @Override
    public boolean intercept(Chain<Request> chain) throws Exception {
        Request request = chain.request();
        GaltenorAppInfo info = request.appInfo();
        CheckNativeVpnHelperResult checkNativeVpnHelperResult = new CheckNativeVpnHelperResult();
        // handleClick fills the empty result passed in, and its resultType is read only when
        // handleClick returns true.
        boolean handled = OurPlayNativeVpnHelper.handleClick(request.context(), info, checkNativeVpnHelperResult);
        if (handled) {
            // A resultType other than 5, 6 or 7 shows nothing here, yet true is still returned and
            // the chain stops.
            ourPlayNativeVpnAction(checkNativeVpnHelperResult, request.context(), info, request);
            return true;
        }
        // Only reached when handleClick declined, so the next interceptor gets the unchanged
        // request.
        return chain.proceed(request);
    }


    /**
     * Both callers run this from ThreadPool.io. Precedence of the result: a missing stored game
     * type or checkType 3 gives 3; otherwise a cracked result gives 4, else 2.
     */
    private CheckNativeVpnHelperResult unableAndNativeVpnCheckNativeSign(Context context, GaltenorAppInfo info) {
        CheckNativeVpnHelperResult resultParse = new CheckNativeVpnHelperResult();
        // The game type is cached per package name, and the empty default means nothing was
        // stored, which the else branch maps to type 3.
        String gameTypeParse = SharedPrefsHelper.getInstance(context, "sp_native_unable_and_native_install_app_gametype").getString(info.getAppPackageName(), "");
        if (!StringUtils.isEmpty(gameTypeParse)) {
            UnableAndNativeInstallVpnResultBean bean = OurPlayNativeVpnHelper
                    .checkNativeCrack(context.getApplicationContext(), info.getAppPackageName(),
                            gameTypeParse);
            //1.检测安装ap状态
            if (bean.checkType == 3) {
                //未安装
                resultParse.resultType = 3;
            } else {
                if (bean.isCrack()) {
                    //被破解
                    resultParse.resultType = 4;
                } else {
                    resultParse.resultType = 2;
                }
            }
        } else {
            resultParse.resultType = 3;
        }
        return resultParse;
    }
    /**
     * 操作dialog提示
     * @param checkNativeVpnHelperResult
     * @param context
     * @param appInfo
     * @param request
     */
    public void ourPlayNativeVpnAction(CheckNativeVpnHelperResult checkNativeVpnHelperResult, Context context, GaltenorAppInfo appInfo, Request request) {
        //提示下载，或者提示更新
        if (checkNativeVpnHelperResult.resultType == 5 || checkNativeVpnHelperResult.resultType == 6) {
            // The message is the download string for type 5 and the update string for type 6; the
            // right button label is the same for both.
            Dialog builder = CustomNoticeDialogUtil.getNoticeDialog(context,
                    ResourceHelper.getString(context, checkNativeVpnHelperResult.resultType==5?"download_our_play_vpn":"update_our_play_vpn"),
                    true,
                    "",
                    ResourceHelper.getString(context, "download_native_vpn"),
                    new CustomNoticeDialogUtil.ClickCallBack() {
                        @Override
                        public void onClickRight(Dialog dialog) {
                            //2.点击--引导三方应用商店，优乐投应用下载/更新
                            OurPlayNativeVpnHelper.downloadNativeVpn(context);
                            dialog.dismiss();
                            StatisticsManager2.getInstance().reportStartGameConditionDialogClickConfirm(context, 2, appInfo.getAppPackageName());
                            // After the download request and dismissal, the click is reported and
                            // flag 2 is stored for this package; the same 2 goes to both
                            // statistics calls.
                            GSUtil.setStartGameAboutFlag(context, appInfo.getAppPackageName(), 2);
                        }

                        @Override
                        public void onClickLeft(Dialog dialog) {

                        }
                    },
                    false,
                    null);
            if (builder != null) {
                builder.show();
            }
            // The show event is reported even when getNoticeDialog returned null and nothing
            // appeared.
            StatisticsManager2.getInstance().reportStartGameConditionDialogShow(context, 2, appInfo.getAppPackageName());
        } else {
            //系统破解提示，解析或者下载
            if (checkNativeVpnHelperResult.resultType == 7) {
                //破解 VS 未安装
                CustomPsDialog psDialog = new CustomPsDialog(context);
                // This parse progress dialog stays up while the IO check runs and is closed in
                // each of the three result branches below.
                psDialog.show(ResourceHelper.getString(context, "native_app_crack_parse"));
                ThreadPool.io(new Runnable() {
                    @Override
                    public void run() {
                        //解析之后，是否被破解
                        CheckNativeVpnHelperResult checkNativeVpnHelperResult_deep = unableAndNativeVpnCheckNativeSign(context, appInfo);
                        // Dialog work must happen on the main thread, so the IO result is held in
                        // an effectively final local and read inside this runnable.
                        ThreadPool.mainThread(new Runnable() {
                            @Override
                            public void run() {
                                // Cracked: only a notice is shown, both buttons just close it, and
                                // the game is not launched.
                                if (checkNativeVpnHelperResult_deep.resultType == 4) {
                                    //解析——》提示被破解
                                    psDialog.dismiss();
                                    Dialog dialog = CustomNoticeDialogUtil.getNoticeDialog(context,
                                            ResourceHelper.getString(context, "native_app_crack_notice"),
                                            true,
                                            "",
                                            ResourceHelper.getString(context, "cm_yes"),
                                            new CustomNoticeDialogUtil.ClickCallBack() {
                                                @Override
                                                public void onClickRight(Dialog dialog) {
                                                    dialog.dismiss();
                                                }

                                                @Override
                                                public void onClickLeft(Dialog dialog) {
                                                    dialog.dismiss();
                                                }
                                            },
                                            false,
                                            null);
                                    if (dialog != null) {
                                        dialog.show();
                                    }
                                } else if (checkNativeVpnHelperResult_deep.resultType == 3) {

                                    //解析——》未安装，拉取后重新检测
                                    CustomPsDialog psDialog_pull = new CustomPsDialog(context);
                                    // The first progress dialog is closed and a second one takes
                                    // its place for the fetch-and-retry step.
                                    psDialog.dismiss();
                                    psDialog_pull.show(ResourceHelper.getString(context, "native_app_crack_pull"));

                                    ThreadPool.io(new Runnable() {
                                        @Override
                                        public void run() {
                                            //重新获取gameType后再次检测
                                            GSUtil.getNativeUnableAndInstallNativeVpnApkGameType(context.getApplicationContext(), appInfo.getAppPackageName());
                                            // The GSUtil call above refreshes the stored game
                                            // type, so this second check reads the prefs again; no
                                            // further retry follows.
                                            CheckNativeVpnHelperResult checkNativeVpnHelperResult_deep_retry = unableAndNativeVpnCheckNativeSign(context, appInfo);

                                            //检测重试——》已安装则启动
                                            ThreadPool.mainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The attach check keeps dismiss from running on a
                                                    // dialog that is no longer on a window.
                                                    if (psDialog_pull.isAttachToWindow()) {
                                                        psDialog_pull.dismiss();
                                                    }
                                                    // Only type 2 launches the app; a retry that still
                                                    // gives 3 or 4 just closes the dialog with no
                                                    // further prompt.
                                                    if (checkNativeVpnHelperResult_deep_retry.resultType == 2) {
                                                        OurPlayNativeVpnHelper.launchAPK(request);
                                                        // Proxy selection runs on IO after launch and only
                                                        // on this retry path; the direct type 2 branch below
                                                        // skips it.
                                                        ThreadPool.io(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                request.viewModel().selectOptimalProxyBeforeStart(appInfo);
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                        }
                                    });
                                } else if (checkNativeVpnHelperResult_deep.resultType == 2) {
                                    //解析——》已安装
                                    if (psDialog.isAttachToWindow()) {
                                        psDialog.dismiss();
                                    }
                                    // Installed and not cracked on the first check, so the app
                                    // launches without the fetch or proxy step.
                                    OurPlayNativeVpnHelper.launchAPK(request);
                                }
                            }
                        });

                    }
                });
            }
        }
    }

}
