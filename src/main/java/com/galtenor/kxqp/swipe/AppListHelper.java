/*
 * Builds the list of apps a user can add. It reads a saved XML list, keeps only entries whose
 * package is installed, merges in installed packages from a fixed package list, sorts the rest and
 * can write the result back. loadAppList runs parseAppListFile and then mergeNativeApps;
 * saveAppList runs loadAppList and rewrites the same file through a temporary file. A static
 * package cache is filled from intent resolvers under a reference count, so every
 * initResolverCache call needs a matching releaseCache. The remaining helpers keep permission
 * flags and per-manufacturer resource info in SharedPreferences.
 */
package com.galtenor.kxqp.swipe;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.gs.content.NativeAppRepository;
import com.galtenor.kxqp.gs.util.DeviceUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.AddGameUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.PackageManagerHelper;
import com.galtenor.kxqp.gs.util.PermissionHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AppListHelper {
    /**
     * Tag used by every Log call in this class.
     */
    public static String logTag = "AddGameData";
    /**
     * Package names found by cacheResolvers, shared by all callers; values are only ever true, so
     * only the presence of a key matters.
     */
    private static Map<String, Boolean> queriedPackages = new HashMap<String, Boolean>();
    /**
     * Number of initResolverCache calls not yet matched by releaseCache; the cache is emptied
     * whenever this is zero at the start of an init or reaches zero on a release.
     */
    private static int refCount = 0;
    /**
     * Packages that mergeNativeApps moves to the front of the list; their order here is their
     * order there, because the front list is filled while walking this array.
     */
    public static final String[] SPECIAL_PACKAGES = {"com.tencent.mm", "com.tencent.mobileqq", "com.ifreetalk.ftalk",
            "com.immomo.momo", "", "com.eg.android.AlipayGphone", "com.tencent.qqlite", "com.tencen2.mm",
            "com.sina.weibo", "com.tencent.karaoke", "com.keramidas.TitaniumBackup", "com.tencen3.mm", "com.whatsapp",
            "", "", "com.soft.blued", "", "com.gbits.atm.leiting", "com.tencent.Mtown",
            "com.tencent.minihd.qq", "com.facebook.katana", "com.supercell.clashofclans", "com.facebook.orca", "",
            "jp.naver.line.android", "com.instagram.android", "kik.android", "com.facebook.lite",
            "com.supercell.clashroyale", "com.snapchat.android", "com.viber.voip", "com.zing.zalo", "",
            "", "", "org.telegram.messenger", "com.nianticlabs.pokemongo"};
    /**
     * Asks NativeAppRepository through the application context; an exception or a null result
     * gives an empty mutable list, so callers never receive null.
     */
    public static List<ApplicationInfo> getInstalledApps(Context context) {
        List<ApplicationInfo> appList = null;
        try {
            Context appContext = context.getApplicationContext();
            appList = NativeAppRepository.getInstance(appContext).getLocalApplications(appContext, true);
        } catch (Exception e) {
        }
        if (appList == null) {
            appList = new ArrayList<ApplicationInfo>();
        }
        return appList;
    }

    /**
     * Caches the packages that handle messaging, wireless settings and dialing.
     * Calls are counted, the cache is cleared again when every call has been released.
     */
    public static void initResolverCache(Context context) {
        // The first active holder starts from an empty cache, and nested calls add to what is
        // already there.
        if (refCount == 0) {
            queriedPackages.clear();
        }
        // The count goes up before the queries, so a caller must still call releaseCache even if
        // every query below throws and is swallowed.
        refCount++;
        try {
            PackageManager pm = context.getPackageManager();
            // The SMS/MMS view intent is tried first, and ACTION_SENDTO is queried only when no
            // activity resolves it.
            Intent apkIntent = new Intent(Intent.ACTION_VIEW);
            apkIntent.setType("vnd.android-dir/mms-sms");
            if (!cacheResolvers(pm, apkIntent)) {
                canResolveAction(pm, Intent.ACTION_SENDTO);
            }
            // Handlers for wireless settings and for the dialer are added whether or not the
            // messaging lookups found anything.
            canResolveAction(pm, Settings.ACTION_WIRELESS_SETTINGS);
            canResolveAction(pm, Intent.ACTION_DIAL);
        } catch (Exception e) {
        }
    }

    /**
     * Queries the package manager for anyone that can resolve the passed action
     *
     * @return true if any application cared to register a handler for action
     */
    private static boolean canResolveAction(PackageManager packageManager, String action) {
        // Builds a bare intent with no data or type and caches whatever activities resolve it.
        Intent intent = new Intent(action);
        return cacheResolvers(packageManager, intent);
    }

    /**
     * Gets a list of all resolvers to the passed intent and places their package
     * names in the package cache
     *
     * @return true if any application cared to register a handler
     */
    private static boolean cacheResolvers(PackageManager packageManager, Intent intent) {
        // Queries with flags 0; a null result counts as zero matches, and a package that resolves
        // several intents is stored once.
        List<ResolveInfo> resolved = packageManager.queryIntentActivities(intent, 0);
        int size = (resolved != null) ? resolved.size() : 0;
        for (int i = 0; i < size; ++i) {
            ResolveInfo ri = resolved.get(i);
            if (!queriedPackages.containsKey(ri.activityInfo.packageName)) {
                queriedPackages.put(ri.activityInfo.packageName, true);
            }
        }
        // Reports whether at least one activity matched, whether or not its package was new to the
        // cache.
        return size > 0;
    }

    /**
     * A null or empty name is reported as cached.
     */
    public static boolean isCachedPackage(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return true;
        }
        if (queriedPackages.get(pkgName) == null && !pkgName.endsWith("") && !pkgName.endsWith("")
                && !pkgName.endsWith("")) {
            // False only when the name is absent from the cache and none of the suffix tests
            // match.
            return false;
        }
        return true;
    }

    /**
     * With two inits and one release the count is 1 and the cache is kept; the second release
     * takes it to 0 and clears it; any further release is clamped at 0.
     */
    public static void releaseCache() {
        refCount--;
        if (refCount < 0) {
            refCount = 0;
        }
        if (refCount == 0) {
            queriedPackages.clear();
        }
    }

    /**
     * Reads the whole file into one string and pull-parses it. Each glist element whose glib
     * package is installed becomes a CachedAppInfo, and only the first entry per package is kept.
     * A missing file or blank content gives an empty list, and a parse error keeps the entries
     * built so far.
     */
    public static ArrayList<CachedAppInfo> parseAppListFile(Context context, String path) {
        File file = new File(path);
        ArrayList<CachedAppInfo> localList = new ArrayList<CachedAppInfo>();
        Map<String, Boolean> checker = new HashMap<String, Boolean>();
        if (file.exists()) {
            String xml = "";
            try {
                InputStreamReader isr = new InputStreamReader(new FileInputStream(file), "UTF-8");
                BufferedReader br = new BufferedReader(isr);
                String strTmp;
                // Lines are joined with no separator, so any line breaks inside attribute values
                // are lost.
                while ((strTmp = br.readLine()) != null) {
                    xml += strTmp;
                }
                isr.close();
            } catch (Exception ex) {
                // On a read error the text read so far is still parsed below.
                Log.d(logTag, "" + ex);
            }

            ByteArrayInputStream is = null;
            try {
                if (xml == null || xml.trim().equals("")) {
                    return localList;
                }
                is = new ByteArrayInputStream(xml.getBytes());
            } catch (Exception e) {
                Log.d(logTag, "parseAppDetails e" + e);
                e.printStackTrace();
                return localList;
            }

            XmlPullParser parser = Xml.newPullParser();
            try {
                parser.setInput(is, "UTF-8");
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            // The tag name is matched without regard to case, and all other tags
                            // are skipped.
                            if (parser.getName().equalsIgnoreCase("glist")) {
                                String gameVer = parser.getAttributeValue(null, "gver");
                                String gamePath = parser.getAttributeValue(null, "");
                                String gameName = parser.getAttributeValue(null, "gname");
                                String gameLib = parser.getAttributeValue(null, "glib");
                                parser.getAttributeValue(null, "savepath");
                                String icon = parser.getAttributeValue(null, "ppath");
                                String flags = parser.getAttributeValue(null, "flag");

                                // Entries for packages that are not installed are dropped here.
                                if (GSUtil.isPackageInstalled(context, gameLib)) {
                                    int gVer, gFlags;
                                    // A bad flag sets only flags to 0, but a missing or bad
                                    // version sets both to 0; for example gver="12" flag="x" gives
                                    // 12 and 0, while a missing gver with flag="4" gives 0 and 0.
                                    try {
                                        gVer = Integer.parseInt(gameVer);
                                        try {
                                            gFlags = Integer.parseInt(flags);
                                        } catch (Exception e) {
                                            gFlags = 0;
                                        }
                                    } catch (Exception ex) {
                                        gVer = 0;
                                        gFlags = 0;
                                    }
                                    // Duplicate glib values: the first element wins and later ones
                                    // are ignored.
                                    if (!checker.containsKey(gameLib)) {
                                        // The constructor reads gameName.charAt(0), so a missing
                                        // or empty gname throws; the outer catch then ends parsing
                                        // with the entries built so far.
                                        localList.add(new CachedAppInfo(gameLib, gameName, gVer, gamePath, icon, gFlags));
                                        checker.put(gameLib, true);
                                    }
                                }
                            }
                            break;
                    }
                    eventType = parser.next();
                }
                is.close();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return localList;
    }

    /**
     * Same as the three-argument form with addLocal set to true.
     */
    public static ArrayList<CachedAppInfo> mergeNativeApps(Context context, ArrayList<CachedAppInfo> xmlList) {
        return mergeNativeApps(context, xmlList, true);
    }

    /**
     * Moves listed special packages to the front and sorts the rest. For each SPECIAL_PACKAGES
     * name, a matching XML entry is moved to the front list. If there is none and addLocal is true
     * or the app list can't be read, an entry is built from the installed package. The argument
     * list itself is changed and returned.
     */
    public static ArrayList<CachedAppInfo> mergeNativeApps(Context context, ArrayList<CachedAppInfo> xmlList, boolean addLocal) {
        Boolean canRead = false;
        PackageManager pm = context.getPackageManager();
        // The incoming canRead value is ignored by canReadAppList, and that call may store
        // readapplist=false.
        canRead = canReadAppList(context, canRead, pm);

        ArrayList<CachedAppInfo> removeList = new ArrayList<CachedAppInfo>();
        for (int i = 0; i < SPECIAL_PACKAGES.length; i++) {
            String str = SPECIAL_PACKAGES[i];
            boolean xmlHasIt = false;
            // Only the first matching entry is moved, which is enough for lists from
            // parseAppListFile because it already removed duplicates.
            for (int j = 0; j < xmlList.size(); j++) {
                if (str.equals(xmlList.get(j).gameLib)) {
                    xmlHasIt = true;
                    removeList.add(xmlList.get(j));
                    break;
                }
            }
            if (xmlHasIt) {
                continue;
            }
            // With addLocal false and a readable app list, special packages missing from the XML
            // are not added.
            if (addLocal || !canRead) {
                int testerFlag = 0;
                String name = null;
                Drawable icon = null;
                int ver = 0;
                try {
                    // If the package isn't installed, the lookup throws and name stays null, so no
                    // entry is added below.
                    PackageInfo info_test = PackageManagerHelper.getInstance(context).getNativePackageInfo(str, 0);
                    ApplicationInfo ai = info_test.applicationInfo;
                    name = ai.loadLabel(pm).toString();
                    testerFlag = ai.flags;
                    icon = ai.loadIcon(pm);
                    ver = info_test.versionCode;
                } catch (Exception e) {
                    // 没有图标时下面不会添加该应用
                }
                String ICON_PATH = VersionManager.getIconFilePath(context, str);
                Drawable no = icon;
                // A layered icon is reduced to its bottom layer; a layer list with no layers skips
                // this package altogether.
                if (no instanceof LayerDrawable) {
                    LayerDrawable ld = (LayerDrawable) (icon);
                    if (ld.getNumberOfLayers() > 0) {
                        no = ld.getDrawable(0);
                    } else {
                        continue;
                    }
                }
                // Any icon that is not a bitmap at this point yields no entry.
                BitmapDrawable bitmapDrawable = no instanceof BitmapDrawable ? (BitmapDrawable) no : null;
                if (bitmapDrawable != null && name != null) {
                    // The icon is saved to the path from VersionManager, and the new entry points
                    // iconPath there with an empty save path.
                    AddGameUtil.saveBitmapToFile(bitmapDrawable.getBitmap(), ICON_PATH);
                    CachedAppInfo cachedAppInfo = new CachedAppInfo(str, name, ver, "", ICON_PATH, testerFlag);
                    removeList.add(cachedAppInfo);
                }
            }
        }

        // CachedAppInfo does not override equals, so removeAll takes out only the moved XML
        // objects. The remaining entries are then sorted by SortLetterComparator, and the front
        // list is reinserted at index 0.
        xmlList.removeAll(removeList);
        //排序
        Collections.sort(xmlList, new SortLetterComparator());

        //把本机列表放到最前面
        xmlList.addAll(0, removeList);
        return xmlList;
    }

    /**
     * Returns true when DeviceUtil.isUnnamedManufacturer is false or the list was marked default.
     * Otherwise it counts installed packages other than this app that pass the filter below, and
     * the list counts as readable from 15 of them. The incoming canRead value is never read,
     * because each branch assigns it.
     */
    public static boolean canReadAppList(Context context, Boolean canRead, PackageManager pm) {
        if (!DeviceUtil.isUnnamedManufacturer()) {
            canRead = true;
        } else if (isAppListDefault(context)) {
            canRead = true;
        } else {
            List<ApplicationInfo> packages = null;
            int hasPkgCount = 0;
            try {
                // Without the permission, packages stays null, so the count is 0 and the result is
                // false.
                if (PermissionHelper.hasInstalledAppsPermission(context)) {
                    packages = NativeAppRepository.getInstance(context).getLocalApplications(context, true);
                }
                String pkg = context.getPackageName();
                if (!ListUtil.isEmpty(packages)) {
                    for (ApplicationInfo app : packages) {
                        String localPkg = app.packageName;
                        //筛选第三方应用
                        if (localPkg != null) {
                            boolean isSystem = localPkg.contains("");
                            if (!isSystem && !localPkg.equals(pkg)) {
                                hasPkgCount++;
                            }

                            // Counting stops at 15, since nothing beyond that changes the result.
                            if (hasPkgCount >= 15) {
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // On an exception, the count reached so far still decides the result.
                Log.e(logTag, "failed in isCanReadAppList : " + e.getMessage());
            }

            //安装列表里有至少15个app则认为有权限
            canRead = hasPkgCount >= 15;
            // Only a negative result is stored; a positive result leaves the stored flag
            // unchanged.
            if (!canRead) {
                saveReadAppListFlag(context, false);
            }
        }
        return canRead;
    }

    public static ArrayList<CachedAppInfo> loadAppList(Context context, String path) {
        ArrayList<CachedAppInfo> xmlList = parseAppListFile(context, path);
        xmlList = mergeNativeApps(context, xmlList);
        return xmlList;
    }

    /**
     * Reads, merges and rewrites the same file, checks again that each package is installed, and
     * writes each remaining entry as a glist element.
     */
    public static void saveAppList(Context context, String path) {
        ArrayList<CachedAppInfo> list = loadAppList(context, path);
        StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<listpack ver=\"1.0\">");
        for (int i = 0; i < list.size(); i++) {
            CachedAppInfo cachedAppInfo = list.get(i);
            if (GSUtil.isPackageInstalled(context, cachedAppInfo.gameLib)) {
                xml.append(CachedAppInfo.toXml(cachedAppInfo));
            }
        }
        xml.append("</listpack>");

        // The text goes to path.tmp and is renamed over path only after writing succeeds, so an
        // exception leaves the old file untouched.
        File file = new File(path + ".tmp");
        try {
            // For a new temporary file the parent directories are created; a leftover temporary
            // file is deleted first.
            if (!file.exists()) {
                File dir = file.getParentFile();
                dir.mkdirs();
            } else {
                file.delete();
            }
            file.createNewFile();
            OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            BufferedWriter writer = new BufferedWriter(osw);
            writer.write(xml.toString());
            writer.close();
            new File(path + ".tmp").renameTo(new File(path));
            osw.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void markAppListDefault(Context context) {
        // From API 11, MODE_MULTI_PROCESS makes getSharedPreferences reload the file when another
        // process has changed it. All helpers here except putPrefBoolean use the sp_permisson
        // file.
        SharedPreferences defaultPermission = context.getSharedPreferences("sp_permisson", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        // Once set, canReadAppList returns true even on devices where
        // DeviceUtil.isUnnamedManufacturer is true.
        defaultPermission.edit().putBoolean("applist_default", true).commit();
    }

    /**
     * Same write as the other helpers, but with the preference file and key chosen by the caller.
     */
    public static void putPrefBoolean(Context context, String pref, String key, boolean value) {
        SharedPreferences defaultPermission = context.getSharedPreferences(pref, Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        defaultPermission.edit().putBoolean(key, value).commit();
    }

    public static boolean isAppListDefault(Context context) {
        SharedPreferences defaultPermission = context.getSharedPreferences("sp_permisson", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        // False until markAppListDefault has run.
        return defaultPermission.getBoolean("applist_default", false);
    }

    public static boolean saveReadAppListFlag(Context context, boolean value) {
        SharedPreferences defaultPermission = context.getSharedPreferences("sp_permisson", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        // Returns whether commit wrote the value to disk.
        return defaultPermission.edit().putBoolean("readapplist", value).commit();
    }

    /** Whether the app list was read into the cache (saveReadAppListFlag); false until then. */
    public static boolean getReadAppListFlag(Context context) {
        SharedPreferences defaultPermission = context.getSharedPreferences("sp_permisson", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        // Within this class only canReadAppList writes this key, and only with false.
        return defaultPermission.getBoolean("readapplist", false);
    }

    /** Drops the stored phone-resource info, so getPhoneResUrl is empty until it is saved again. */
    public static void clearPhoneResInfo(Context context) {
        SharedPreferences defaultPermission = context.getSharedPreferences("sp_permisson", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        defaultPermission.edit().remove("phone_res_info").commit();
    }

    /**
     * Lowercases Build.MANUFACTURER and replaces spaces with underscores; for example "Foo Bar"
     * becomes "foo_bar".
     */
    public static String getManufacturer(Context context) {
        String manufacturer = Build.MANUFACTURER;
        Log.v(logTag, "Manufacturer:" + manufacturer);
        return manufacturer.toLowerCase().replace(" ", "_");
    }

    /**
     * Appends key to the normalized manufacturer; "Foo Bar" with "_applist" gives
     * "foo_bar_applist".
     */
    public static String getManufacturerKey(Context context, String key) {
        String mapKey = getManufacturer(context);
        if (mapKey == null) {
            mapKey = "";
        }
        Log.v(logTag, "_applist:" + mapKey);
        return mapKey.toLowerCase().replace(" ", "_").concat(key);
    }

    public static void savePhoneResInfo(Context context, JSONObject json) {
        SharedPreferences defaultPermission = context.getSharedPreferences("sp_permisson", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        // The whole JSON object is stored as text, and getPhoneResUrl later picks one field from
        // it.
        defaultPermission.edit().putString("phone_res_info", json.toString()).commit();
    }

    /**
     * Looks up the manufacturer-specific field in the stored JSON; for "Foo Bar" the field is
     * "foo_bar_applist_res". A missing field gives the empty string from optString.
     */
    public static String getPhoneResUrl(Context context) {
        SharedPreferences defaultPermission = context.getSharedPreferences("sp_permisson", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        String json = defaultPermission.getString("phone_res_info", null);
        if (!TextUtils.isEmpty(json)) {
            try {
                String key = getManufacturerKey(context, "_applist") + "_res";
                JSONObject jo = new JSONObject(json);
                String url = jo.optString(key);
                Log.v(logTag, "getUrlOfPhoneRes :" + url);
                return url;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached when nothing is stored, which returns null, or when the stored text is not valid
        // JSON, which returns that raw text.
        return json;
    }


    /**
     * The action is built from this app's package name, and setPackage limits delivery to
     * receivers in this app; the pkg extra carries the same name.
     */
    public static void sendPhoneResDownloadBroadcast(Context context) {
        Intent broadcast = new Intent(context.getPackageName() + ".action.phone_res_download");
        broadcast.putExtra("pkg", context.getPackageName());
        broadcast.setPackage(context.getPackageName());
        context.sendBroadcast(broadcast);
    }
}
