/*
 * Handles the WeChat guide config reply: it hides the loading dialog, then either jumps into
 * WeChat with the config found under the request key or shows a server-busy toast.
 */
package com.galtenor.kxqp.gs.util;

import com.galtenor.kxqp.util.ToastUtil;

import androidx.lifecycle.Observer;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bean.WXconfig;
import com.galtenor.kxqp.gs.bean.NewWxConfig;
import com.galtenor.kxqp.util.WxConfigHelper;
import com.zero.support.core.task.Response;
import com.galtenor.kxqp.publicnumber.WeixinJumper;

public class WxServiceConfigObserver implements Observer<Response<NewWxConfig>> {
    public final WxServiceClickListener listener;

    public WxServiceConfigObserver(WxServiceClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onChanged(Response<NewWxConfig> newWxConfigResponse) {
        // This runs first, so the spinner closes on every outcome, success or failure.
        if (listener.showTask.loadTask.loadingDialog.isShowing()) {
            listener.showTask.loadTask.loadingDialog.dismiss();
        }
        // A non-null response, a successful status and present data are all required; if any one
        // is missing, the toast is shown.
        if (newWxConfigResponse != null && newWxConfigResponse.isSuccessful() && newWxConfigResponse.getData() != null) {
            WXconfig config = newWxConfigResponse.getData().findNewWxConfig("siyu_download_qrcode");
            if (config != null) {
                // Here DialogInfo keeps its default fields, unlike in DownloadGuideClickCallback,
                // which fills source and page; recordJump gets the load task's position and
                // package along with -1.
                WxConfigHelper.DialogInfo dialogInfo = new WxConfigHelper.DialogInfo();
                PrivateDialogLoadTask task = listener.showTask.loadTask;
                WxConfigHelper.recordJump(config, task.position, task.packageName, -1);
                WeixinJumper.jumpWithConfig(task.activity, config.appid, config.deeplink, config, dialogInfo);
            } else {
                ToastUtil.showToast(listener.showTask.loadTask.activity
                        , listener.showTask.loadTask.activity.getString(R.string.server_busy), null, 1);
            }
        } else {
            ToastUtil.showToast(listener.showTask.loadTask.activity
                    , listener.showTask.loadTask.activity.getString(R.string.server_busy), null, 1);
        }
    }
}
