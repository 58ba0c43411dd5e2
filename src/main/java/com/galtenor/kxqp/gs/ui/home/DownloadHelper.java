package com.galtenor.kxqp.gs.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.multi.down.DownManager;
import com.galtenor.kxqp.gs.multi.down.model.DownBean;
import com.galtenor.kxqp.gs.ui.add.AddGamesActivity;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Download actions of the home tab and the update pages: builds download rows, starts them with
 * their obb files, and pauses or resumes an app's download. The work is done by
 * gs.download.DownloadHelper and DownManager.
 */
public class DownloadHelper {
    private final Activity host;
    private final Context context;

    /**
     * host is the screen the actions start from; it may be null, then context is used.
     */
    public DownloadHelper(Activity host, Context context) {
        this.host = host;
        this.context = context != null ? context.getApplicationContext() : host.getApplicationContext();
    }

    /**
     * Resumes the download rows left from an earlier run.
     */
    public static void init(Context context) {
        refreshDownloads(context);
    }

    public static void refreshDownloads(Context context) {
        DownManager downManager = DownManager.getInstance(context.getApplicationContext());
        downManager.checkDownloads(new ArrayList<>(downManager.getDownloadBeanMap().values()));
    }

    public DownBean createDownBean(String appName, String pkg, int type) {
        return com.galtenor.kxqp.gs.download.DownloadHelper.createDownBean(context, appName, pkg, type);
    }

    /**
     * A row for an obb or patch file of pkg; the file name is the download name.
     */
    public DownBean createDownBean(String appName, String fileName, String pkg, int versionCode) {
        DownBean downBean = com.galtenor.kxqp.gs.download.DownloadHelper.createDownBean(context, appName, fileName, 2);
        downBean.packageName = pkg;
        downBean.versionCode = versionCode;
        return downBean;
    }

    public DownBean createDownBean(String appName, String pkg, int type, String downloadSource, boolean needUpdate,
                                   String filePath, int specialSource) {
        return com.galtenor.kxqp.gs.download.DownloadHelper.createDownBean(context, appName, pkg, type, downloadSource,
                needUpdate, filePath, specialSource);
    }

    public void startDownloads(List<DownBean> downBeans, Map<String, List<DownBean>> obbMap) {
        com.galtenor.kxqp.gs.download.DownloadHelper.prepareTouristPlayApp(context, downBeans,
                obbMap instanceof HashMap ? (HashMap<String, List<DownBean>>) obbMap : new HashMap<>(obbMap));
    }

    public void startDownload(List<DownBean> downBeans, Map<String, List<DownBean>> obbMap) {
        startDownloads(downBeans, obbMap);
    }

    /**
     * Pauses a running download of the app, or resumes or starts it.
     */
    public void toggleDownload(GaltenorAppInfo appInfo) {
        com.galtenor.kxqp.gs.download.DownloadHelper.prepareDownload(context, appInfo);
    }

    public void switchDownloadState(GaltenorAppInfo appInfo) {
        toggleDownload(appInfo);
    }

    /**
     * True when name is not being downloaded already and the app (if given) is not downloaded.
     */
    public boolean needsDownload(String name, GaltenorAppInfo appInfo) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        if (DownManager.getInstance(context).getDownloadBeanMap().containsKey(name)) {
            return false;
        }
        return appInfo == null || com.galtenor.kxqp.gs.download.DownloadHelper.checkPlayDownloadLegal(context, name, appInfo);
    }

    public boolean checkNeedDownload(String pkg, GaltenorAppInfo appInfo) {
        return needsDownload(pkg, appInfo);
    }

    /**
     * Opens the screen that imports the games installed on the phone.
     */
    public void startImportGame() {
        Context starter = host != null ? host : context;
        Intent intent = new Intent(starter, AddGamesActivity.class);
        if (!(starter instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        starter.startActivity(intent);
    }
}
