/*
 * Exposes one method to JavaScript in a WebView page. It opens the share-image screen with the
 * image, link and name it receives, after a guard against rapid repeat calls.
 */
package com.galtenor.kxqp.gs.ui.nyactivitys;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.LogUtil2;

public class NewYearJsBridge {

    private Context context;
    private long[] shareTimestamps = new long[2];
    public static String shareText = "";
    public static int shareCount;

    public NewYearJsBridge(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void shareNewYearImage(String img, String link, String name) {
        LogUtil2.d("NewYearInterface", "shareNewYearImage img:" + img + " link:" + link + " name:" + name);
        //防连点
        shareTimestamps[0] = shareTimestamps[1];
        shareTimestamps[1] = System.currentTimeMillis();
        // The array holds the last two call times. A call within 300 ms of the one before returns
        // early: calls at 1000 and 1200 ms give 200 < 300, so the second is dropped. The first
        // call compares with 0 and passes. A dropped call still records its own time.
        if (shareTimestamps[1] - shareTimestamps[0] < 300) {
            return;
        }

        if (!TextUtils.isEmpty(img) && !TextUtils.isEmpty(link) && !TextUtils.isEmpty(name)) {
            // JavascriptInterface methods run off the main thread, so starting the activity is
            // posted to the main thread.
            ThreadPool.mainThread(new Runnable() {
                @Override
                public void run() {
                    // The arguments map in order to headImage, qrLink and userName in start.
                    NewYearShareImageActivity.start(context, img, link, name);
                }
            });
        }
    }
}
