/*
 * Handles download broadcasts: it installs finished APKs and reports download state for each
 * package. When the system download manager reports a completed download whose id matches the one
 * stored in the "download_sp" preferences, the APK is installed in one of two ways. Normally it is
 * installed straight from the download manager's record. If a temporary name was stored for its
 * URI, the file is first renamed in the public Downloads folder and then installed. Both paths run
 * on the IO thread pool. A second, app-specific action carries a bundle with a state and a package
 * name. It records failures and cancellations for the packages given at construction and can move
 * a completed game up through GameOrderRepo.
 */
package com.galtenor.kxqp.gs.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.multi.down.DownManager;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.abtestap.account.GameOrderRepo;
import com.galtenor.kxqp.gs.ui.abtestap.ui.AbTestLauncher;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Function:下载完成更新广播接收器
 *
 */
public class ApkDownloadCompleteReceiver extends BroadcastReceiver {
    /**
     * These are the packages whose failure and cancel states this receiver records. Only the
     * constructors fill the list, so it stays fixed for the receiver's life.
     */
    private List<String> packageNames = new ArrayList<>();

    public ApkDownloadCompleteReceiver(String pkg){
        packageNames.clear();
        packageNames.add(pkg);
    }

    /**
     * A null or empty list leaves no packages, so the failure/cancel branch never matches; the
     * completion-promotion branch does not use this list.
     */
    public ApkDownloadCompleteReceiver(List<String> pkgs){
        packageNames.clear();
        if(pkgs != null && !pkgs.isEmpty()){
            packageNames.addAll(pkgs);
        }
    }

