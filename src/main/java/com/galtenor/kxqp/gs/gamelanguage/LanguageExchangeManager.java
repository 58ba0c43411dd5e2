/*
 * Drives a game's language package from download to install. downloadLanguage turns a server
 * description into a single-thread download, stores path, type, version and status 2 in the
 * language record, then hands the download to DownManager; progress updates find that record
 * through the package prefix of the download name. startCoverTask sets status 3 on a finished
 * download and queues a CoverLanguageTask, which runs ParseInterceptor and
 * CopyLanguageFileInterceptor and passes the response to ChangeLanguageResultHandler. The tasks
 * map holds one running task per package; resetLanguage and removeLanguage cancel matching
 * downloads and reset or delete the record.
 */
package com.galtenor.kxqp.gs.gamelanguage;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.bean.LanguagePackageInfo;
import com.galtenor.kxqp.gs.multi.down.DownManager;
import com.galtenor.kxqp.gs.multi.down.model.DownBean;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.repository.AppRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class LanguageExchangeManager {

    /**
     * Work unit run on the language thread pool; startCoverTask fills both fields before
     * submitting, and the run uses the shared appContext.
     */
    private class CoverLanguageTask implements Runnable {

        public String packageName;
        public String path;

        @Override
        public void run() {
            coverLanguage(packageName, path, appContext);
        }

        @Override
        public String toString() {
            return "CoverLanguageTask{" +
                    "packageName='" + packageName + '\'' +
                    ", path='" + path + '\'' +
                    '}';
        }
    }

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    public static volatile LanguageExchangeManager instance;


    /**
     * Keyed by game package; an entry lives from submit until coverLanguage ends, and a second
     * submit for the same package meanwhile is refused.
     */
    private Map<String, CoverLanguageTask> tasks = new ConcurrentHashMap<>();

    /**
     * Set once, from the first caller's context, before the instance is published; every database
     * and download call here uses it.
     */
    private static Context appContext;

    public static LanguageExchangeManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LanguageExchangeManager.class) {
                if (instance == null) {
                    appContext = context.getApplicationContext();
                    instance = new LanguageExchangeManager();
                }
            }
        }
        return instance;
    }

    private LanguageExchangeManager() {
    }

    /**
     * Returns false without running when a task for the same package is already registered;
     * otherwise queues the task, records it and returns true.
     */
    public boolean submit(CoverLanguageTask coverLanguageTask) {
        if (coverLanguageTask != null && !TextUtils.isEmpty(coverLanguageTask.packageName)
                && tasks.containsKey(coverLanguageTask.packageName)) {
            return false;
        }
        LanguageChangeThreadPool.getThreadPool().execute(coverLanguageTask);
        tasks.put(coverLanguageTask.packageName, coverLanguageTask);
        return true;
    }

    /**
     * 汉化
     */
    private void coverLanguage(String packageName, String path, Context context) {
        // The request starts with only context, package and path; parsing adds the manifest and
        // unzip directory later.
        GameLanguageChangeRequest request = new GameLanguageChangeRequest.Builder()
                .setContext(context).setContext(context)
                .setPackageName(packageName)
                .setPath(path)
                .build();
        // ParseInterceptor comes first because it unzips the package and puts the parsed manifest
        // into the request it passes on; the chain starts at index 0.
        List<Interceptor2> interceptors = new ArrayList<>();
        interceptors.add(new ParseInterceptor());
        interceptors.add(new CopyLanguageFileInterceptor());
        InterceptorChain interceptorChain = new InterceptorChain(interceptors, request, 0);
        GameLanguageChangeResponse gameLanguageChangeResponse = interceptorChain.proceed(request);
        // Cleanup and reporting run on this pool thread, after which the package is released from
        // tasks so a new cover task can be accepted.
        new ChangeLanguageResultHandler(context)
                .handle(gameLanguageChangeResponse);
        tasks.remove(packageName);
    }

    /**
     * Expects a finished download whose extra holds the game package; nothing happens unless a
     * language record exists, which downloadLanguage creates before downloading.
     */
    public void startCoverTask(final DownBean downBean) {
        String pkg = downBean.extra;
        LanguagePackageInfo languagePackageInfo = AppRepository.getInstance(appContext).getLanguagePackageInfo(pkg);
        if (languagePackageInfo != null) {
            updateDownloadStatus(pkg, 3);
            CoverLanguageTask coverLanguageTask = new CoverLanguageTask();
            coverLanguageTask.packageName = pkg;
            coverLanguageTask.path = downBean.filePath;
            submit(coverLanguageTask);
        }
    }

    /**
     * fileName must look like package__language__name; for anything else extractPackageName gives
     * null and the update is skipped. Size, position and progress are written together in one
     * transaction.
     */
    public void updateDownloadProgress(String fileName, long currentPos, long size, int progress) {
        final String packageName = LanguageFileUtils.extractPackageName(fileName);
        if (!TextUtils.isEmpty(packageName)) {
            AppRepository.getInstance(appContext).getDatabase().runInTransaction(new Runnable() {
                @Override
                public void run() {
                    LanguagePackageInfo languagePackageInfo = AppRepository.getInstance(appContext).getLanguagePackageInfo(packageName);
                    if (languagePackageInfo != null) {
                        languagePackageInfo.size = size;
                        languagePackageInfo.currentPos = currentPos;
                        languagePackageInfo.downloadProgress = progress;
                        AppRepository.getInstance(appContext).updateLanguagePackageInfo(languagePackageInfo);
                    }
                }
            });

        }
    }

    /**
     * Only the status changes; a missing record is not created.
     */
    public void updateDownloadStatus(final String packageName, final int downloadStatus) {
        AppRepository.getInstance(appContext).getDatabase().runInTransaction(new Runnable() {
            @Override
            public void run() {
                LanguagePackageInfo languagePackageInfo = AppRepository.getInstance(appContext).getLanguagePackageInfo(packageName);
                if (languagePackageInfo != null) {
                    languagePackageInfo.downloadStatus = downloadStatus;
                    AppRepository.getInstance(appContext).updateLanguagePackageInfo(languagePackageInfo);
                }
            }
        });
    }

    /**
     * Cancels every download of type 8 with child type 1 or 2 whose extra equals the package, then
     * zeroes progress, position, size and languageVersion and sets status 1, keeping the record.
     */
    public void resetLanguage(final String packageName) {
        DownManager downloadMgr = DownManager.getInstance(appContext);
        if (downloadMgr != null) {
            Map<String, DownBean> map = downloadMgr.getDownloadBeanMap();
            Set<String> sets = map.keySet();
            for (String key : sets) {
                DownBean temp = map.get(key);
                if (temp != null && temp.type == 8 && (temp.childType == 1 || temp.childType == 2)) {
                    if (TextUtils.equals(temp.extra, packageName)) {
                        downloadMgr.removeDownload(temp.name);
                    }
                }
            }
        }
        //更新下载数据库
        AppRepository.getInstance(appContext).getDatabase().runInTransaction(new Runnable() {
            @Override
            public void run() {
                LanguagePackageInfo languagePackageInfo = AppRepository.getInstance(appContext).getLanguagePackageInfo(packageName);
                if (languagePackageInfo != null) {
                    languagePackageInfo.downloadProgress = 0;
                    languagePackageInfo.downloadStatus = 1;
                    languagePackageInfo.currentPos = 0;
                    languagePackageInfo.size = 0;
                    languagePackageInfo.languageVersion = 0;
                    AppRepository.getInstance(appContext).updateLanguagePackageInfo(languagePackageInfo);
                }
            }
        });
    }

    /**
     * Cancels downloads the same way as resetLanguage, but deletes the record instead of resetting
     * it.
     */
    public void removeLanguage(final String packageName){
        DownManager downloadMgr = DownManager.getInstance(appContext);
        if (downloadMgr != null) {
            Map<String, DownBean> map = downloadMgr.getDownloadBeanMap();
            Set<String> sets = map.keySet();
            for (String key : sets) {
                DownBean temp = map.get(key);
                if (temp != null && temp.type == 8 && (temp.childType == 1 || temp.childType == 2)) {
                    if (TextUtils.equals(temp.extra, packageName)) {
                        downloadMgr.removeDownload(temp.name);
                    }
                }
            }
        }
        //更新下载数据库
        AppRepository.getInstance(appContext).removeLanguagePackageInfo(packageName);
    }
    /**
     * Type chinese gives child type 2 and record type 1, original gives child type 1 and record
     * type 2, and any other type returns before anything is stored or downloaded.
     */
    public void downloadLanguage(ResponseRemoteAppLanguageInfo responseRemoteAppLanguageInfo) {
        Log.e("LanguageExchangeManager", "CHECK_DOWNLOAD downloadLanguageInfo responseRemoteAppLanguageInfo: " + responseRemoteAppLanguageInfo);
        DownBean downBean = new DownBean();
        final boolean original;
        if (TextUtils.equals("chinese", responseRemoteAppLanguageInfo.type)) {
            original = false;
            // The name joins game package and server file name with __language__, which
            // extractPackageName splits on; e.g. com.a.b and v3 give com.a.b__language__v3, and
            // the split only works when the separator appears once.
            downBean.name = responseRemoteAppLanguageInfo.packageName + "__language__" + responseRemoteAppLanguageInfo.name;
            downBean.childType = 2;
        } else if (TextUtils.equals("original", responseRemoteAppLanguageInfo.type)) {
            original = true;
            downBean.name = responseRemoteAppLanguageInfo.packageName + "__language__" + responseRemoteAppLanguageInfo.name;
            downBean.childType = 1;
        } else {
            return;
        }
        downBean.md5 = responseRemoteAppLanguageInfo.md5;
        downBean.versionCode = responseRemoteAppLanguageInfo.versionCode;
        downBean.size = responseRemoteAppLanguageInfo.size;
        downBean.downloadUrl = responseRemoteAppLanguageInfo.downloadUrl;
        downBean.packageName = responseRemoteAppLanguageInfo.packageName + "__language__" + responseRemoteAppLanguageInfo.name;
        downBean.isZip = responseRemoteAppLanguageInfo.isZip;
        downBean.extra = responseRemoteAppLanguageInfo.packageName;
        // One thread downloads one range covering the whole file, so a 1000 byte package gets
        // startPos 0 and endPos 999.
        downBean.threadNum = 1;
        downBean.type = 8;
        downBean.appName = downBean.packageName;
        downBean.startPos = new long[1];
        downBean.startPos[0] = 0;
        downBean.endPos = new long[1];
        downBean.endPos[0] = downBean.size - 1;
        // Null means the built path would fall outside the language root; then no record is
        // written and no download starts.
        downBean.filePath = LanguageFileUtils.buildLanguageFilePath(appContext,original,  responseRemoteAppLanguageInfo.name, responseRemoteAppLanguageInfo.packageName, downBean.versionCode + "");
        if (downBean.filePath == null) {
            LogUtil2.e("LanguageExchangeManager", "downloadLanguageInfo invalid file path: " + responseRemoteAppLanguageInfo);
            return;
        }
        final String filePath = downBean.filePath;
        final int type = original ? 2 : 1;
        final String packageName = downBean.extra;
        // The server's long version code is narrowed to int for the record.
        final int languageVersion = (int)responseRemoteAppLanguageInfo.versionCode;
        // Updates the existing record or inserts a new one, setting path, type, package, version
        // and status 2 either way, inside one transaction.
        AppRepository.getInstance(appContext).getDatabase().runInTransaction(new Runnable() {
            @Override
            public void run() {
                LanguagePackageInfo languagePackageInfo = AppRepository.getInstance(appContext).getLanguagePackageInfo(packageName);
                if (languagePackageInfo != null) {
                    languagePackageInfo.path = filePath;
                    languagePackageInfo.languageType = type;
                    languagePackageInfo.packageName = packageName;
                    languagePackageInfo.downloadStatus = 2;
                    languagePackageInfo.languageVersion = languageVersion;
                    AppRepository.getInstance(appContext).updateLanguagePackageInfo(languagePackageInfo);
                } else {
                    LanguagePackageInfo languagePackageInfo1 = new LanguagePackageInfo();
                    languagePackageInfo1.path = filePath;
                    languagePackageInfo1.languageType = type;
                    languagePackageInfo1.packageName = packageName;
                    languagePackageInfo1.downloadStatus = 2;
                    languagePackageInfo1.languageVersion = languageVersion;
                    AppRepository.getInstance(appContext).addLanguagePackageInfo(languagePackageInfo1);
                }
            }
        });

        LogUtil2.d("LanguageExchangeManager", "downloadLanguageInfo downBean: " + downBean);
        List<DownBean> downLoadList = new ArrayList<>();
        downLoadList.add(downBean);
        Log.e("LanguageExchangeManager", "CHECK_DOWNLOAD downloadLanguageInfo downLoadList04");
        // The download is queued only after the record is written, so progress updates and
        // startCoverTask can find it.
        DownManager.getInstance(appContext).checkDownloads(downLoadList);
    }
}
