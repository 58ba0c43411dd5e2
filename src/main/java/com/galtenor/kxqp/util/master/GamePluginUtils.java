/*
 * Static helpers for a host app that runs game plugins: they build internal and external storage
 * paths under a "gameplugins" directory, read and update each package's extra record through
 * AppRepository, and reconcile package states against the app_position.json config. File helpers
 * cache JSON file reads, write files through a temporary file and rename, compute MD5 digests and
 * delete trees. OBB checksums are stored in the package record keyed by absolute path and
 * modification time, which the OBB getters then check. Static state is shared across calls:
 * fileCache for readFileContent, selfSignature for getSelfSignature, and isRefreshing for
 * refreshAppStates. savePluginInfo stores the install path that updateInstallPath later reads
 * back.
 */
package com.galtenor.kxqp.util.master;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.data.AssistantAppManager;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.bitmap.bean.ResponseData;
import com.galtenor.kxqp.gs.ui.home.ArchCompatManager;
import com.galtenor.kxqp.gs.util.PackageManagerHelper;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏插件相关工具
 */
public class GamePluginUtils {

    /**
     * Set while refreshAppStates runs, so a nested or repeated call made during a refresh returns
     * without doing anything; it is cleared after the loop.
     */
    private static boolean isRefreshing;
    /**
     * Filled lazily by getSelfSignature; a null or empty result is looked up again on the next
     * call.
     */
    private static String selfSignature;

    /**
     * Keyed by absolute path. readFileContent stores only .json files that were read without
     * error, and serves an entry while the file's length and modification time both still match.
     */
    public static Map<String, FileCacheEntry> fileCache = new HashMap<>(5);

    public static String cachedPath = null;
    /**
     * Zeroed together with lastSyncTime by resetCounters.
     */
    public static long lastCheckTime = 0L;
    public static String cachedPackageName = null;
    public static long lastSyncTime = 0L;
    public static int retryCount = 0;
    /**
     * 获取第三方安装路径
     */
    public static String getPluginPath(Context context, int postion, String packageName) {
        // Position 0 is the default location with no index segment; position 3 and "com.a.b" give
        // <base>gameplugins/3/com.a.b. The base from GSUtil.getAppInfoString is joined without
        // adding a separator, so it is expected to end with one.
        if (postion == 0) {
            return GSUtil.getAppInfoString(context) + "gameplugins" + File.separator + packageName;
        } else {

            return GSUtil.getAppInfoString(context) + "gameplugins" + File.separator + postion + File.separator + packageName;
        }
    }

    /**
     * 辅助应用的数据存储路径
     */
    public static String getAssistanceDataDir(Context context, String packageName) {
        String path = GSUtil.getAppInfoString(context);


        // replaceAll treats the host package name as a regex, so its dots match any character.
        // Every occurrence in the path is swapped for the package name that ArchCompatManager
        // reports for the process.
        String tempPath = path.replaceAll(context.getPackageName(),
                ArchCompatManager.getInstance(context).getProcessPackageName())
                + "gameplugins" + File.separator + packageName;
        LogUtil.d("Utils", "getAssistanceDataDirOfAPk assistanceDataDir: "
                + tempPath + " pkg:" + packageName);
        return tempPath;
    }

    public static String getExternalPluginPath(Context context, int position, String packageName) {

        String externalFilePath = null;

        // Returns null when external storage is not mounted or when getExternalFilesDir returns
        // null.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);//判断sd卡是否存在

        if (sdCardExist) {
            File externalFile = context.getExternalFilesDir(null);
            if (externalFile == null) {
                return externalFilePath;
            }
            // The parent of the app's external "files" directory is the package directory, so
            // "gameplugins" sits beside "files" rather than inside it.
            String externalDataPath = externalFile.getParent();
            if (position == 0) {
                externalFilePath = externalDataPath + File.separator + "gameplugins"
                        + File.separator + packageName;
            } else {
                externalFilePath = externalDataPath + File.separator + "gameplugins" + File.separator + position
                        + File.separator + packageName;
            }
        }

        return externalFilePath;
    }

    public static String getAssistanceExternalDataDir(Context context, String packageName) {
        String externalStorageDataDir = null;

        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);//判断sd卡是否存在

