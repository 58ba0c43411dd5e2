/*
 * Feeds download status updates for one app into a DownloadProgressButton. createProgressCallback
 * wraps the button and a target GaltenorAppInfo in a ProgressCallback; each onResult for a
 * matching package first copies the update into the target, then redraws the button from it.
 */
package com.galtenor.kxqp.community.helper;

import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.bean.SecondAppDetailInfo;
import com.galtenor.kxqp.bitmap.bean.RankingItem;
import com.galtenor.kxqp.gs.download.ResultCallback;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.detail.DownloadProgressButton;

/**
 * @Description: 游戏状态回调
 */
public class DownloadCallbacks {

    public static ResultCallback<GaltenorAppInfo> createProgressCallback(
            DownloadProgressButton downloadProgressButton,
            GaltenorAppInfo appInfo) {
        return new ProgressCallback(downloadProgressButton, appInfo);
    }

    /**
     * Keeps the button and target app for its whole lifetime; updates for other packages are
     * dropped without effect.
     */
    public static class ProgressCallback implements ResultCallback<GaltenorAppInfo> {
        private final DownloadProgressButton button;
        private final GaltenorAppInfo appInfo;

        public ProgressCallback(DownloadProgressButton button, GaltenorAppInfo appInfo) {
            this.button = button;
            this.appInfo = appInfo;
        }

        @Override
        public void onResult(GaltenorAppInfo galtenorAppInfo) {
            // TextUtils.equals treats two null package names as equal, so an update is also
            // applied when neither side has a package name.
            if (TextUtils.equals(galtenorAppInfo.getAppPackageName(), appInfo.getAppPackageName())) {
                Log.d("FDStartCallbackWrapper", String.format("FirstDownloadStartCallback/change:galtenorAppInfo(%s) appInfo(%s)",
                        appInfo, galtenorAppInfo));
                // Runs before setProgress. setProgress reads progress and status from appInfo, but
                // the state name from the incoming galtenorAppInfo.
                SecondAppDetailInfo.exchangeSecondAppDetail(appInfo, galtenorAppInfo);

                button.setProgress(appInfo.downloadProress,
                        RankingItem.getStateNameForCommunity(button.getContext(), galtenorAppInfo),
                        appInfo.downloadStatus);
            }
        }
    }
}
