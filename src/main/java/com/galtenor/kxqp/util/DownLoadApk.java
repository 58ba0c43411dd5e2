/*
 * Decides whether a link is opened as a download or as a web page, both in AliWebViewActivity.
 * With openDirectly, isDownLoad starts the activity at once with the url and type "apk". Otherwise
 * a background thread connects, sniffs the content type from the response's leading bytes and
 * posts DOWNLOAD or TOWEBVIEW to mHandler, which starts the activity with or without that type.
 * Any exception leads to the web page path. getInstance keeps one instance in static fields, and
 * the mContext it stores is used by every later call.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * description:
 * <br> 该工具类主要功能
 * <br> 1、判断链接下载的文件类型,检测contentType，是application/zip（Android N及以上为空时也算）则判定为可下载类型，否则跳转到web页面.
 * <br> 2、参数1:String url 参数2可选:boolean openDirectly
 */
public class DownLoadApk {
    private static final String TAG = "DownLoadApk";
    private static final String DOWNLOAD_APK="apk";
    private static final int SDK_VERSION_N = 24;
    /**
     * Static instance and context, kept for as long as the class stays loaded.
     */
    private static DownLoadApk mDownLoadApk=null;
    private static Context mContext=null;

    private static final int DOWNLOAD = 101;
    private static final int TOWEBVIEW = 102;

    /**
     * Handler() binds to the Looper of the thread that created the instance, so messages posted
     * from the worker thread are handled there, where activities are started.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOWNLOAD:
                    String url = (String) msg.obj;
                    Intent intent = new Intent();
                    intent.setClassName(mContext, "com.galtenor.kxqp.ui.AliWebViewActivity");
                    intent.putExtra("click_url", url);
                    intent.putExtra("type",DownLoadApk.DOWNLOAD_APK);
                    mContext.startActivity(intent);
                    break;
                case TOWEBVIEW:
                    toWebView((String) msg.obj);
                    break;
            }
        }
    };

    private DownLoadApk(Context context) {
        mContext = context;
    }

    /**
     * The null test is on mContext, which the constructor sets. After the first successful call,
     * later calls return the first instance and ignore their own context. A null first context
     * leaves mContext null, so each call builds a new instance and isDownLoad returns at once.
     */
    public static DownLoadApk getInstance(Context context) {
        Log.d(TAG, "getInstance:_");
        if ( mContext== null) {
            synchronized (DownLoadApk.class) {
                if (mContext == null) {
                    mDownLoadApk = new DownLoadApk(context);
                }
            }
        }
        return mDownLoadApk;
    }

    public void isDownLoad(String url) {
        isDownLoad(url, false);
    }

    public void isDownLoad(final String url, boolean openDirectly) {
        // Without a context or with an empty url, nothing happens.
        if (mContext == null || TextUtils.isEmpty(url))
            return;
        // openDirectly skips the network check and treats the link as a download.
        if (openDirectly) {
            Log.d(TAG, "click_url:_" + url);
            Intent intent = new Intent();
            intent.setClassName(mContext, "com.galtenor.kxqp.ui.AliWebViewActivity");
            intent.putExtra("click_url", url);
            intent.putExtra("type",DownLoadApk.DOWNLOAD_APK);
            mContext.startActivity(intent);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection conn = null;
                    try {
                        URL urlClient = new URL(url);
                        conn = (HttpURLConnection) urlClient.openConnection();
                        conn.connect();
                        // guessContentTypeFromStream needs mark support, which BufferedInputStream
                        // provides. It reads only the leading bytes, and the stream is closed
                        // right after.
                        InputStream inputStream = new BufferedInputStream((conn.getInputStream()));
                        String contentType = URLConnection.guessContentTypeFromStream(inputStream);
                        inputStream.close();
                        Log.d(TAG, "contentType:_" + contentType);
                        Message msg = mHandler.obtainMessage();
                        // A null or empty type is the edge case. On API 24 and above it becomes
                        // DOWNLOAD; below 24 it becomes TOWEBVIEW. Only "application/zip" counts
                        // as a download on both.
                        if (Build.VERSION.SDK_INT >= SDK_VERSION_N) {
                            if (TextUtils.equals("application/zip", contentType) || TextUtils.isEmpty(contentType)) {
                                msg.what = DOWNLOAD;
                            } else {
                                msg.what = TOWEBVIEW;
                            }
                        } else {
                            if (TextUtils.equals("application/zip", contentType)) {
                                msg.what = DOWNLOAD;
                            } else {
                                msg.what = TOWEBVIEW;
                            }
                        }
                        msg.obj = url;
                        // Drops any pending, unhandled message of the same kind before sending, so
                        // repeated calls leave only the latest url of that kind queued.
                        mHandler.removeMessages(msg.what);
                        mHandler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, "exception:_");
                        // Failures such as a malformed URL or an I/O error, including HTTP error
                        // responses for which getInputStream throws, all send the url to the web
                        // view path.
                        Message msg = mHandler.obtainMessage();
                        msg.what = TOWEBVIEW;
                        msg.obj = url;
                        mHandler.removeMessages(msg.what);
                        mHandler.sendMessage(msg);
                    } finally {
                        // The connection is released on both the success and the failure path.
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Starts the same activity with the url but without the "apk" type extra.
     */
    private void toWebView(String url) {
        Log.d(TAG, "click_url:_" + url);
        Intent intent = new Intent();
        intent.setClassName(mContext, "com.galtenor.kxqp.ui.AliWebViewActivity");
        intent.putExtra("click_url", url);
        mContext.startActivity(intent);
    }
}
