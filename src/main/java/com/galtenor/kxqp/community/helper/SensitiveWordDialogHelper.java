/*
 * Builds a SensitiveWordDialog with the two given callbacks and shows it through the fragment
 * manager; the two entry points differ only in the first constructor argument, 0 or 1.
 */
package com.galtenor.kxqp.community.helper;

import androidx.fragment.app.FragmentManager;

import com.galtenor.kxqp.community.widgets.dialog.SensitiveWordDialog;

/**
 * @Dec 敏感词对话框辅助类
 */
public class SensitiveWordDialogHelper {

    public static void showSensitiveWordDialog(FragmentManager fragmentManager,
                                               Runnable rePublishRunnable,
                                               Runnable startRepublishRunnable) {
        SensitiveWordDialog dialog = new SensitiveWordDialog(0,
                rePublishRunnable, startRepublishRunnable);

        dialog.showDialog(fragmentManager);
    }


    public static void showSensitiveWordDialogAlt(FragmentManager fragmentManager,
                                               Runnable rePublishRunnable,
                                               Runnable startRepublishRunnable) {
        // Same as showSensitiveWordDialog except that the dialog is built with 1 instead of 0.
        SensitiveWordDialog dialog = new SensitiveWordDialog(1,
                rePublishRunnable, startRepublishRunnable);

        dialog.showDialog(fragmentManager);
    }
}
