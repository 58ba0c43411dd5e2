package com.galtenor.kxqp;

import android.app.ActivityManager;
import android.app.Application;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.gs.util.ApkUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dalvik.system.DexClassLoader;

/**
 * Static helpers around the games: the app's versions and channels, device identifiers, the
 * state of the virtual engine, the paths of installed games, processes and icons.
 * The virtual engine (the host program that runs games inside the space) is reached through
 * GameLibManager; it is not part of this build, so its stand-in answers "not ready / not running"
 * and its installs fail.
 */
public class GameUtil {
    private static final String TAG = "GameUtil";
    private static final String PLATFORM_SP = "platform";
    private static final String HELLO_SP = "hello";

    private static GameUtil sInstance;
    private static boolean sDebug;
    private static volatile boolean sGameRunning;
    private static volatile boolean sGameLibLoaded;
    private static volatile boolean sCloneInitialized;

    private Context mContext;
    private int mRpid;
    private final Map<String, PackageInfo> mApkInfoCache = new HashMap<>();

    public static synchronized GameUtil getIntance() {
        if (sInstance == null) {
            sInstance = new GameUtil();
        }
        return sInstance;
    }

    // ---------------------------------------------------------------- context

    public void initContext(Context context) {
        if (context != null && mContext == null) {
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public void init(Context context) {
        initContext(context);
    }

    public void setContext(Context context) {
        if (context != null) {
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public Context getContext() {
        return mContext;
    }

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    /** Messages for the engine's screen (updates, payments); the engine is not in this build. */
    public void sendMessage2(Message msg) {
        Log.d(TAG, "sendMessage2: no engine screen for what=" + msg.what);
    }

    // ---------------------------------------------------------------- engine state

    public static boolean isGameRunning() {
        return sGameRunning;
    }

    public static void setGameRunning(boolean running) {
        sGameRunning = running;
    }

    public static boolean isGameLibLoaded() {
        return sGameLibLoaded;
    }

    public static void setGameLibLoaded(boolean loaded) {
        sGameLibLoaded = loaded;
    }

    /** Looks for the engine's library; the engine is not in this build, so nothing loads. */
    public static void checkGameLib() {
        if (sDebug) {
            Log.d(TAG, "checkGameLib: loaded = " + sGameLibLoaded);
        }
    }

    public static boolean isCloneInitialized() {
        return sCloneInitialized;
    }

    public static void setCloneInitialized(boolean initialized) {
        sCloneInitialized = initialized;
    }

    public static boolean isPtLoaded() {
        return sGameLibLoaded;
    }

    public static boolean isLoaded() {
        return sGameLibLoaded;
    }

    public static boolean isVmInitialized() {
        return GameLibManager.getInstance().isServiceReady();
    }

    public static boolean isWvReady() {
        return false;
    }

    public static boolean isPlatformReady() {
        return sGameLibLoaded && GameLibManager.getInstance().isServiceReady();
    }

    public static boolean isPreparing() {
        return false;
    }

    public static boolean isSdkAvailable() {
        return false;
    }

    public static boolean isGameReady(String path) {
        return path != null && sGameLibLoaded && new File(path).exists();
    }

    public static boolean isRunning(String pkg) {
        return pkg != null && GameLibManager.getInstance().isPackageRunning(0, pkg);
    }

    public static boolean isMultiApp() {
        return false;
    }

    public static boolean isAssistantEnabled() {
        return false;
    }

    public static boolean shouldCheckUserApp() {
        return false;
    }

    /** Clone id of a package inside the space; -1: not cloned (no engine here). */
    public static int getCloneId(String pkg) {
        return -1;
    }

    public int getAppIndex(Context context, String pkg) {
        return 0;
    }

    /** Adds apps to the space through the engine. */
    public void addWechatApp() {
        backgroundAddApp(mContext, "com.tencent.mm");
    }

    public void backgroundAddApp(Context context, String pkg) {
        int result = GameLibManager.getInstance().installApp(0, pkg, 0);
        Log.d(TAG, "backgroundAddApp " + pkg + ": " + result);
    }

    public void addAppInBackground(Context context, String pkg) {
        backgroundAddApp(context, pkg);
    }

    /** Imports the login SDK app a game needs into the space (needs the engine). */
    public void checkAndImportLoginSdk(Context context, CacheItem item, int uid) {
        if (item != null && item.packageName != null) {
            int result = GameLibManager.getInstance().installApp(uid, item.packageName, 0);
            Log.d(TAG, "checkAndImportLoginSdk " + item.packageName + ": " + result);
        }
    }

    public void installGooglePackages(Context context, int uid) {
        for (String pkg : new String[]{"com.google.android.gsf", "com.google.android.gms", "com.android.vending"}) {
            int result = GameLibManager.getInstance().installApp(uid, pkg, 0);
            Log.d(TAG, "installGooglePackages " + pkg + " uid " + uid + ": " + result);
        }
    }

    public void refreshPlugins(Context context) {
        Log.d(TAG, "refreshPlugins: virtual engine not available");
    }

    public static boolean isNewUser(Context context, int userId) {
        SharedPreferences sp = platformSp(context);
        String key = "new_user_" + userId;
        boolean isNew = !sp.getBoolean(key, false);
        if (isNew) {
            sp.edit().putBoolean(key, true).apply();
        }
        return isNew;
    }

    public boolean checkSpeedMode(String pkg, Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public boolean isGlEs20Supported(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }

    public static ClassLoader loadDexFile(String path, String dexOutputPath, String libOutputPath) {
        new File(dexOutputPath).mkdirs();
        return new DexClassLoader(path, dexOutputPath, libOutputPath, GameUtil.class.getClassLoader());
    }

    // ---------------------------------------------------------------- processes

    public static int getProcessPid(Context context, String processName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo info : list) {
                if (TextUtils.equals(info.processName, processName)) {
                    return info.pid;
                }
            }
        }
        return -1;
    }

    private int pidOfSuffix(String suffix) {
        if (mContext == null) {
            return 0;
        }
        int pid = getProcessPid(mContext, mContext.getPackageName() + suffix);
        return pid < 0 ? 0 : pid;
    }

    public int getLbcoreProcessPid() {
        return pidOfSuffix(":lbcore");
    }

    public int getConfigProcessPid() {
        return pidOfSuffix(":config");
    }

    public int getPlatformPid() {
        return pidOfSuffix(":platform");
    }

    public void queryRpid(Context context) {
        initContext(context);
        mRpid = getLbcoreProcessPid();
    }

    public int getRpid() {
        return mRpid;
    }

    public void stopConfigProcess(Context context) {
        initContext(context);
        int pid = getConfigProcessPid();
        if (pid > 0) {
            android.os.Process.killProcess(pid);
        }
    }

    /** Pids of the processes whose command line contains the given name (read from /proc). */
    public ArrayList<Integer> getRunningProcesses(Context context, String name) {
        ArrayList<Integer> pids = new ArrayList<>();
        File[] dirs = new File("/proc").listFiles();
        if (dirs == null || name == null) {
            return pids;
        }
        for (File dir : dirs) {
            if (!dir.getName().matches("\\d+")) {
                continue;
            }
            String cmdline = readCmdline(new File(dir, "cmdline"));
            if (cmdline != null && cmdline.contains(name)) {
                pids.add(Integer.parseInt(dir.getName()));
            }
        }
        return pids;
    }

    public void killProcessesByName(String name, boolean exact) {
        for (Integer pid : getRunningProcesses(mContext, name)) {
            String cmdline = readCmdline(new File("/proc/" + pid + "/cmdline"));
            if (!exact || TextUtils.equals(cmdline, name)) {
                android.os.Process.killProcess(pid);
            }
        }
    }

    public String getProcessCmdline(Context context) {
        String cmdline = readCmdline(new File("/proc/" + android.os.Process.myPid() + "/cmdline"));
        if (TextUtils.isEmpty(cmdline) && Build.VERSION.SDK_INT >= 28) {
            cmdline = Application.getProcessName();
        }
        return cmdline;
    }

    private static String readCmdline(File file) {
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[512];
            int n = in.read(buf);
            if (n <= 0) {
                return null;
            }
            int end = 0;
            while (end < n && buf[end] != 0) {
                end++;
            }
            return new String(buf, 0, end).trim();
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo info : list) {
                if (TextUtils.equals(info.processName, context.getPackageName())) {
                    return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    /** Package and class name of the top activity; entries are null when unknown. */
    @SuppressWarnings("deprecation")
    public static String[] getTopComponent(Context context) {
        String[] result = new String[2];
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
                ComponentName top = tasks.get(0).topActivity;
                result[0] = top.getPackageName();
                result[1] = top.getClassName();
            }
        } catch (Exception e) {
            Log.e(TAG, "getTopComponent: " + e);
        }
        return result;
    }

    public static String getTopPackage(Context context) {
        return getTopComponent(context)[0];
    }

    public static String getTopActivityClassName(Context context) {
        return getTopComponent(context)[1];
    }

    public static String getTopActivity(Context context) {
        return getTopComponent(context)[1];
    }

    /** "package/class" of the foreground activity, or null. */
    public static String getForegroundInfo(Context context) {
        String[] top = getTopComponent(context);
        return top[0] == null ? null : top[0] + "/" + top[1];
    }

    /** Usage stats of the last day; null when the permission is not granted or nothing is known. */
    public static List<UsageStats> getUsageStats(Context context) {
        if (Build.VERSION.SDK_INT < 22) {
            return null;
        }
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (usm == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - 24 * 3600 * 1000L, now);
        return stats == null || stats.isEmpty() ? null : stats;
    }

    // ---------------------------------------------------------------- network, storage

    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public String getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : info.getSubtypeName();
    }

    public boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public boolean isExternalStorageEnabled() {
        return isExternalStorageMounted() && Environment.getExternalStorageDirectory().canWrite();
    }

    public static long getFreeSpace(File dir) {
        try {
            StatFs fs = new StatFs(dir.getPath());
            return fs.getAvailableBlocksLong() * fs.getBlockSizeLong();
        } catch (Exception e) {
            return 0;
        }
    }

    public static long getFreeSpace2(String path) {
        return getFreeSpace(new File(path));
    }

    public static long getFreeSpace3(File dir) {
        return getFreeSpace(dir);
    }

    // ---------------------------------------------------------------- versions

    private static SharedPreferences platformSp(Context context) {
        return context.getSharedPreferences(PLATFORM_SP, Context.MODE_MULTI_PROCESS);
    }

    private static PackageInfo ownPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static int getApkVersionCode(Context context) {
        PackageInfo info = ownPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /** Version code of the APK file at the given path; 0 when it can't be read. */
    public static int getApkVersionCode(Context context, String apkPath) {
        if (apkPath == null) {
            return 0;
        }
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info == null ? 0 : info.versionCode;
    }

    public static String getApkVersionName(Context context) {
        PackageInfo info = ownPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        return getApkVersionCode(context);
    }

    public static String getVersionName(Context context) {
        return getApkVersionName(context);
    }

    public static int getAppVersionCode(Context context) {
        return getApkVersionCode(context);
    }

    public static String getAppVersionName(Context context) {
        return getApkVersionName(context);
    }

    public static int getOpVersionCode(Context context) {
        return getApkVersionCode(context);
    }

    public static String getClientVersion(Context context) {
        return getApkVersionName(context);
    }

    /** Version of the installed platform APK (updated over the air with the app). */
    public static int getOtaVersion(Context context) {
        return getApkVersionCode(context);
    }

    public Integer getOtaVersion() {
        return mContext == null ? null : getOtaVersion(mContext);
    }

    public int getOtaVersionOrDefault() {
        Integer v = getOtaVersion();
        return v == null ? 0 : v;
    }

    /** Component version the APK was built with (meta-data "CompVersion"). */
    public int getCompVersion(Context context) {
        ApplicationInfo info = metaInfo(context);
        return info == null || info.metaData == null ? 0 : info.metaData.getInt("CompVersion", 0);
    }

    public Integer getCompVersion() {
        return mContext == null ? null : getCompVersion(mContext);
    }

    /** The component version in use, saved by the version manager ("current_version"). */
    public String getCurrentCompVersion(Context context) {
        return platformSp(context).getString("current_version", String.valueOf(getCompVersion(context)));
    }

    /** The main version in use, saved by the version manager ("current_main_version"). */
    public String getCurrentMainVersion() {
        if (mContext == null) {
            return "0";
        }
        String ver = platformSp(mContext).getString("current_main_version", null);
        if (TextUtils.isEmpty(ver)) {
            ver = readVersionFile(mContext, "main");
        }
        return TextUtils.isEmpty(ver) ? "0" : ver;
    }

    public Integer getMainVersion() {
        try {
            return Integer.valueOf(getCurrentMainVersion().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public int getMainVersionOrDefault() {
        Integer v = getMainVersion();
        return v == null ? 0 : v;
    }

    /** The version saved under the key in verinfo.cfg, "-1" when none is saved. */
    public String getCurrentVersionByKey(String key) {
        String ver = mContext == null ? null : readVersionFile(mContext, key);
        return ver == null ? "-1" : ver;
    }

    /** The version saved for a resource (e.g. "plugin"), "0" when none is saved. */
    public String getCurrentVersion(String name) {
        String ver = mContext == null ? null : readVersionFile(mContext, name);
        return TextUtils.isEmpty(ver) ? "0" : ver;
    }

    public static void setCurrentVersion(Context context, String version, String name) {
        saveVersionToFile(context, name, version);
    }

    private static File versionFile(Context context) {
        return new File(context.getFilesDir() + "/game_res/verinfo.cfg");
    }

    static synchronized String readVersionFile(Context context, String key) {
        String content = readText(versionFile(context));
        if (content == null) {
            return null;
        }
        Matcher m = Pattern.compile("<" + Pattern.quote(key) + "\\s+version=\"([^\"]*)\"").matcher(content);
        return m.find() ? m.group(1) : null;
    }

    /** Saves key = value in verinfo.cfg as {@code <key version="value" />}. */
    public static synchronized void saveVersionToFile(Context context, String key, String value) {
        if (context == null || TextUtils.isEmpty(key) || value == null) {
            return;
        }
        File file = versionFile(context);
        String content = readText(file);
        String entry = "<" + key + " version=\"" + value + "\" />";
        if (content == null || !content.contains("</verinfo>")) {
            content = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<verinfo>\n" + entry + "\n</verinfo>";
        } else {
            Matcher m = Pattern.compile("<" + Pattern.quote(key) + "\\s+version=\"[^\"]*\"\\s*/>").matcher(content);
            content = m.find() ? m.replaceFirst(Matcher.quoteReplacement(entry))
                    : content.replace("</verinfo>", entry + "\n</verinfo>");
        }
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        } catch (Exception e) {
            Log.e(TAG, "saveVersionToFile: " + e);
        }
        if ("main".equals(key)) {
            platformSp(context).edit().putString("current_main_version", value).apply();
        }
    }

    private static String readText(File file) {
        if (!file.exists()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (Exception e) {
            return null;
        }
        return sb.toString();
    }

    /** "1" for a 32-bit platform, "2" for a 64-bit one. */
    public String getPlatformType(Context context) {
        return Build.VERSION.SDK_INT >= 23 && android.os.Process.is64Bit() ? "2" : "1";
    }

    // ---------------------------------------------------------------- channels

    private static ApplicationInfo metaInfo(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (Exception e) {
            return context.getApplicationInfo();
        }
    }

    public static int getMainChannelId(Context context) {
        return context == null ? 0 : ApkUtil.getMainChId(context);
    }

    public static int getSubChannelId(Context context) {
        return context == null ? 0 : ApkUtil.getSubChId(context);
    }

    public static int getApkMainChannelDefault(Context context) {
        return getMainChannelId(context);
    }

    public static int getApkSubChannelDefault(Context context) {
        return getSubChannelId(context);
    }

    public static Integer getMainChannel(Context context, boolean fromApk) {
        return getMainChannelId(context);
    }

    public static Integer getSubChannel(Context context, boolean fromApk) {
        return getSubChannelId(context);
    }

    public static int getChannel(Context context) {
        return getMainChannelId(context);
    }

    public static int getSubChannel(Context context) {
        return getSubChannelId(context);
    }

    /** The two numbers of the channel, shown in the about screen. */
    public static int getFirstNumber(Context context) {
        return getMainChannelId(context);
    }

    public static int getSecondNumber(Context context) {
        return getSubChannelId(context);
    }

    public int getMainChannelIdOrDefault() {
        return getMainChannelId(mContext);
    }

    public int getSubChannelIdOrDefault() {
        return getSubChannelId(mContext);
    }

    public int getChannelId() {
        return getMainChannelIdOrDefault();
    }

    public int getSubChannelId() {
        return getSubChannelIdOrDefault();
    }

    public int getChid() {
        return getMainChannelIdOrDefault();
    }

    public int getSubChid() {
        return getSubChannelIdOrDefault();
    }

    public int getMainChId() {
        return getMainChannelIdOrDefault();
    }

    public int getSubChId() {
        return getSubChannelIdOrDefault();
    }

    /** Spare server domain saved from the server's answer; "" when none. */
    public static String getSpareDomain(Context context) {
        return context == null ? "" : platformSp(context).getString("spare_domain", "");
    }

    public static String getDomain(Context context) {
        return context == null ? "" : platformSp(context).getString("domain", "");
    }

    public boolean isInstallableByChannel(Context context, String pkg, int userId) {
        return !TextUtils.isEmpty(pkg) && !TextUtils.equals(pkg, context.getPackageName());
    }

    // ---------------------------------------------------------------- device

    @SuppressWarnings("HardwareIds")
    public String getAndroidId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    public String getChannelInfo(Context context) {
        return getAndroidId(context);
    }

    public String getAid(Context context) {
        return getAndroidId(context);
    }

    @SuppressWarnings({"HardwareIds", "MissingPermission"})
    public String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public String getIMEI(Context context) {
        return getImei(context);
    }

    @SuppressWarnings({"HardwareIds", "MissingPermission"})
    public String getImsi(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm == null ? null : tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    public String getEmptyString(Context context) {
        return "";
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getDeviceBrand() {
        return Build.BRAND;
    }

    public String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public String getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /** Total memory in kB from /proc/meminfo, "" when unreadable. */
    public String getTotalMemory() {
        String content = readText(new File("/proc/meminfo"));
        if (content != null) {
            Matcher m = Pattern.compile("MemTotal:\\s*(\\d+)").matcher(content);
            if (m.find()) {
                return m.group(1);
            }
        }
        return "";
    }

    public static String getWifiMacAddress(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    sb.append(String.format("%02X:", b));
                }
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                return sb.toString();
            }
        } catch (Exception e) {
            Log.e(TAG, "getWifiMacAddress: " + e);
        }
        return "";
    }

    private static String storedId(Context context, String sp, String key) {
        if (context == null) {
            return "";
        }
        SharedPreferences prefs = context.getSharedPreferences(sp, Context.MODE_MULTI_PROCESS);
        String id = prefs.getString(key, "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, id).apply();
        }
        return id;
    }

    /** This install's statistics id, made once and kept. */
    public static String getStatisticsUqidOf(Context context) {
        return storedId(context, HELLO_SP, "statistics_uqid");
    }

    public String getStatisticsUqid(Context context) {
        return getStatisticsUqidOf(context);
    }

    public String getStatisticsCqid(Context context) {
        return context == null ? "" : context.getSharedPreferences(HELLO_SP, Context.MODE_MULTI_PROCESS)
                .getString("statistics_cqid", "");
    }

    public String getUniqueId(Context context) {
        return getStatisticsUqidOf(context);
    }

    public String getDeviceIdentifier(Context context) {
        String aid = getAndroidId(context);
        return TextUtils.isEmpty(aid) ? getStatisticsUqidOf(context) : aid;
    }

    public String getUUID() {
        return storedId(mContext, PLATFORM_SP, "uuid");
    }

    public void initRid(Context context) {
        storedId(context, PLATFORM_SP, "rid");
    }

    public String getRid(Context context) {
        return storedId(context, PLATFORM_SP, "rid");
    }

    public String getUid(Context context) {
        return com.galtenor.kxqp.gs.util.UserInfoHelper.getInstance().getUserId(context);
    }

    public String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** Package of the default home screen. */
    public String getLauncherPackageName2(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo ri = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return ri == null || ri.activityInfo == null ? context.getPackageName() : ri.activityInfo.packageName;
    }

    /** MD5 of the app's first signing certificate, lower-case hex. */
    @SuppressWarnings("deprecation")
    public String getSignature(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures != null && signatures.length > 0) {
                return md5Hex(signatures[0].toByteArray());
            }
        } catch (Exception e) {
            Log.e(TAG, "getSignature: " + e);
        }
        return "";
    }

    private JSONObject deviceJson(Context context) throws Exception {
        JSONObject json = new JSONObject();
        json.put("aid", getAndroidId(context));
        json.put("uqid", getStatisticsUqidOf(context));
        json.put("model", getModel());
        json.put("brand", getDeviceBrand());
        json.put("andVer", getAndroidVersion());
        json.put("sdkVer", getSdkVersion());
        return json;
    }

    public JSONObject appendIdentifiers(Context context, JSONObject json) {
        try {
            json.put("aid", getAndroidId(context));
            json.put("imei", getImei(context));
            json.put("uqid", getStatisticsUqidOf(context));
            json.put("cqid", getStatisticsCqid(context));
        } catch (Exception e) {
            Log.e(TAG, "appendIdentifiers: " + e);
        }
        return json;
    }

    /** URL-encoded device summary for the "data" parameter. */
    public String getSdkDataParam() {
        if (mContext == null) {
            return "";
        }
        try {
            JSONObject json = deviceJson(mContext);
            json.put("compver", getCurrentCompVersion(mContext));
            json.put("mainver", getCurrentMainVersion());
            return URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public String getBriefParams() {
        if (mContext == null) {
            return "";
        }
        try {
            return URLEncoder.encode(deviceJson(mContext).toString(), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public void fillCommonParams(Context context, JSONObject params) {
        try {
            params.put("chid", getMainChannelId(context));
            params.put("subchid", getSubChannelId(context));
            params.put("vc", getApkVersionCode(context));
            params.put("vn", getApkVersionName(context));
            params.put("api", Build.VERSION.SDK_INT);
            params.put("sdkver", getOtaVersion(context));
            params.put("mainver", getCurrentMainVersion());
            params.put("compver", getCurrentCompVersion(context));
            params.put("pkg", context.getPackageName());
            params.put("aid", getAndroidId(context));
            params.put("uqid", getStatisticsUqidOf(context));
        } catch (Exception e) {
            Log.e(TAG, "fillCommonParams: " + e);
        }
    }

    // ---------------------------------------------------------------- installed apps, paths

    private ApplicationInfo installedInfo(Context context, String pkg) {
        if (context == null || pkg == null) {
            return null;
        }
        try {
            return context.getPackageManager().getApplicationInfo(pkg, PackageManager.GET_META_DATA);
        } catch (Exception e) {
            return null;
        }
    }

    /** Path of the APK of an app installed on the device, null when not installed. */
    public String getInstalledApkPathCompat(Context context, String pkg) {
        ApplicationInfo info = installedInfo(context, pkg);
        return info == null ? null : info.sourceDir;
    }

    public String getInstalledApkPath(String pkg) {
        return getInstalledApkPathCompat(mContext, pkg);
    }

    public String getNativeApkPath(Context context, String pkg) {
        return getInstalledApkPathCompat(context, pkg);
    }

    public String getPackageLocation(Context context, String pkg) {
        return getInstalledApkPathCompat(context, pkg);
    }

    public String getApkPath(Context context, String pkg) {
        return getInstalledApkPathCompat(context, pkg);
    }

    public String getApkPath(String pkg) {
        return getInstalledApkPath(pkg);
    }

    public String getInstalledSplitApkPath(String pkg) {
        return getInstalledApkPath(pkg);
    }

    /** Paths of the split APKs of an installed app; empty when it has none or isn't installed. */
    public String[] getInstalledSplitApkPaths(String pkg) {
        ApplicationInfo info = installedInfo(mContext, pkg);
        return info == null || info.splitSourceDirs == null ? new String[0] : info.splitSourceDirs;
    }

    public String[] getApkSplitPaths(String pkg) {
        return getInstalledSplitApkPaths(pkg);
    }

    /** Where a game library is kept inside the space. */
    public String getSavePath(String libName) {
        return VersionManager.getInstance().getJarPath(libName);
    }

    public String getDefaultPath(String pkg) {
        return getSavePath(pkg);
    }

    private PackageInfo archiveInfo(Context context, String apkPath, int flags) {
        synchronized (mApkInfoCache) {
            PackageInfo info = mApkInfoCache.get(apkPath + "#" + flags);
            if (info == null && context != null && apkPath != null) {
                info = context.getPackageManager().getPackageArchiveInfo(apkPath, flags);
                if (info != null) {
                    mApkInfoCache.put(apkPath + "#" + flags, info);
                }
            }
            return info;
        }
    }

    /** Forgets the cached APK information of a package. */
    public void clearApkInfo(String pkg) {
        synchronized (mApkInfoCache) {
            mApkInfoCache.values().removeIf(info -> TextUtils.equals(info.packageName, pkg));
        }
    }

    private static boolean metaHasGms(android.os.Bundle meta) {
        return meta != null && meta.containsKey("com.google.android.gms.version");
    }

    public boolean hasGmsMetaData(String pkg, Context context) {
        ApplicationInfo info = installedInfo(context, pkg);
        return info != null && metaHasGms(info.metaData);
    }

    public boolean isGmsRequiredByApk(String apkPath, Context context) {
        PackageInfo info = archiveInfo(context, apkPath, PackageManager.GET_META_DATA);
        return info != null && info.applicationInfo != null && metaHasGms(info.applicationInfo.metaData);
    }

    /** Installed apps that share the user id of the game's APK (they must come along). */
    public List<String> getInstalledShareApps(Context context, String pkg, String apkPath) {
        List<String> result = new ArrayList<>();
        PackageInfo apk = archiveInfo(context, apkPath, 0);
        if (apk == null || TextUtils.isEmpty(apk.sharedUserId)) {
            return result;
        }
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            if (TextUtils.equals(apk.sharedUserId, info.sharedUserId) && !TextUtils.equals(pkg, info.packageName)) {
                result.add(info.packageName);
            }
        }
        return result;
    }

    /** True when the APK at the path can run as a 64-bit app on this device. */
    public static boolean isS64System(String apkPath) {
        if (apkPath == null || Build.VERSION.SDK_INT < 23 || !android.os.Process.is64Bit()) {
            return false;
        }
        return ApkUtil.isSupport64BitWithType(ApkUtil.getApkArchType(apkPath));
    }

    public static boolean isHighVersionSystem() {
        return Build.VERSION.SDK_INT >= 29;
    }

    /** Fills path, name and version of an app installed on the device; false when it isn't. */
    public boolean fillAppInfo(GaltenorAppInfo info) {
        if (mContext == null || info == null) {
            return false;
        }
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(info.getAppPackageName(), 0);
            info.setPath(pi.applicationInfo.sourceDir);
            info.setAppName(String.valueOf(pi.applicationInfo.loadLabel(pm)));
            info.setVersionName(pi.versionName);
            info.setVersionCode(pi.versionCode);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Share target packages by the type of the share screen. */
    public static String getSharePackage(int type) {
        switch (type) {
            case 0:
                return "com.tencent.mm";
            case 1:
                return "com.tencent.mobileqq";
            case 2:
                return "com.sina.weibo";
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- shortcuts

    public static boolean hasShortcut(Context context, String label) {
        if (Build.VERSION.SDK_INT < 25 || label == null) {
            return false;
        }
        ShortcutManager sm = context.getSystemService(ShortcutManager.class);
        if (sm == null) {
            return false;
        }
        for (ShortcutInfo info : sm.getPinnedShortcuts()) {
            if (info.getShortLabel() != null && label.contentEquals(info.getShortLabel())) {
                return true;
            }
        }
        return false;
    }

    /** Asks the launcher to pin a shortcut that opens the game through ShortCutActivity. */
    public void addShortCut(GaltenorAppInfo info) {
        if (mContext == null || info == null || Build.VERSION.SDK_INT < 26) {
            return;
        }
        ShortcutManager sm = mContext.getSystemService(ShortcutManager.class);
        if (sm == null || !sm.isRequestPinShortcutSupported()) {
            return;
        }
        Intent intent = new Intent(mContext, ShortCutActivity.class)
                .setAction(Intent.ACTION_VIEW)
                .putExtra("gamelib", info.getAppPackageName())
                .putExtra("user", info.getUid());
        String label = TextUtils.isEmpty(info.getAppName()) ? info.getAppPackageName() : info.getAppName();
        ShortcutInfo.Builder builder = new ShortcutInfo.Builder(mContext, info.getAppPackageName() + "_" + info.getUid())
                .setShortLabel(label)
                .setIntent(intent);
        if (info.getAppIcon() != null) {
            builder.setIcon(Icon.createWithBitmap(info.getAppIcon()));
        }
        sm.requestPinShortcut(builder.build(), null);
    }

    // ---------------------------------------------------------------- bitmaps, files

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /** Draws the second bitmap centred over the first. */
    public Bitmap overlayBitmap(Bitmap back, Bitmap front) {
        if (back == null) {
            return front;
        }
        Bitmap out = back.copy(Bitmap.Config.ARGB_8888, true);
        if (front != null) {
            Canvas canvas = new Canvas(out);
            canvas.drawBitmap(front, (out.getWidth() - front.getWidth()) / 2f, (out.getHeight() - front.getHeight()) / 2f, null);
        }
        return out;
    }

    /** The icon with the clone number drawn in a badge at its bottom right. */
    public static Bitmap createUidBadge(Bitmap icon, int number, Context context) {
        if (icon == null) {
            return null;
        }
        Bitmap out = icon.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(out);
        float r = out.getWidth() / 6f;
        float cx = out.getWidth() - r;
        float cy = out.getHeight() - r;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(r * 1.2f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.valueOf(number), cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
        return out;
    }

    public static Bitmap createUidBitmap(Bitmap icon, int number, Context context) {
        return createUidBadge(icon, number, context);
    }

    /** The icon as shown for a clone: badged when it is not the first copy. */
    public static Bitmap prepareIcon(Bitmap icon, int uid, Context context) {
        return uid > 0 ? createUidBadge(icon, uid + 1, context) : icon;
    }

    public static Bitmap processIcon(Bitmap icon, int uid, Context context) {
        return prepareIcon(icon, uid, context);
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Log.e(TAG, "saveBitmap: " + e);
            return false;
        }
    }

    public static int bytesToInt(byte[] bytes) {
        return ((bytes[0] & 0xff) << 24) | ((bytes[1] & 0xff) << 16) | ((bytes[2] & 0xff) << 8) | (bytes[3] & 0xff);
    }

    private static String md5Hex(byte[] data) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        StringBuilder sb = new StringBuilder();
        for (byte b : md.digest(data)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** MD5 of a file, lower-case hex; null when it can't be read. */
    public String computeFileMd5(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public String getFileMd5(String path) {
        return computeFileMd5(path);
    }
}
