/*
 * Holds the list of videos for the scrolling video screen as LiveData and owns a background
 * HandlerThread whose Handler can run work off the main thread. The constructor starts that thread
 * and keeps only the application context; onCleared quits the looper and drops the context, so
 * neither outlives the ViewModel. convertToGamerVideoBean turns a VideoBean into a GamerVideoBean
 * carrying a VideoSubApkInfo.
 */
package com.galtenor.kxqp.gs.ui.scroll_video_play;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galtenor.kxqp.bean.GamerVideoBean;
import com.galtenor.kxqp.bean.VideoSubApkInfo;

import java.util.ArrayList;

public class ScrollVideoViewModel extends ViewModel {
    public final MutableLiveData<ArrayList<GamerVideoBean>> videoList = new MutableLiveData<>();
    public final Handler mHandler;
    public Context context;

    public ScrollVideoViewModel(Context appContext) {
        HandlerThread handlerThread = new HandlerThread("ScrollVideoViewModel", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());
        this.context = appContext.getApplicationContext();
    }

    public LiveData<ArrayList<GamerVideoBean>> getVideoList() {
        return videoList;
    }

    public static GamerVideoBean convertToGamerVideoBean(VideoBean bean) {
        GamerVideoBean gamerVideoBean = new GamerVideoBean();
        gamerVideoBean.apkPkg = bean.packageName;
        gamerVideoBean.videoUrl = bean.videoUrl;
        gamerVideoBean.coverUrl = bean.videoCoverUrl;
        gamerVideoBean.des = bean.desc;

        VideoSubApkInfo apkInfo = new VideoSubApkInfo();
        // Integer.parseInt throws NumberFormatException when appId, newInteger, apkFrom or
        // isshowload is null, empty or not a decimal integer; a string such as "42" becomes 42.
        apkInfo.appId = Integer.parseInt(bean.appId);
        apkInfo.pkgName = bean.packageName;
        apkInfo.name = bean.appName;
        apkInfo.icon = bean.icon;
        apkInfo.newInteger = Integer.parseInt(bean.newInteger);
        apkInfo.price = bean.price;
        apkInfo.apkSize = bean.size;
        apkInfo.version = bean.version;
        apkInfo.apkFrom = Integer.parseInt(bean.apkFrom);
        apkInfo.downloadButtonVisible = Integer.parseInt(bean.isshowload);
        apkInfo.hasThirdDomin = bean.hasThirdDomin;
        gamerVideoBean.appinfo = apkInfo;
        return gamerVideoBean;
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // Quitting the looper ends the HandlerThread and discards any messages still queued on
        // mHandler.
        mHandler.getLooper().quit();
        context = null;
    }
}
