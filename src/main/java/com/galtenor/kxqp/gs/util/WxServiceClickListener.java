/*
 * Handles the guide dialog's left button: it logs a WeChat-service click, closes the dialog, shows
 * the loading dialog and requests the WeChat guide config. WxServiceConfigObserver handles the
 * reply.
 */
package com.galtenor.kxqp.gs.util;

import androidx.fragment.app.DialogFragment;

import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.zero.support.core.api.ApiManager2;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.ggspace.main.R;
import com.mibelor.view.dialog.ContainerDialog;
import com.galtenor.kxqp.gs.bean.NewWxConfig;
import com.galtenor.kxqp.api.ServerApi;

public class WxServiceClickListener implements ContainerDialog.OnButtonClickListener {
    public final ShowPrivateDialogTask showTask;

    public WxServiceClickListener(ShowPrivateDialogTask showTask) {
        this.showTask = showTask;
    }

    @Override
    public void onClick(DialogFragment dialogFragment) {
        BiEventClick biEventClick1 = new BiEventClick();
        PrivateDialogLoadTask task = showTask.loadTask;
        biEventClick1.current_page = task.pageName;
        biEventClick1.dialog_name = "下载按钮点击引导（微信和QQ）";
        biEventClick1.button_name = "联系微信客服";
        biEventClick1.game_packagename = task.packageName;
        biEventClick1.set__items("game", biEventClick1.game_packagename);
        BiUploadHelper.getInstance().reportClick(biEventClick1);
        dialogFragment.dismissAllowingStateLoss();
        // The loading dialog is shared with the load task, and WxServiceConfigObserver dismisses
        // it when the reply arrives.
        task.loadingDialog.showWithMessage(task.activity.getString(R.string.loading));
        // The same key builds the request body here and is used for the lookup in
        // WxServiceConfigObserver; with the activity as lifecycle owner, the observer is dropped
        // once the activity is destroyed.
        ApiManager2.create(ServerApi.class)
                .getWxGuideConfig(NewWxConfig.getRequestBody("siyu_download_qrcode"))
                .asLiveData().observe(task.activity, new WxServiceConfigObserver(this));
    }
}
