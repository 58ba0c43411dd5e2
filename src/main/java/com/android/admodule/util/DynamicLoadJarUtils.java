/*
 * Prepares ad plugin jars kept under the app's data directory and hands them to a reflective
 * class-loader hook, returning a numeric status. loadDynamicJar runs prepareJar, which resolves
 * the path, may copy the jar from assets, refuses a jar whose recorded version is older than the
 * table in AdJarUpdateUtil, and then calls addJarToClassLoaderList. The static lastErrorMsg
 * carries the reason from the step that ran last into recordJarLoadResult, which stores a report
 * in jarInfoMap and fills in checksum and class check on an IO thread. Other helpers add a jar to
 * the AssetManager, create a WebView once on the main thread, delete extracted lib_ and oat
 * folders, and detect through the package file's modification time whether the APK changed.
 */
package com.android.admodule.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.android.admodule.adfactory.AdManager;
import com.galtenor.kxqp.GameUtilBuild;
import com.mibelor.util.ProcessUtils;
import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.util.IoUtil;
import com.zero.support.core.api.download.DownloadTask;
import com.zero.support.core.file.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DynamicLoadJarUtils {

    /**
     * Set only after a WebView was actually constructed on the main thread; an attempt from
     * another thread leaves it false so a later call can try again.
     */
    private static boolean webViewInited;

    /**
     * Opened on the first checkApkModified call and reused afterwards.
     */
    private static SharedPreferences apkUpdatePrefs;

    /**
     * One static slot shared by all threads, so it holds the message of whichever step wrote last.
     */
    private static String lastErrorMsg;

    /**
     * Maps a jar tag to its latest load report; the inner maps are concurrent too because
     * computeJarInfo adds keys to them on an IO thread while dumpJarInfo may be reading.
     */
    private static Map<String, Map<String, Object>> jarInfoMap = new ConcurrentHashMap<>();

    /**
     * While false, a jar missing from disk is not restored from assets, and prepareJar then
     * reports -2.
     */
    public static boolean copyFromAssetsEnabled = false;

    /**
     * Caches the checkApkModified answer for the life of the process, so later calls skip the file
     * and the preferences.
     */
    private static boolean apkCheckDone = false;
    private static boolean apkModified = false;

    /**
     * 加载插件广告 jar 包
     * 0 代表正常加载, -1 表示 jarName 为 null, -2 表示 jar 不存在, -3 表示 jar 需要更新, -4 表示 jar 不存在
     * -6 表示 addJar 失败, -7 反射 addJar 出错, -8 反射 addJar 出现了其他错误
     */
    public static int loadDynamicJar(Context context, String jarName) {
        // The result is recorded even on failure, so dumpJarInfo can show why a jar did not load.
        int ret = prepareJar(context, jarName);
        recordJarLoadResult(context, jarName, ret, lastErrorMsg);
        return ret;
    }

    /**
     * Resolves the path, ensures its folder exists, optionally copies from assets, then refuses an
     * outdated jar before touching the class loader. A jar that is on disk but never recorded
     * (stored version 0) is not treated as outdated and is loaded.
     */
    private static int prepareJar(Context context, String jarName) {
        File jarFile = getJarFile(context, jarName);
        if (jarFile == null) {
            lastErrorMsg = "jarName is null";
            Log.e("DynamicLoadJarUtils", "loadDynamicJar: jarFile is null");
            return -1;
        }
        // getJarFile only creates the platformcache root, so the per-tag folder is created here
        // before a copy can write into it.
        if (!jarFile.getParentFile().exists()) {
            jarFile.getParentFile().mkdirs();
        }
        boolean jarFileExists = jarFile.exists();
        Log.d("DynamicLoadJarUtils", "loadDynamicJar: jarFileExists = " + jarFileExists);
        if (!jarFileExists) {
            copyJarIfNeeded(context, jarFile, jarName);
        }

        // Checked again because the copy may have been skipped, or may have failed and deleted its
        // partial file.
        if (!jarFile.exists()) {
            String jarPath = jarFile.getAbsolutePath();
            Log.d("DynamicLoadJarUtils", "loadDynamicJar: jar not exists : " + jarPath);
            lastErrorMsg = "jar not exists : " + jarPath;
            return -2;
        } else {
            // After a successful copy the stored version equals the table version, so this is
            // false; it is true only for an older recorded jar, e.g. stored 21 for "gdtnew"
            // against 23 returns -3.
            boolean isToUpdateWithJarName = AdJarUpdateUtil.isToUpdateWithJarName(context, jarName);
            Log.d("DynamicLoadJarUtils", "loadDynamicJar: isToUpdateWithJarName = "
                    + isToUpdateWithJarName + ", " + jarName);
            if (isToUpdateWithJarName) {
                lastErrorMsg = "jar need update current version : " + AdJarUpdateUtil.getCurrentJarVersion(context, jarName) +
                        "new version : " + AdJarUpdateUtil.getJarVersionByName(jarName);
                return -3;
            } else {
                return DynamicLoadJarUtils.addJarToClassLoaderList(context, jarName, jarFile);
            }
        }
    }

    //根据jar标识获取加载目录
    public static File getJarFile(Context context, String jarName) {
        // An empty or null tag yields null, which prepareJar maps to -1.
        if (TextUtils.isEmpty(jarName)) {
            Log.e("DynamicLoadJarUtils", "getJarFile: jarName is empty");
            return null;
        }
        String avdPath = context.getApplicationInfo().dataDir + File.separator + "platformcache";
        File file = new File(avdPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // For tag "bd" the path ends in platformcache/zmAvd/bd/bd.jar; that jar folder is also
        // where addJarToClassLoaderList creates lib_bd.
        avdPath += File.separator + "zmAvd" + File.separator + jarName + File.separator + jarName + ".jar";
        Log.d("DynamicLoadJarUtils", "getJarFile: jarPath = " + avdPath);
        return new File(avdPath);
    }

    /**
     * Makes the jar's bundled assets readable through the context's AssetManager. An empty asset
     * name means there is nothing to add, and the method returns before touching WebView or
     * jarFile; otherwise jarFile must not be null, because the log after the probe dereferences
     * it. With a delay of 0, the WebView step only does something when called on the main thread.
     */
    public static void addAssetsToManager(Context context, String jarName, File jarFile) {
        String sdkAssetFileName = AvdsFactory.getSdkAssetFileName(jarName);
        Log.d("DynamicLoadJarUtils", "checkAndAddAssetsDirToAssetsManager: sdkAssetFileName = " + sdkAssetFileName
                + ", jarName = " + jarName + ", jarFile = " + (jarFile != null ? jarFile.exists() : null) + ", " + context);
        if (TextUtils.isEmpty(sdkAssetFileName)) {
            return;
        }
        //初始化webview
        DynamicLoadJarUtils.initWebView(context, 0);
        AssetManager assetManager = context.getAssets();
        boolean assetsCanRead = false;
        try {
            // Opening the asset is only a probe; when it succeeds the asset is already reachable
            // and the reflective call is skipped.
            assetManager.open(sdkAssetFileName).close();
            assetsCanRead = true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("DynamicLoadJarUtils", "checkAndAddAssetsDirToAssetsManager: assetsCanRead = " + assetsCanRead
                + ", jarPath = " + jarFile.getAbsolutePath() + ", exits = " + jarFile.exists());
        if (!assetsCanRead) {
            try {
                //把 jar 路径加入 AssetManager，使其中的 assets 可被读取
                Method addAssetPath = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
                // addAssetPath is a hidden AssetManager method, so it is reached by reflection;
                // any failure is only logged, and the asset stays unreadable.
                Object open = addAssetPath.invoke(assetManager, jarFile.getAbsolutePath());
                Log.d("DynamicLoadJarUtils", "checkAndAddAssetsDirToAssetsManager: open = " + open + ", "
                        + sdkAssetFileName + ", " + assetManager + ", " + context + ", " + Thread.currentThread().getName());
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("DynamicLoadJarUtils", "has exception = " + e.getMessage());
            }
        }
    }

    //判断并拷贝相关jar包到指定目录
    private static void copyJarIfNeeded(Context context, File jarFile, String jarName) {
        // With copying disabled nothing is written, and prepareJar then reports the jar as
        // missing.
        if (copyFromAssetsEnabled) {
            copyJarFromAssets(context, jarFile, jarName);
        }
    }

    //根据 jar 标识从assets拷贝到私有路径
    private static void copyJarFromAssets(Context context, File jarFile, String jarName) {
        // The asset is looked up by the jar's file name, so tag "bd" is read from the asset named
        // bd.jar.
        Log.d("DynamicLoadJarUtils", "copyJarFromAssetsToData: " + (jarFile != null ? jarFile.getName() : null));
        InputStream jarInputStream = null;
        OutputStream fop = null;
        boolean copied = false;
        try {
            String fileName = jarFile.getName();
            Log.d("DynamicLoadJarUtils", "copyJarFromAssetsToData: fileName = " + fileName);
            AssetManager assetsManager = context.getAssets();
            Log.d("DynamicLoadJarUtils", "copyJarFromAssetsToData: assetsManager = " + assetsManager);
            jarInputStream = assetsManager.open(fileName);
            Log.d("DynamicLoadJarUtils", "copyJarFromAssetsToData: inputStream = " + jarInputStream);
            if (null != jarInputStream) {
                fop = new FileOutputStream(jarFile);
                byte[] data = new byte[1024];
                int read = jarInputStream.read(data);

                // read returns -1 at end of stream, which stops the loop; each pass writes only
                // the bytes actually read into the 1 KB buffer.
                while (read > 0) {
                    fop.write(data, 0, read);
                    read = jarInputStream.read(data);
                }
                fop.flush();
                jarInputStream.close();
                fop.close();
                // Set only after both streams closed, so a failure while writing leaves it false
                // and the finally block deletes the file; a later exception from chmod or the
                // version update does not delete it.
                copied = true;
                boolean jarExists = jarFile.exists();
                Log.d("DynamicLoadJarUtils", "copyJarFromAssetsToData: jarExists = " + jarExists);
                if (jarExists) {
                    String cmd = "chmod 755 " + jarFile;
                    Runtime runtime = Runtime.getRuntime();
                    Log.d("DynamicLoadJarUtils", "copyJarFromAssetsToData: command = " + cmd +
                            ", jarExists = " + jarExists + ", " + jarFile.exists());
                    // exec starts chmod without waiting for it or checking its exit status.
                    runtime.exec(cmd);
                }

                int sharedVersion = AdJarUpdateUtil.getCurrentJarVersion(context, jarName);
                int newJarVersion = AdJarUpdateUtil.getJarVersionByName(jarName);
                Log.d("DynamicLoadJarUtils", "copyJarFromAssetsToData: jarNewVer = " + newJarVersion
                        + ", " + sharedVersion);
                // The recorded version only moves upward, e.g. stored 0 with table 13 for "bd"
                // writes 13, which lets the update check in prepareJar pass.
                if (newJarVersion > sharedVersion) {
                    AdJarUpdateUtil.updateJarVersion(context, jarName, newJarVersion);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtil.close(jarInputStream);
            IoUtil.close(fop);
            // A partly written jar is removed so that a later load copies it again.
            if (!copied && jarFile != null && jarFile.exists()) {
                jarFile.delete();
            }
        }
    }

    /**
     * 删减广告 so 包
     */
    public static void deleteAllAdSo(Context context) {
        // Works in two passes: recursive removal of lib_ and oat folders under the zmAvd tree,
        // then deletion of top-level entries in the data directory whose names match isAdSoFile.
        Log.d("DynamicLoadJarUtils", "deleteAllAdSo: ");
        String dataDir = context.getApplicationInfo().dataDir;
        String soPath = dataDir + File.separator + "platformcache" + File.separator + "zmAvd";
        File soRoot = new File(soPath);
        if (soRoot.exists()) {
            deleteSoFiles(soRoot);
        }
        soRoot = new File(dataDir);
        if (soRoot.exists()) {
            // listFiles returns null on an I/O error, which the next check skips.
            File[] array = soRoot.listFiles((dir, name) -> isAdSoFile(dir, name));
            if (array != null && array.length > 0) {
                for (int i = 0; i < array.length; i++) {
                    Log.d("DynamicLoadJarUtils", "deleteAllAdSo: deleteQuietly = " +
                            FileUtils.deleteQuietly(array[i]) + ", " + array[i].getAbsolutePath());
                }
            }
        }
    }

    private static boolean isAdSoFile(File dir, String name) {
        // Only the name is tested, and files and folders match alike.
        return name.contains("app_e_qq_com_");
    }

    //删除Avd加载jar包内的so文件
    public static void deleteSoFiles(File rootFile) {
        Log.d("DynamicLoadJarUtils", "deleteAllSoFile: " + (rootFile != null ? rootFile.getAbsolutePath() : null));
        // A null, missing or plain-file root is ignored, which also ends the recursion at files.
        if (rootFile == null || !rootFile.exists() || rootFile.isFile()) {
            return;
        }
        File[] array = rootFile.listFiles();
        if (array == null || array.length <= 0) {
            return;
        }
        for (File file : array) {
            if (file == null || !file.exists() || !file.isDirectory()) {
                continue;
            }
            // A matching folder is deleted whole and not descended into; other folders are
            // searched recursively, and plain files at any level are left alone.
            if (file.getName().startsWith("lib_") || TextUtils.equals(file.getName(), "oat")) {
                Log.d("DynamicLoadJarUtils", "deleteAllSoFile: deleteQuietly = " +
                        FileUtils.deleteQuietly(file) + ", " + file.getAbsolutePath());
            } else {
                deleteSoFiles(file);
            }
        }
    }

    //把 jar 加载进去
    private static int addJarToClassLoaderList(Context context, String jarName, File jarFile) {
        // Loads the jar through HackUtil.addJarToClassLoader, found by name and called by
        // reflection, and turns the outcome into a status code. It passes the jar path, the jar's
        // folder as dex path, a lib_ plus tag folder beside it as library path, the context's
        // class loader and the flags false and true.
        String jarPath = jarFile.getAbsolutePath();
        Log.d("DynamicLoadJarUtils", "addJarToClassLoaderList: " + jarName + ", " + jarPath
                + ", " + jarFile + (jarFile != null ? (", " + jarFile.exists()) : ""));
        if (!jarFile.exists()) {
            lastErrorMsg = jarPath + " is not exists";
            return -4;
        } else {
            // Preset so the success path records "no error"; the failure branches below overwrite
            // it.
            lastErrorMsg = "no error";
            String dexPath = jarFile.getParent();
            String libPath = dexPath + "/lib_" + jarName;
            File soFile = new File(libPath);
            // The library folder is created before the call; this is the lib_ folder that
            // deleteSoFiles later removes.
            if (!soFile.exists() || !soFile.isDirectory()) {
                soFile.mkdirs();
            }
            ClassLoader classLoader = context.getClassLoader();
            Class clazz = null;
            try {
                // If the class cannot be found, clazz stays null and the getDeclaredMethod call
                // below throws, which ends in the -8 branch.
                clazz = Class.forName("com.galtenor.kxqp.pay.util.HackUtil");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            Log.d("DynamicLoadJarUtils", "HackUtil = " + clazz);
            Log.d("DynamicLoadJarUtils", "addJarToClassLoaderList: false, "
                    + jarPath + ", " + dexPath + ", " + libPath + ", " + Thread.currentThread().getName());
            Object obj = null;
            Log.d("DynamicLoadJarUtils", "addJarToClassLoaderList: classLoader = " + classLoader);
            try {
                Method addJarToClassLoader = clazz.getDeclaredMethod("addJarToClassLoader", new Class<?>[]{String.class,
                        String.class, String.class, ClassLoader.class, boolean.class, boolean.class});
                // The method is static, so the receiver passed to invoke is ignored.
                Object addJarResult = addJarToClassLoader.invoke(clazz, jarPath, dexPath, libPath, classLoader, false, true);
                // Only a Boolean true counts as success; null, false or any other return value
                // gives -6.
                if (addJarResult instanceof Boolean && (Boolean) addJarResult) {
                    obj = 0;
                } else {
                    lastErrorMsg = "addJar failed";
                    obj = -6;
                }
                Log.d("DynamicLoadJarUtils", "2addJarToClassLoaderList: classLoader = " + classLoader);
            } catch (NoSuchMethodException e) {
                obj = -7;
                lastErrorMsg = e.getMessage();
                e.printStackTrace();
            } catch (Exception e) {
                obj = -8;
                lastErrorMsg = e.getMessage();
                e.printStackTrace();
            }
            // Every path through the try assigns obj, so the unboxing never sees null.
            return (int) obj;
        }
    }

    /**
     * 初始化 webview
     */
    public static synchronized void initWebView(Context context, int delayMillis) {
        // Synchronized so two callers cannot both pass the webViewInited check; a positive delay
        // posts the work to the main thread and returns at once, while 0 tries right away on the
        // calling thread.
        Log.d("DynamicLoadJarUtils", "checkWebViewInit: " + webViewInited + ", " + delayMillis);
        if (!webViewInited) {
            if (delayMillis > 0) {
                ThreadPool.mainThreadDelayed(() -> {
                    runWebViewInit(context);
                }, delayMillis);
            } else {
                createWebViewOnMainThread(context);
            }
        }
    }

    private static void runWebViewInit(Context context) {
        createWebViewOnMainThread(context);
    }

    private static void createWebViewOnMainThread(Context context) {
        try {
            // The posted runnable runs outside the lock, so the flag is checked again here; off
            // the main thread nothing is created, and the new instance is discarded right after
            // construction.
            if (Looper.myLooper() == Looper.getMainLooper() && !webViewInited) {
                WebView webView = new WebView(context);
                webViewInited = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void scheduleAdInit(Context application, int delayMillis) {
        //初始化 AdManager 的 Factory
        ThreadPool.mainThreadDelayed(() -> {
            initAdSdk(application);
        }, delayMillis);
    }

    private static void initAdSdk(Context context) {
        AdManager.initFactory(context, 31);
    }

    private static void recordJarLoadResult(Context context, String jarName,
                                            int ret, String errMsg) {
        // Empty tags, which produce -1, are not recorded because they would have no key.
        if (TextUtils.isEmpty(jarName)) {
            return;
        }
        Map<String, Object> jarInfo = new ConcurrentHashMap<>();
        // ret and errMsg are in the map before it is published, so dumpJarInfo sees them at once;
        // jarPath, md5 and checkJarClass appear only when the IO task finishes. A null errMsg is
        // stored as the text "null".
        jarInfo.put("ret", ret);
        jarInfo.put("errMsg", String.valueOf(errMsg));
        jarInfoMap.put(jarName, jarInfo);

        ThreadPool.io(() -> {
            computeJarInfo(context, jarName, jarInfo);
        });
    }

    private static void computeJarInfo(Context context, String jarName,
                                       Map<String, Object> jarInfo) {
        File jarFile = getJarFile(context, jarName);
        String jarMd5;
        if (jarFile != null && jarFile.exists()) {
            try {
                // A failure while hashing is stored as text in the md5 entry, so the report always
                // has one.
                jarMd5 = DownloadTask.checksumOf(new FileInputStream(jarFile));
            } catch (Exception e) {
                jarMd5 = "compute md5 failed : " + e.getMessage();
            }
        } else {
            jarMd5 = "file not exist, need not compute";
        }
        if (jarFile != null) {
            jarInfo.put("jarPath", jarFile.getAbsolutePath());
        }
        jarInfo.put("md5", jarMd5);
        // Runs after the jar was added, so it tells whether the class is now reachable through
        // this class's loader.
        jarInfo.put("checkJarClass", getJarCheckClass(jarName));
    }

    public static String dumpJarInfo() {
        // Renders every entry, including inner maps that an IO task may still be filling.
        return jarInfoMap.toString();
    }

    public static void putJarInfo(String name, Map<String, Object> info) {
        // The null checks matter because ConcurrentHashMap rejects null keys and values.
        if (name != null && info != null) {
            jarInfoMap.put(name, info);
        }
    }

    private static String getJarCheckClass(String jarName) {
        String claz = null;
        // jarName must be non-null, since switching on a null String throws; computeJarInfo only
        // runs for non-empty tags. Tags other than these four give "uncheck".
        switch (jarName) {
            case "bd":
                claz = "com.baidu.mobads.sdk.api.MobRewardVideoActivity";
                break;
            case "jrttnew":
                claz = "com.bytedance.sdk.openadsdk.stub.activity.Stub_Standard_Portrait_Activity";
                break;
            case "gdtnew":
                claz = "com.qq.e.comm.DownloadService";
                break;
            case "ks":
                claz = "com.kwad.sdk.api.proxy.app.FileDownloadService$SharedMainProcessService";
                break;
            default:
                break;
        }
        if (TextUtils.isEmpty(claz)) {
            return "uncheck";
        }
        Class clz = null;
        boolean checkSuccess = false;
        try {
            // Throwable is caught so linkage errors count as a failed check instead of escaping.
            clz = Class.forName(claz);
        } catch (Throwable e) {
        }
        if (clz != null) {
            checkSuccess = true;
        }
        return checkSuccess ? "checkClassSuccess" : "checkClassFailed";
    }

    public static synchronized boolean checkApkModified(Context context) {
        // Computed once per process; later calls return the cached answer even if the APK file
        // changes meanwhile.
        if (apkCheckDone) {
            return apkModified;
        }
        int lastApkVersion = GameUtilBuild.getApkVersion(context, context.getPackageName());
        if (apkUpdatePrefs == null) {
            apkUpdatePrefs = context.getSharedPreferences("apkUpdate",
                    Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        }
        String processName = ProcessUtils.getProcessName();
        // The key embeds the APK version, so after a version change the old key is not found, the
        // cache reads 0 and the APK counts as modified.
        String prefKey = "version_resource_modified_time_" + lastApkVersion;
        long modifiedTimeCache = apkUpdatePrefs.getLong(prefKey, 0);
        String resPath = context.getPackageResourcePath();
        Log.d("DynamicLoadJarUtils", processName + ", pid:" + Process.myPid() +
                ", " + Thread.currentThread().getName()
                + ", checkApkHadModify: packageResourcePath = " + resPath);
        File resFile = new File(resPath);
        long lastModifiedTime = resFile.lastModified();
        Log.d("DynamicLoadJarUtils", processName + ", pid:" + Process.myPid() +
                ", " + Thread.currentThread().getName()
                + ", checkApkHadModify: apkVersion = " + lastApkVersion +
                ", modifiedTimeCache = " + modifiedTimeCache +
                ", lastModifiedTime = " + lastModifiedTime);
        // Example: a first launch reads 0 and returns true; the main process stores the file time,
        // and the next launch with the same file returns false.
        if (modifiedTimeCache == 0 || modifiedTimeCache != lastModifiedTime) {
            apkModified = true;
            // Only the process named after the package writes; other processes still report true
            // but leave the preferences alone. clear drops keys from older versions before the
            // current one is stored, and both commits are synchronous.
            if (TextUtils.equals(processName, context.getPackageName())) {
                Log.d("DynamicLoadJarUtils", processName + ", pid:" + Process.myPid() +
                        ", " + Thread.currentThread().getName() + ", checkApkHadModify: commit new time = " + lastModifiedTime);
                apkUpdatePrefs.edit().clear().commit();
                apkUpdatePrefs.edit().putLong(prefKey, lastModifiedTime).commit();
            }
        }
        Log.d("DynamicLoadJarUtils", processName + ", pid:" + Process.myPid() +
                ", " + Thread.currentThread().getName()
                + ", checkApkHadModify: sApkModify = " + apkModified);
        apkCheckDone = true;
        return apkModified;
    }

    public static void clearIfApkModified(Context context) {
        // A first check with nothing stored also reports a change, so this deletion runs then as
        // well.
        if (checkApkModified(context)) {
            deleteAllAdSo(context);
        }
    }
}
