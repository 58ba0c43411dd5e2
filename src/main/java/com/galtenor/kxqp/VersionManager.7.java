package com.galtenor.kxqp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.gs.content.NativeAppRepository;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NetUtils;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.swipe.AppListHelper;
import com.galtenor.kxqp.ui.InitialData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import org.xmlpull.v1.XmlPullParser;

public class VersionManager {

    public static int levelNone;
    public static boolean available;
    public static int MODE_TWO = 2;
    public static int CONFIG_TYPE_ONE = 1;
    public static int CONFIG_TYPE_THREE = 3;
	public static int CONFIG_TYPE_FOUR = 4;
	public static int CONFIG_TYPE_FIVE = 5;
	public static int CONFIG_TYPE_SIX = 6;
    public final boolean enabled;

    private static boolean initialized = false;

    /**
     * A static flag makes a concurrent or repeated call return -1 while a report is running. The
     * flag is cleared only just before the request result is returned.
     */
    public int reportAppList(String pkglist, Context context, Boolean forUpdate) {
        if (initialized == true) {
            return -1;
        }
        initialized = true;
        boolean increase = false;
        // A null or empty pkglist switches to collecting the installed apps. The request then
        // carries increase=1, and success sets listReported.
        if (pkglist == null || pkglist.length() == 0) {
            increase = true;
        }
        List<ApplicationInfo> applicationInfos = null;
        StringBuilder pkgList = new StringBuilder();
        if (increase) {
            try {
                // forUpdate is unboxed here, so a null value throws. The catch below leaves
                // applicationInfos null, and the method returns -1.
                if(forUpdate.booleanValue()){
                	NativeAppRepository nar = NativeAppRepository.getInstance(context);
                	applicationInfos = nar.getLocalApplications(context, true);
                } else	applicationInfos =
                        queryApplicationList(context);
            } catch (Exception e) {
            }
            if (applicationInfos == null || applicationInfos.size() == 0) {
                return -1;
            }
            int count = 0;
            for (int i = 0; applicationInfos != null && i < applicationInfos.size(); i++) {
                ApplicationInfo appInfo = applicationInfos.get(i);
                if (appInfo == null) {
                    continue;
                }

                String split_apk_in_data_path = GameUtil.getIntance().getInstalledSplitApkPath(applicationInfos.get(i).packageName);

                boolean isSystemApp = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                boolean hasSplitApkInDataDir = split_apk_in_data_path != null && split_apk_in_data_path.startsWith("/data/app");

                // This keeps non-system apps, plus system apps whose split APK path starts with
                // /data/app. All other system apps are skipped and are not counted.
                if (!isSystemApp || hasSplitApkInDataDir) {
                    count++;
                } else {
                    continue;
                }
                // count only rises for kept apps, so ';' goes before every kept name except the
                // first. Two kept apps a and b give "a;b", with no leading ';' even when system
                // apps come first.
                if (count != 1) {
                    pkgList.append(";");
                }
                pkgList.append(applicationInfos.get(i).packageName);
            }
        } else {
            pkgList.append(pkglist);
        }

        if (pkgList.length() == 0) {
            return -1;
        }
        GameUtil u = GameUtil.getIntance();
        String domain = GameUtil.getSpareDomain(context);
        String protocol = (domain != null && domain.length() > 0) ? "http://folder." + domain + "/localinstall.php" : "http://api.vendor.example/localinstall.php";
        StringBuilder urlBuilder = new StringBuilder(protocol);
        urlBuilder.append("?" + "sdkver=" + GameUtil.getOtaVersion(context));
        urlBuilder.append("&" + "compver=" + getCompVersion());
        urlBuilder.append("&" + "mainver=" + u.getCurrentMainVersion());
        urlBuilder.append("&" + "vc=" + GameUtil.getApkVersionCode(context));
        urlBuilder.append("&" + "vn=" + GameUtil.getApkVersionName(context));
        urlBuilder.append("&" + "chid=" + GameUtil.getApkMainChannelDefault(context));
        urlBuilder.append("&" + "subchid=" + GameUtil.getApkSubChannelDefault(context));
        urlBuilder.append("&" + "fv=" + "1");
        urlBuilder.append("&" + "increase=" + (increase == true ? "1" : "0"));
        String strUid = getUid();
        if (strUid != null) {
            urlBuilder.append("&" + "uid=" + strUid);
        }
        urlBuilder.append("&" + "type=" + u.getPlatformType(context));
        urlBuilder.append("&" + "pkg=" + context.getPackageName());
        urlBuilder.append("&" + "api=" + Build.VERSION.SDK_INT);
        urlBuilder.append("&" + "release=" + Build.VERSION.RELEASE);
        urlBuilder.append("&language=" + Locale.getDefault().getLanguage());
        urlBuilder.append("&country=" + Locale.getDefault().getCountry());
        // URLEncoder turns spaces into '+', and these are rewritten to %20. An exception in this
        // block drops that field and every later field in it, but the request is still sent.
        try {
            urlBuilder.append("&" + "abi=" + URLEncoder.encode(Build.CPU_ABI, "UTF-8").replaceAll("\\+", "%20"));
            urlBuilder.append("&" + "abi2=" + URLEncoder.encode(Build.CPU_ABI2, "UTF-8").replaceAll("\\+", "%20"));
            urlBuilder.append("&" + "abilist=" + URLEncoder.encode(getSystemProperty("ro.product.cpu.abilist"), "UTF-8").replaceAll("\\+", "%20"));
            urlBuilder.append("&" + "abilist32=" + URLEncoder.encode(getSystemProperty("ro.product.cpu.abilist32"), "UTF-8").replaceAll("\\+", "%20"));
            urlBuilder.append("&" + "abilist64=" + URLEncoder.encode(getSystemProperty("ro.product.cpu.abilist64"), "UTF-8").replaceAll("\\+", "%20"));
            urlBuilder.append("&" + "brand=" + URLEncoder.encode(Build.BRAND, "UTF-8").replaceAll("\\+", "%20"));
            urlBuilder.append("&" + "manufacturer=" + URLEncoder.encode(Build.MANUFACTURER, "UTF-8").replaceAll("\\+", "%20"));
            urlBuilder.append("&" + "model=" + URLEncoder.encode(Build.MODEL, "UTF-8").replaceAll("\\+", "%20"));
            urlBuilder.append("&" + "product=" + URLEncoder.encode(Build.PRODUCT, "UTF-8").replaceAll("\\+", "%20"));
        } catch (Exception e) {

        }
        urlBuilder.append("&" + "pl=" + pkgList.toString());
        int result = -1;
        try {
            // Any non-empty body counts as success. The body content is not checked.
            String content = NetUtils.getString(urlBuilder.toString(), 24000, 12000);
            if (!StringUtils.isEmpty(content)) {
                Log.d("VersionManager", "AppList OK");
                if (increase) {
                    // MODE_MULTI_PROCESS exists only from API 11, so older systems fall back to
                    // MODE_PRIVATE. The same choice is made for every "appsConfig" read in this
                    // class.
                    SharedPreferences settings = context.getSharedPreferences("appsConfig", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                    settings.edit().putBoolean("listReported", true).commit();
                }
                result = 0;
            }
        } catch (Exception e) {
            Log.d("VersionManager", "reportAppList e="+e);
            e.printStackTrace();
        }
        initialized = false;
        return result;
    }

    private Context context;
    /**
     * This does nothing when context is unset or "vt_pkg" is missing. Each listed name is matched
     * against every known app.
     */
    public void cleanListedApps() {
        if (context == null) return;
        SharedPreferences settings = context.getSharedPreferences("appsConfig", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        String pkgList = settings.getString("vt_pkg", null);
        if (pkgList == null) return;
        String[] strpkgs = pkgList.split(";");
        if (strpkgs == null) return;

        ArrayList<GaltenorAppInfo> listAppInfo = InitialData.getInstance(context).getAppInfos();
        GameLibManager gm = GameLibManager.getInstance();
        if (listAppInfo.size() > 0) {
            for (int i = 0; i < strpkgs.length; i++) {
                // Empty pieces are skipped, for example the middle piece of "a;;b". split already
                // drops trailing empty pieces.
                if (strpkgs[i].length() > 0) {
                    for (GaltenorAppInfo appInfo : listAppInfo) {
                        // Matching uses plain substring containment. A listed "com.a" also matches
                        // "com.a.b" and "x.com.a".
                        if (appInfo.getAppPackageName().contains(strpkgs[i])) {
                            gm.addEntry(0, appInfo.getAppPackageName(), 1048576L, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * This returns true when pkg contains any non-empty piece of the ';'-separated "vt_pkg" value.
     * A null context, a null pkg or a missing value all give false.
     */
    public boolean isInPkgList(String pkg) {
        if (context == null || pkg == null) {
            return false;
        }
        SharedPreferences settings = context.getSharedPreferences("appsConfig", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        String pkgList = settings.getString("vt_pkg", null);
        if (pkgList == null) return false;
        String[] strpkgs = pkgList.split(";");
        if (strpkgs == null) return false;

        for (int i = 0; i < strpkgs.length; i++) {
            if (strpkgs[i].length() > 0) {
                if (pkg.contains(strpkgs[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * This reads the context field, and context.getPackageName() is called outside the try, so
     * context has to be set before this call.
     */
    public int queryConfigAddr() {
        GameUtil u = GameUtil.getIntance();
        StringBuilder urlBuilder = new StringBuilder(ServerUrls.sdkHttpHost + "shareaddr.php");
        urlBuilder.append("?" + "sdkver=" + GameUtil.getOtaVersion(context));
        urlBuilder.append("&" + "compver=" + getCompVersion());
        urlBuilder.append("&" + "mainver=" + u.getCurrentMainVersion());
        urlBuilder.append("&" + "chid=" + GameUtil.getApkMainChannelDefault(context));
        urlBuilder.append("&" + "subchid=" + GameUtil.getApkSubChannelDefault(context));
        urlBuilder.append("&" + "type=" + u.getPlatformType(context));
        urlBuilder.append("&" + "pkg=" + context.getPackageName());
        urlBuilder.append("&" + "api=" + Build.VERSION.SDK_INT);
        urlBuilder.append("&" + "release=" + Build.VERSION.RELEASE);
        urlBuilder.append("&language=" + Locale.getDefault().getLanguage());
        urlBuilder.append("&country=" + Locale.getDefault().getCountry());
        try {
            urlBuilder.append("&" + "abi=" + URLEncoder.encode(Build.CPU_ABI, "UTF-8").replaceAll("\\+", "%20"));
            urlBuilder.append("&" + "abi2=" + URLEncoder.encode(Build.CPU_ABI2, "UTF-8").replaceAll("\\+", "%20"));
            urlBuilder.append("&" + "abilist=" + URLEncoder.encode(getSystemProperty("ro.product.cpu.abilist"), "UTF-8").replaceAll("\\+", "%20"));
            urlBuilder.append("&" + "abilist32=" + URLEncoder.encode(getSystemProperty("ro.product.cpu.abilist32"), "UTF-8").replaceAll("\\+", "%20"));
            urlBuilder.append("&" + "abilist64=" + URLEncoder.encode(getSystemProperty("ro.product.cpu.abilist64"), "UTF-8").replaceAll("\\+", "%20"));
            urlBuilder.append("&" + "brand=" + URLEncoder.encode(Build.BRAND, "UTF-8").replaceAll("\\+", "%20"));
            urlBuilder.append("&" + "manufacturer=" + URLEncoder.encode(Build.MANUFACTURER, "UTF-8").replaceAll("\\+", "%20"));
            urlBuilder.append("&" + "model=" + URLEncoder.encode(Build.MODEL, "UTF-8").replaceAll("\\+", "%20"));
            urlBuilder.append("&" + "product=" + URLEncoder.encode(Build.PRODUCT, "UTF-8").replaceAll("\\+", "%20"));
        } catch (Exception e) {

        }
        try {
            String content = NetUtils.getString(urlBuilder.toString(), 24000, 12000);
            if (!TextUtils.isEmpty(content)) {
                if (content == null) content = "";
                ByteArrayInputStream bais = (content == null || "".equals(content.trim())) ? null : new ByteArrayInputStream(content.getBytes());
                // 初始化xml解析
                XmlPullParser parse = Xml.newPullParser();
                parse.setInput(bais, "UTF-8");
                int eventCode = parse.getEventType();
                SharedPreferences settings = context.getSharedPreferences("appsConfig", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                while (eventCode != XmlPullParser.END_DOCUMENT) {
                    switch (eventCode) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            String tagName = parse.getName();
                            // "ai" is matched ignoring case, and the other tags are matched
                            // exactly. Missing attributes are stored as "".
                            if ("ai".equalsIgnoreCase(tagName)) {
                                String addr = parse.getAttributeValue(null, "addr");
                                // Each value is committed on its own, so values parsed before an
                                // exception stay saved even though -1 is returned.
                                settings.edit().putString("addr", addr == null ? "" : addr).commit();
                                String tel = parse.getAttributeValue(null, "tel");
                                settings.edit().putString("tel", tel == null ? "" : tel).commit();
                                String groupNum = parse.getAttributeValue(null, "qg");
                                settings.edit().putString("qg", groupNum == null ? "" : groupNum).commit();
                                String groupKey = parse.getAttributeValue(null, "qgk");
                                settings.edit().putString("qgk", groupKey == null ? "" : groupKey).commit();
                            } else if ("bug".equals(tagName)) {
                                String groupNum = parse.getAttributeValue(null, "qg");
                                settings.edit().putString("qq_group_num_bug", groupNum == null ? "" : groupNum).commit();
                                String groupKey = parse.getAttributeValue(null, "qgk");
                                settings.edit().putString("qq_group_key_bug", groupKey == null ? "" : groupKey).commit();
                            } else if ("vip".equals(tagName)) {
                                String groupNum = parse.getAttributeValue(null, "qg");
                                settings.edit().putString("qq_group_num_vip", groupNum == null ? "" : groupNum).commit();
                                String groupKey = parse.getAttributeValue(null, "qgk");
                                settings.edit().putString("qq_group_key_vip", groupKey == null ? "" : groupKey).commit();
                            } else if ("app".equals(tagName)) {
                                String pkgName = parse.getAttributeValue(null, "package");
                                if (pkgName != null) {
                                    String groupNum = parse.getAttributeValue(null, "qg");
                                    // Per-app keys carry the package name as a suffix. Entries
                                    // without a package attribute are ignored.
                                    settings.edit().putString("qq_group_num_app_" + pkgName, groupNum == null ? "" : groupNum).commit();
                                    String groupKey = parse.getAttributeValue(null, "qgk");
                                    settings.edit().putString("qq_group_key_app_" + pkgName, groupKey == null ? "" : groupKey).commit();
                                }
                            }
                            break;
                    }
                    eventCode = parse.next();
                }
                bais.close();
                // 0 means the whole document was parsed. Network failures, empty bodies and parse
                // errors all end at -1.
                return 0;
            }
        } catch (Exception e) {
            Log.d("VersionManager", "queryConfigAddr e="+e);
            e.printStackTrace();
        }
        return -1;
    }

    public String getAppListFileName(int type) {
        String file;
        // A positive type is appended to the name, so 3 gives "app_list3.config". Zero or a
        // negative type gives "app_list.config".
        if (type > 0) {
            file = "app_list" + type;
        } else {
            file = "app_list";
        }
        file += ".config";
        return file;
    }

    public String getAppListConfigPath(int versionType) {
        String fileName = getAppListFileName(versionType);
        return getResRootPath() + "game_res/3rd/config/" + fileName;
    }

    /**
     * Jar paths are built from getDefaultResDir, while config paths use getResRootPath.
     */
    public String getJarPath(String frm) {
        return getDefaultResDir() + "game_res/3rd/jar/" + frm + ".jar";
    }

    /**
     * 将app信息缓存到cache_list中
     */
    public void addCacheAppInfo(String appInfo) {
        String cachefilePath = getResRootPath() + "game_res/3rd/config/cache_list.config";
        File cachefile = new File(cachefilePath);
        StringBuilder contentSb = new StringBuilder();
        // This only runs when cache_list.config already exists. Otherwise appInfo is neither
        // stored nor saved.
        if(cachefile.exists()) {
            try {
                InputStreamReader inputReader = new InputStreamReader(new FileInputStream(cachefile), "UTF-8");
                BufferedReader bufReader = new BufferedReader(inputReader);
                String line = "";
                while ((line = bufReader.readLine()) != null) {
                    // readLine drops line breaks, so the rewritten file is one line of the old
                    // content joined together.
                    contentSb.append(line);
                }
                inputReader.close();
            } catch (Exception e) {
                Log.d("VersionManager", "addCacheAppInfo: Exception");
                e.printStackTrace();
            }
            // An empty or unreadable file is rebuilt as a fresh listpack root that holds only
            // appInfo.
            if (contentSb.length() == 0) {
                contentSb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><listpack ver=\"1.0\">");
                contentSb.append(appInfo);
                contentSb.append("</listpack>");
            } else {
                // The match key is the text of appInfo from `<glist glib="` up to `gver="`. For
                // example, `<glist glib="x" gid="7" gver="2"/>` gives the key `<glist glib="x"
                // gid="7" `. Every cached entry that starts with that text is removed up to its
                // "/>", so each glib/gid keeps one entry.
                int indexHead = appInfo.indexOf("<glist glib=\"");
                int indexTail = appInfo.indexOf("gver=\"");
                if (indexHead >= 0 && indexTail > indexHead) {
                    String subStr = appInfo.substring(indexHead, indexTail);
                    int start = contentSb.indexOf(subStr);
                    while (start >= 0) {
                        int end = contentSb.indexOf("/>", start) + 2;
                        if (end > 0 && end > start) {
                            Log.v("VersionManager", contentSb.substring(start, end));
                            contentSb.delete(start, end);
                            start = contentSb.indexOf(subStr);
                        } else {
                            break;
                        }
                    }
                }
                // The new entry goes right after the last "/>". If there is none, it goes before
                // the last "</", which is the root's closing tag. If neither is found, it goes at
                // offset 0.
                int index = 0;
                if (contentSb.lastIndexOf("/>") >= 0) {
                    index = contentSb.lastIndexOf("/>") + 2;
                } else if (contentSb.lastIndexOf("</") >= 0) {
                    index = contentSb.lastIndexOf("</");
                }
                contentSb.insert(index, appInfo);

            }
            // The content is written to a .tmp file first and then renamed over the cache file, so
            // an interrupted write leaves the old file in place. Parent directories are created
            // only when the .tmp file does not exist yet.
            File cachefile1 = new File(cachefilePath + ".tmp");
            try {
                if (!cachefile1.exists()) {
                    cachefile1.getParentFile().mkdirs();
                } else {
                    cachefile1.delete();
                }
                cachefile1.createNewFile();
                OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(cachefile1), "UTF-8");
                BufferedWriter bfWriter = new BufferedWriter(osw);
                bfWriter.write(contentSb.toString());
                bfWriter.close();
                File newFile = new File(cachefilePath + ".tmp");
                File oldFile = new File(cachefilePath);
                newFile.renameTo(oldFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The cache path is handed to AppListHelper whether or not the write above succeeded.
            AppListHelper.saveAppList(context, cachefilePath);
        }
    }

    /**
     * 编辑xml文件里的指定的app属性
     *
     * @param gid        应用组id
     * @param keyValues  需要更改的内容组成的Map
     * @param xmlFile    文件的路径
     * @param glib       条目id
     */
    public synchronized StringBuilder editAppListFileDetail2(String gid, String glib, Map<String, String> keyValues, String xmlFile) {
        if (gid == null || glib == null || keyValues == null || xmlFile == null) {
            Log.d("VersionManager", "editAppListFileDetail() null args return");
            return null;
        }
        int indexHead = 0;
        int indexTail = 0;
        File listFile = new File(xmlFile);
        if (!listFile.exists()) {
            Log.d("VersionManager", "editAppListFileDetail() xmlFile not exist return");
            return null;
        }
        String fileStr = readFile(xmlFile);
        // The entry is found by gid first. Failing that, the code takes the "/>" that follows
        // glib="..." and walks forward over "<glist" starts until one whose first "/>" is that
        // same end. This leaves indexHead at the start of the entry that holds glib.
        indexHead = fileStr.indexOf("<glist gid=\"" + gid + "\"");
        if (indexHead < 0) {
            int gListHead = fileStr.indexOf("glib=\"" + glib + "\"");
            if (gListHead < 0) {
                Log.d("VersionManager", "editAppListFileDetail() no such app in the list return");
                return null;
            }
            indexTail = fileStr.indexOf("/>", gListHead);
            indexHead = 0;
            while (indexHead >= 0 && indexHead < fileStr.length()) {
                int nextTail = fileStr.indexOf("/>", indexHead);
                /* 检查是否已经查找到想要查询的app条目*/
                if (nextTail == indexTail) {
                    break;
                } else {
                    indexHead++;
                    indexHead = fileStr.indexOf("<glist", indexHead);
                }
            }
        } else {
            indexTail = fileStr.indexOf("/>", indexHead);
        }
        Set<String> key = keyValues.keySet();
        StringBuilder currList = new StringBuilder(fileStr);
        for (String s : key) {
            // The key search has only a lower bound at indexHead and no upper bound at indexTail,
            // so a key that is absent from this entry matches the next entry after it that has the
            // key.
            int index = currList.indexOf(s + "=", indexHead);
            if (index < 0) {
                Log.d("VersionManager", "editAppListFileDetail() key" + s + "not exist return");
            }
            int index2 = currList.indexOf("\"", index);
            int index3 = currList.indexOf("\"", index2 + 1);
            // Only the text between the first pair of quotes after key= is replaced. For example,
            // dstatus="1" becomes dstatus="2". The value is inserted as given, with no escaping.
            currList.delete(index2 + 1, index3);
            currList.insert(index2 + 1, keyValues.get(s));
            if (s != null && "dstatus".equals(s)) {
                String value = keyValues.get(s);
            }
        }
        // The whole file is rewritten with the edited text, and the same text is returned.
        updateConfigEntry(xmlFile, currList.toString());
        return currList;
    }


    /**
     * 编辑xml文件里的指定的app属性
     *
     * @param gid        应用组id
     * @param keyValues  需要更改的内容组成的Map
     */
    public synchronized StringBuilder editAppListDetail2(String gid, String glib, Map<String, String> keyValues, StringBuilder currList) {
        if (gid == null || glib == null || keyValues == null || currList == null) {
            LogUtil2.d("VersionManager", "editAppListDetail() null args return");
            return null;
        }
        int indexHead = 0;
        int indexTail = 0;
        String currListStr = currList.toString();
        indexHead = currListStr.indexOf("<glist gid=\"" + gid + "\"");
        if (indexHead < 0) {
            int gListHead = currListStr.indexOf("glib=\"" + glib + "\"");
            if (gListHead < 0) {
                LogUtil2.d("VersionManager", "editAppListDetail() no such app in the list return");
                return null;
            }
            indexTail = currListStr.indexOf("/>", gListHead);
            indexHead = 0;
            while (indexHead >= 0 && indexHead < currListStr.length()) {
                int nextTail = currListStr.indexOf("/>", indexHead);
                /* 检查是否已经查找到想要查询的app条目*/
                if (nextTail == indexTail) {
                    break;
                } else {
                    indexHead++;
                    indexHead = currListStr.indexOf("<glist", indexHead);
                }
            }
        } else {
            indexTail = currListStr.indexOf("/>", indexHead);
        }
        Set<String> key = keyValues.keySet();
        LogUtil2.i("VersionManager", "editAppListDetail----indexHead: " + indexHead + " indexTail: " + indexTail + "--currList: " + currListStr);
        // Edits go to a new builder, so the currList passed in is left as it was.
        StringBuilder sb = new StringBuilder(currListStr);
        for (String s : key) {
            int index = sb.indexOf(s + "=", indexHead);
            if (index < 0) {
                    // A key that is missing is inserted as key="value" just before the "/>" that
                    // follows glib="...". This happens even when the entry was found by gid.
                    int startIndex = sb.indexOf("glib=\"" + glib + "\"");
                    int lastInt = sb.indexOf("/>", startIndex);
                    if (lastInt >= 0) {
                        String str = s + "=\"" + keyValues.get(s) + "\" ";
                        sb.insert(lastInt, str);
                        LogUtil2.d("VersionManager", "editAppListDetail() key " + s + " not exist return startIndex: " + lastInt + " str: " + str);
                    } else {
                        Log.d("VersionManager", "edit not found key " + s);
                    }
                    continue;
            }
            int index2 = sb.indexOf("\"", index);
            int index3 = sb.indexOf("\"", index2 + 1);
            sb.delete(index2 + 1, index3);
            sb.insert(index2 + 1, keyValues.get(s));
            LogUtil2.d("VersionManager", "editAppListDetail: -----index: " + index + " index2: " + index2 + " index3: " + index3+" key:"+s+" value: "+keyValues.get(s));
        }
        LogUtil2.d("VersionManager", "editAppListDetail ---sb: " + sb.substring(sb.lastIndexOf(gid)));
        return sb;
    }

    /**
     * This returns the text between the first two quotes after key=. For example, key "b" in
     * `a="1" b="2"` gives "2". The key is matched as plain text, so "lib" also matches inside
     * "glib=".
     */
    public String getAttributeValue(String line, String key){
        int effectivePVStartIndex = 0;
        int effectivePVEndIndex = line.indexOf("\"", line.indexOf(key + "=", effectivePVStartIndex));
        effectivePVStartIndex = effectivePVEndIndex + 1;
        effectivePVEndIndex = line.indexOf("\"", effectivePVStartIndex);

        return line.substring(effectivePVStartIndex, effectivePVEndIndex);
    }
}
