/*
 * A GameInfo2 row of type "freeInstall" whose info column is JSON holding the APK path, its
 * modification time, its md5 and an installed flag. getInfo serializes those fields for GameDao.
 * parseInfo restores them after GameDao.hasRecord copies the stored JSON into info, and
 * isCacheValid compares them with a download record. Uninstalling removes the APK's directory, the
 * per-package info.json under external storage and the database row.
 */
package com.galtenor.kxqp.gs.multi.down.store;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.network.multi.down.core.DownloadRecord;
import com.galtenor.kxqp.util.FileUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class FreeInstallInfo extends GameInfo2 {
    String filePath;
    long lastFileModify;
    String md5;
    boolean installed = false;

    public FreeInstallInfo(String pkg, String uid) {
        super(pkg, uid, freeInstallType);
    }

    public FreeInstallInfo setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public FreeInstallInfo setInstalled(boolean installed) {
        this.installed = installed;
        return this;
    }

    public FreeInstallInfo setLastFileModify(long lastFileModify) {
        this.lastFileModify = lastFileModify;
        return this;
    }

    public FreeInstallInfo setMd5(String md5) {
        this.md5 = md5;
        return this;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isInstalled() {
        return installed;
    }

    /**
     * 返回缓存是否有效. 即文件路径,md5,修改时间都一致
     */
    public boolean isCacheValid(DownloadRecord downloadInfo) {
        // An empty or null stored path returns false before any file is touched. A file rewritten
        // with identical content still fails if its timestamp changed.
        if (!TextUtils.isEmpty(filePath)) {
            File apkFile = new File(filePath);
            return TextUtils.equals(downloadInfo.filePath, filePath) && apkFile.exists() && TextUtils.equals(downloadInfo.md5, md5) && apkFile.lastModified() == lastFileModify;
        }
        return false;
    }

    /**
     * Missing keys fall back to "", 0 and false. Invalid JSON is logged and leaves the fields as
     * they were, and the method returns this for chaining.
     */
    public FreeInstallInfo parseInfo() {
        try {
            JSONObject jsonObject = new JSONObject(info);
            filePath = jsonObject.optString("filePath");
            lastFileModify = jsonObject.optLong("lastFileModify");
            md5 = jsonObject.optString("md5");
            installed = jsonObject.optBoolean("installed");
        } catch (Exception e) {
            Log.e("FreeInstallInfo", "parseInfo: " + e);
        }
        return this;
    }

    @Override
    public String getInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("filePath", filePath);
            jsonObject.put("lastFileModify", lastFileModify);
            jsonObject.put("md5", md5);
            jsonObject.put("installed", installed);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 如果存在下载记录则卸载
     */
    public static void uninstallIfRecorded(Context context, String pkg, String uid) {
        FreeInstallInfo freeInstallInfo = new FreeInstallInfo(pkg, uid);
        GameDao gameDao = GameDao.getInstance(context.getApplicationContext());
        // hasRecord also loads the stored JSON into this object, which is what gives unInstall a
        // file path to delete.
        if (gameDao.hasRecord(freeInstallInfo)) {
            freeInstallInfo.unInstall(context);
        }
    }

    public void unInstall(Context context) {
        GameDao gameDao = GameDao.getInstance(context.getApplicationContext());

        if (!TextUtils.isEmpty(filePath)) {
            Log.d("FreeInstallInfo", "unInstall: " + filePath);
            // Deletes the whole parent directory of the APK, not just the file.
            FileUtil.delete(new File(filePath).getParent());
        }
        String infoPath = getInfoPath(context, pkg);
        FileUtil.delete(infoPath);

        gameDao.delete(this);
    }

    /**
     * Builds <external storage>/.<host package>/extra/<pkg>/info.json and creates its parent
     * directories as a side effect, even when the path is only wanted for deletion.
     */
    public static String getInfoPath(Context context, String pkg) {
        String infoPath = Environment.getExternalStorageDirectory().getPath() + "/." + context.getPackageName() + "/extra/" + pkg + "/info.json";
        File parentFile = new File(infoPath).getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        return infoPath;
    }
}
