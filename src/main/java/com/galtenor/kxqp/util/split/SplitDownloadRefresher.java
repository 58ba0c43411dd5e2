/*
 * Verifies a finished split APK download for an app and, when every file of that app passes, marks
 * the app's split status in the app database and moves on to the next step of the install flow;
 * otherwise it broadcasts failure. refreshSplitDownloadState picks one of two parallel paths: one
 * backed by YAppInfo download records and SHA checks, the other backed by AppDownLoadInfoBean
 * records and MD5 checks. Both paths first find the split record whose computed path equals the
 * reported file path, then the DownBean with that same path. They check that one file, then check
 * every DownBean of the app, and persist yalpSplit only if all of them pass. A failure sends a
 * delete-file intent through Context.sendBroadcast and a download-state failure through
 * LocalBroadcastManager, so the two reach different sets of receivers.
 */
package com.galtenor.kxqp.util.split;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galtenor.kxqp.gs.bean.AppDownLoadInfoBean;
import com.galtenor.kxqp.gs.bean.AppDownLoadInfoChildBean;
import com.galtenor.kxqp.gs.db.AppDownLoadInfoDbUtil;
import com.galtenor.kxqp.gs.download.db.DownloadDbQuery;
import com.galtenor.kxqp.util.DownBeanFactory;
import com.galtenor.kxqp.gs.download.info.ShaChecker;
import com.galtenor.kxqp.gs.download.info.SplitInfo;
import com.galtenor.kxqp.gs.download.info.YAppInfo;
import com.galtenor.kxqp.gs.multi.down.DownService;
import com.galtenor.kxqp.gs.multi.down.model.DownBean;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.util.split.bean.SplitDownloadState;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only a log tag and static methods, so calls share no mutable state of their own; all state
 * lives in the records, files and database they touch.
 */
public class SplitDownloadRefresher {
    private static final String TAG = SplitDownloadRefresher.class.getSimpleName();

    /**
     * The server-record path is taken only when SplitApkHelper.fromServer is set and appId is
     * exactly 0; any nonzero appId, or fromServer being false, sends the state to the YAppInfo
     * path.
     */
    public static void refreshSplitDownloadState(Context context, SplitDownloadState splitDownloadState) {
        // splits without an app id come from the server-side download records
        if (SplitApkHelper.fromServer && 0 == splitDownloadState.appId) {
            refreshDbSplitDownloadState(context, splitDownloadState);
        } else {
            refreshYalpSplitDownloadState(context, splitDownloadState);
        }
    }

