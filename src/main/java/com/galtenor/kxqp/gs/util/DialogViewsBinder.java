/*
 * Once the dialog's content view exists, logs exposure events for its left button, its right
 * button and the whole content view. These are the same three targets whose clicks and cancels the
 * other listeners report.
 */
package com.galtenor.kxqp.gs.util;

import android.view.View;

import com.mibelor.view.dialog.ContainerDialog;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;

public class DialogViewsBinder implements ContainerDialog.ContentViewListener {
    public final ShowPrivateDialogTask showTask;
    public final ContainerDialog dialog;

    public DialogViewsBinder(ShowPrivateDialogTask showTask, ContainerDialog dialog) {
        this.showTask = showTask;
        this.dialog = dialog;
    }

    /**
     * ShowPrivateDialogTask attaches this after build, so the buttons are read only once the
     * content view has been created; all three reports share the dialog name, page and package and
     * differ only in label.
     */
    @Override
    public void onContentViewCreated(View view) {
        // 曝光联系微信客服按钮
        View wxButton = dialog.getLeftButton();
        PrivateDialogLoadTask task = showTask.loadTask;
        BiUploadHelper.ViewReporter.reportGameView(wxButton, "下载按钮点击引导（微信和QQ）", "联系微信客服", null, task.pageName, task.packageName);
        // 曝光加入QQ群按钮
        View qqButton = dialog.getRightButton();
        BiUploadHelper.ViewReporter.reportGameView(qqButton, "下载按钮点击引导（微信和QQ）", "加入QQ群", null, task.pageName, task.packageName);
        // 曝光点击弹窗周边按钮
        BiUploadHelper.ViewReporter.reportGameView(view, "下载按钮点击引导（微信和QQ）", "点击弹窗周边", null, task.pageName, task.packageName);
    }
}
