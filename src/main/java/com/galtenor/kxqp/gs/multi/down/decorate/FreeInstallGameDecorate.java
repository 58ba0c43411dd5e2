/*
 * Reacts to download events for APKs of type "freeInstall". During a download it turns byte
 * progress into whole percentages and broadcasts each new value with the package name. On
 * completion it reads the APK's package name, stores a FreeInstallInfo row through GameDao,
 * installs the file through PlatSdk, refreshes game attributes and broadcasts the result. Each
 * DownloadInfo's record is wrapped in FreeInstallGameRecord, so the package name comes from the
 * record's JSON extra.
 */
package com.galtenor.kxqp.gs.multi.down.decorate;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.app.network.multi.down.DownloadManager2;
import com.android.app.network.multi.down.core.DownloadDecorate;
import com.android.app.network.multi.down.core.DownloadInfo;
import com.android.app.network.multi.down.core.DownloadRecord;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.gs.bean.VersionBean;
import com.galtenor.kxqp.gs.game.GameAttributesHelper;
import com.galtenor.kxqp.gs.multi.down.store.FreeInstallInfo;
import com.galtenor.kxqp.gs.multi.down.store.GameDao;
import com.galtenor.kxqp.gs.multi.down.store.GameInfo2;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FreeInstallGameDecorate extends DownloadDecorate {
    @Override
    public void whenDownLoadChanged(DownloadInfo src, DownloadInfo modified) {
        super.whenDownLoadChanged(src, modified);
    }

    /**
     * Holds the last percentage broadcast for each download, so a broadcast goes out only when the
     * integer percent changes. It is keyed by DownloadInfo and so depends on that class's equals
     * and hashCode.
     */
    Map<DownloadInfo, Integer> progressCache = new HashMap<>();

    @Override
    public void whenDownLoadStart(DownloadInfo downloadInfo) {
        super.whenDownLoadStart(downloadInfo);
    }

    @Override
    public void whenDownLoadAdded(DownloadManager2 downloadManager2, DownloadInfo downloadInfo) {
        super.whenDownLoadAdded(downloadManager2, downloadInfo);
    }

    /**
     * The percent is computed in long arithmetic before the int cast: 512 bytes of a 2048-byte
     * record give 512*100/2048 = 25. The first call, or any value that differs from the cached one
     * in either direction, is broadcast. Repeated calls within the same percent are not.
     */
    @Override
    public void notifyProgressChange(DownloadInfo downloadInfo, long currentProgress) {
        FreeInstallGameRecord record = new FreeInstallGameRecord(downloadInfo.record);
        super.notifyProgressChange(downloadInfo, currentProgress);
        int progress = (int) (currentProgress * 100 / downloadInfo.record.size);
        Integer oldProgress = progressCache.get(downloadInfo);
        if (oldProgress == null || progress != oldProgress) {
            progressCache.put(downloadInfo,progress);
            Intent progressIntent = new Intent(context.getPackageName() + ".free.install.act.progress");
            progressIntent.putExtra("pkg",record.pkgName);
            progressIntent.putExtra("progress",progress);
            context.sendBroadcast(progressIntent);
        }
    }

    @Override
    public void whenDownLoadPause(DownloadInfo downloadInfo) {
        super.whenDownLoadPause(downloadInfo);
    }

    @Override
    protected String getType() {
        return "freeInstall";
    }

    /**
     * Every broadcast and the completion path use this without a null check, so it must be set
     * before any callback arrives.
     */
    Context context;

    @Override
    public void whenDownLoadCompleted(DownloadInfo downloadInfo) {
        super.whenDownLoadCompleted(downloadInfo);
        Log.d("DownDecorate", String.format("FreeInstallGameDecorate/whenDownLoadCompleted:thread(%s)", Thread.currentThread().getName()));

        FreeInstallGameRecord gameRecord = new FreeInstallGameRecord(downloadInfo.record);

        //通过解析apk得到包名
        String newApkLocalPath = gameRecord.filePath;
        boolean success = false;
        // The package name stored in the database is read from the APK itself, not from the
        // record's extra.
        VersionBean versionBean = GSUtil.getVersionBean(context, newApkLocalPath);

        FreeInstallInfo freeInstallInfo = new FreeInstallInfo(versionBean.getPackageName(), GameInfo2.defaultUid);
        freeInstallInfo.setFilePath(newApkLocalPath).setLastFileModify(new File(freeInstallInfo.getFilePath()).lastModified()).setMd5(gameRecord.md5);
        GameDao gameDao = GameDao.getInstance(context);
        // The row is written before installing, with installed left false. A failed install
        // therefore still leaves the path, modification time and md5 on record.
        gameDao.update(freeInstallInfo);

        int resultCode = PlatSdk.getInstance().install6(context, null, newApkLocalPath, true, 0,false).resultCode;
        GameAttributesHelper gameAttributesHelper = GameAttributesHelper.getInstance();
        String pkgName = PlatSdk.getInstance().getPackageNameFromApk(context, newApkLocalPath);
        gameAttributesHelper.checkGameAttrs2(context, pkgName);

        // Only a positive result code from install6 counts as installed. Zero or a negative code
        // leaves the row as it was first written.
        success = resultCode > 0;
        //安装成功,则记录
        if (success) {
            freeInstallInfo.setInstalled(success);
            gameDao.update(freeInstallInfo);
        }
        LogUtil2.d(getLogTag(), gameRecord + "\t" + freeInstallInfo + "\t" + resultCode);
        // newPkg is the package named in the record's extra and oldPkg is the one parsed from the
        // APK. They are sent as "pkg" and "apk_pkg".
        String newPkg = gameRecord.pkgName;
        String oldPkg = freeInstallInfo.pkg;
        sendInstalledBroadcast(context, success, newPkg, oldPkg);
    }

    /**
     * Being static, this can be called without a decorate instance, and it builds the same
     * installed broadcast used after an install.
     */
    public static void sendInstalledBroadcast(Context context, boolean success, String newPkg, String oldPkg) {
        Intent expectAppInstalled = new Intent(context.getPackageName() + ".free.install.act.installed");
        expectAppInstalled.putExtra("pkg", newPkg);
        expectAppInstalled.putExtra("apk_pkg", oldPkg);
        expectAppInstalled.putExtra("installed", success);
        context.sendBroadcast(expectAppInstalled);
    }

    protected String getLogTag() {
        return "FreeInstallGameDecorate";
    }


    /**
     * The GameRecord constructor parses pkgName and index from the copied extra; this subclass
     * then sets the type to match getType().
     */
    public static class FreeInstallGameRecord extends GameDecorate.GameRecord {
        public FreeInstallGameRecord(DownloadRecord info) {
            super(info);
            type = "freeInstall";
            mode = 1;
        }
    }
}
