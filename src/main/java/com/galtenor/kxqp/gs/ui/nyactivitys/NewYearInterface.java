/*
 * Exposes a JavaScript-callable method to a WebView page that opens the New Year share-image
 * screen, ignoring a call that arrives within 300 ms of the previous one.
 */
package com.galtenor.kxqp.gs.ui.nyactivitys;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.util.LogUtil;

public class NewYearInterface {

    private long[] antiDoubleClick = new long[2];
    private Context mContext;
    public static int sShareButtonType = 0;
    public static String SHARE_LINK = "";

    public NewYearInterface(Context context){
        mContext = context;
    }

    @JavascriptInterface
    public void shareNewYearImage(final String img, final String link, final String name){
        LogUtil.d("NewYearInterface", "shareNewYearImage img:" + img + " link:" + link + " name:" + name);
        // Keeps the previous and current call times. Calls at 1000 and 1200 ms give 200 < 300, so
        // the second is dropped; the very first call compares against 0 and passes.
        antiDoubleClick[0] =  antiDoubleClick[1];
        antiDoubleClick[1] =  System.currentTimeMillis();
        if(antiDoubleClick[1] - antiDoubleClick[0] < 300){
            return;
        }

        if(!TextUtils.isEmpty(img) && !TextUtils.isEmpty(link) && !TextUtils.isEmpty(name)) {
            // JavaScript interface calls arrive on a WebView thread, so the activity start is
            // handed to ThreadPool.mainThread, and only when all three strings are non-empty.
            ThreadPool.mainThread(new Runnable() {
                @Override
                public void run() {
                    NewYearShareImageActivity.start(mContext, img, link, name);
                }
            });
        }
    }

}