    /**
     * SHA-based path, driven by the YAppInfo row whose appId matches the reported state. The
     * locals total_size and state are read but only state reaches the log output.
     */
    private static void refreshYalpSplitDownloadState(Context context, SplitDownloadState splitDownloadState) {
        int id = splitDownloadState.appId;
        String pkg = splitDownloadState.libName;
        String file_path = splitDownloadState.filePath;
        String split_name = splitDownloadState.splitName;
        long total_size = splitDownloadState.size;
        int state = splitDownloadState.downloadState;
        LogUtil2.d(TAG, "refreshSplitDownloadStateYalp yalp split libName: " + pkg);
        // Paired with onSplitRefreshEnd: both early returns below call it before returning, and
        // every other route, including a null app info, falls through to the call at the end, so
        // each start gets exactly one end unless an exception escapes.
        DownService.onSplitRefreshStart(context, pkg);
        // With no installed app info for the package, the method does nothing beyond the start/end
        // pair, and no failure broadcast is sent.
        GaltenorAppInfo info = GSUtil.getAppInfo(pkg, context);
        if (info != null) {
            LogUtil2.d(TAG, "refreshSplitDownloadStateYalp libName: " + pkg +
                    " downloadState:" + state + " splitName" + split_name);
            JSONObject updateData = new JSONObject();
            // appId is queried as a string field, so an id of 42 is matched as "42".
            YAppInfo yApp = DownloadDbQuery.getInstance().queryByField(context, "appId", id + "");
            if (yApp != null) {
                SplitInfo splitInfo = null;
                List<SplitInfo> splitInfos = yApp.splitInfoList;
                for (SplitInfo tempSplitInfo : splitInfos) {
                    // Writes the computed path back into each SplitInfo it visits. Because the
                    // loop breaks at the first match, splits after the matched one keep whatever
                    // filePath they had before.
                    tempSplitInfo.filePath = PathUtil.getSplitApkPath(context, yApp.pkgName, tempSplitInfo.name, yApp.versionCode);
                    if (tempSplitInfo.filePath.equals(file_path)) {
                        splitInfo = tempSplitInfo;
                        LogUtil2.d(TAG, "refreshSplitDownloadStateYalp libName: " + pkg +
                                " downloadState:" + state + " splitName filePath:" + splitInfo.filePath);
                        break;
                    }
                }
                // Builds the download descriptors for the whole app; their filePath values must be
                // formatted the same way as the paths computed above, or no match is found.
                List<DownBean> downBeanList = DownBeanFactory.createDownBeans(yApp, context);
                DownBean downBean = null;
                if (splitInfo != null && downBeanList != null) {
                    for (DownBean db : downBeanList) {
                        if (db.filePath.equals(splitInfo.filePath)) {
                            downBean = db;
                            break;
                        }
                    }
                }
                // An unknown split path is treated like a corrupt file: the reported path is
                // broadcast for deletion and the package is marked failed.
                if (downBean == null || splitInfo == null) {
                    sendYalpDeleteFileBroadcast(context, yApp, file_path);
                    sendSplitFailBroadcast(context, pkg);
                    DownService.onSplitRefreshEnd(context, pkg);
                    return;
                }
                boolean pass = true;
                File splitFile = new File(downBean.filePath);
                // The || chain short-circuits, so the costly hash runs only when the file exists,
                // its length equals the expected size and a SHA is present. A missing SHA counts
                // as a failure, not as a skipped check.
                if (!splitFile.exists() || downBean.size != splitFile.length() || downBean.SHA == null
                        || !ShaChecker.isFileHashMatch(downBean.SHA, downBean.filePath)) {
                    pass = false;
                    LogUtil2.d(TAG, "refreshSplitDownloadStateYalp send native file not correct " + pkg + " splitName" + split_name + " downBean:" + downBean);
                } else {
                    LogUtil2.d(TAG, "refreshSplitDownloadStateYalp send native file  correct " + pkg + " splitName" + split_name + " downBean:" + downBean);
                }
                if (!pass) {
                    sendYalpDeleteFileBroadcast(context, yApp, file_path);
                    sendSplitFailBroadcast(context, pkg);
                    DownService.onSplitRefreshEnd(context, pkg);
                    return;
                }
                // Checks every file of the app, including the one just checked, which is hashed
                // again. Any failure here only logs, with no broadcast and no database change,
                // because the other splits may still be downloading.
                boolean result = true;
                for (DownBean db : downBeanList) {
                    File file = new File(db.filePath);
                    if (!file.exists() || db.size != file.length() || db.SHA == null
                            || !ShaChecker.isFileHashMatch(db.SHA, db.filePath)) {
                        result = false;
                        LogUtil2.d(TAG, "refreshSplitDownloadStateYalp native file not correct " + pkg + " splitName" + split_name + " downBean:" + db);
                        break;
                    } else {
                        LogUtil2.d(TAG, "refreshSplitDownloadStateYalp native file  correct " + pkg + " splitName" + split_name + " downBean:" + db + " filename:" + file.getName());
                    }
                }
                if (result) {
                    LogUtil2.d(TAG, "refreshSplitDownloadStateYalp libName: " + pkg + " result:" + result);
                    // "not_has" is the value stored once all split files are verified; it is set
                    // on the in-memory info first so the transaction below can copy it.
                    info.yalpSplit = "not_has";
                    try {
                        updateData.put("yalpSplit", info.yalpSplit);
                        LogUtil2.d(TAG, "checkObbAndInstall refreshSplitDownloadStateYalp libName: " + pkg + " result:" + result);
                        // Runs inside the try after the put, so an exception from put would skip
                        // the OBB check.
                        SplitApkHelper.startObbCheck(context, yApp);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    LogUtil2.d(TAG, "refreshSplitDownloadStateYalp libName: " + pkg + " updateData:" + updateData.toString());
                    // Re-reads the row inside the transaction and copies over only yalpSplit, so
                    // other columns keep the values stored in the database rather than those in
                    // the possibly stale info object. If the package has no row, nothing is
                    // written.
                    AppRepository.getInstance(context).getDatabase().runInTransaction(new Runnable() {
                        @Override
                        public void run() {
                            GaltenorAppInfo appInfoFromDB = AppRepository.getInstance(context).getAppByPackage(info.getAppPackageName());
                            if (appInfoFromDB != null) {
                                appInfoFromDB.yalpSplit = info.yalpSplit;
                                AppRepository.getInstance(context).updateApp(appInfoFromDB);
                            }
                        }
                    });
                } else {
                    LogUtil2.d(TAG, "refreshSplitDownloadStateYalp fail libName: " + pkg + " updateData:" + updateData.toString());
                }
            } else {
                sendSplitFailBroadcast(context, pkg);
                LogUtil2.d(TAG, "refreshSplitDownloadStateYalp get (yApp = null) fail split pkg" + pkg + " splitName" + split_name);
            }
        }
        DownService.onSplitRefreshEnd(context, pkg);
    }

    /**
     * MD5-based counterpart for server records, looked up by package name. Unlike the other path,
     * it makes no onSplitRefreshStart or onSplitRefreshEnd calls, resolves paths with the reported
     * file path as an extra input, and ends by installing instead of starting an OBB check.
     */
    private static void refreshDbSplitDownloadState(Context context, SplitDownloadState splitDownloadState) {
        int id = splitDownloadState.appId;
        String pkg = splitDownloadState.libName;
        String file_path = splitDownloadState.filePath;
        String split_name = splitDownloadState.splitName;
        long total_size = splitDownloadState.size;
        int state = splitDownloadState.downloadState;
        GaltenorAppInfo info = GSUtil.getAppInfo(pkg, context);
        if (info != null) {
            LogUtil2.d(TAG, "refreshSplitDownloadState libName: " + pkg +
                    " downloadState:" + state + " split_name" + split_name);
            JSONObject updateData = new JSONObject();
            AppDownLoadInfoBean yApp = AppDownLoadInfoDbUtil.getInstance().queryItem(context, pkg);
            // Stays 0 when the record is missing or its version string is not an integer, because
            // the exception from either case is caught below and the method goes on with version 0
            // in the computed paths.
            int versionCode = 0;

            try {
                versionCode = Integer.parseInt(yApp.versionCode);
            } catch (Exception e) {
                e.printStackTrace();
            }

            LogUtil2.d(TAG, "refreshSplitDownloadState libName: " + pkg +
                    " downloadState:" + state + " split_name" + split_name + " filePath:" + file_path);
            if (yApp != null) {
                AppDownLoadInfoChildBean splitInfo = null;
                List<AppDownLoadInfoChildBean> splitInfos = yApp.mSplits;
                for (AppDownLoadInfoChildBean tempSplitInfo : splitInfos) {
                    // Like the other path, this overwrites filePath on each visited child up to
                    // the first match; the reported file_path is passed in so the helper can
                    // derive the location from it.
                    tempSplitInfo.filePath = PathUtil.getSplitPathByServer(context, tempSplitInfo.pkg, tempSplitInfo.name, versionCode, file_path);
                    LogUtil2.d(TAG, "refreshSplitDownloadState libName: " + pkg +
                            " downloadState:" + state + " split_name" + split_name + " db filePath:" + tempSplitInfo.filePath);
                    if (tempSplitInfo.filePath.equals(file_path)) {
                        splitInfo = tempSplitInfo;
                        LogUtil2.d(TAG, "refreshSplitDownloadState libName: " + pkg +
                                " downloadState:" + state + " split_name filePath:" + splitInfo.filePath);
                        break;
                    }
                }
                // Unlike createDownBeans, this builder also receives the reported path and a true
                // flag, so both lists must yield paths identical to those from
                // getSplitPathByServer for the lookup below to succeed.
                List<DownBean> downBeanList = DownBeanFactory.buildDownBeans(yApp, context, file_path,true);
                DownBean downBean = null;
                if (splitInfo != null && downBeanList != null) {
                    for (DownBean db : downBeanList) {
                        if (db.filePath.equals(splitInfo.filePath)) {
                            downBean = db;
                            break;
                        }
                    }
                }
                // Here the record object is parcelled into the delete broadcast instead of
                // serialized.
                if (downBean == null || splitInfo == null) {
                    sendDeleteFileBroadcast(context, yApp, file_path);
                    sendSplitFailBroadcast(context, pkg);
                    return;
                }
                boolean pass = true;
                File splitFile = new File(downBean.filePath);
                // The file's md5 is compared against the bean's md5.
                String fileMd5 = FileUtil.getFileMd5(downBean.filePath);
                // Because the MD5 is computed before this condition, it is read even when the file
                // is missing or the wrong size. The md5 == null test also prevents
                // TextUtils.equals from passing when both hashes are null.
                if (!splitFile.exists() || downBean.size != splitFile.length() || downBean.md5 == null
                        || !TextUtils.equals(fileMd5, downBean.md5)) {
                    pass = false;
                    LogUtil2.d(TAG, "refreshSplitDownloadState send native file not correct " + pkg + " split_name" + split_name + " downBean:" + downBean);
                } else {
                    LogUtil2.d(TAG, "refreshSplitDownloadState send native file  correct " + pkg + " split_name" + split_name + " downBean:" + downBean);
                }
                if (!pass) {
                    sendDeleteFileBroadcast(context, yApp, file_path);
                    sendSplitFailBroadcast(context, pkg);
                    return;
                }
                boolean result = true;
                // Every bean is MD5-hashed in full on each iteration, including the split already
                // checked, before its existence and size are tested; the first mismatch stops the
                // loop.
                for (DownBean db : downBeanList) {
                    File file = new File(db.filePath);
                    String fileMd5DB = FileUtil.getFileMd5(db.filePath);
                    if (!file.exists() || db.size != file.length() || db.md5 == null
                            || !TextUtils.equals(fileMd5DB, db.md5)) {
                        result = false;
                        LogUtil2.d(TAG, "refreshSplitDownloadState native file not correct " + pkg + " split_name" + split_name + " downBean:" + db);
                        break;
                    } else {
                        LogUtil2.d(TAG, "refreshSplitDownloadState native file  correct " + pkg + " split_name" + split_name + " downBean:" + db);
                    }
                }
                if (result) {
                    LogUtil2.d(TAG, "refreshSplitDownloadState libName: " + pkg + " result:" + result);
                    info.yalpSplit = "not_has";
                    try {
                        updateData.put("yalpSplit", info.yalpSplit);
                        LogUtil2.d(TAG, "checkObbAndInstall refreshSplitDownloadState libName: " + pkg + " result:" + result);
                        // Installation receives the reported file path, which ties it to the same
                        // location that drove the path lookup above.
                        SplitApkHelper.installSplitApk(context, yApp, file_path);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    LogUtil2.d(TAG, "refreshSplitDownloadState libName: " + pkg + " updateData:" + updateData.toString());
                    // Same read-modify-write as the other path: only yalpSplit is copied onto the
                    // freshly loaded row, and a missing row leaves the database untouched.
                    AppRepository.getInstance(context).getDatabase().runInTransaction(new Runnable() {
                        @Override
                        public void run() {
                            GaltenorAppInfo appInfoFromDB = AppRepository.getInstance(context)
                                    .getAppByPackage(info.getAppPackageName());
                            if (appInfoFromDB != null) {
                                appInfoFromDB.yalpSplit = info.yalpSplit;
                                AppRepository.getInstance(context).updateApp(appInfoFromDB);
                            }
                        }
                    });
                } else {
                    LogUtil2.d(TAG, "refreshSplitDownloadState fail libName: " + pkg + " updateData:" + updateData.toString());
                }
            } else {
                sendSplitFailBroadcast(context, pkg);
                LogUtil2.d(TAG, "refreshSplitDownloadState get (yApp = null) fail split pkg" + pkg + " split_name" + split_name);
            }
        }
    }

    /**
     * The parameter named splitName is passed a file path and stored under "filePath". The action
     * is prefixed with this app's package name, and the record travels as a Serializable under
     * "yApp".
     */
    private static void sendYalpDeleteFileBroadcast(Context context, YAppInfo appInfo, String splitName) {
        LogUtil2.d(TAG, "stopDownLoadingSplit enter: ");
        Intent intent = new Intent();
        intent.setAction(context.getPackageName() + ".split.fail.delete_file");
        Bundle bundle = new Bundle();
        bundle.putSerializable("yApp", appInfo);
        bundle.putString("filePath", splitName);
        intent.putExtra("bundle", bundle);
        LogUtil2.d(TAG, "stopDownLoadingSplit bundle: " + bundle);
        context.sendBroadcast(intent);
    }

    /**
     * Same action string as the YAppInfo variant, so one receiver gets both; it must tell them
     * apart by whether the bundle holds "yApp" or "appDownLoadInfoBean".
     */
    private static void sendDeleteFileBroadcast(Context context, AppDownLoadInfoBean appInfo, String splitName) {
        LogUtil2.d(TAG, "stopDownLoadingSplit enter: ");
        Intent intent = new Intent();
        intent.setAction(context.getPackageName() + ".split.fail.delete_file");
        Bundle bundle = new Bundle();
        bundle.putParcelable("appDownLoadInfoBean", appInfo);
        bundle.putString("filePath", splitName);
        intent.putExtra("bundle", bundle);
        LogUtil2.d(TAG, "stopDownLoadingSplit bundle: " + bundle);
        context.sendBroadcast(intent);
    }


    /**
     * Public so other code can report a split failure for a package. It goes through
     * LocalBroadcastManager, so only receivers registered in this process with that manager see
     * it; the index, state, error count and type values are fixed for every call.
     */
    public static void sendSplitFailBroadcast(Context context, String pkg) {
        LogUtil2.d(TAG, "exceptionSplitToSendBroadcastFail enter: ");
        Intent downloadNotifyStateIntent = new Intent();
        downloadNotifyStateIntent.setAction(context.getPackageName() + ".download.notify.state");
        Bundle bundle = new Bundle();
        bundle.putInt("index", 0);
        bundle.putInt("state", 16);
        bundle.putInt("errorCount", 5);
        bundle.putString("pkg", pkg);
        bundle.putInt("type", 7);
        downloadNotifyStateIntent.putExtra("bundle", bundle);
        LogUtil2.d(TAG, "exceptionSplitToSendBroadcastFail bundle: " + bundle);
        LocalBroadcastManager.getInstance(context).sendBroadcast(downloadNotifyStateIntent);
    }
}
