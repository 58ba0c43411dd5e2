/*
 * Handles a downloaded proxy plugin zip. It finds the first ".so" entry, or the last entry if
 * there is none, and checks that every entry resolves inside the zip's own directory. It then
 * deletes any old copy of that file, unzips next to the zip and renames the library to
 * "libv2ray.so". getPluginPath() gives the zip's download location and creates its directory. The
 * manager is a lazily created singleton that keeps the application context.
 */
package com.galtenor.kxqp.gs.acl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.util.ZipUtils;
import com.galtenor.kxqp.gs.gamelanguage.LanguageExchangeManager;
import com.galtenor.kxqp.gs.multi.down.model.DownBean;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.gs.vip.StreamCopier;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 代理插件下载管理类
 */
public class ProxyPluginManager {

    /**
     * Volatile so the unlocked null check in getInstance() sees a fully constructed object.
     */
    public static volatile ProxyPluginManager instance = null;

    private static Context appContext;

    public static ProxyPluginManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LanguageExchangeManager.class) {
                if (instance == null) {
                    // Keeps the application context rather than the caller's, so this static field
                    // does not hold on to an Activity.
                    appContext = context.getApplicationContext();
                    instance = new ProxyPluginManager();
                }
            }
        }
        return instance;
    }

    private ProxyPluginManager() {
    }

    /**
     * 下载完成
     */
    public void onDownloadComplete(DownBean downBean) {
        // All failures are logged and swallowed, and the caller gets no result.
        LogUtil2.d("ProxyPluginManager", "downloadComplete: downBean = " + downBean);
        if (downBean == null) {
            Log.e("ProxyPluginManager", "downloadComplete: downBean is null");
            return;
        }
            if (TextUtils.isEmpty(downBean.filePath) || !new File(downBean.filePath).exists()) {
                Log.e("ProxyPluginManager", "downloadComplete: path not exists = " + downBean.filePath);
                return;
            }
            File downFile = new File(downBean.filePath);
            String zippedName = null;
            long zippedSize = 0;
            ZipFile zipFile = null;
            try {
                //查找压缩包中的so文件
                zipFile = new ZipFile(downFile);
                Enumeration<? extends ZipEntry> e = zipFile.entries();
                // Stops at the first ".so" entry. If none exists, zippedName and zippedSize hold
                // the last entry's values, and an empty zip leaves null and 0.
                while (e.hasMoreElements()) {
                    ZipEntry zipEntry = e.nextElement();
                    zippedName = zipEntry.getName();
                    zippedSize = zipEntry.getSize();
                    LogUtil2.d("ProxyPluginManager", "downloadComplete: entry.getName() = " + zipEntry.getName()
                            + ", size = " + zipEntry.getSize());
                    if (zippedName != null && zippedName.endsWith(".so")) {
                        break;
                    }
                }
                String getParent = new File(downBean.filePath).getParent();
                LogUtil2.d("ProxyPluginManager", "downloadComplete: filePath = " + downBean.filePath
                        + ", getParent = " + getParent + ", zippedName = " + zippedName);

                // A second full pass that aborts before anything is deleted or extracted when any
                // entry would land outside the zip's folder. Example: parent /data/p and entry
                // "../x.so" resolve to /data/x.so, so the method returns.
                Enumeration<? extends ZipEntry> allEntries = zipFile.entries();
                while (allEntries.hasMoreElements()) {
                    String entryName = allEntries.nextElement().getName();
                    if (entryName != null && !isInsideDir(getParent, entryName)) {
                        Log.e("ProxyPluginManager", "downloadComplete: entry outside target dir = " + entryName);
                        return;
                    }
                }

                // Removes a stale file of the same name before extraction writes the new one.
                if (!TextUtils.isEmpty(zippedName)) {
                    File soFile = new File(getParent, zippedName);
                    LogUtil2.d("ProxyPluginManager", "downloadComplete: " + "soFile.exists = " + soFile.exists() + ", soFile path = " + getParent + File.separator + zippedName);
                    if (soFile.exists()) {
                        soFile.delete();
                    }
                }

                ZipUtils.unzip(downBean.filePath, getParent);
                // The existing libv2ray.so is deleted first, since File.renameTo can fail when the
                // target already exists.
                if (!TextUtils.isEmpty(zippedName) && !TextUtils.equals(zippedName, "libv2ray.so")) {
                    new File(getParent, "libv2ray.so").delete();
                    new File(getParent, zippedName).renameTo(new File(getParent, "libv2ray.so"));
                }
                LogUtil2.d("ProxyPluginManager", "downloadComplete: final downBean.size = "
                        + downBean.size + ", zippedSize = " + zippedSize + ", extracted length = " + new File(getParent, zippedName).length());

            } catch (Exception exception) {
                Log.e("ProxyPluginManager", "downloadComplete: exception = " + exception.getMessage());
                exception.printStackTrace();
            } finally {
                // Runs on the early return above as well, so the zip is closed on every path.
                StreamCopier.closeQuietly(zipFile);
            }
    }

    /**
     * Both paths are canonicalized, which resolves ".." and symlinks. The trailing separator stops
     * a sibling such as /a/bc from matching base /a/b. A null dir is treated as ".".
     */
    private static boolean isInsideDir(String dir, String name) throws IOException {
        File base = new File(dir == null ? "." : dir).getCanonicalFile();
        File target = new File(base, name).getCanonicalFile();
        String basePath = base.getPath();
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        return target.equals(base) || target.getPath().startsWith(basePath);
    }

    //插件库下载路径
    public static String getPluginPath(Context context) {
        // Creates the download folder before returning the zip path inside it.
        String path = PathUtil.getBasePath(context) + "download" + File.separator + "proxy" + File.separator;
        PathUtil.ensureDirectory(path);
        return path + "libv2ray.zip";
    }
}
