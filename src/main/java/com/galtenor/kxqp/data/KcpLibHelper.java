/*
 * Keeps one JSON record for the kcp library under a single key of the "feature_all" preferences,
 * holding kcp_enable, kcp_md5 and kcp_ver, and installs a downloaded library file. isKcpEnabled
 * reads the flag. setKcpEnabled and saveKcpInfo merge their fields into whatever record is already
 * stored, so other keys survive each write. installKcp drives the two writers in order: it clears
 * the flag before touching the installed file, and it sets the flag again through saveKcpInfo only
 * after the new file has been moved into place and marked executable.
 */
package com.galtenor.kxqp.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.util.ZipUtils;
import com.galtenor.kxqp.bean.KcpLibSaveInfo;
import com.galtenor.kxqp.gs.multi.down.model.DownBean;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class KcpLibHelper {

    /**
     * kcp程序是否可用
     */
    public static boolean isKcpEnabled(Context c) {
        String kcpCurrentInfo = SharedPrefsHelper
                .open(c, "feature_all").getString("sp_key_kcp_lib_current_info", "");
        Log.d("CheckKcpToDownloadManager", "getCurrentKcpLibEnable  kcpCurrentInfo:" + kcpCurrentInfo);
        boolean enable = false;
        if (TextUtils.isEmpty(kcpCurrentInfo)) {
            return enable;
        }

        // The result is false when nothing is stored, when the stored text is not valid JSON (the
        // exception is caught), or when the record lacks kcp_enable, because optBoolean then
        // defaults to false.
        try {
            JSONObject jsonObject = new JSONObject(kcpCurrentInfo);
            enable = jsonObject.optBoolean("kcp_enable");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("CheckKcpToDownloadManager", "getCurrentKcpLibEnable  kcpCurrentInfo:" + kcpCurrentInfo + " enable:" +
                "" + enable);
        return enable;
    }

    /**
     * Rewrites only the kcp_enable field of the stored record. If the stored text cannot be
     * parsed, the JSONException is caught before putString3 runs, so nothing is written and the
     * old text stays.
     */
    public static void setKcpEnabled(Context c, boolean kcpEnable) {
        final String fixedConfig = SharedPrefsHelper.open(c, "feature_all").getString("sp_key_kcp_lib_current_info", "");
        Log.d("CheckKcpToDownloadManager", "getCurrentKcpLibEnable  fixedConfig:" + fixedConfig + " kcpEnable:" + kcpEnable);
        JSONObject jsonObject = new JSONObject();
        try {
            if (TextUtils.isEmpty(fixedConfig)) {
                jsonObject.put("kcp_enable", kcpEnable);
            } else {
                jsonObject = new JSONObject(fixedConfig);
                jsonObject.put("kcp_enable", kcpEnable);
            }
            Log.d("CheckKcpToDownloadManager", "putKcpInfo  jsonObject:" + jsonObject.toString());
            SharedPrefsHelper.open(c, "feature_all").putString3("sp_key_kcp_lib_current_info", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does the same merge as setKcpEnabled but for md5, version and flag together. The caller
     * fills the KcpLibSaveInfo, as installKcp does after a successful move.
     */
    public static void saveKcpInfo(Context c, KcpLibSaveInfo kcpLibSaveInfo) {
        LogUtil2.d("CheckKcpToDownloadManager", "putKcpInfo kcpLibSaveInfo:" + kcpLibSaveInfo);
        String fixedConfig = SharedPrefsHelper.open(c, "feature_all")
                .getString("sp_key_kcp_lib_current_info", "");
        JSONObject jsonObject = new JSONObject();
        try {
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
            LogUtil2.d("CheckKcpToDownloadManager", "putKcpInfo  jsonObject:" + jsonObject.toString());
            SharedPrefsHelper.open(c, "feature_all").putString3("sp_key_kcp_lib_current_info", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the file at downBean.filePath is missing. A zip download is unpacked
     * beside itself and must produce libkcptun_client.so in that folder; that file then replaces
     * the one at PathUtil.getKcpLibPath.
     */
    public static void installKcp(Context c, DownBean downBean) {
        LogUtil2.d("CheckKcpToDownloadManager", "saveKcp downBean:" + downBean);
        String destPath = PathUtil.getKcpLibPath(c);
        LogUtil2.d("CheckKcpToDownloadManager", "saveKcp destName:" + destPath);
        File fileKcptun = new File(downBean.filePath);
        if (fileKcptun.exists()) {
            try {
                if (downBean.isZip) {
                    String unzipDir = fileKcptun.getParent();
                    File unzipFile = new File(unzipDir + "/libkcptun_client.so");
                    LogUtil2.d("CheckKcpToDownloadManager", "saveKcp unzipDir:" + unzipDir + " unzipFile:" + unzipFile.getAbsolutePath());
                    try {
                        // Removing a leftover from an earlier unpack means the later rename finds
                        // this file only if the current archive actually produced it.
                        if (unzipFile.exists()) {
                            unzipFile.delete();
                        }
                        ZipUtils.unzip(fileKcptun.getAbsolutePath(), unzipDir);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil2.e("CheckKcpToDownloadManager", "saveKcp/unzip fial e:" + e.toString());
                        // An unpack failure returns before the flag is cleared, so the installed
                        // library and its stored state are left as they were.
                        return;
                    }
                    FileUtil.deleteFile(fileKcptun.getAbsolutePath());
                    fileKcptun = unzipFile;
                }
                // From here until saveKcpInfo runs, the library counts as disabled. A failed
                // delete or rename therefore leaves the flag false rather than pointing at a
                // missing or half-replaced file.
                setKcpEnabled(c, false);

                File destFile = new File(destPath);
                // The old file is removed first because renameTo may fail when the target already
                // exists.
                if (destFile.exists()) {
                    destFile.delete();
                }

                if (!fileKcptun.renameTo(new File(destPath))) {//移动文件
                    LogUtil2.e("CheckKcpToDownloadManager", "saveKcp rename fail src:" + fileKcptun.getAbsolutePath() + " dest:" + destPath);
                    return;
                }
                FileUtil.deleteFile(fileKcptun.getAbsolutePath());
                // Passing ownerOnly false sets the execute permission for every user, not only the
                // file's owner.
                new File(destPath).setExecutable(true, false);//执行属性

                KcpLibSaveInfo info = new KcpLibSaveInfo();
                info.md5 = downBean.md5;
                info.ver = downBean.versionCode;
                // The new file is recorded as enabled, together with the md5 and version taken
                // from the download.
                info.currentKcpEnable = true;
                saveKcpInfo(c, info);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil2.d("CheckKcpToDownloadManager", "saveKcp fail e:" + e.getMessage() + "downBean:" + downBean);
            }
        }

    }
}
