/*
 * Sets a progress bar's value, animating the change on API 24 (N) and later, where the
 * two-argument setProgress exists, and setting it directly on older systems.
 */
package com.galtenor.kxqp.community.helper;

import android.os.Build;
import android.widget.ProgressBar;

/**
 * @description ProgressBar辅助类
 */
public class ProgressBarHelper {
    /**
     * 设置进度
     */
    public static void setProgressCompat(ProgressBar progressBar, int progress) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            progressBar.setProgress(progress, true);
        } else {
            progressBar.setProgress(progress);
        }
    }
}
