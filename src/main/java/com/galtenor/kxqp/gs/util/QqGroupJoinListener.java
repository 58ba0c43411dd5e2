/*
 * Handles the guide dialog's right button: it logs a QQ-group click, dismisses the dialog, then
 * launches QQ with the group key from the fetched ranking detail.
 */
package com.galtenor.kxqp.gs.util;

import androidx.fragment.app.DialogFragment;

import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.view.dialog.ContainerDialog;
import com.galtenor.kxqp.ui.detail.RankingDetailInfo;
import com.galtenor.kxqp.publicnumber.QqPublicNumber;

public class QqGroupJoinListener implements ContainerDialog.OnButtonClickListener {
    public final ShowPrivateDialogTask showTask;
    public final RankingDetailInfo info;

    public QqGroupJoinListener(ShowPrivateDialogTask showTask, RankingDetailInfo info) {
        this.showTask = showTask;
        this.info = info;
    }

    @Override
    public void onClick(DialogFragment dialogFragment) {
        // These fields match the dialog's show event, so clicks and shows are grouped under the
        // same page and package.
        BiEventClick biEventClick1 = new BiEventClick();
        PrivateDialogLoadTask loadTask = showTask.loadTask;
        biEventClick1.current_page = loadTask.pageName;
        biEventClick1.dialog_name = "下载按钮点击引导（微信和QQ）";
        biEventClick1.button_name = "加入QQ群";
        biEventClick1.game_packagename = loadTask.packageName;
        biEventClick1.set__items("game", biEventClick1.game_packagename);
        BiUploadHelper.getInstance().reportClick(biEventClick1);
        // dismissAllowingStateLoss does not throw if the activity's state is already saved; the QQ
        // key is non-empty here because the dialog is built only when getQqKey is non-empty.
        dialogFragment.dismissAllowingStateLoss();
        QqPublicNumber.launchQq(loadTask.activity, info.getQqKey());
    }
}
