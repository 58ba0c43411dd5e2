/*
 * Starts a resumable download of an update package through DownManager, either for this app's own
 * package or, when isDownload32 is set, for the package that ArchCompatManager reports as the
 * process package. startDownload first refuses when DownManager reports state 2 for either
 * package, and shows an UpdateProgressDialog and a toast instead. Otherwise it compares the server
 * MD5 from the chosen upgrade-info group with the MD5 saved in the download state, and discards a
 * stale partial file when they differ. It then hands a DownBean built by buildDownBean to
 * DownManager. The single instance keeps the application context and the system DownloadManager
 * service.
 */
package com.galtenor.kxqp.gs.util;

import com.galtenor.kxqp.util.ToastUtil;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.dialog.UpdateProgressDialog;
import com.galtenor.kxqp.gs.multi.down.DownManager;
import com.galtenor.kxqp.gs.multi.down.model.DownBean;
import com.galtenor.kxqp.gs.ui.home.ArchCompatManager;
import com.galtenor.user.account.binding.AppNameUtil;

import java.io.File;

public class ApkDownloadManager {
    private DownloadManager downloadManager;
    private Context appContext;
    private static ApkDownloadManager sInstance;

    /**
     * The service is looked up through the context passed in, but only its application context is
     * kept, so an Activity passed here is not retained.
     */
    private ApkDownloadManager(Context appContext) {
        this.downloadManager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
        this.appContext = appContext.getApplicationContext();
    }

    /**
     * The first caller's context builds the instance; later calls return it and ignore their
     * argument.
     */
    public static ApkDownloadManager getInstance(Context appContext) {
        if (sInstance == null) {
            sInstance = new ApkDownloadManager(appContext);
        }
        return sInstance;
    }


    /**
     * 开始下载
     */
    public boolean startDownload(String downloadUrl, boolean isDownload32) {
        int state = DownManager.getInstance(appContext).getDownloadState(appContext.getPackageName());
        int stateAssistant = DownManager.getInstance(appContext).getDownloadState(ArchCompatManager.getInstance(appContext).getProcessPackageName());
        Log.e("ApkFileDownloadManager", "startDownload CHECK_DOWNLOAD " + " startDownload " + " state " + state + "  stateAssistant " + stateAssistant);
        // Both branches check the same pair of states in opposite order. The package being
        // downloaded is tested first and gets the update_now toast; the other package gets the
        // wait_down_finish toast. State 2 for either package therefore blocks a new download, and
        // the method returns false.
        if (!isDownload32) {
            if (state == 2) {
                UpdateProgressDialog updateProgressDialog = UpdateProgressDialog.newInstance(appContext.getPackageName());
                updateProgressDialog.show();
                ToastUtil.showToast(appContext, appContext.getResources().getString(R.string.update_now));
                return false;
            } else if (stateAssistant == 2) {
                UpdateProgressDialog updateProgressDialog = UpdateProgressDialog.newInstance(ArchCompatManager.getInstance(appContext).getProcessPackageName());
                updateProgressDialog.show();
                String wait_down_finish = appContext.getString(R.string.wait_down_finish);
                String tip = AppNameUtil.getAppName(appContext);
                // The suffix names the other build: a 64-bit process tags the blocking download
                // with (32位), otherwise with (64位). wait_down_finish is a format string that takes
                // the app name plus this suffix.
                if (ArchCompatManager.getInstance(appContext).is64Bit()) {
                    tip = tip + "(32位)";
                } else {
                    tip = tip + "(64位)";
                }
                wait_down_finish = String.format(wait_down_finish, tip);
                ToastUtil.showToast(appContext, wait_down_finish);
                return false;
            }
        } else {
            if (stateAssistant == 2) {
                UpdateProgressDialog updateProgressDialog = UpdateProgressDialog.newInstance(ArchCompatManager.getInstance(appContext).getProcessPackageName());
                updateProgressDialog.show();
                ToastUtil.showToast(appContext, appContext.getResources().getString(R.string.update_now));
                return false;
            } else if (state == 2) {
                UpdateProgressDialog updateProgressDialog = UpdateProgressDialog.newInstance(appContext.getPackageName());
                updateProgressDialog.show();
                String wait_down_finish = appContext.getString(R.string.wait_down_finish);
                String tip = AppNameUtil.getAppName(appContext);
                // Unlike the branch above, this message carries the app name without a bit-width
                // suffix.
                wait_down_finish = String.format(wait_down_finish, tip);
                ToastUtil.showToast(appContext, wait_down_finish);
                return false;
            }
        }
        // The own-package download and the 32-bit download both use this one target path from
        // ApkInstallUtil.
        String filePath = ApkInstallUtil.getDownloadApkUri(appContext).getPath();
        // Upgrade info for the 32-bit package lives in a separate preference group, so md5 and
        // size_long are read from the group that matches the download.
        String userDefSpGroup = !isDownload32 ? "sp_new_version_info" : "sp_new_version_info_assistant";
        Bundle upgradeInfo = SharedPrefsHelper.open(appContext, userDefSpGroup).getUpgradeInfo();

        String md5 = upgradeInfo.getString("md5", "");
        long size = upgradeInfo.getLong("size_long", 0L);

        Bundle downloadState = SharedPrefsHelper.getDownloadState(appContext);
        String localMd5 = downloadState.getString("MD5");
        long downSize = downloadState.getLong("op_upgrade_download_size");
        //md5或本地md5为空或者两者不一样，都清除下载状态
        if (StringUtils.isEmpty(md5) || StringUtils.isEmpty(localMd5) || !md5.equals(localMd5)) {
            SharedPrefsHelper.clearDownloadState(appContext);
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
            // With downSize set to -1 the DownBean starts at byte 0; when the MD5s match, the
            // saved count is kept and the download resumes from downSize + 1.
            downSize = -1;
        }

        DownBean downBean = buildDownBean(downloadUrl, filePath, md5, size, downSize, isDownload32);
        Log.e("ApkFileDownloadManager", "startDownload CHECK_DOWNLOAD " + " downLoad09");
        DownManager.getInstance(appContext).startDownload(downBean);

        return true;
    }


