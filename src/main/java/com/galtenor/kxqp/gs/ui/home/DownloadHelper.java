package com.galtenor.kxqp.gs.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.adapter.AdapterHelper;
import com.galtenor.kxqp.gs.bean.ShareGameBean;
import com.galtenor.kxqp.gs.dialog.ShareDialog;
import com.galtenor.kxqp.gs.multi.down.DownManager;
import com.galtenor.kxqp.gs.multi.down.model.DownBean;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.add.AddGamesActivityForCY1;
import com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia;
import com.galtenor.kxqp.gs.ui.share.core.helper.ShareHelper;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.vip.ExportAppStep;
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
        Intent intent = new Intent(starter, AddGamesActivityForCY1.class);
        if (!(starter instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        starter.startActivity(intent);
    }

    /**
     * Exports the app's apk out of the space; a user who is not VIP gets the VIP offer instead.
     */
    public void exportApp(GaltenorAppInfo appInfo) {
        new ExportAppStep(host != null ? host : context, appInfo).runStep();
    }

    /**
     * Fetches the share text of pkg on a worker thread and hands it to listener.onShare on the main
     * thread (null when there is none).
     */
    public void loadShareInfo(final String pkg, final Context ctx, final SocializeMedia media,
                              final ShareDialog.OnShareGameListener listener) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                String data = GSUtil.fetchShareList(pkg, ctx);
                ShareGameBean bean = null;
                if (!TextUtils.isEmpty(data)) {
                    bean = JsonUtil.parseShareGameBean(data);
                    if (bean != null && !bean.beanIsNull()) {
                        SharedPrefsHelper.open(ctx, "sp_share_info").putBoolean2(pkg, true);
                    }
                }
                final ShareGameBean result = bean;
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onShare(result, media);
                        }
                    }
                });
            }
        });
    }

    /**
     * Shares the game to the chosen channel from the host screen.
     */
    public void shareGame(SocializeMedia media, ShareGameBean bean) {
        if (host != null) {
            ShareHelper.instance(host).shareTo(media, bean);
        }
    }

    /**
     * Sends a complaint about the game pkg on a worker thread; listener hears onConfirm when the
     * server took it and onCancel otherwise (on the worker thread).
     */
    public static void submitComplaint(final Context context, final String pkg, final int type, final String text,
                                       final int flag, final AdapterHelper.ChoiceListener listener) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                boolean sent = GSUtil.reportComplaint(context, pkg, type, text, flag);
                if (listener == null) {
                    return;
                }
                if (sent) {
                    listener.onConfirm();
                } else {
                    listener.onCancel();
                }
            }
        });
    }
}
