/*
 * Decides whether the current user is banned and, if so, shows a blocking notice whose only button
 * exits the app. checkWarnInfo answers at once from a WarnInfo cached as JSON in
 * "sp_permission_guide" when one exists, then always asks the server on an io thread and posts the
 * outcome to the main thread. The fresh answer always replaces the cache, but it drives the
 * callback and the dialog only when no cached answer was used, so the callback hears one answer
 * per call. A network failure shows a toast and uploads a dialog-show event whether or not the
 * cache was used.
 */
package com.galtenor.kxqp.gs.dialog;

import android.content.Context;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.ggspace.main.R;
import com.mibelor.view.dialog.ContainerDialog;
import com.galtenor.kxqp.api.ResponseCallExecutor;
import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.bean.WarnInfo;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.TimeUtil;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.user.account.binding.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class WarnDialogHelper {

    public static String TAG = "WarnDialogHelper";

    public interface BanCallback {
        /**
         * hasBan is true when the checked WarnInfo has a non-zero banType.
         */
        void onBanChecked(boolean hasBan);
    }

    /**
     * 检查 Warn Info 是否需要弹提示
     */
    public static void checkWarnInfo(final Context context, final BanCallback callback) {
        boolean handledEarly = false;
        // An empty string means nothing is cached, and the decision waits for the server.
        String warnInfoJson = SharedPrefsHelper.open(context, "sp_permission_guide").getString("sp_key_warn_info_bad_user", "");

        //优先检查缓存的服务器.
        if(!StringUtils.isEmpty(warnInfoJson)){
            //缓存了的情况下才处理.没缓存的待实际检测中确定.
            WarnInfo cacheInfo = new Gson().fromJson(warnInfoJson, new TypeToken<WarnInfo>() {}.getType());
            // Any non-zero banType counts as a ban; context must be a FragmentActivity here, since
            // it is cast in order to show the dialog.
            if (cacheInfo != null && cacheInfo.banType != 0) {
                if (callback != null) {
                    callback.onBanChecked(true);
                }

                showBanDialog((FragmentActivity) context, cacheInfo.banText, 1);
            }else {
                if (callback != null) {
                    callback.onBanChecked(false);
                }
            }

            //有缓存则默认从缓存中检查了.
            handledEarly = true;
        }

        // Copied into a final local so the inner Runnables can read it.
        final boolean finalHandledEarly = handledEarly;
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                ResponseCallExecutor<WarnInfo> apiCall = new ResponseCallExecutor<WarnInfo>(context);
                // Both timeouts are 15 seconds; execute2 runs the call synchronously on this io
                // thread.
                apiCall.setCall(ApiManager.getInstance().createCustomApi(context, 15 * 1000, 15 * 1000, "https://api.gamehub.example/").getWarnInfo(1));

                final ResponseData<WarnInfo> data = apiCall.execute2();
                // Code 1 is success; any other code goes to the error branch below.
                if (data.code == 1) {
                    final WarnInfo warnInfo = data.data;

                    ThreadPool.mainThread(new Runnable() {
                        @Override
                        public void run() {

                            if (warnInfo != null && warnInfo.banType != 0) {
                                //不存在缓存中已处理的情况下.
                                if (!finalHandledEarly) {
                                    if (callback != null) {
                                        callback.onBanChecked(true);
                                    }

                                    showBanDialog((FragmentActivity) context, warnInfo.banText, 1);
                                }

                            } else {
                                if (callback != null && !finalHandledEarly) {
                                    callback.onBanChecked(false);
                                }
                            }
                        }
                    });

                    //更新返回的最新数据到缓存
                    SharedPrefsHelper.open(context, "sp_permission_guide").putString3("sp_key_warn_info_bad_user", new Gson().toJson(warnInfo));
                } else {
                    ThreadPool.mainThread(new Runnable() {
                        @Override
                        public void run() {

                            if (callback != null && !finalHandledEarly) {
                                callback.onBanChecked(false);
                            }

                            BiEventDialogShow biEventDialogShow = new BiEventDialogShow();
                            biEventDialogShow.dialog_type = "toast";
                            int errorString = R.string.connect_service_error;
                            String errorBi;
                            // Code -2 splits on connectivity: connected means an unstable network,
                            // otherwise a disconnected one. Other codes use the generic service
                            // error, which switches to the local-time error when the message
                            // mentions an SSL handshake failure and TimeUtil finds the device
                            // clock invalid.
                            if (data.code == -2) {
                                if (NetworkUtils.isNetworkConnected(context)) {
                                    errorBi = context.getString(R.string.net_not_stable) + ":-4,response=" + data;
                                    errorString = R.string.net_not_stable;
                                } else {
                                    errorBi = context.getString(R.string.network_disconnect_please_check) + ":-4,response=" + data;
                                    errorString = R.string.network_disconnect_please_check;
                                }
                            } else {
                                if (data != null && data.msg != null && data.msg.contains("javax.net.ssl.SSLHandshakeException")) {
                                    if (!TimeUtil.isLocalTimeValid(context)) {
                                        errorString = R.string.connect_server_local_time_error;
                                    }
                                }
                                errorBi = context.getString(errorString) + ":-4,response=" + data;
                            }
                            ToastUtil.showToast(context, context.getString(errorString));

                            // The event records the chosen message, followed by ":-4,response="
                            // and the response's string form.
                            biEventDialogShow.toast_name = errorBi;
                            BiUploadHelper.getInstance().uploadDialogShow(biEventDialogShow);
                        }
                    });

                }
            }
        });
    }

    private static void showBanDialog(final FragmentActivity activity, final String msg, final int type) {

        ContainerDialog.Builder builder = new ContainerDialog.Builder();
        // The dialog cannot be cancelled by back or by an outside tap, so the only way past it is
        // the right button.
        builder.setBorderHidden(true)
                .setRightText(activity.getString(R.string.agree_and_continue))
                .setHtmlMessage(msg)
                .setTitle(activity.getString(R.string.hint))
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setRightClickListener(new ContainerDialog.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogFragment dialog) {
                        handleBanAction(activity, type);
                    }
                });
        builder.build().show(activity.getSupportFragmentManager(), "WarnDialog");
    }

    private static void handleBanAction(FragmentActivity activity, int type) {
        // Type 1 ends the whole process with System.exit(0), type 2 finishes only the activity,
        // and other types do nothing; this class only ever passes 1.
        if (type == 1) {    //type=1 表示退出自己app
            System.exit(0);
        } else if (type == 2) {
            activity.finish();
        }
    }

}
