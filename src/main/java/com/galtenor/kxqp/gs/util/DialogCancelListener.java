/*
 * Reports an analytics click event when the guide dialog built by ShowPrivateDialogTask is
 * cancelled, so a tap outside the dialog is logged like a button press.
 */
package com.galtenor.kxqp.gs.util;

import android.content.DialogInterface;

import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.mibelor.bytedancebi.bean.BiEventClick;

public class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final ShowPrivateDialogTask showTask;

    public DialogCancelListener(ShowPrivateDialogTask showTask) {
        this.showTask = showTask;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        BiEventClick biEventClick = new BiEventClick();
        // The page and package come from the original load task, so the cancel is tied to the same
        // page and game as the dialog's show event.
        PrivateDialogLoadTask task = showTask.loadTask;
        biEventClick.current_page = task.pageName;
        biEventClick.dialog_name = "下载按钮点击引导（微信和QQ）";
        biEventClick.button_name = "点击弹窗周边";
        biEventClick.game_packagename = task.packageName;
        biEventClick.set__items("game", biEventClick.game_packagename);
        BiUploadHelper.getInstance().reportClick(biEventClick);
    }
}
