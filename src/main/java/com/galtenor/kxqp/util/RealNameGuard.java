/*
 * Runs a caller's action only after the user passes a real-name and adult check.
 * checkAntiAddiction reads stored verification state from UserInfoHelper. An account-verified
 * user, or failing that a device-verified one, gets the action if adult and an age-limit dialog
 * otherwise. Anyone else gets a real-name dialog whose submit sends the name and ID number to the
 * server on an IO thread, stores the result and continues on the main thread. runOnCurrentThread
 * chooses between running the action inline and on RxJava's io scheduler.
 */
package com.galtenor.kxqp.util;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.mibelor.bytedancebi.bean.BiSendContentEvent;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bean.RealNameInfo;
import com.galtenor.kxqp.bean.ShowLuckyDrawBean;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.DialogUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import io.reactivex.schedulers.Schedulers;

public class RealNameGuard {

    /**
     * 检查防沉迷以及实名认证数据，顺序如下：
     * <ol>
     * <li>检查账号是否完成实名</li>
     *    <ol>
     *    <li>检查账号成人</li>
     *    <li>不是成人退出</li>
     *    </ol>
     * <li>检查设备是否完成实名</li>
     *    <ol>
     *    <li>检查设备成人</li>
     *    <li>不是成人退出</li>
     *    </ol>
     * <li>发起实名请求</li>
     *    <ol>
     *    <li>返回成功，继续按成人代码走</li>
     *    <li>返回失败，退出</li>
     *    </ol>
     * </ol>
     */
    public static void checkAntiAddiction(FragmentActivity activity, Runnable runnable, boolean runOnCurrentThread, String pageName, GaltenorAppInfo appInfo) {
        // Read once and reused below, so the branch choice rests on a single reading of the
        // account state.
        boolean realNameVerified = UserInfoHelper.getInstance().isRealNameVerified(activity);
        // Both account checks must pass. If isRealNameVerified is true but isUserRealNameVerified
        // is false, neither this nor the device branch runs, and the user gets the real-name
        // dialog even with a verified device.
        if (realNameVerified && UserInfoHelper.getInstance().isUserRealNameVerified(activity)) {
            if (UserInfoHelper.getInstance().isUserRealNameAdult(activity)) {
                // An inline run happens on the caller's thread. Otherwise Schedulers.io() runs the
                // action on a background thread, so in that case it must not touch views directly.
                if (runOnCurrentThread) {
                    runnable.run();
                } else {
                    Schedulers.io().scheduleDirect(runnable);
                }
            } else {
                // A minor never gets the action. Only the age-limit dialog is shown, posted to the
                // main thread because it builds UI.
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        final String age = activity.getString(R.string.do_not_sell_game_accout_to_young_people_v2);
                        DialogUtil.showAgeLimitDialog(activity, pageName, age);
                    }
                });
            }
        } else if (!realNameVerified && UserInfoHelper.getInstance().isDeviceIdVerified(activity)) {
            // Reached only when the account is not real-name verified; the same adult/minor split
            // as above applies to the device state.
            if (UserInfoHelper.getInstance().isDeviceAdult(activity)) {
                if (runOnCurrentThread) {
                    runnable.run();
                } else {
                    Schedulers.io().scheduleDirect(runnable);
                }
            } else {
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        final String age = activity.getString(R.string.do_not_sell_game_accout_to_young_people_v2);
                        DialogUtil.showAgeLimitDialog(activity, pageName, age);
                    }
                });
            }
        } else {
            // With no stored verification, the dialog is shown on the main thread and the action
            // waits on the outcome of its submit.
            ThreadPool.mainThread(new Runnable() {
                @Override
                public void run() {
                    RealNameAuthenticationDialogUtil.getInstance().showRealNameDialogV2(activity, new RealNameAuthenticationDialogUtil.VerifySubmitListener() {
                        @Override
                        public void run() {

                        }

                        @Override
                        public void onSubmit(String name, String idNumber, ShowLuckyDrawBean bean) {
                            // The server request runs on an IO pool thread, and every UI step
                            // after it is posted back with ThreadPool.mainThread.
                            ThreadPool.io(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        UserInfoHelper userInfoHelper = UserInfoHelper.getInstance();
                                        ResponseData<RealNameInfo> responseData = GSUtil.verifyRealName(name, idNumber);
                                        Log.e("AntAddictionHelper", "USER_VERIFY requestForRealNameAuthentication run: response:" + responseData);
                                        // A null response is reported to the dialog as a failure
                                        // with an empty message and code Integer.MAX_VALUE, plus
                                        // the generic failure toast. The action does not run.
                                        if (responseData == null) {
                                            ThreadPool.mainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    RealNameAuthenticationDialogUtil.getInstance().onCommitFailed(activity, "", Integer.MAX_VALUE);
                                                    RealNameAuthenticationDialogUtil.getInstance().showVerifyFailedToast(activity, "启动页");
                                                }
                                            });
                                            return;
                                        }
                                        int code = responseData.code;
                                        String msg = responseData.msg;
                                        // Stays -1 when the response has no data, and that -1 is
                                        // what gets stored as the adult flag.
                                        int isAdult = -1;
                                        if (responseData.data != null) {
                                            isAdult = responseData.data.isAdult();
                                        }
                                        // Code 0 is success; any other code goes to the failure
                                        // branch with the server's message.
                                        if (code == 0) {
                                            //验证成功
                                            if (userInfoHelper.isRealNameVerified(activity)) {
                                                SharedPreferences sp = activity.getSharedPreferences("USERINFO", 0);
                                                userInfoHelper.putEncryptedInt(sp, "USER_REAL_NAME_VERIFY", 1);
                                                userInfoHelper.putEncryptedInt(sp, "USER_IS_ADULT", isAdult);
                                                userInfoHelper.putEncryptedString(sp, "USER_REAL_NAME", name);
                                                userInfoHelper.putEncryptedString(sp, "USER_ID_NUMBER", idNumber);
                                            } else {
                                                SharedPreferences sp = activity.getSharedPreferences("USERINFO", 0);
                                                userInfoHelper.putEncryptedInt(sp, "DEVICE_ID_VERIFY", 1);
                                                userInfoHelper.putEncryptedString(sp, "DEVICE_REAL_NAME", name);
                                                userInfoHelper.putEncryptedString(sp, "DEVICE_ID_NUMBER", idNumber);
                                                userInfoHelper.putEncryptedInt(sp, "DEVICE_IS_ADULT", isAdult);
                                            }
                                            // Posted after the values are stored, so subscribers
                                            // that read them see the new state.
                                            RxBus.getInstance().post("real_name_state_change");
                                            ThreadPool.mainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Success steps run in order: close the dialog,
                                                    // report the event, send the refresh broadcast,
                                                    // check the three-day VIP offer, then continue to
                                                    // the action.
                                                    RealNameAuthenticationDialogUtil.getInstance().dismissDialog();
                                                    //上报事件
                                                    BiSendContentEvent biSendContentEvent = new BiSendContentEvent();
                                                    biSendContentEvent.content_type = "实名认证";
                                                    BiUploadHelper.getInstance().reportSendContentEvent(biSendContentEvent);

                                                    RealNameAuthenticationDialogUtil.getInstance().sendRefreshBroadcast(activity);
                                                    RealNameAuthenticationDialogUtil.getInstance().checkThreeDayVip(activity);
                                                    // When the lucky-draw bean asks to be shown, the
                                                    // action runs only from the mini-program dialog's
                                                    // cancel listener; otherwise it runs right away.
                                                    if (bean != null && bean.isShow()) {
                                                        DialogUtil.showMiniProgramDialog(
                                                                activity,activity.getSupportFragmentManager(),
                                                                bean.getMiniProgramConfig(), pageName, null,
                                                                new DialogInterface.OnCancelListener() {
                                                                    @Override
                                                                    public void onCancel(DialogInterface dialog) {
                                                                        // This listener fires on the main thread, so here an
                                                                        // inline run means the main thread, not the thread
                                                                        // that first called checkAntiAddiction.
                                                                        if (runOnCurrentThread) {
                                                                            runnable.run();
                                                                        } else {
                                                                            Schedulers.io().scheduleDirect(runnable);
                                                                        }
                                                                    }
                                                                });
                                                    } else {
                                                        // An inline run here is also on the main thread, for
                                                        // the same reason as in the cancel listener.
                                                        if (runOnCurrentThread) {
                                                            runnable.run();
                                                        } else {
                                                            Schedulers.io().scheduleDirect(runnable);
                                                        }
                                                    }
                                                }
                                            });
                                        } else {
                                            //验证失败
                                            ThreadPool.mainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The dialog gets the server's message and code. The
                                                    // toast shows that message, or the generic failure
                                                    // text when it is empty.
                                                    RealNameAuthenticationDialogUtil.getInstance().onCommitFailed(activity, msg, code);
                                                    /*toast*/
                                                    if (StringUtils.isEmpty(msg)) {
                                                        RealNameAuthenticationDialogUtil.getInstance().showVerifyFailedToast(activity, "启动页");
                                                    } else {
                                                        RealNameAuthenticationDialogUtil.getInstance().showToast(activity, "启动页", msg);
                                                    }
                                                }
                                            });
                                        }
                                    } catch (Exception e) {
                                        // Any exception in the request or in storage is only
                                        // printed. No dialog update follows, and the action does
                                        // not run.
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }, true, pageName, appInfo);
                }
            });
        }
    }

    public static void runWithAntiAddictionCheck(FragmentActivity activity, Runnable runnable, boolean runOnCurrentThread, String pageName, GaltenorAppInfo appInfo) {
        // Forwards every argument unchanged.
        checkAntiAddiction(activity, runnable, runOnCurrentThread, pageName, appInfo);
    }
}
