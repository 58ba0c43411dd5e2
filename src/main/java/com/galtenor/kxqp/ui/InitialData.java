/*
 * Keeps one process-wide helper that answers app-list queries and installs bundled jar files. App
 * lookups go through AppRepository. Calls made on the main thread are handed to the IO thread
 * pool, and the caller waits for the result. Jar loading weighs three version numbers to decide
 * whether to recopy a jar from assets or a file into the platformcache directory and which copy to
 * use: the one saved in the "platform" preferences, the one in the manifest meta-data and the one
 * GameUtil reports. Jars other than "plugin" are then handed to a reflective class-loader helper.
 * The constructor also parses a cache list config into entries once.
 */
package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.galtenor.kxqp.CacheItem;
import com.galtenor.kxqp.GameJNI;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PackageManagerHelper;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.ui.listener.JarLoadCallback;
import com.galtenor.kxqp.util.Reflecting;
import com.galtenor.kxqp.util.master.PlatSdkHelper;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class InitialData {

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile InitialData sInstance = null;
    private static boolean gameCenterFirstStart = true;
    List<CacheItem> cachedItems = null;
    private boolean started = false;
    private boolean ready = true;
    private Context context;
    private Activity activity;
    private long startTime = 0 ;

    private final Gson gson;
    private boolean busy = false;
    private int count = 0;
    /**
     * Reentry guard for parseCacheList; it is set while the config file is being read and cleared
     * on every exit path.
     */
    private boolean parsing = false;
    /**
     * Filled only by parseCacheList and keyed by the glib attribute, so a later tag with the same
     * glib replaces an earlier one.
     */
    private Map<String, GameListEntry> entries = new HashMap<String, GameListEntry>();

    /**
     * Stores the application context rather than the one passed in, so the singleton does not keep
     * an activity alive. parseCacheList runs before getInstance returns.
     */
    private InitialData(Context context) {
        if(!(context instanceof Application)) {
            context = context.getApplicationContext();
        }
        this.context = context;
        gson = new Gson();
        GameUtil.getIntance().setContext(this.context);
        if (activity != null) {
            gameCenterFirstStart = context.getSharedPreferences("extractInfo", Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE)
                    .getBoolean("gameCenterFirstStart", true);
        }
        startTime = System.currentTimeMillis();
        parseCacheList();
    }

    /**
     * 获取单例
     * @param context
     * @return 单例
     */
    public static InitialData getInstance(Context context) {
        // Checked again under the class lock so two threads racing here build only one instance;
        // the context from the first successful call is the one kept.
        if (sInstance == null) {
            synchronized (InitialData.class) {
                if (sInstance == null) {
                    sInstance = new InitialData(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * 首字母大写
     * @param str
     * @return 首字母大写后的字符串
     */
    public static String capitalize(String str) {
        // Subtracting 32 turns a lowercase ASCII first letter into its uppercase form, so the
        // input must be non-empty and start with such a letter; for example "share" becomes
        // "Share".
        char[] cs = str.toCharArray();
        cs[0] -= 32;
        Log.v("InitialData", "capitalize:" + String.valueOf(cs));
        return String.valueOf(cs);
    }

    /**
     * 根据包名查找应用信息
     * @param userId
     * @param appId
     * @param packageName
     * @return
     */
    public GaltenorAppInfo findAppInfo(int userId, int appId, String packageName) {
        // An empty or null name returns null at once; without this guard queryAppInfos would list
        // every app.
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        // Only the first match is returned when the repository yields several apps for one
        // package.
        List<GaltenorAppInfo> appInfos = queryAppInfos(packageName);
        if (!ListUtil.isEmpty(appInfos)) {
            return appInfos.get(0);
        } else {
            return null;
        }
    }

    /**
     * 获取所有应用信息
     * @return
     */
    public ArrayList<GaltenorAppInfo> getAppInfos() {
        return queryAppInfos(null);
    }

    /**
     * The apps of one user slot (uid; 0 is the main list). appId -1 takes every app of the slot,
     * any other value only the app with that id.
     */
    public ArrayList<GaltenorAppInfo> getAppList(int appId, int uid) {
        // For example, uid 0 with appId -1 returns every app of the main slot, while uid 0 with
        // appId 7 returns at most the apps whose appId is 7; null entries are skipped.
        ArrayList<GaltenorAppInfo> result = new ArrayList<>();
        for (GaltenorAppInfo info : getAppInfos()) {
            if (info != null && info.getUid() == uid && (appId == -1 || info.appId == appId)) {
                result.add(info);
            }
        }
        return result;
    }

    // Other names the screens use for the apps of one slot.
    public ArrayList<GaltenorAppInfo> getAppListForUser(int appId, int uid) {
        // Pure aliases with the same filtering as getAppList.
        return getAppList(appId, uid);
    }

    public ArrayList<GaltenorAppInfo> getCloneAppList(int appId, int uid) {
        return getAppList(appId, uid);
    }

    /**
     * Passes -1, so every app of the slot is returned whatever its appId.
     */
    public ArrayList<GaltenorAppInfo> getAppListByType(int uid) {
        return getAppList(-1, uid);
    }

    /**
     * 获取应用信息列表
     * @param packageName
     * @return
     */
    private ArrayList<GaltenorAppInfo> queryAppInfos(String packageName) {
        VersionManager.getInstance().setContext(context);
        // On the main thread the query is sent to the IO pool; any other thread runs it directly.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            return getAppInfosOnIo(packageName);
        }
        return loadAppInfos(packageName);
    }

    private ArrayList<GaltenorAppInfo> getAppInfosOnIo(final String packageName) {
        ArrayList<GaltenorAppInfo> appInfos = null;
        Callable<ArrayList<GaltenorAppInfo>> callable = new Callable<ArrayList<GaltenorAppInfo>>() {
            @Override
            public ArrayList<GaltenorAppInfo> call() throws Exception {
                return loadAppInfos(packageName);
            }
        };
        FutureTask<ArrayList<GaltenorAppInfo>> task = new FutureTask<ArrayList<GaltenorAppInfo>>(callable);
        // The task runs on the IO pool, and task.get() blocks the calling thread until it
        // completes.
        ThreadPool.io(task);
        try {
            appInfos = task.get();
        } catch (Exception e) {
            Log.e("InitialData", "failed getAppInfoASync : " + e.getMessage());
        } finally {
            // A failed or interrupted task still yields an empty list, so callers of queryAppInfos
            // never receive null.
            if (appInfos == null) {
                appInfos = new ArrayList<>();
            }
        }
        return appInfos;
    }

    /**
     * 查询APP信息
     * @param packageName
     * @return
     */
    private ArrayList<GaltenorAppInfo> loadAppInfos(String packageName) {
        ArrayList<GaltenorAppInfo> appInfos;
        if (TextUtils.isEmpty(packageName)) {
            List<GaltenorAppInfo> allApps = AppRepository.getInstance(context).getAllApps();
            // An ArrayList from the repository is returned as is without copying; any other List
            // type is copied into a new ArrayList.
            if (allApps instanceof ArrayList) {
                appInfos = (ArrayList<GaltenorAppInfo>) allApps;
            } else {
                appInfos = new ArrayList<>(allApps);
            }
        } else {
            // The lookup result for one package is wrapped in a new, resizable ArrayList.
            appInfos = new ArrayList<>(Arrays.asList(
                    AppRepository.getInstance(context).getAppByPackage(packageName)));
        }
        return appInfos;
    }

    public void loadBaiduJar() {
        // Both loaders pass an empty jar name and rely only on the class name for the early
        // "already loaded" check in loadJar.
        this.loadDynamicJar("", "com.galtenor.kxqp.ads.baidu.BdFactory");
    }

    public void loadAlJar() {
        this.loadDynamicJar("", "com.galtenor.kxqp.ads.alimama.AliFactory");
    }


    /**
     * 加载share.jar
     *
     */
    private void loadShareJar() {
        this.loadDynamicJar("share", "com.galtenor.kxqp.share.exec.ShareExcute");
    }

    /**
     * 加载动态Jar
     * @param name
     * @param clsName
     */
    public void loadDynamicJar(String name, String clsName) {
        // Uses no callback and reads the jar from the APK assets.
        loadDynamicJarWithCallback(name, clsName, (JarLoadCallback)null);
    }

    public void loadDynamicJarWithCallback(String name, String clsName,JarLoadCallback callback) {
        loadJar(name, clsName,callback,true);
    }

    /**
     * 加载Jar包
     * @param name
     * @param clsName
     * @param callback
     * @param assetmode
     */
    public void loadJar(String name, String clsName,JarLoadCallback callback,boolean assetmode) {
        // If the entry class already resolves, the jar is treated as loaded and nothing is copied
        // or registered again.
        Class cls = Reflecting.getClass(clsName);
        if (cls != null) {
            Log.v("InitialData", name + " jar is loaded");
            return;
        }
        if (context == null) {
            return;
        }

        // Makes sure the directory from getJarDir exists, creating parents if needed; jars
        // themselves go to the platformcache path below.
        File destPathFile = new File(getJarDir());
        if(!destPathFile.exists() || !destPathFile.isDirectory()) {
            destPathFile.mkdirs();
        }
        SharedPreferences sp = context.getSharedPreferences(
                "platform",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);

        String destPath = GSUtil.getAppInfoString(context) + "platformcache";
        // A side path used later when the version GameUtil reports is newer than the bundled one.
        String destPathTmp = GSUtil.getAppInfoString(context) + "platformcache"
                + File.separatorChar + "tmp" + File.separatorChar + name;
        File destPathF = new File(destPath);
        if(!destPathF.exists()) {
            destPathF.mkdirs();
        }

        GameUtil intance = GameUtil.getIntance();
        intance.setContext(context);
        String currentVersion = intance.getCurrentVersion(name);
        // Integer.parseInt throws if GameUtil returns a non-numeric string, so that value must be
        // a decimal integer.
        int currentVersionInt = Integer.parseInt(currentVersion);
        final String JAR_EXTENSION = ".jar";
        String fileName = name + JAR_EXTENSION;
        String destFileName = destPath + File.separatorChar + fileName;
        File destFile = new File(destFileName);
        // The version saved from the last copy; -1 means this jar has never been copied.
        int version = Integer.parseInt(sp.getString(name + "_version", "-1"));//获取sp中保存的插件版本号
        // The version bundled with this APK, read from manifest meta-data; it is 0 when the key is
        // missing.
        int currentCompVersion = getCompVersion(name);//获取当前插件版本号

        //判断assets文件是否存在
        boolean assetExist = true;
        InputStream in = null;
        // Only probes whether the source can be opened, from assets or from the jar path, and
        // closes it at once; assetExist records the answer.
        try {
            if (assetmode) {
                in = context.getAssets().open(fixAssetName(fileName));
            } else {
                in = new FileInputStream(new File(PathUtil.getJarPath(context, name)));
            }
            in.close();
            in = null;
        } catch (IOException e) {
            assetExist = false;
            Log.e("InitialData", name + ".jar not exist");
        }

        // The existing copy is deleted when the saved version is lower than the bundled one, when
        // the source is gone, or when the two are equal. It survives only if the saved version is
        // higher and the source exists. For example, saved 3 and bundled 3 gives a fresh copy
        // below.
        if (destFile.exists()) {
            if (version < currentCompVersion) {//sp中保存的插件版本号小于当前版本号
                destFile.delete();
                Log.e("delete", "版本号改变，删除已存在文件");
            } else if (!assetExist || version == currentCompVersion) {
                destFile.delete();
                Log.e("delete", "版本号改变，删除已存在文件");
            }
            // With no source, the saved version is raised to the bundled version so the next
            // comparison does not see it as lower.
            if (!assetExist && version <= currentCompVersion) {//sp 中的插件版本号不大于当前版本
                sp.edit().putString(name + "_version", String.valueOf(currentCompVersion)).commit();//更新sp中保存的plugin版本号为当前版本号
                version = currentCompVersion;
            }
        }
        // A copy happens only when no file is left, the bundled version is positive and the source
        // exists.
        if (!destFile.exists() && currentCompVersion > 0 && assetExist) {
            InputStream is = null;
            OutputStream os = null;
            try {
                if (assetmode) {
                    is = context.getAssets().open(fixAssetName(fileName));
                } else {
                    is = new FileInputStream(new File(PathUtil.getJarPath(context, name)));
                }
                os = new FileOutputStream(destFile);//待拷贝目标文件流
                int byteCount = 0;
                int pluginSize = 0;
                byte[] buffer = new byte[1024];
                final boolean encrypt;
                // Only "plugin" is transformed: a fixed number of leading bytes is skipped, then
                // four bytes give, through GameUtil.bytesToInt, the payload size that limits how
                // much is read.
                if (name != null && name.equals("plugin")) {
                    encrypt = true;
                    is.skip(926);
                    byte[] pluginSizeBytes = new byte[4];
                    is.read(pluginSizeBytes);
                    pluginSize = GameUtil.bytesToInt(pluginSizeBytes);
                } else {
                    encrypt = false;
                }
                int readcount = 0;
                int offset = 0;
                byteCount = is.read(buffer);
                String ek = "";
                byte[] ekbs = ek.getBytes();
                int ekl = ekbs.length;
                // Each byte is XORed with the key bytes in turn. The offset wraps to 0 at the key
                // length and carries over between chunks, so the key position stays continuous
                // across the whole stream.
                while (byteCount > 0) {
                    if (encrypt) { //解密
                        for (int i = 0; i < byteCount; i++) {
                            buffer[i] ^= ekbs[offset++];
                            if (offset >= ekl) {
                                offset = 0;
                            }
                        }
                    }
                    os.write(buffer, 0, byteCount);

                    // For the plugin the loop counts bytes written and reads the last part
                    // exactly. For example, with pluginSize 2500: after 1024 bytes, 1476 remain
                    // and a full buffer is read; after 2048, 452 remain, so 452 bytes are read,
                    // decoded, written, and the loop ends.
                    if (encrypt) { //解密
                        readcount += byteCount;
                        int left = pluginSize - readcount;
                        if (left > 1024) {
                            byteCount = is.read(buffer);
                        } else {
                            byte[] lb = new byte[left];
                            int count = is.read(lb);
                            for (int i = 0; i < count; i++) {
                                lb[i] ^= ekbs[offset++];
                                if (offset >= ekl) {
                                    offset = 0;
                                }
                            }
                            os.write(lb, 0, count);
                            byteCount = 0;
                        }
                    } else {
                        // Other jars are copied unchanged until read returns 0 or -1.
                        byteCount = is.read(buffer);
                    }
                }
                os.flush();
                is.close();
                is = null;
                os.close();
                os = null;
                //允许回调
                if (callback!=null){
                    // The callback receives the destination path for both of its arguments, and
                    // only after the streams are closed.
                    callback.onJarLoaded(destFile.getPath(), destFile.getPath());
                }
                // Marks the copied file executable and readable before the new version is saved in
                // preferences.
                execShell("chmod 755 " + destFile);
                PlatSdkHelper.setCanReadOfFile(new File(destFileName));
                //将新的版本号写入sp
                sp.edit().putString(name + "_version", String.valueOf(currentCompVersion)).commit();

                // The plugin path is recorded when none is stored yet or when the bundled version
                // is newer than GameUtil's current version. If that current version is 0 or less,
                // it is also set to the bundled version.
                if (name != null && name.equals("plugin")) {
                    SharedPreferences spTmp = context.getSharedPreferences("feature_all",
                            Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                    String pluginCacheDirPath = spTmp.getString("current_plugin_path", "");
                    //当前是第一次启动或者新apk的plugin版本号大于已存在的plugin版本号
                    if (pluginCacheDirPath.length() == 0 || currentCompVersion > currentVersionInt) {
                        spTmp.edit().putString("current_plugin_path", destFileName).commit();
                        if (currentVersionInt <= 0) {//是第一次启动
                            GameUtil.setCurrentVersion(context, String.valueOf(currentCompVersion), "plugin");
                        }
                    }
                }

                // 复制plugin.jar到助手应用
                if (name != null && "plugin".equals(name)) {
                    // The assistant's target path is built by replacing this package name in the
                    // destination path. In asset mode the decoded copy is sent; otherwise the
                    // original jar path is sent. A response code other than 1 is only logged.
                    String assistPkgName = PlatSdkHelper.getAssistantPackage(context);
                    LogUtil2.d("InitialData", "loadDynamicJar: assistPkg = " + assistPkgName);
                    if (!TextUtils.isEmpty(assistPkgName)) {
                        String toPath = destFileName.replace(context.getPackageName(), assistPkgName);
                        String path = assetmode ? destFileName : PathUtil.getJarPath(context, name);
                        ResponseData responseData = PlatSdkHelper.copyFileToAssistant(context, 0, path, toPath);
                        if (responseData != null && responseData.code != 1) {
                            Log.e("InitialData", "loadDynamicJar: cp to assistant failed responseData = " + responseData);
                        }
                    }
                }

                // Updated only after a successful copy; an IOException leaves version as it was
                // and only logs.
                version = currentCompVersion;
            } catch (IOException e) {
                Log.v("InitialData", "IOException: " + name + " don't exit in assets");
            }
        }

        // From here the working version is at least the bundled version.
        if (version < currentCompVersion) {
            version = currentCompVersion;
        }
        Log.v("InitialData", name + "Version:" + currentCompVersion + "    "
                + name + "_version:" + version + "    current_" + name + "_version:" + currentVersionInt);
        // When GameUtil reports a newer version than the working one, the jar under
        // platformcache/tmp/<name> is used instead, and update flag bit 8 is cleared. For example,
        // bundled 3 and current 5 selects the tmp copy.
        if (version < currentVersionInt) {
            destFileName = destPathTmp + File.separatorChar + fileName;
            destFile = new File(destFileName);
            clearUpdateFlag();
        }

        // Only non-plugin jars are registered with the class loader.
        if (name == null || !name.equals("plugin")) {
            addJarToClassLoader(name, destFileName, destFile);//仅非插件类jar加入到ClassLoader中
        }
    }

    private void execShell(String cmd) {
        try {
            // The started process is not waited on, and any exception is ignored, so a failed
            // chmod does not stop the load.
            Runtime.getRuntime().exec(cmd);
        } catch (Exception e) {

        }
    }

    private String fixAssetName(String file) {
        Log.d("", "file:" + file + "   pay.jar");
        // Only "pay.jar", matched without regard to case, is replaced by a fixed asset name; every
        // other name passes through unchanged.
        if ("pay.jar".equalsIgnoreCase(file)) {
            return "";
        } else {
            return file;
        }
    }

    private void addJarToClassLoader(String name, String destFileName, File destFile) {
        // Nothing happens when the chosen jar file is missing, for example when the tmp path was
        // selected but holds no file.
        if (destFile.exists()) {
            String destParentPath = destFile.getParent();
            // A lib_<name> directory beside the jar is created and passed on to the helper.
            String destAbsolutePathLibFile = destParentPath + "/lib_" + name;
            File destParentPathFile = new File(destAbsolutePathLibFile);
            if(!destParentPathFile.exists() || !destParentPathFile.isDirectory()) {
                destParentPathFile.mkdirs();
            }
            ClassLoader appClassLoader = context.getClassLoader();
            LogUtil2.d("InitialData", "mClassLoader = " + Reflecting.mClassLoader);
            // Sets the shared Reflecting loader only if none is set yet, so the HackUtil lookup
            // below has a loader to use.
            if (Reflecting.mClassLoader == null) {
                Reflecting.mClassLoader = appClassLoader;
            }
            Class cls = Reflecting.getClass("com.galtenor.kxqp.pay.util.HackUtil");
            boolean needListVersion = false;
            if (appClassLoader != null) {
                ClassLoader parentClassLoader = appClassLoader.getParent();
                if (parentClassLoader != null) {
                    try {
                        // If the parent loader can resolve ImageLoaderUtil, the List variant is
                        // called with an extra true flag; otherwise the Raw variant is called.
                        // Both are reached by reflection on HackUtil.
                        Class.forName("com.galtenor.kxqp.util.ImageLoaderUtil", false, parentClassLoader);
                        needListVersion = true;
                    } catch (Exception e) {
                        Log.i("InitialData", "app mode");
                    }
                }
            }
            if (needListVersion) {
                Reflecting.invokeMethod(new Class[]{String.class, String.class, String.class,
                        ClassLoader.class, boolean.class, boolean.class},
                        new Object[]{destFileName, destParentPath,
                                destAbsolutePathLibFile, appClassLoader, false, true},
                        "addJarToClassLoaderList", cls);
            } else {
                Reflecting.invokeMethod(new Class[]{String.class, String.class, String.class, ClassLoader.class, boolean.class},
                        new Object[]{destFileName, destParentPath, destAbsolutePathLibFile, appClassLoader, false},
                        "addJarToClassLoaderRaw", cls);
            }
        }
    }

    /**
     * 获取当前插件版本号
     * @param jarName
     * @return int
     */
    public int getCompVersion(String jarName) {
        // The meta-data key is the capitalized name plus "Version", so "share" reads
        // "ShareVersion". Exceptions while reading the meta-data are caught and give 0.
        String jarNameC = capitalize(jarName);
        int compVersionInt = 0;
        try {
            String pkg = this.context.getPackageName();
            Bundle bundle = PackageManagerHelper.getInstance(context)
                    .getNativeApplicationInfo(pkg, PackageManager.GET_META_DATA).metaData;
            compVersionInt = bundle.getInt(jarNameC + "Version");
        } catch (Exception ex) {
            Log.d("InitialData", "getCompVersion e:" + ex);
        }
        return compVersionInt;
    }

    public void loadShareJarAsync() {
        // Each call starts a new thread, so repeated calls may run loadShareJar at the same time;
        // the early class check in loadJar is the only guard.
        new Thread() {
            @Override
            public void run() {
                super.run();
                loadShareJar();
            }
        }.start();
    }

    private void parseCacheList() {
        if (parsing) {
            return;
        }
        VersionManager instance = VersionManager.getInstance();
        instance.setContext(context);
        final String appDetails = instance.getResRootPath() + "game_res/3rd/config/cache_list.config";

        File obblistFile = new File(appDetails);
        // Once entries holds anything the file is not parsed again, so the config is read at most
        // once per instance.
        if (entries.size() > 0) {
            return;
        }
        parsing = true;
        if (obblistFile.exists()) {

            //读取
            String content = "";
            try {
                InputStreamReader read = new InputStreamReader(
                        new FileInputStream(obblistFile), "UTF-8");
                BufferedReader bufferedReader = new BufferedReader(read);
                String lineTxt = null;

                // Lines are joined without line breaks before parsing.
                while ((lineTxt = bufferedReader.readLine()) != null) {
                    content += lineTxt;
                }
                read.close();
            } catch (Exception e) {
                Log.d("InitialData", "" + e);
            }
            this.context.getPackageManager();
            try {
                // An empty or unreadable file leaves entries empty, so a later call may try again.
                if (content == null || content.trim().equals("")) {
                    parsing = false;
                    return;
                }

                ByteArrayInputStream is = new ByteArrayInputStream(content
                        .getBytes());
                XmlPullParser parser = Xml.newPullParser();// 由android.util.Xml创建一个XmlPullParser实例
                try {
                    parser.setInput(is, "UTF-8");// 设置输入流 并指明编码方式

                    int eventType = parser.getEventType();
                    while (eventType != XmlPullParser.END_DOCUMENT) {

                        switch (eventType) {
                            case XmlPullParser.START_TAG:
                                String tagName = parser.getName();
                                // Only glist tags produce entries; other tags and events are
                                // skipped.
                                if (tagName.equalsIgnoreCase("glist")) {
                                    String versionName = parser.getAttributeValue(null, "gver");
                                    String group = parser.getAttributeValue(null, "");
                                    String name = parser.getAttributeValue(null, "gname");
                                    String id = parser.getAttributeValue(null, "glib");
                                    parser.getAttributeValue(null, "savepath");
                                    String obbpath = parser.getAttributeValue(null, "ppath");
                                    String flag = parser.getAttributeValue(null, "flag");
                                    int version;
                                    int flags;
                                    // A bad gver sets both version and flags to 0, while a bad
                                    // flag alone sets only flags to 0. For example, gver="12" with
                                    // flag="x" gives version 12 and flags 0.
                                    try {
                                        version = Integer.parseInt(versionName);
                                        try {
                                            flags = Integer.parseInt(flag);
                                        } catch (Exception e) {
                                            flags = 0;
                                        }
                                    } catch (Exception e) {
                                        version = 0;
                                        flags = 0;
                                    }
                                    GameListEntry gameListEntry = new GameListEntry(id, name, version, group, obbpath, flags);
                                    entries.put(id, gameListEntry);
                                }
                                break;
                        }
                        eventType = parser.next();// 下一个分析事件
                    }
                    is.close();
                } catch (XmlPullParserException e) {
                    // Parse errors are printed but entries already read are kept.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                Log.d("InitialData", "parseAppDetails e" + e);
                e.printStackTrace();
                parsing = false;
                return;
            }
        }
        parsing = false;
    }

    /**
     * 获取Jar文件的存储路径
     * @return String
     */
    private String getJarDir() {
        String ext = GameJNI.getExternalStoragePath();
        // Free space is shifted right by 20, giving whole megabytes. For example, 25 MB free
        // selects the hidden directory on external storage, and 20 MB or less selects the app
        // path.
        long free = GameUtil.getFreeSpace2(ext) >> 20;
        if (free > 20) {
            return new StringBuffer(ext).append(File.separator).append(".").append(context.getPackageName())
                    .append(File.separator).append("apk").toString();
        } else {
            return new StringBuffer(GSUtil.getAppInfoString(context))
                    .append(File.separator).append("apk").toString();
        }
    }

    /**
     * 清除更新标记
     */
    private void clearUpdateFlag() {
        SharedPreferences sp = context.getSharedPreferences(
                "platform",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        // The flag is stored as a decimal string; a non-numeric value makes parseInt throw.
        int updateInfoInt = Integer.parseInt(sp.getString("update_info", "0"));
        // Clears only bit 8 and writes only when it was set; for example, 12 becomes 4.
        if ((updateInfoInt & 8) != 0) {
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("update_info", String.valueOf(updateInfoInt & ~8));
            edit.commit();
        }
    }

    /**
     * 游戏列表实体
     */
    class GameListEntry {
        /**
         * libName holds the glib attribute, which is also the map key in entries.
         */
        public String libName;
        public String gameName;
        public int version;
        /**
         * Takes the group value read in parseCacheList.
         */
        public String extra;
        public String pluginPath;
        public int flags;

        public GameListEntry(String libName, String gameName, int version, String extra, String pluginPath, int flags) {
            this.libName = libName;
            this.gameName = gameName;
            this.version = version;
            this.extra = extra;
            this.pluginPath = pluginPath;
            this.flags = flags;
        }
    }
}