    /**
     * 构建下载实体
     */
    private DownBean buildDownBean(String downloadUrl, String filePath, String md5, long size, long downSize, boolean isDownload32) {
        DownBean downBean = new DownBean();
        downBean.appName = getAppName();
        downBean.downloadUrl = downloadUrl;
        if (isDownload32) {
            // Both fields identify the download by the target package, the same name that
            // startDownload passes to getDownloadState.
            downBean.packageName = ArchCompatManager.getInstance(appContext).getProcessPackageName();
            downBean.name = ArchCompatManager.getInstance(appContext).getProcessPackageName();
        } else {
            downBean.packageName = appContext.getPackageName();
            downBean.name = appContext.getPackageName();
        }
        downBean.type = 6;
        downBean.filePath = filePath;
        downBean.size = size;
        downBean.md5 = md5;
        // One thread, so startPos and endPos each hold a single element.
        downBean.threadNum = 1;
        // For downSize 1023 and size 4096 the range runs from 1024 to 4095, the last byte index of
        // the file; after a reset (downSize -1) it runs from 0 to 4095.
        downBean.startPos = new long[]{downSize + 1};
        downBean.endPos = new long[]{size - 1};
        return downBean;
    }

    /**
     * 清除下载状态
     */
    public void clearUpgradeState() {
        // Clears only the saved download state; the partial file stays on disk, unlike the reset
        // in startDownload.
        SharedPrefsHelper.clearDownloadState(appContext);
    }

    public int getUpgradeDownloadState() {
        Bundle downloadState = SharedPrefsHelper.getDownloadState(appContext);
        // Returns -1 when no state has been saved.
        return downloadState.getInt("op_upgrade_download_state", -1);
    }

    /**
     * 获取app名字
     */
    public String getAppName() {
        // Reads the label from this app's ApplicationInfo, so a 32-bit download's DownBean still
        // carries this app's label.
        PackageManager pm = appContext.getPackageManager();
        return appContext.getApplicationInfo().loadLabel(pm).toString();
    }


}