    /**
     * 通知下载状态
     *
     * @param context    -
     * @param downloadId -
     */
    private static void notifyDownloadStatus(final Context context, final long downloadId) {
        // 为了取得下载apk的存储路径，使用query方法到DownloadManager中查询结果
        // 如果知道下载的保存路径，可以省略query这步，直接打开路径下的文件
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // Looks up the single record for downloadId. On success it hands the local URI to
                // the installer and shows the completion toast; any other status shows the failure
                // toast. No record means no toast.
                DownloadManager manager = (DownloadManager) context
                        .getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);// 设置过滤信息
                Cursor cursor = null;
                try {
                    cursor = manager.query(query);
                    if (cursor != null && cursor.moveToFirst()) {
                        //验证状态码
                        int resId = 0;
                        int status = cursor.getInt(cursor
                                .getColumnIndex(DownloadManager.COLUMN_STATUS));
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            //下载成功，获取已下载文件
                            String fileName = cursor.getString(cursor
                                    .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            if (fileName != null && fileName.length() > 0) {
                                Intent intent = GSUtil.getInstallActivityIntent(fileName);
                                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started
                                // from a non-activity context. The read-grant flag lets the
                                // installer open the file URI.
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                            // The completion toast is shown even when the local URI was empty and
                            // nothing was launched.
                            resId = R.string.complete_update;

                        } else {
                            resId = R.string.ds_error_dload_failed;
                        }
                        if (resId != 0) {
                            ToastUtil.showToast(context, resId, Toast.LENGTH_SHORT);
                        }
                    }
                } catch (Exception e) {
                    // Any failure, including a missing column, is logged, and the cursor is still
                    // closed in finally.
                    e.printStackTrace();
                    Log.e("ApkDownloadCompleteReceiver", "ApkDownloadCompleteReceiver/installApk:" + e.toString());
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

            }
        });
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // A null intent or action ends handling.
        String action = intent != null ? intent.getAction() : null;
        if (action == null) {
            return;
        }
        if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            //过滤
            long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Only the download whose id was saved under this key is handled. If neither the extra
            // nor a saved id exists, both default to -1 and still match.
            long downloadApkId = SharedPrefsHelper.open(context, "download_sp")
                    .getLong("sp_key_banner_download_apk_id", -1l);
            if (downId == downloadApkId) {
                handleCompletedDownload(context, downId);
            }
        } else if (action.equals(context.getPackageName() + ".download.notify.state")) {
            //取值
            Bundle bundle = intent.getBundleExtra("bundle");
            // The bundle is read without a null check, so this action must always carry one.
            int state = bundle.getInt("state");
            String pkg = bundle.getString("pkg");

            //通知状态
            if(!StringUtils.isEmpty(pkg) && packageNames.contains(pkg)){
                //要处理的游戏
                //下载失败(16)或者取消下载(1)
                if(state == 16 || state == 1){
                    //记录下载状态
                    SharedPrefsHelper.saveDownloadState(context, bundle.getString("md5"),
                            Integer.MAX_VALUE, state);
                    // Only a failure is toasted, reported as an event and followed by cancelling
                    // the package's downloads; a cancellation is only recorded.
                    if(state == 16){
                        ToastUtil.show(context, context.getResources().getString(R.string.ds_error_dload_failed));
                        //前台toast
                        BiEventDialogShow eventDialogShow = new BiEventDialogShow();
                        eventDialogShow.current_page = "启动页";
                        eventDialogShow.dialog_type = "toast";
                        eventDialogShow.toast_name = "OP升级下载失败";
                        BiUploadHelper.getInstance().uploadEvent(eventDialogShow);

                        //取消下载
                        DownManager.getInstance(context).cancelPackageDownloads(pkg);
                    }
                }
            }

			// 下载完成(5)
			if (AbTestLauncher.INSTANCE.isEnabled() && state == 5 &&
					!PluginUtil.isPreinstalledPackage(pkg) &&
					!PluginUtil.isRegisteredPlugin(pkg) &&
					!PluginUtil.isWebPackage(pkg)) {
				// This runs for any package, not only those in packageNames, when the A/B launcher
				// is enabled and the package is not preinstalled, a registered plugin or a web
				// package. A package unknown to AppRepository is skipped.
				GaltenorAppInfo appInfo = AppRepository.getInstance(context)
						.getAppByPackage(pkg);
				if (appInfo != null) {
					GameOrderRepo.instance.promoteGame(appInfo);
				}
			}
        }

    }


    /**
     * On the IO pool, checks whether a temporary file name was stored under "temp" plus the
     * download URI. Without one, it falls back to notifyDownloadStatus.
     */
    private void handleCompletedDownload(final Context context, final long downId) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                //获取下载路径
                String path = getDownloadPath(context, downId);
                LogUtil2.d("ApkDownloadCompleteReceiver", "downloadPath:" + path);
                String key = "temp" + path;
                SharedPrefsHelper sp = SharedPrefsHelper.open(context, "download_sp");
                String tempName = sp.getString(key, "");
                if (TextUtils.isEmpty(tempName)) {
                    //旧下载方式
                    notifyDownloadStatus(context, downId);
                    return;
                }
                // The query string is dropped before the last path segment is taken, so
                // ".../files/game.apk?v=3" gives "game.apk".
                if (path.contains("?")) {
                    int indexWenhao = path.indexOf("?");
                    path = path.substring(0, indexWenhao);
                }

                // If there is no "/" after index 0, the name falls back to the current time plus
                // ".zip".
                int i = path.lastIndexOf("/");
                String realName = System.currentTimeMillis() + ".zip";
                if (i > 0) {
                    realName = path.substring(i + 1);
                }
                String dirs = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
                // The temporary file is looked up in the public Downloads directory; if it is
                // gone, nothing is installed and no toast is shown.
                File file = new File(dirs + "/" + tempName);
                if (!file.exists()) {
                    return;
                }
                File realFile = new File(dirs + "/" + realName);
                // An older file with the target name is deleted first so renameTo can take that
                // name.
                if (realFile.exists()) {
                    realFile.delete();
                }
                file.renameTo(realFile);
                installApk(context, realFile);

            }
        });

    }

    /**
     * Uses the same launch flags as notifyDownloadStatus, for the path of the renamed file.
     */
    public void installApk(Context context, File file) {
        Intent intent = GSUtil.getInstallActivityIntent(file.getPath());
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    //获取下载路径
    public static String getDownloadPath(Context context, long downloadID) {
        // Returns the download's source URI (COLUMN_URI), not its local file, or "" when the query
        // fails or finds no record. The cursor is closed before returning.
        DownloadManager mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query ququery = new DownloadManager.Query().setFilterById(downloadID);
        Cursor cursor = null;
        try {
            cursor = mDownloadManager.query(ququery);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ApkDownloadCompleteReceiver", "ApkDownloadCompleteReceiver/getDownloadPath:" + e.toString());
        }
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_URI));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }
}
