/*
 * Runs on the main thread with the detail response and chooses which dialog to show. A successful
 * response whose detail carries a QQ key gets a two-button dialog. That dialog is wired to
 * WxServiceClickListener, QqGroupJoinListener, DialogCancelListener and DialogViewsBinder, each
 * holding this task to reach the load context. Every other outcome falls back to
 * DialogHelper.showPrivateDialogNew.
 */
package com.galtenor.kxqp.gs.util;

import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.ggspace.main.R;
import com.mibelor.view.dialog.ContainerDialog;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.ui.detail.RankingDetailInfo;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;

public class ShowPrivateDialogTask implements Runnable {
    public final PrivateDialogLoadTask loadTask;
    public final ResponseData response;

    public ShowPrivateDialogTask(PrivateDialogLoadTask loadTask, ResponseData response) {
        this.loadTask = loadTask;
        this.response = response;
    }

    @Override
    public void run() {
        // If the activity is no longer alive, nothing is shown and the loading dialog is left
        // untouched.
        if (!ActivityUtils.isActivityAlive(loadTask.activity)) {
            return;
        }
        if (loadTask.loadingDialog.isShowing()) {
            loadTask.loadingDialog.dismiss();
        }
        // Code 1 counts as success; a null response or any other code goes straight to the
        // fallback.
        if (response != null && response.code == 1) {
            RankingDetailInfo detailInfo = (RankingDetailInfo) response.data;
            // For example, code 1 with a detail whose QQ key is empty still falls back, since the
            // QQ button would have no group to open.
            if (detailInfo != null && !StringUtils.isEmpty(detailInfo.getQqKey())) {
                ContainerDialog dialog1 = new ContainerDialog.Builder()
                        .setTitle(loadTask.activity.getString(R.string.not_install_game))
                        .setCancelable(true)
                        .setStyle(0)
                        .setMessage(loadTask.activity.getString(R.string.join_wx_or_qq))
                        .setLeftText(loadTask.activity.getString(R.string.join_wx))
                        .setOnCancelListener(new DialogCancelListener(this))
                        .setLeftClickListener(new WxServiceClickListener(this))
                        .setRightText(loadTask.activity.getString(R.string.join_qq_db2))
                        .setRightClickListener(new QqGroupJoinListener(this, detailInfo))
                        .build();
                // The binder needs the built dialog instance to read its buttons, so it is
                // attached after build rather than through the builder.
                dialog1.setOnViewCreatedListener(new DialogViewsBinder(this, dialog1));
                dialog1.show(loadTask.activity.getSupportFragmentManager(), "showDBPrivateDialog");
                // The show event is reported after show is called, with the same dialog name the
                // click events use.
                BiEventDialogShow biEventDialogShow = new BiEventDialogShow();
                biEventDialogShow.current_page = loadTask.pageName;
                biEventDialogShow.dialog_name = "下载按钮点击引导（微信和QQ）";
                biEventDialogShow.game_packagename = loadTask.packageName;
                biEventDialogShow.set__items("game", biEventDialogShow.game_packagename);
                BiUploadHelper.getInstance().reportDialogShow(biEventDialogShow);
            } else {
                loadTask.dialogHelper.showPrivateDialogNew(true, loadTask.activity,
                        loadTask.pageName, loadTask.sourceTag,
                        loadTask.packageName, loadTask.extraTag, loadTask.position);

                // the message is built but never logged
                String logMessage = "DialogHelper/showDBPrivateDialog,response=" + response;
            }
        } else {
            loadTask.dialogHelper.showPrivateDialogNew(true, loadTask.activity,
                    loadTask.pageName, loadTask.sourceTag,
                    loadTask.packageName, loadTask.extraTag, loadTask.position);

            // the message is built but never logged
            String logMessage = "DialogHelper/showDBPrivateDialog,response=" + response;
        }
    }
}
