package com.galtenor.kxqp.gs.download;

import android.content.Context;

/**
 * Lets a download show and hide its loading state on the screen that started it.
 */
public interface DownloadCallback {
    void showLoading(String text, Context context);

    void dismissLoading(Context context);
}
