package com.galtenor.kxqp.gs.download;

import android.content.Context;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;

/**
 * The download button rules of an app's buttonStatus, under the name the detail, ranking and
 * store screens use; the rules themselves are DownButtonHandler's.
 */
public class DownloadManager {
    private static final DownloadManager instance = new DownloadManager();

    /**
     * Same order as DownButtonHandler.ButtonAction, so ordinals match buttonStatus values.
     */
    public enum ButtonState {
        EMPTY, DOWN_NOW, THIRD_LINK, GO_PRIVATE, GO_PRIVATE_WITH_DIALOG, GO_OFFICIAL_WEB, SHOW_NOT_INSTALLED, BOOKING
    }

    public static DownloadManager getInstance() {
        return instance;
    }

    private DownButtonHandler handler() {
        return DownButtonHandler.getInstance();
    }

    /**
     * True when the app has a custom button action instead of the plain download button.
     */
    public boolean isDownloadable(int buttonStatus) {
        return handler().isNotEmpty(buttonStatus);
    }

    public boolean needsCustomButton(int buttonStatus) {
        return handler().isNotEmpty(buttonStatus);
    }

    public boolean isThirdLinkStatus(int buttonStatus) {
        return handler().isThirdLink(buttonStatus);
    }

    public boolean canDownload(int buttonStatus) {
        return handler().isDownloadEnabled(buttonStatus);
    }

    public boolean canUpdate(int buttonStatus) {
        return handler().isUpdateEnabled(buttonStatus);
    }

    public boolean isUpdatable(int buttonStatus) {
        return handler().isUpdateEnabled(buttonStatus);
    }

    /**
     * Runs the app's button action; the plain download continues with aimRunnable.
     */
    public void checkBeforeDownload(GaltenorAppInfo appInfo, Context context, Runnable aimRunnable) {
        handler().handleClickInfo(appInfo, context, aimRunnable);
    }
}
