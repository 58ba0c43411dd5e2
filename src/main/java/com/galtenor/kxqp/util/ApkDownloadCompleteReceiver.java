/*
 * Reacts to the system DownloadManager broadcast for the one download this app recorded under
 * "downloadId" in DownloadPrefs. onReceive filters by action and by that id, then passes control
 * to handleDownloadComplete. That method queries the download's row and checks its status. On
 * success with a local URI, it starts the install intent from GSUtil for the file path; it then
 * shows a toast whose string resource is looked up by name, using a failure string when the status
 * is not successful.
 */
package com.galtenor.kxqp.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.galtenor.kxqp.gs.util.GSUtil;

public class ApkDownloadCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or an intent without an action is ignored, so the equals calls below never
        // see null.
        String action = intent != null ? intent.getAction() : null;
        if (action == null) {
            return;
        }
        if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            //获取下载任务的ID
            long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Both the extra and the stored id default to -1. A broadcast without an id therefore
            // matches only when no id has been stored, and the query then runs with -1.
            long mDownloadId = DownloadPrefs.getInstance(context).getLong("downloadId", Long.valueOf(-1));
            // Completed downloads with any other id, including ones started by other apps, are
            // skipped.
            if (downloadApkId == mDownloadId) {
                handleDownloadComplete(context, downloadApkId);
            }
        } else if (action.equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
            //点击了下载中的通知栏，不做处理
        }
    }
    private static void handleDownloadComplete(Context context, long id) {

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);

        // Zero means no toast. It stays zero when the cursor has no row, for example when the
        // download entry no longer exists.
        int toastMsg = 0;
        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {
            //下载失败也会返回这个广播，所以要判断下是否真的下载成功
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            String pakName = context.getPackageName();
            int resId = context.getResources().getIdentifier("complete_update", "string", pakName);
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                String uriString = cursor.getString(
                        cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                if(uriString != null && uriString.length() > 0) {
                    Uri uri = Uri.parse(uriString);
                    // getPath reduces the local file URI to a filesystem path, which is what
                    // GSUtil receives.
                    String path = uri.getPath();
                    Intent intent = GSUtil.getInstallActivityIntent(path);
                    //添加这一句表示对目标应用临时授权该Uri所代表的文件
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(intent);
                }
                // The success toast is set even when the URI is empty and nothing was launched.
                toastMsg = resId;
            } else {
                toastMsg = context.getResources().getIdentifier("ds_error_dload_failed",
                        "string", pakName);
            }
        }
        // The cursor is closed whether or not a row was found.
        cursor.close();
        // getIdentifier returns 0 for a missing string name, so a missing resource silently skips
        // the toast.
        if(toastMsg!=0)
         	Toast.makeText(context, toastMsg, Toast.LENGTH_SHORT).show();
    }

}
