/*
 * Keeps a kcp library file current. startCheckKcp asks the server for the latest library on an IO
 * thread and, when its versionCode is above the stored one, hands a single-range download to
 * DownManager. saveKcp installs a finished download: it unzips it if needed, moves it to the kcp
 * save path and marks it executable. The installed library's md5, version and enable flag live as
 * one JSON string under sp_key_kcp_lib_current_info in the "feature_all" preferences, which the
 * static getters and putters read and merge. saveKcp turns the enable flag off before replacing
 * the file and back on with the new version once the move succeeds.
 */
package com.galtenor.kxqp.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.androidtool.ZipUtils;
import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.api.CallExecutor;
import com.galtenor.kxqp.bean.KcpLibSaveInfo;
import com.galtenor.kxqp.bean.ReponseKcpInfo;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.multi.down.DownManager;
import com.galtenor.kxqp.gs.multi.down.model.DownBean;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckKcpToDownloadManager {

    private volatile static CheckKcpToDownloadManager instance;

    private CheckKcpToDownloadManager() {

    }

    public static CheckKcpToDownloadManager getInstance() {
        if (instance == null) {
            synchronized (CheckKcpToDownloadManager.class) {
                if (instance == null) {
                    instance = new CheckKcpToDownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Set while a check runs, so repeated startCheckKcp calls return at once; it is cleared at the
     * end of the background task whether or not data came back.
     */
    private volatile boolean startCheck;

    public void startCheckKcp(Context context) {
        if (startCheck) {
            return;
        }
        startCheck = true;
        // The call below blocks on the network, so the whole check runs on ThreadPool.io; the task
        // captures the caller's context.
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                CallExecutor<ReponseKcpInfo> callExecutor = new CallExecutor<>(context);
                // The form carries one field, kcpFlag set to 1.
                FormBody requestBody = new FormBody.Builder()
                        .add("kcpFlag", "1")
                        .build();

                // 15 * 1000, which is 15000, is passed for both timeout arguments of the API
                // service.
                callExecutor.setCall(ApiManager.getInstance().getApiServiceV1(context, 15 * 1000, 15 * 1000, "https://api.example/").getKcpInfo(requestBody));
                ResponseData<ReponseKcpInfo> responseData = callExecutor.execute();
                LogUtil.d("CheckKcpToDownloadManager", "startCheckKcp responseData:" + responseData);
                // A null response or null data ends the check without a download.
                if (responseData != null && responseData.data != null) {
                    ReponseKcpInfo reponseKcpInfo = responseData.data;
                    LogUtil.d("CheckKcpToDownloadManager", "startCheckKcp/start reponseKcpInfo: " + reponseKcpInfo);
                    DownBean downBean = new DownBean();
                    downBean.name = reponseKcpInfo.name;
                    downBean.md5 = reponseKcpInfo.md5;
                    downBean.versionCode = reponseKcpInfo.versionCode;
                    downBean.size = reponseKcpInfo.size;
                    downBean.downloadUrl = reponseKcpInfo.downloadUrl;
                    downBean.packageName = reponseKcpInfo.packageName;
                    downBean.isZip = reponseKcpInfo.isZip;
                    // One thread downloads one range covering the whole file, from startPos 0 to
                    // endPos size - 1. For example, size 2048 gives 0 to 2047.
                    downBean.threadNum = 1;
                    downBean.type = 8;
                    downBean.filePath = PathUtil.getKcpnDownloadPath(context, downBean.isZip);
                    downBean.startPos = new long[]{0};
                    downBean.endPos = new long[]{downBean.size - 1};

                    // Returns 0 when nothing is stored, so any server version above 0 is then
                    // downloaded.
                    int kcpCurrentVersion = getCurrentKcpLibVersion(context);
                    // Equal or lower server versions are ignored; for example, stored 5 and server
                    // 5 means no download.
                    if (downBean.versionCode > kcpCurrentVersion) {
                        LogUtil.d("CheckKcpToDownloadManager", "startCheckKcp/start downBean: " + downBean);
                        List<DownBean> downBeanList = new ArrayList<>();
                        downBeanList.add(downBean);
                        DownManager.getInstance(context).downLoad(downBeanList);
                    }
                }
                startCheck = false;
            }
        });
    }

    /**
     * Reads kcp_ver from the stored JSON; an empty string, unparsable JSON or a missing key all
     * give 0.
     */
    public static int getCurrentKcpLibVersion(Context context) {
        int ver = 0;
        String kcpCurrentInfo = SharedPrefsHelper.getInstance(context, "feature_all").getString("sp_key_kcp_lib_current_info", "");
        LogUtil.d("CheckKcpToDownloadManager", "getCurrentKcpLibVersion  kcpCurrentInfo:" + kcpCurrentInfo);
        if (TextUtils.isEmpty(kcpCurrentInfo)) {
            return ver;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(kcpCurrentInfo);
            ver = jsonObject.optInt("kcp_ver");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d("CheckKcpToDownloadManager", "getCurrentKcpLibVersion  ver:" + ver);
        return ver;
    }

    /**
     * Reads the same stored JSON; an empty string, unparsable JSON or a missing kcp_enable all
     * give false.
     */
    public static boolean getCurrentKcpLibEnable(Context context) {
        boolean enable = false;
        String kcpCurrentInfo = SharedPrefsHelper.getInstance(context, "feature_all").getString("sp_key_kcp_lib_current_info", "");
        Log.d("CheckKcpToDownloadManager", "getCurrentKcpLibEnable  kcpCurrentInfo:" + kcpCurrentInfo);
        if (TextUtils.isEmpty(kcpCurrentInfo)) {
            return enable;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(kcpCurrentInfo);
            enable = jsonObject.optBoolean("kcp_enable");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("CheckKcpToDownloadManager", "getCurrentKcpLibEnable  kcpCurrentInfo:" + kcpCurrentInfo + " enable:" + enable);
        return enable;
    }

    /**
     * Merges into the stored JSON, so kcp_md5 and kcp_ver are kept. With nothing stored, an object
     * holding only kcp_enable is written. If the stored text is not valid JSON, the exception
     * skips the write and the old value stays.
     */
    public static void putCurrentKcpLibEnable(Context context, boolean kcpEnable) {
        String fixedConfig = SharedPrefsHelper.getInstance(context, "feature_all").getString("sp_key_kcp_lib_current_info", "");
        Log.d("CheckKcpToDownloadManager", "getCurrentKcpLibEnable  fixedConfig:" + fixedConfig + " kcpEnable:" + kcpEnable);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            if (TextUtils.isEmpty(fixedConfig)) {
                jsonObject.put("kcp_enable", kcpEnable);
            } else {
                jsonObject = new JSONObject(fixedConfig);
                jsonObject.put("kcp_enable", kcpEnable);
            }
            Log.d("CheckKcpToDownloadManager", "putKcpInfo  jsonObject:" + jsonObject.toString());
            SharedPrefsHelper.getInstance(context, "feature_all").putString("sp_key_kcp_lib_current_info", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites kcp_md5, kcp_ver and kcp_enable while keeping any other keys in the stored JSON;
     * invalid stored JSON leaves it unchanged. kcpLibSaveInfo must not be null, since its fields
     * are read without a check and only JSONException is caught.
     */
    public static void putKcpInfo(Context context, KcpLibSaveInfo kcpLibSaveInfo) {
        LogUtil.d("CheckKcpToDownloadManager", "putKcpInfo kcpLibSaveInfo:" + kcpLibSaveInfo);
        String fixedConfig = SharedPrefsHelper.getInstance(context, "feature_all").getString("sp_key_kcp_lib_current_info", "");
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            if (TextUtils.isEmpty(fixedConfig)) {
                jsonObject.put("kcp_md5", kcpLibSaveInfo.md5);
                jsonObject.put("kcp_ver", kcpLibSaveInfo.ver);
                jsonObject.put("kcp_enable", kcpLibSaveInfo.currentKcpEnable);
            } else {
                jsonObject = new JSONObject(fixedConfig);
                jsonObject.put("kcp_md5", kcpLibSaveInfo.md5);
                jsonObject.put("kcp_ver", kcpLibSaveInfo.ver);
                jsonObject.put("kcp_enable", kcpLibSaveInfo.currentKcpEnable);
            }
            LogUtil.d("CheckKcpToDownloadManager", "putKcpInfo  jsonObject:" + jsonObject.toString());
            SharedPrefsHelper.getInstance(context, "feature_all").putString("sp_key_kcp_lib_current_info", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing if the downloaded file is missing. On success the library sits at
     * PathUtil.getKcpSavePath and is executable, and the stored info holds the download's md5 and
     * versionCode with enable set to true.
     */
    public static void saveKcp(Context context, DownBean downBean) {
        LogUtil.d("CheckKcpToDownloadManager", "saveKcp downBean:" + downBean);
        String destName = PathUtil.getKcpSavePath(context);
        LogUtil.d("CheckKcpToDownloadManager", "saveKcp destName:" + destName);
        File downFile = new File(downBean.filePath);
        if (downFile.exists()) {
            try {
                if (downBean.isZip) {
                    File unzipFile;
                    String unzipDir = downFile.getParent();
                    // The extracted library is taken to be libkcptun_client.so in the download's
                    // own folder. A leftover copy is deleted first so an old file cannot pass for
                    // the new extract.
                    unzipFile = new File(unzipDir + "/libkcptun_client.so");
                    LogUtil.d("CheckKcpToDownloadManager", "saveKcp unzipDir:" + unzipDir + " unzipFile:" + unzipFile.getAbsolutePath());
                    try {
                        if (unzipFile.exists()) {
                            unzipFile.delete();
                        }
                        ZipUtils.unzip(downFile.getAbsolutePath(), unzipDir);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        LogUtil.e("CheckKcpToDownloadManager", "saveKcp/unzip fial e:" + exception.toString());
                        // On unzip failure the zip is kept and nothing in preferences changes.
                        return;
                    }
                    // After unzipping, the archive is deleted and the extracted file takes its
                    // place for the move below.
                    FileUtil.deleteFile(downFile.getAbsolutePath());
                    downFile = unzipFile;
                }
                // The flag is turned off before the old file is deleted, so a failed rename leaves
                // it false and getCurrentKcpLibEnable does not report a library that is gone.
                putCurrentKcpLibEnable(context, false);
                File dest = new File(destName);
                if (dest.exists()) {
                    dest.delete();
                }
                // renameTo can fail, for example across file systems; a false return is logged and
                // the method stops with the flag still off.
                if (!downFile.renameTo(new File(destName))) {
                    LogUtil.e("CheckKcpToDownloadManager", "saveKcp rename fail downFile:" + downFile.getAbsolutePath() + " destName:" + destName);
                    return;
                }
                // After a successful rename the old path normally no longer exists, so this delete
                // only removes anything left behind.
                FileUtil.deleteFile(downFile.getAbsolutePath());
                File libFile = new File(destName);
                // ownerOnly set to false grants execute permission to all users, not just the
                // owner.
                libFile.setExecutable(true, false);

                // The enable flag goes back to true only here, written in one put together with
                // the new md5 and version.
                KcpLibSaveInfo kcpLibSaveInfo = new KcpLibSaveInfo();
                kcpLibSaveInfo.md5 = downBean.md5;
                kcpLibSaveInfo.ver = downBean.versionCode;
                kcpLibSaveInfo.currentKcpEnable = true;
                putKcpInfo(context, kcpLibSaveInfo);
            } catch (Exception exception) {
                // Any other exception is only logged, and the flag may stay false if it came after
                // the flag was cleared.
                exception.printStackTrace();
                LogUtil.d("CheckKcpToDownloadManager", "saveKcp fail e:" + exception.getMessage() + "downBean:" + downBean);
            }
        }
    }
}