        if (sdCardExist) {
            File externalFile = context.getExternalFilesDir(null);
            if (externalFile == null) {
                return externalStorageDataDir;
            }
            String path = externalFile.getParent();
            // Uses the same regex swap of package names as getAssistanceDataDir, applied to the
            // external package directory. A separator is appended because getParent returns a path
            // without a trailing one.
            String assistanceExternalDataDir = path.replaceAll(context.getPackageName(),
                    ArchCompatManager.getInstance(context).getProcessPackageName())
                    + File.separator;
            externalStorageDataDir = assistanceExternalDataDir + "gameplugins" + File.separator + packageName;
            LogUtil.d("Utils", "getAssistanceExternalStorageDataDirOfAPk assistanceExternalDataDir path: "
                    + path + " pkg:" + packageName + " newPath:" + assistanceExternalDataDir
                    + " assistanceExternalDataDir:" + externalStorageDataDir);

        }
        LogUtil.d("Utils", "getAssistanceExternalStorageDataDirOfAPk assistanceExternalDataDir: "
                + externalStorageDataDir + " pkg:" + packageName);
        return externalStorageDataDir;
    }

    /**
     * True only when a stored record's position flag is the default for this architecture: 0 on
     * 64-bit and 262144 otherwise. currentPos is not consulted, and a package with no record gives
     * false.
     */
    public static boolean isInstallPositionExternal(Context context, String packageName, int currentPos) {
        AppExtraBean appExtraBean = AppRepository.getInstance(context).getAppExtra(packageName);
        int oldPos = 0;
        if (appExtraBean != null) {
            oldPos = appExtraBean.getPositionFlag();
            return ArchCompatManager.getInstance(context).is64Bit() ? oldPos == 0 : oldPos == 262144;
        }
        return false;
    }

    /**
     * On 64-bit, true for cpu 1, or for cpu 0 when the server control value is 1. On 32-bit, true
     * for cpu 2, or for cpu 0 with server control 2. For example, 32-bit with cpu 0 and server
     * control 2 gives true, while cpu 1 gives false. No record gives false.
     */
    public static boolean isCpuInstallPosition(Context context, String packageName) {
        AppExtraBean appExtraBean = AppRepository.getInstance(context).getAppExtra(packageName);
        if (appExtraBean != null) {
            int cpu = appExtraBean.getCpu();
            if (ArchCompatManager.getInstance(context).is64Bit()) {
                return cpu == 1 || (cpu == 0 && appExtraBean.getServerControlInstallPosition() == 1);
            } else {
                return cpu == 2 || ((cpu == 2 || cpu == 0) && appExtraBean.getServerControlInstallPosition() == 2);
            }
        }

        return false;
    }

    /**
     * 判断是否是迁移应用
     */
    public static boolean isMigratedApp(Context context, String packageName, int uid) {
        // getAppExtraBean never returns null, so a package without a record is judged on a fresh
        // bean. A package counts as migrated only when its migrate source is 2.
        return getAppExtraBean(context, packageName, uid).getMigrateSource() == 2;
    }

    /**
     * 判断是否是合法安装应用
     */
    public static boolean isValidInstalledApp(Context context, String packageName, int currentPost) {
        // The only invalid case is a record that still says installed, has position flag 262144,
        // and has a non-empty install path that no longer exists. Every other case returns true,
        // including a package with no stored record.
        AppExtraBean appExtraBean = getAppExtraBean(context, packageName, currentPost);
        LogUtil.d("Utils", String.format("Utils/isValiadInstalledApp:thread(%s) packageName(%s) getPositionFlag(%s) getInstallPath(%s) isInstallState(%s)",
                Thread.currentThread().getName(), packageName, appExtraBean.getPositionFlag(), appExtraBean.getInstallPath(), appExtraBean.isInstallState()));
        if (appExtraBean.getPositionFlag() == 262144 &&
                !TextUtils.isEmpty(appExtraBean.getInstallPath()) && !new File(appExtraBean.getInstallPath()).exists()) {
            if (appExtraBean.isInstallState()) {
                //实际路径已删除，但是信息依然存在
                return false;
            }
        }
        return true;
    }

    /**
     * 获取应用扩展信息
     */
    @Deprecated
    public static AppExtraBean getAppExtraBean(Context context, String packageName, int uid) {
        // Never returns null: a miss yields a new bean that is not saved, and uid is not used in
        // the lookup. Callers that change the bean must pass it to saveAppExtraBean for the change
        // to persist.
        AppExtraBean appExtraBean = AppRepository.getInstance(context).getAppExtra(packageName);
        if (appExtraBean == null) {
            return new AppExtraBean(packageName);
        }
        return appExtraBean;
    }

    public static void refreshAppStates(Context context, boolean needDelete) {
        if (!isRefreshing) {
            isRefreshing = true;
            // The candidates are packages from app_position.json whose flag is the default
            // position for this architecture, using the same 0 / 262144 mapping as
            // isInstallPositionExternal.
            ArrayList<String> filterPkgs = ArchCompatManager.getInstance(context).is64Bit()
                    ? getPackagesByPosition(context, 0)
                    : getPackagesByPosition(context, 262144);
            VersionManager versionManager = VersionManager.getInstance();
            versionManager.setContext(context);
            for (String pkg : filterPkgs) {
                // The temporary bean only supplies the package name and uid for the lookup; the
                // uid has no effect there.
                AppExtraBean temp = new AppExtraBean(pkg);
                AppExtraBean bean = getAppExtraBean(context, temp.getPackageName(), temp.getUid());
                // With needDelete, each package is marked uninstalled and saved. Otherwise, each
                // package whose record is valid is reported removed with code 15 and dropped from
                // the app list file, and one broadcast with show=false is sent for it.
                if (needDelete) {
                    bean.setInstallState(false);
                    saveAppExtraBean(context, bean);
                } else {
                    if (bean.isValid()) {
                        Log.d("Utils", "run: " + bean);
                        GSUtil.reportAppRemoved(context.getApplicationContext(),
                                bean.getPackageName(), 15);
                        versionManager.removeFromAppListFile(bean.getPackageName(), bean.getUid());
                        // The action is the host package name followed by
                        // VersionManager.ACTION_SUFFIX.
                        Intent intent = new Intent(context.getPackageName() + VersionManager.ACTION_SUFFIX);
                        intent.putExtra("show", false);
                        context.sendBroadcast(intent);
                    }
                }
                // Ignore entries for the package are cleared in both branches, whether or not the
                // record was valid.
                ResponseData.removeIgnoreByPkg(context, bean.getPackageName());
            }
            isRefreshing = false;
        }
    }

    public static ArrayList<String> getPackagesByPosition(Context context, int postion) {
        ArrayList<String> pkgs = new ArrayList<>();
        VersionManager versionManager = VersionManager.getInstance();
        versionManager.setContext(context);
        // readFileContent returns null for a missing or empty file, which becomes an empty
        // JSONObject and so an empty list. Only the keys are read and their values are ignored. If
        // parsing fails, the exception is logged and an empty list is returned.
        String path = readFileContent(versionManager.getResRootPath()
                + "game_res/3rd/config/app_position.json");
        JSONObject pkgsJsonFile = null;
        try {
            pkgsJsonFile = TextUtils.isEmpty(path)
                    ? new JSONObject()
                    : new JSONObject("" + path);
            Iterator<String> iterator = pkgsJsonFile.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                AppExtraBean temp = new AppExtraBean(key);
                AppExtraBean bean = getAppExtraBean(context, temp.getPackageName(), temp.getUid());
                Log.d("Utils", "getPkgsByPostionFragFromExtra: " + key + "\t" + bean);
                if (bean.getPositionFlag() == postion) {
                    pkgs.add(key);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pkgs;
    }

    /**
     * synchronized serializes calls to this method. Returns null for a missing or empty file.
     * Lines are joined with no separator, so a file holding "a", newline, "b" returns "ab".
     */
    public static synchronized String readFileContent(String filePath) {
        File file = new File(filePath);
        String content = "";
        if (file.exists()) {
            FileCacheEntry entry = fileCache.get(file.getAbsolutePath());
            if (entry != null) {
                // A cache hit needs both the modification time and the length to match. On any
                // mismatch, control falls through to a fresh read that reuses the same entry
                // object.
                if (file.lastModified() == entry.lastModified && file.length() == entry.fileLength) {
                    boolean same = file.lastModified() == entry.lastModified;
                    Log.d("Utils", "getAppListFileContent: "
                            + file.lastModified() + "\t"
                            + entry.lastModified + "\t"
                            + same);
                    LogUtil.d("Utils", "getAppListFileContent: "
                            + file.getAbsolutePath() + "\t"
                            + file.length() + "\t"
                            + entry.fileLength);
                    return entry.content;
                }
                boolean same = file.lastModified() == entry.lastModified;
                LogUtil.d("Utils", "getAppListFileContent: update "
                        + file.lastModified() + "\t"
                        + entry.lastModified + "\t"
                        + same);
            }
            if (entry == null) {
                entry = new FileCacheEntry();
            }
            boolean readFailed = false;
            InputStreamReader read = null;
            try {
                read = new InputStreamReader(
                        new FileInputStream(file), "UTF-8");
                BufferedReader bufferedReader = new BufferedReader(read);
                String lineTxt = null;
                while ((lineTxt = bufferedReader.readLine()) != null) {
                    content += lineTxt;
                }
                read.close();
            } catch (Exception e) {
                // On failure, any text read before the exception is still returned, but it is not
                // cached.
                readFailed = true;
                Log.d("Utils", "getAppListFileContent: Exception = " + content);
                e.printStackTrace();
            } finally {
                if (read != null) {
                    try {
                        read.close();
                    } catch (Exception ignored) {
                    }
                }
            }
            // Only .json files are cached, and only after a read that threw nothing; other paths
            // are re-read on every call.
            if (!readFailed && file.getAbsolutePath().endsWith(".json") && entry != null) {
                entry.content = content;
                entry.fileLength = file.length();
                entry.lastModified = file.lastModified();
                fileCache.put(file.getAbsolutePath(), entry);
            }
        } else {
            // A file that has been deleted also drops its cache entry, so a recreated file is read
            // again.
            fileCache.remove(file.getAbsolutePath());
        }
        // Empty text becomes null, so callers cannot tell an empty file from a missing or
        // unreadable one.
        return content.length() == 0 ? null : content;
    }

    public static void saveAppExtraBean(Context context, AppExtraBean appExtraBean) {
        //已安装但未记录cpu类型时，从安装包中读取
        if (appExtraBean.getCpu() == -1 && appExtraBean.isInstallState()) {
            appExtraBean.setCpu(PlatSdkHelper.getApkArchType(context, appExtraBean.getInstallPath()));
        }
        AppRepository.getInstance(context).saveAppExtra(appExtraBean);
    }

    public static boolean writeStringToFile(String path, String content) {
        // Content goes to path + ".tem" first and is then renamed onto path, so a failed write
        // touches only the temporary file. Returns false on any exception or on a failed rename,
        // and in that case the temporary file is left behind.
        String tempPath = path + ".tem";
        try {
            File file = new File(tempPath);
            // Parent directories are created only when the temporary file is absent; an existing
            // temporary file is deleted so the write starts from empty.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
            } else {
                file.delete();
            }
            file.createNewFile();
            OutputStreamWriter write = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            BufferedWriter writer = new BufferedWriter(write);
            try {
                writer.write(content);
            } finally {
                writer.close();
            }
            //安全写入文件
            File oldFile = new File(tempPath);
            if (!oldFile.renameTo(new File(path))) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Resets only the two timestamps; the cached path, package name and retryCount are left as
     * they are.
     */
    public static void resetCounters(){
        lastSyncTime = 0L;
        lastCheckTime = 0L;
    }

    /**
     * A snapshot of a file's length, modification time and text, which readFileContent compares
     * against the file on disk before it reuses the text.
     */
    public static class FileCacheEntry {
        public long fileLength;
        public long lastModified;
        public String content;
        public boolean checked;
    }

    public static boolean isConfigEnabled(Context context) {
        return AssistantAppManager.getInstance(context).isAssistantReady();
    }

    /** Whether the assistant app is installed on the device. */
    public static boolean isAssistantInstalled(Context context) {
        // False when the assistant has no package name, as well as when that package is not
        // installed.
        String assistantPackage = AssistantAppManager.getInstance(context).getAssistantPackageName(context);
        return !TextUtils.isEmpty(assistantPackage) && GSUtil.isPackageInstalled(context, assistantPackage);
    }

    /** The package whose all-files access a game running in the assistant needs: the assistant's. */
    public static String getRequestTarget(Context context) {
        return AssistantAppManager.getInstance(context).getAssistantPackageName(context);
    }

    /**
     * The same process package name that replaces the host name when getAssistanceDataDir builds
     * the assistant's data paths.
     */
    public static String getReplacementPackageName(Context context) {
        return ArchCompatManager.getInstance(context).getProcessPackageName();
    }

    /**
     * 获取apk签名
     */
    public static String getSignatureString(Context context, String packageName){
        String sign = null;
        try {
            // Uses only the first signature. Any exception, such as a missing package, gives null.
            sign = PackageManagerHelper.getInstance(context).getNativePackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures[0].toCharsString();
            LogUtil.d("Utils", "getSignStr\t" + packageName + "\t" + sign);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return sign;
    }

    public static String getSelfSignature(Context context) {
        if(TextUtils.isEmpty(selfSignature)){
            selfSignature = getSignatureString(context, context.getPackageName());
        }
        return selfSignature;
    }

    /**
     * 将已保存的安装路径更新到应用信息中
     */
    public static void updateInstallPath(Context context, GaltenorAppInfo info){
        // The stored path is applied only when the record says installed and the file exists
        // there; otherwise info is left unchanged.
        AppExtraBean appExtraBean = GamePluginUtils.getAppExtraBean(context, info.getAppPackageName(), info.getUid());
        boolean installState = appExtraBean.isInstallState();
        if (installState) {
            String installPath = appExtraBean.getInstallPath();
            File file = new File(installPath);
            if (file.exists()) {
                info.setPath(installPath);
            } else {
                Log.d("Utils", "updateInstallPathToGaltenorAppInfo: not exists " + installPath);
            }
        }
    }

    /**
     * Records the installed plugin's path as its install path, which updateInstallPath reads back.
     */
    public static void savePluginInfo(Context context, GaltenorAppInfo info){
        // Creates the record if it is absent. Because the install state is set to true,
        // saveAppExtraBean may also fill in the cpu type from the APK.
        AppExtraBean appExtraBean = getAppExtraBean(context, info.getAppPackageName(), info.getUid());
        appExtraBean.setInstallPath(info.getPath());
        appExtraBean.setInstallState(true);
        saveAppExtraBean(context, appExtraBean);
    }

    public static String getFileMd5(String fileUrl){
        String value = null;
        // Returns null for a null or empty path, a missing file, or any read or digest error.
        if(fileUrl == null || fileUrl.length() == 0){
            return value;
        }
        File file = new File(fileUrl);
        if(!file.exists()){
            return value;
        }

        byte[] buffer = new byte[1024];
        int len;
        MessageDigest digest = null;
        FileInputStream in = null;

        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();

            byte[] bytes = digest.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // Adding 0x100 and dropping the first character pads each byte to two lowercase
                // hex digits: 0x0a becomes 0x10a, which is "10a" and then "0a".
                sb.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16)
                        .substring(1));
            }
            value = sb.toString();
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
        return value;
    }

    public static void deleteRecursively(File file){
        // Works depth-first, deleting children before their directory. Delete results are ignored,
        // so a directory whose children could not be removed stays in place.
        if(file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
               deleteRecursively(files[i]);
            }
            file.delete();
        }else if(file.exists()){
            file.delete();
        }
    }

    /**
     * 为obb生成记录信息
     */
    public static void saveObbInfo(Context context, File file, String packageName, int uid, String md5, String sha) {
        // Anything that is not a regular file, missing or a directory, is ignored. The entry under
        // the absolute path replaces any earlier one for that path and stores lastModified plus
        // md5 and sha when given; the getters trust it only while that time still matches.
        if (file.isFile()) {
            long lastModified = file.lastModified();
            AppExtraBean bean = getAppExtraBean(context, packageName, uid);
            if (bean.getObbInfoJson() == null) {
                bean.setObbInfoJson(new JSONObject());
            }
            JSONObject fileObj = new JSONObject();

            try {
                fileObj.put("lastModified", lastModified);
                if (md5 != null) {
                    fileObj.put("md5", md5);                   //写入md5
                }
                if(sha != null){
                    fileObj.put("sha", sha);                                //写入sha1
                }
                bean.getObbInfoJson().put(file.getAbsolutePath(), fileObj);
                LogUtil.d("Utils", "updateObbInfo: " + bean.getObbInfoJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            saveAppExtraBean(context, bean);
        }
    }

    /**
     * 读取obb的md5值
     */
    public static String getObbMd5(Context context, String packageName, String path) {
        File file = new File(path);
        // The lookup uses the package name only, and path must match the absolute path saveObbInfo
        // used as the key. When the modification time differs, the stale entry is removed from the
        // JSON held in memory, but the bean is not saved here. An entry stored without md5 yields
        // "" from optString.
        AppExtraBean bean = getAppExtraBean(context, packageName, 0);
        if (bean.getObbInfoJson() == null) {
            return null;
        }
        JSONObject fileObj = bean.getObbInfoJson().optJSONObject(path);
        if (fileObj != null) {
            long lastCheckModified = fileObj.optLong("lastModified");
            if (lastCheckModified == file.lastModified()) {
                return fileObj.optString("md5");
            } else {
                bean.getObbInfoJson().remove(path);
            }
        }
        return null;
    }

    /**
     * 读取obb的sha值
     */
    public static String getObbSha(Context context, String packageName, String path) {
        File file = new File(path);
        // Follows the same rules as getObbMd5 but reads the "sha" field, so a stale entry is
        // removed only in memory and a missing sha yields "".
        AppExtraBean bean = getAppExtraBean(context, packageName, 0);
        if (bean.getObbInfoJson() == null) {
            return null;
        }
        JSONObject fileObj = bean.getObbInfoJson().optJSONObject(path);
        if (fileObj != null) {
            long lastCheckModified = fileObj.optLong("lastModified");
            if (lastCheckModified == file.lastModified()) {
                return fileObj.optString("sha");
            } else {
                bean.getObbInfoJson().remove(path);
            }
        }
        return null;
    }
}
