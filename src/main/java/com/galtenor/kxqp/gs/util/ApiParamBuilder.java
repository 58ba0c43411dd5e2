/*
 * Builds the payloads the app sends to its server, mostly as hand-assembled JSON text and a few as
 * string maps for form-style requests. Small helpers return single "key":value fragments with no
 * braces, covering ABI lists, release, SDK level, fingerprint, YunOS version and game info.
 * getCommonParamsJson joins package, device, channel, version and user identifiers into one shared
 * fragment that most string builders splice between their own keys and braces. The map builders
 * start from buildBaseParams and add or URL-encode fields on top of it. The obb helpers scan a
 * package's obb directory for main and patch files by version and report either md5 values for the
 * version check or the highest versions. No state is kept here: each call reads Build fields,
 * preferences and singleton managers afresh.
 */
package com.galtenor.kxqp.gs.util;

import com.galtenor.kxqp.util.FileUtil;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.mibelor.bytedancebi.manager.BiManager;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.api.RequestParams;
import com.galtenor.kxqp.data.AssistantAppManager;
import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.gs.bean.AppDownLoadInfoBean;
import com.galtenor.kxqp.gs.bean.ObbNativeInfo;
import com.galtenor.kxqp.gs.bean.VersionBean;
import com.galtenor.kxqp.gs.ui.home.ArchCompatManager;
import com.galtenor.kxqp.info.ApkInfo;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.report.ReportQueue;
import com.galtenor.kxqp.util.IpInfoUtil;
import com.galtenor.kxqp.util.master.GamePluginUtils;
import com.fred.patcher.PatcherInstall;
import com.zero.support.core.AppContext;
import com.zero.support.core.api.ApiManager2;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiParamBuilder {

    /**
     * Lower-cased with the default locale, so the "model" value sent by appendCommonParams differs
     * in case from Build.MODEL; it is used there only when Build.MODEL is non-empty.
     */
    public static String getDeviceModel() {
        return Build.MODEL.toLowerCase();
    }

    /**
     * On Lollipop and later the context is not used and only an exact "x86" entry in
     * SUPPORTED_ABIS counts, so a list holding only "x86_64" returns false. On older releases the
     * ABI string read by CpuAbiUtil is tested with contains, so "x86_64" there returns true.
     */
    public static boolean isX86Device(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String[] abis = Build.SUPPORTED_ABIS;
            if (abis != null && abis.length != 0) {
                for (String abi : abis) {
                    if (!TextUtils.isEmpty(abi) && TextUtils.equals(abi.toLowerCase(), "x86")) {
                        return true;
                    }
                }
            }
        } else {
            String actualCpuAbi = "";
            // KitKat uses the legacy reader, while releases before it use getCpuAbiRam; an empty
            // result from either falls through to false.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                actualCpuAbi = CpuAbiUtil.getCpuAbiRamLegacy(context);
            } else {
                actualCpuAbi = CpuAbiUtil.getCpuAbiRam(context);
            }
            if (!TextUtils.isEmpty(actualCpuAbi)) {
                actualCpuAbi = actualCpuAbi.toLowerCase();
                return actualCpuAbi.contains("x86");
            }
        }
        return false;
    }

    /**
     * 获取cpu架构信息
     */
    public static String getArchType(Context context) {
        // A non-empty ro.product.cpu.abilist64 property is taken as enough for a 64-bit answer.
        // Only when it is empty does the slower ELF header check on libc run, and "32" is the
        // fallback when both say no. The result is the text "64" or "32", not a number.
        String abilist64 = CpuAbiUtil.getSystemPropertyWithDefault("ro.product.cpu.abilist64", "", context);
        if (abilist64.length() > 0) {
            Log.d("###getSystemProperty", "CPU arch is 64bit");
            return "64";
        } else if (isLibc642()) {
            return "64";
        } else {
            Log.d("###getArchType()", "return cpu DEFAULT 32bit!");
            return "32";
        }
    }

    /**
     * Checks two libc locations in turn and returns true on the first whose ELF class byte says
     * 64-bit. A missing file, a short read or a 32-bit header at both places gives false.
     */
    private static boolean isLibc642() {
        byte[] elf_bytes;
        File f_libc64 = new File("/system/lib/libc.so");
        if (f_libc64.exists()) {
            elf_bytes = readElfIdentBytes(f_libc64);
            if (elf_bytes != null) {
                // e_ident[EI_CLASS] 为 2 表示 64 位
                if (elf_bytes[4] == 0x02) {
                    Log.d("###isLibc64()", "/system/lib/libc.so is 64bit");
                    return true;
                }
            }
        }
        // /system/lib64 only matters when the first file is absent, unreadable or has a 32-bit
        // header.
        f_libc64 = new File("/system/lib64/libc.so");
        if (f_libc64.exists()) {
            elf_bytes = readElfIdentBytes(f_libc64);
            if (elf_bytes != null) {
                if (elf_bytes[4] == 0x02) {
                    Log.d("###isLibc64()", "/system/lib64/libc.so is 64bit");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 从文件中读取ELF文件头
     */
    private static byte[] readElfIdentBytes(File f) {
        // Returns the first 16 bytes of the file, which form the ELF e_ident block, or null.
        // Callers index the array directly, so any non-null result must have full length.
        if (f == null || !f.exists()) {
            return null;
        }

        FileInputStream fileIs = null;
        byte[] e_indent = null;
        try {
            fileIs = new FileInputStream(f);
            e_indent = new byte[16];
            // A single read may deliver fewer than 16 bytes, for example from a shorter file. Any
            // other length, including -1 at end of file, discards the buffer and yields null.
            int length = fileIs.read(e_indent, 0, 16);
            if (length != 16) {
                Log.e("readELFHeadrIndentArray", "Error: e_indent lenght should be 16, but actual is " + length);
                e_indent = null;
            }
        } catch (Throwable e) {
            Log.e("readELFHeadrIndentArray", "Error:" + e.toString());
            e_indent = null;
        } finally {
            // Once opened, the stream is closed after both a good and a failed read; a close
            // failure is only printed and does not change the returned bytes.
            if (fileIs != null) {
                try {
                    fileIs.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return e_indent;
    }

    /**
     * Unlike its sibling helpers, this fragment leaves the string value open and ends right after
     * the lower-cased fingerprint. buildDownloaderStateInfo appends it last and then adds "\"}" to
     * close the quote and the object. An empty fingerprint gives an empty value.
     */
    public static String getFingerprintJson() {
        String fingerprint = Build.FINGERPRINT;
        StringBuilder sb = new StringBuilder();
        sb.append("\"fingerprint\":\"");
        sb.append(TextUtils.isEmpty(fingerprint) ? "" : fingerprint.toLowerCase());
        return sb.toString();
    }

    /**
     * Each of these helpers returns a single "key":value pair with no braces and no trailing
     * comma, so callers can join several of them with commas inside their own object. The ABI text
     * is inserted exactly as read.
     */
    public static String getCpuAbiRamJson(Context context) {
        String abi = CpuAbiUtil.getCpuAbiRam(context);
        StringBuilder sb = new StringBuilder();
        sb.append("\"CPU_ABI_RAM\":\"");
        sb.append(abi);
        sb.append("\"");
        return sb.toString();
    }

    public static String getCpuAbi2RamJson(Context context) {
        String abi = CpuAbiUtil.getCpuAbi2Ram(context);
        StringBuilder sb = new StringBuilder();
        sb.append("\"CPU_ABI2_RAM\":\"");
        sb.append(abi);
        sb.append("\"");
        return sb.toString();
    }

    public static String getCpuAbiJson() {
        String cpuAbi = Build.CPU_ABI;
        StringBuilder sb = new StringBuilder();
        sb.append("\"CPU_ABI\":\"");
        sb.append(cpuAbi);
        sb.append("\"");
        return sb.toString();
    }

    public static String getCpuAbi2Json() {
        // Concatenating with "" turns a null CPU_ABI2 into the text "null" instead of throwing.
        String cpuAbi2 = "" + Build.CPU_ABI2;
        StringBuilder sb = new StringBuilder();
        sb.append("\"CPU_ABI2\":\"");
        sb.append(cpuAbi2);
        sb.append("\"");
        return sb.toString();
    }

    /**
     * On Lollipop and later the ABIs are written as a JSON string array, with a comma after every
     * element except the last; an empty device list gives []. Older releases lack the field, so a
     * fixed empty array is returned.
     */
    public static String getSupported32BitAbisJson() {
        StringBuilder sb = new StringBuilder();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String[] abis = Build.SUPPORTED_32_BIT_ABIS;
            sb.append("\"SUPPORTED_32_BIT_ABIS\":[");
            // Example: {"armeabi-v7a","armeabi"} becomes
            // "SUPPORTED_32_BIT_ABIS":["armeabi-v7a","armeabi"].
            for (int i = 0; i < abis.length; i++) {
                if (i == abis.length - 1) {
                    sb.append("\"" + abis[i] + "\"");
                } else {
                    sb.append("\"" + abis[i] + "\",");
                }
            }
            sb.append("]");
            return sb.toString();
        } else {
            return "\"SUPPORTED_32_BIT_ABIS\":[]";
        }
    }

    /**
     * Same layout as the 32-bit helper. On a device without 64-bit ABIs the platform array is
     * empty, so the fragment is "SUPPORTED_64_BIT_ABIS":[].
     */
    public static String getSupported64BitAbisJson() {
        StringBuilder sb = new StringBuilder();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Supported 64 bit abis
            String[] abis = Build.SUPPORTED_64_BIT_ABIS;
            sb.append("\"SUPPORTED_64_BIT_ABIS\":[");
            for (int i = 0; i < abis.length; i++) {
                if (i == abis.length - 1) {
                    sb.append("\"" + abis[i] + "\"");
                } else {
                    sb.append("\"" + abis[i] + "\",");
                }
            }
            sb.append("]");
            return sb.toString();
        } else {
            return "\"SUPPORTED_64_BIT_ABIS\":[]";
        }
    }

    /**
     * Lists the device's full ABI list, for example
     * "SUPPORTED_ABIS":["arm64-v8a","armeabi-v7a","armeabi"].
     */
    public static String getSupportedAbisJson() {
        StringBuilder sb = new StringBuilder();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String[] abis = Build.SUPPORTED_ABIS;
            sb.append("\"SUPPORTED_ABIS\":[");
            for (int i = 0; i < abis.length; i++) {
                if (i == abis.length - 1) {
                    sb.append("\"" + abis[i] + "\"");
                } else {
                    sb.append("\"" + abis[i] + "\",");
                }
            }
            sb.append("]");
            return sb.toString();
        } else {
            return "\"SUPPORTED_ABIS\":[]";
        }
    }

    /**
     * The release is quoted while sdkInt below is a bare number, so the server sees pairs such as
     * "release":"9" next to "sdkInt":28.
     */
    public static String getReleaseJson() {
        StringBuilder sb = new StringBuilder();
        sb.append("\"release\":\"");
        sb.append(Build.VERSION.RELEASE);
        sb.append("\"");
        return sb.toString();
    }

    public static String getSdkIntJson() {
        StringBuilder sb = new StringBuilder();
        sb.append("\"sdkInt\":");
        sb.append(Build.VERSION.SDK_INT);
        return sb.toString();
    }

    /**
     * Joins seven fragments with commas and no braces: CPU_ABI, CPU_ABI2, the two RAM-read ABIs,
     * then the 32-bit, 64-bit and full ABI lists. Each caller in this class puts it after a comma
     * inside its own object.
     */
    public static String getDeviceAbiInfoJson(Context context) {
        StringBuilder deviceAbiInfo = new StringBuilder();
        deviceAbiInfo.append(getCpuAbiJson());
        deviceAbiInfo.append(",");
        deviceAbiInfo.append(getCpuAbi2Json());
        deviceAbiInfo.append(",");
        deviceAbiInfo.append(getCpuAbiRamJson(context));
        deviceAbiInfo.append(",");
        deviceAbiInfo.append(getCpuAbi2RamJson(context));
        deviceAbiInfo.append(",");
        deviceAbiInfo.append(getSupported32BitAbisJson());
        deviceAbiInfo.append(",");
        deviceAbiInfo.append(getSupported64BitAbisJson());
        deviceAbiInfo.append(",");
        deviceAbiInfo.append(getSupportedAbisJson());
        return deviceAbiInfo.toString();
    }

    /**
     * Reads the installed flags once and writes them into a "native" object keyed by the plugin
     * package for each index from 0 to 9, so the flags array must hold at least ten entries. Each
     * Boolean is printed as true or false, or as null if that slot is null.
     */
    public static String getNativeFlagsJson(Context context) {
        Boolean[] flags = PluginUtil.getPluginInstalledFlags(context);
        StringBuilder json = new StringBuilder();
        json.append("\"native\":{");
        json.append("\"" + PluginUtil.getPluginPackage(0) + "\":" + flags[0] + ",");
        json.append("\"" + PluginUtil.getPluginPackage(1) + "\":" + flags[1] + ",");
        json.append("\"" + PluginUtil.getPluginPackage(2) + "\":" + flags[2] + ",");
        json.append("\"" + PluginUtil.getPluginPackage(3) + "\":" + flags[3] + ",");
        json.append("\"" + PluginUtil.getPluginPackage(4) + "\":" + flags[4] + ",");
        json.append("\"" + PluginUtil.getPluginPackage(5) + "\":" + flags[5] + ",");
        json.append("\"" + PluginUtil.getPluginPackage(6) + "\":" + flags[6] + ",");
        json.append("\"" + PluginUtil.getPluginPackage(7) + "\":" + flags[7] + ",");
        json.append("\"" + PluginUtil.getPluginPackage(8) + "\":" + flags[8] + ",");
        json.append("\"" + PluginUtil.getPluginPackage(9) + "\":" + flags[9]);
        json.append("}");
        return json.toString();
    }

    /**
     * 构建返回指定参数的请求
     *
     * @param numbers 指定的参数值
     * @param params  指定的参数
     * @return 构建好的参数
     */
    public static String buildTargetParams(int[] numbers, String[] params, Context context) {
        // params and numbers are parallel arrays, with params[i] used as the key for numbers[i]
        // inside "target". The closing text is written only for the last index, so both arrays
        // need at least one entry and params needs at least numbers.length entries.
        Log.d("VersionUtil", "current : " + 1);
        StringBuilder sb = new StringBuilder();
        sb.append("{\"target\":{");
        StringBuilder supplyJson = new StringBuilder();
        // These extra fields are collected first and appended after the common fragment, outside
        // "target". abtest is quoted, while newss, show_flag, newvs and sp are bare 1s.
        supplyJson.append(String.format(",\"%s\":\"%s\"", "abtest", AppConfig.getDisplayStyle(context)));
        supplyJson.append(String.format(",\"%s\":%s", "newss", 1));
        supplyJson.append(String.format(",\"%s\":%s", "show_flag", 1));
        supplyJson.append(String.format(",\"%s\":%s", "newvs", 1));
        supplyJson.append(String.format(",\"%s\":%s", "sp", 1));
        for (int i = 0; i < numbers.length; i++) {
            if (i == numbers.length - 1) {
                // The reporter pair is fetched once, on the last index only; when it is null, csl
                // and cslo are left out entirely.
                Pair<String, String> pair = ReportQueue.reporter.call();
                StringBuilder sb1 = new StringBuilder();
                if (pair != null) {
                    sb1.append(",\"csl\":\"" + pair.first + "\"");
                    sb1.append(",\"cslo\":\"" + pair.second + "\"");
                }
                // Example: params {"a","b"} and numbers {3,5} give
                // {"target":{"a":3,"b":5},<common>,"csl":"x","cslo":"y","vdl":"1","abtest":"...","newss":1,"show_flag":1,"newvs":1,"sp":1}.
                sb.append("\"" + params[i] + "\":" + numbers[i] + "},"
                    + getCommonParamsJson(context) + sb1 + ",\"vdl\":\"1\""
                    + supplyJson.toString() + "}");
            } else {
                sb.append("\"" + params[i] + "\":" + numbers[i] + ",");
            }
        }
        return sb.toString();
    }

    /**
     * @param mycard  是否有googlemycard
     * @param map     googlemycard 游戏名和评级
     */
    public static String buildGoogleCardParams(Context context, int mycard, Map<String, String> map) {
        // Wraps the common fragment in an object and adds the googlecard flag and the Android id;
        // a non-empty map adds a "mycard" object. Keys are quoted but values are written raw, so
        // each map value must already be valid JSON text, such as a number.
        GameUtil intance = GameUtil.getIntance();
        StringBuilder sbParams = new StringBuilder();
        sbParams.append("{" + getCommonParamsJson(context) + ",\"googlecard\":" + mycard);
        String aid = intance.getAndroidId(context);
        sbParams.append(",\"aid\":\"" + aid + "\"");
        if (map != null && map.size() > 0) {
            sbParams.append(",\"mycard\":{");
            Set<String> strings = map.keySet();
            int i = 0;
            for (String s : strings) {
                sbParams.append("\"");
                sbParams.append(s);
                sbParams.append("\":");
                sbParams.append(map.get(s));
                // The counter tracks the position in the key set so that every entry except the
                // last gets a comma. For example, {"g1":"4","g2":"5"} becomes {"g1":4,"g2":5}, in
                // the map's iteration order.
                if (i < strings.size() - 1) {
                    sbParams.append(",");
                }
                i++;
            }
            sbParams.append("}");
        }
        sbParams.append("}");
        return sbParams.toString();
    }

    /**
     * @param mycard  是否有googlemycard
     * @param map     googlemycard 游戏名和评级
     */
    public static String buildGameCardParams(Context context, int mycard, int branch, Map<String, String> map) {
        // Same layout as buildGoogleCardParams, but the flag goes under "gc" and the map under
        // "myggac", and branch, numFlag and areaVc are added. Map values are again written
        // unquoted.
        StringBuilder sbParams = new StringBuilder();
        String aid = GameUtil.getIntance().getAndroidId(context);
        sbParams.append("{" + getCommonParamsJson(context) + ",\"gc\":" + mycard + ",\"aid\":\"" + aid + "\"");
        sbParams.append(",\"branch\":" + branch);
        sbParams.append(",\"numFlag\":1");
        sbParams.append(",\"areaVc\":1");
        if (map != null && map.size() > 0) {
            sbParams.append(",\"myggac\":{");
            Set<String> strings = map.keySet();
            int i = 0;
            for (String s : strings) {
                sbParams.append("\"");
                sbParams.append(s);
                sbParams.append("\":");
                sbParams.append(map.get(s));
                if (i < strings.size() - 1) {
                    sbParams.append(",");
                }
                i++;
            }
            sbParams.append("}");
        }
        sbParams.append("}");
        return sbParams.toString();
    }

    /**
     * 构建开关配置请求参数
     */
    public static String buildCommonRequestParams(Context context) {
        // Unlike the string builders, this starts from the RequestParams object for the
        // application context. It coerces uid and rid to text, adds the switch-specific fields,
        // then renames and drops base fields before serializing with toString.
        Context appContext = context.getApplicationContext();
        RequestParams params = RequestParams.create(appContext);
        PackageInfo packageInfo = PackageManagerHelper.getInstance(appContext)
            .getNativePackageInfo(appContext.getPackageName(), 0);
        SharedPreferences sp = appContext.getSharedPreferences("hello", Context.MODE_PRIVATE);
        GameUtil gameUtil = GameUtil.getIntance();
        // first_version in the "hello" preferences defaults to 0, and missing package info gives a
        // versionCode of 0. Example: first_version 300 and versionCode 310 give oldman 1, while a
        // first_version of 0 or an equal code gives 0.
        int firstVersion = sp.getInt("first_version", 0);
        int versionCode = packageInfo != null ? packageInfo.versionCode : 0;
        // 当前版本比首次安装的版本新，视为老用户
        int oldman = firstVersion > 0 && versionCode > firstVersion ? 1 : 0;
        // "b64" is added only when this returns true; otherwise the field is absent rather than 0.
        boolean b64 = ArchCompatManager.getInstance(context).isCompatSecondary();
        String productName = " ";
        String device = TextUtils.isEmpty(Build.DEVICE) ? " " : Build.DEVICE;
        int slot1 = SlotStateUtil.getSlotState(appContext, 0);
        int slot2 = SlotStateUtil.getSlotState(appContext, 1);
        String displayLanguage = Locale.getDefault().getDisplayLanguage();
        String currmainver = gameUtil.getCurrentMainVersion();
        String currcompver = gameUtil.getCurrentCompVersion(appContext);
        int abtest = AppConfig.getDisplayStyle(appContext);
        int otaVersion = gameUtil.getOtaVersion();
        VersionManager.getInstance();
        // When the property is empty, the product name stays a single space, the same placeholder
        // appendCommonParams uses.
        String ref = VersionManager.getSystemProperty("ro.product.name");
        if (!TextUtils.isEmpty(ref)) {
            productName = ref;
        }
        // uid、rid 统一以字符串形式发送
        String[] stringKeys = {"uid", "rid"};
        // Runs before the puts so that uid and rid go out as strings even when the base params
        // hold other types. A failure for one key is ignored, and the other key is still
        // processed.
        for (String key : stringKeys) {
            try {
                Object value = params.get(key);
                if (!(value instanceof String)) {
                    params.put(key, String.valueOf(value));
                }
            } catch (Exception e) {
            }
        }
        // All the puts share one try, so an exception skips the rest of this block, but the
        // renaming step below still runs.
        try {
            params.put("key", "switch");
            if (b64) {
                params.put("b64", 1);
            }
            params.put("device", device);
            params.put("oldman", String.valueOf(oldman));
            params.put("s1", slot1);
            params.put("s2", slot2);
            params.put("loclan", displayLanguage);
            params.put("adchid", "");
            params.put("issl", 1);
            params.put("currmainver", currmainver);
            params.put("currcompver", currcompver);
            params.put("abtest", String.valueOf(abtest));
            params.put("otaVersion", otaVersion);
            params.put("product_name", productName);
            params.put("apkmainch", GameUtil.getMainChannel(context, true));
            params.put("apksubch", GameUtil.getSubChannel(context, true));
        } catch (Exception e) {
        }
        // Runs after the puts so these names are the final ones. Each base key is removed, and if
        // it held a value, that value is stored under the new name; for example, chid becomes
        // mainch and api becomes sdkInt. A null result stores nothing.
        try {
            // 将基础参数中的字段改为接口使用的名称
            String[] oldKeys = {"chid", "subchid", "packageName", "aid", "api"};
            String[] newKeys = {"mainch", "subch", "pkgName", "andid", "sdkInt"};
            for (int i = 0; i < oldKeys.length; i++) {
                Object value = params.remove(oldKeys[i]);
                if (value != null) {
                    params.put(newKeys[i], value);
                }
            }
            // These base fields are removed so they are not sent with the switch request.
            String[] removedKeys = {"ab_info", "customizationAd", "customizationGame", "ssid", "pkg",
                "customizationPush", "abi", "oaid", "isHOS", "deviceId", "userArea", "cqid"};
            for (String key : removedKeys) {
                params.remove(key);
            }
        } catch (Exception e) {
        }
        return params.toString();
    }

    /**
     * 构建obb版本检测参数
     */
    public static String buildObbVersionRequest(Context context, String packageName, long version) {
        // Builds the obb version check: version and package, then controlapi and apiPublicFlag as
        // quoted strings, then the optional local obb md5 object, then the common, YunOS and ABI
        // fragments. The "old" object is computed, and the obb directory scanned, only when
        // PatcherInstall.enabled is set.
        StringBuilder sb = new StringBuilder();
        return sb.append("{")
            .append("\"ver\":").append(version).append(",")
            .append("\"pkg\":\"").append(packageName).append("\",")
            .append("\"controlapi\":\"").append(1).append("\",")
            .append("\"apiPublicFlag\":\"").append(66).append("\",")
            .append(PatcherInstall.enabled ?
                 "\"old\":" + getLocalNewerObbInfo(context, packageName, version).mJSONObject_obbinfo + "," : "")
            .append(getCommonParamsJson(context)).append(",")
            .append(getIsYunosJson()).append(",")
            .append(getDeviceAbiInfoJson(context))
            .append("}").toString();
    }

    public static String buildObbVersionRequestWithOld(Context context, String packageName,
                                                       long version, JSONObject obbInfo) {
        // Same payload as buildObbVersionRequest but without controlapi and apiPublicFlag, and
        // with the caller's obb object as "old". A null object drops the field instead of scanning
        // the directory.
        StringBuilder sb = new StringBuilder();
        return sb.append("{")
            .append("\"ver\":").append(version).append(",")
            .append("\"pkg\":\"").append(packageName).append("\",")
            .append((obbInfo != null ?
                "\"old\":" + obbInfo + "," : ""))
            .append(getCommonParamsJson(context)).append(",")
            .append(getIsYunosJson()).append(",")
            .append(getDeviceAbiInfoJson(context))
            .append("}").toString();
    }

    /**
     * 获取本地 obb 信息
     */
    public static ObbNativeInfo getLocalNewerObbInfo(Context c, String pkg, long ver) {
        // Finds the newest local main and patch obb files below the requested version, keyed by
        // type. A fresh ObbNativeInfo with an empty JSON object comes back when ver is 0 or less,
        // when the directory is missing or when no file qualifies.
        ObbNativeInfo obbNativeInfo = new ObbNativeInfo();
        obbNativeInfo.mJSONObject_obbinfo = new JSONObject();
        if (ver > 0) {
            String fname_base = PathUtil.getObbPath(c, pkg);
            File obb_dir = new File(fname_base);
            Map<String, Integer> map = new HashMap<>(2);
            if (obb_dir.isDirectory()) {
                String[] obbs = obb_dir.list();
                if (obbs != null) {
                    // matches() requires the whole file name to fit the pattern. For example,
                    // main.110.<pkg>.obb gives group 1 "main" and group 2 "110".
                    Pattern p = Pattern.compile("(main|patch)\\.(\\d+)\\." + pkg + "\\.obb");
                    for (int i = 0; i < obbs.length; i++) {
                        Matcher m = p.matcher(obbs[i]);
                        LogUtil2.d("VersionUtil", "getLocalNewerObbInfo: " + obbs[i]);
                        if (m.matches() && !TextUtils.isEmpty(m.group(2))) {
                            int local_ver = Integer.parseInt(m.group(2));
                            String key = m.group(1);
                            Integer maxVersion = map.get(key) == null ? 0 : map.get(key);
                            // Both bounds are strict and the running maximum starts at 0, so
                            // neither version 0 nor the requested version itself is ever kept.
                            // Example with ver 120: main.100, main.110, main.120 and patch.115
                            // leave main=110 and patch=115.
                            if (local_ver < ver && local_ver > maxVersion) {
                                Log.d("VersionUtil", "getLocalNewerObbInfo: " + key + "\t" + local_ver);
                                map.put(key, local_ver);
                            }
                        }
                    }
                }
            }
            Set<Map.Entry<String, Integer>> entrys = map.entrySet();
            String md5 = "";
            boolean needSave;
            for (Map.Entry<String, Integer> entry : entrys) {
                String key = entry.getKey();
                Integer value = entry.getValue();
                // The path is rebuilt by appending the file name directly to the same directory
                // string that was listed.
                String fname = fname_base + key + "." + value + "." + pkg + ".obb";
                // A stored md5 is reused. Only when none is stored is the file hashed, and that
                // result is saved through saveObbInfo so later calls can skip the hashing.
                md5 = GamePluginUtils.getObbMd5(c, pkg, fname);
                needSave = false;
                if (TextUtils.isEmpty(md5)) {
                    md5 = FileUtil.getFileMd5(fname);
                    needSave = true;
                }
                Log.d("VersionUtil", "getLocalNewerObbInfo md5 : "
                    + key + "\t" + fname + "\t" + md5 + "\t" + needSave);
                try {
                    // The JSON object maps "main" and/or "patch" to an md5 and is what
                    // buildObbVersionRequest sends as "old". The typed fields hold file, version
                    // and md5 for the same entries.
                    obbNativeInfo.mJSONObject_obbinfo.put(key, md5);
                    if (key.equals("main")) {
                        obbNativeInfo.main_md5 = md5;
                        obbNativeInfo.main_file = fname;
                        obbNativeInfo.main_ver = value;
                    } else if (key.equals("patch")) {
                        obbNativeInfo.patch_md5 = md5;
                        obbNativeInfo.patch_file = fname;
                        obbNativeInfo.patch_ver = value;
                    }
                    if (needSave) {
                        GamePluginUtils.saveObbInfo(c,
                            new File(fname), pkg, 0, md5, null);
                    }
                } catch (JSONException e) {
                    Log.e("VersionUtil", "getLocalNewerObbInfo: " + e);
                }
            }
        }
        return obbNativeInfo;
    }

    /**
     * 获取本地 obb 信息（各类型不超过指定版本的最大版本号）
     */
    public static JSONObject getLocalNewerObbInfoYalp(Context c, String pkg, long ver) {
        // Reports versions instead of md5s and uses inclusive bounds, so a file at exactly ver
        // counts and version 0 can be kept. Example with ver 120: main.100, main.120 and patch.0
        // give {"main":120,"patch":0}.
        JSONObject object = new JSONObject();
        if (ver > 0) {
            String fname_base = PathUtil.getObbPath(c, pkg);
            File obb_dir = new File(fname_base);
            Map<String, Integer> map = new HashMap<>(2);
            if (obb_dir.isDirectory()) {
                String[] obbs = obb_dir.list();
                if (obbs != null) {
                    Pattern p = Pattern.compile("(main|patch)\\.(\\d+)\\." + pkg + "\\.obb");
                    for (int i = 0; i < obbs.length; i++) {
                        Matcher m = p.matcher(obbs[i]);
                        LogUtil2.d("VersionUtil", "getLocalNewerObbInfoYalp: " + obbs[i]);
                        if (m.matches() && !TextUtils.isEmpty(m.group(2))) {
                            int local_ver = Integer.parseInt(m.group(2));
                            String key = m.group(1);
                            Integer maxVersion = map.get(key) == null ? 0 : map.get(key);
                            if (local_ver <= ver && local_ver >= maxVersion) {
                                Log.d("VersionUtil", "getLocalNewerObbInfoYalp: " + key + "\t" + local_ver);
                                map.put(key, local_ver);
                            }
                        }
                    }
                }
            }
            Set<Map.Entry<String, Integer>> entrys = map.entrySet();
            Iterator<Map.Entry<String, Integer>> iterator = entrys.iterator();
            // The scan map is keyed by type, so each of these maps holds at most one entry and
            // findMaxValue returns that entry's version.
            HashMap<String, Integer> resultMain=new HashMap<>();
            HashMap<String, Integer> resultPath=new HashMap<>();
            while (iterator.hasNext()){
                Map.Entry<String, Integer> entry = iterator.next();
                String key = entry.getKey();
                Integer value = entry.getValue();
                LogUtil2.d("VersionUtil", "getLocalNewerObbInfoYalp: key:"+key+" value:"+value);
                if (key.equals("main")) {
                    resultMain.put(key,value);
                } else if (key.equals("patch")) {
                    resultPath.put(key,value);
                }
            }

            //先处理main
            if (resultMain.size()>0){
                Object main_object = findMaxValue(resultMain);
                LogUtil2.d("VersionUtil", "getLocalNewerObbInfoYalp: main object:"+main_object);
                // The check guards the cast from Object back to int; "main" is written only when a
                // version was found. "patch" below is handled the same way.
                if (main_object!=null&&main_object instanceof Integer){
                    int main_version= (int) main_object;
                    try {
                        LogUtil2.d("VersionUtil", "getLocalNewerObbInfoYalp: main_version:"+main_version);
                        object.put("main",main_version);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            //再处理patch
            if (resultPath.size()>0){
                Object path_object = findMaxValue(resultPath);
                LogUtil2.d("VersionUtil", "getLocalNewerObbInfoYalp: patch object:"+path_object);
                if (path_object!=null&&path_object instanceof Integer){
                    int patch_version= (int) path_object;
                    try {
                        LogUtil2.d("VersionUtil", "getLocalNewerObbInfoYalp: patch_version:"+patch_version);
                        object.put("patch",patch_version);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return object;
    }

    /**
     * 找映射中的最大int值
     */
    public static Object findMaxValue( Map<String, Integer> map) {
        // Returns null only for a null map; otherwise it sorts the values ascending and returns
        // the last. Example: values 3, 9 and 5 sort to 3, 5, 9, and 9 is returned. The callers in
        // this class only pass non-empty maps.
        if (map == null) {
            return null;
        }
        int size = map.size();
        Object[] arr = map.values().toArray();
        Arrays.sort(arr);
        return arr[size - 1];
    }

    public static String buildCityParams(Context context) {
        // The A/B marker is fixed at "A" and sent as "abt"; country and language come from the
        // default locale. The result reads
        // {"key":"city",<common>,"show_flag":1,"sp":1,"country":"CN","language":"zh","abt":"A"}.
        String current = "A";
        Log.d("VersionUtil", "current : " + current);
        StringBuilder sb = new StringBuilder();
        sb.append("{\"key\":\"city\",");
        StringBuilder sb1 = new StringBuilder();
        sb1.append("\"show_flag\":1,");
        sb1.append("\"sp\":1,");
        sb1.append("\"country\":\"");
        sb1.append(Locale.getDefault().getCountry());
        sb1.append("\",");
        sb1.append("\"language\":\"");
        sb1.append(Locale.getDefault().getLanguage());
        sb1.append("\",");
        sb1.append("\"abt\":\"" + current + "\"");
        sb.append(getCommonParamsJson(context) + "," + sb1.toString() + "}");
        return sb.toString();
    }

    public static String buildBlacklistParams(Context context, String pkgs2, boolean imported) {
        StringBuilder sb = new StringBuilder();
        // pkgs2 is inserted without quotes, so the caller must pass JSON text such as an array.
        // imported goes out as the quoted string "true" or "false", and apiver is fixed at 5.
        sb.append(",\"pkgs2\":" + pkgs2);
        return "{\"key\":\"blacklist\"," + getCommonParamsJson(context) + sb.toString() + ",\"apiver\":5,"
            + "\"imported\":\"" + imported + "\"}";
    }

    public static String buildRecommendParams(Context context) {
        StringBuilder sb = new StringBuilder();
        // Only the flag-T case adds isFromDomestic and a pkgName of "66"; both variants send
        // controlapi as the string "1".
        if (AppConfig.isFlagT(context)) {
            sb.append("{\"key\":\"recommend\",\"isFromDomestic\":\"1\","
                + "\"controlapi\":\"1\",\"pkgName\":\"66\","
                + getCommonParamsJson(context) + "}");
        } else {
            sb.append("{\"key\":\"recommend\",\"controlapi\":\"1\","
                + getCommonParamsJson(context) + "}");
        }
        return sb.toString();
    }

    /**
     * 构建库版本信息参数
     *
     * @param lib     库包名
     * @param context 上下文
     */
    public static String buildLibVersionParams(String lib, Context context) {
        StringBuilder sb = new StringBuilder();
        int versionCode = 0;
        // multiAppVerCode is looked up in GameLibManager only for a library other than the host
        // package and only while multi-app mode is on. Otherwise, or when the lookup finds
        // nothing, it stays 0.
        if (GameUtil.isMultiApp() && !TextUtils.equals(lib, context.getPackageName())) {
            GameLibManager libManager = GameLibManager.getInstance();
            PackageInfo info = libManager.getPackageInfo(0, lib, 0);
            if (info != null) {
                versionCode = info.versionCode;
            }
        }
        sb.append("{\"lib\":\"" + lib + "\",\"multiAppVerCode\":" + versionCode + ",");
        sb.append(getCommonParamsJson(context));
        sb.append("}");
        return sb.toString();
    }

    public static String buildPkgsParams(Context context, String pkgs) {
        return buildPkgsQueryParams(context, pkgs, false);
    }

    public static String buildPkgsQueryParams(Context context, String pkgs, boolean update) {
        // A LinkedHashMap keeps insertion order, so the fields appear in the JSON in the order
        // they are put here.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("pkgs", pkgs);
        params.put("controlapi", 1);
        params.put("apiPublicFlag", 66);
        return buildPlayGameJson(context, params, update);
    }

    public static String buildPkgInfoParams(Context context, String pkgs,
                                            JSONArray pkgInfos, boolean update, boolean metrics) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("pkgs", pkgs);
        params.put("pkgInfos", pkgInfos);
        // The client type combines architecture and assistant readiness, as worked out in
        // getClientType. dpi and language are added only when metrics is true.
        int client = getClientType(context);
        params.put("client", client);
        params.put("areas", 1);
        params.put("controlapi", 1);
        params.put("apiPublicFlag", 66);

        if (metrics) {
            params.put("dpi", context.getResources().getDisplayMetrics().densityDpi);
            params.put("language", Locale.getDefault().toString());
        }
        return buildPlayGameJson(context, params, update);
    }

    public static String buildPkgInfoParamsWithBean(Context context, String pkgs,
                                                    JSONArray pkgInfos, boolean update,
                                                    AppDownLoadInfoBean srcBean, boolean needSplit) {
        // Diff parameters are added only for a non-update request that allows splitting. The call
        // runs before pkgInfos goes into the map and receives the same array that is serialized
        // below.
        if (needSplit && !update) {
            DiffHelper.addParamsForDiff(context, pkgs, pkgInfos);
        }
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("pkgs", pkgs);
        params.put("pkgInfos", pkgInfos);
        int client = getClientType(context);
        params.put("client", client);
        // Side effect: the caller's bean records the same client type sent to the server, so
        // srcBean must not be null.
        srcBean.isAssistance = client;
        params.put("areas", 1);
        params.put("dpi", context.getResources().getDisplayMetrics().densityDpi);
        params.put("language", Locale.getDefault().toString());

        params.put("controlapi", 1);
        params.put("apiPublicFlag", 66);

        // isNeedSplit is only ever sent as 0; when splitting is allowed, the field is left out.
        if (!needSplit) {
            params.put("isNeedSplit", 0);
        }
        return buildPlayGameJson(context, params, update);
    }

    public static int getClientType(Context context) {
        // On 64-bit the result is 3 when the assistant is ready and 2 when it is not; on 32-bit it
        // is 0 when ready and 1 when not. For example, a 32-bit install whose assistant is not
        // ready sends client 1.
        boolean is64Bit = ArchCompatManager.getInstance(context).is64Bit();
        return is64Bit ? AssistantAppManager.getInstance(context).isAssistantReady() ? 3 : 2 :
            (AssistantAppManager.getInstance(context).isAssistantReady() ? 0 : 1);
    }

    /**
     * String values are quoted, and every other value is written with its toString, so numbers
     * stay bare and a JSONArray becomes a JSON array. Example: {pkgs:"a,b", controlapi:1} yields
     * "pkgs":"a,b","controlapi":1.
     */
    public static String buildPlayGameJson(Context context, Map<String, Object> params, boolean update) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            int i = 0;
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (i > 0) {
                    sb.append(",");
                }
                if (entry.getValue() instanceof String) {
                    sb.append("\"" + entry.getKey() + "\":\"" + entry.getValue() + "\"");
                } else {
                    sb.append("\"" + entry.getKey() + "\":" + entry.getValue());
                }
                i++;
            }
        }
        // Everything goes under key "playGame": the common, ABI and YunOS fragments first, then an
        // optional "update":1, with the caller's fields last.
        String pkgsJson = "{\"key\":\"playGame\"," + getCommonParamsJson(context) + ","
            + getDeviceAbiInfoJson(context) + "," + getIsYunosJson() + "," +
            (update ? "\"update\":1," : "") + (TextUtils.isEmpty(sb.toString()) ? "" : sb.toString()) + "}";
        return pkgsJson;
    }

    /**
     * Key "initialGame", the common fragment and the share library name as a quoted string.
     */
    public static String buildInitialGameParams(Context context, String shareLib) {
        return "{\"key\":\"initialGame\"," + getCommonParamsJson(context)
            + ",\"sharelib\":\"" + shareLib + "\"}";
    }

    /**
     * 获取通用参数json
     */
    public static String getCommonParamsJson(Context context) {
        // Returns "" if ArchCompatManager throws. Otherwise the result is a comma-joined field
        // list without braces, beginning with "b64":1, when the device is in the secondary compat
        // mode.
        StringBuilder sb = new StringBuilder();
        try {
            ArchCompatManager compatManager = ArchCompatManager.getInstance(context);
            if (compatManager.isCompatSecondary()) {
                // With a non-null prefix, appendCommonParams only appends that prefix and returns,
                // so this call and the next together give the prefix followed by the full field
                // list.
                sb = appendCommonParams(context, sb, "\"b64\":1,");
            }
            sb = appendCommonParams(context, sb, null);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return sb.toString();
    }

    private static StringBuilder appendCommonParams(Context context, StringBuilder sb, String prefix) {
        // The product placeholder is a single space and stays that way when Build.PRODUCT is empty
        // or reading it fails.
        String product = " ";
        if (sb != null && prefix != null) {
            sb.append(prefix);
            return sb;
        }
        String brand;
        String pkg_name = context.getPackageName();
        String version_name;
        String manufacturer;
        String model;
        String product_name;
        String device;
        int version_code;
        String rid;

        VersionManager manager = VersionManager.getInstance();
        manager.setContext(context);
        // If the package info lookup or a later step throws, the outer catch swallows it and the
        // builder comes back holding whatever had been appended. A failure before the appends
        // begin leaves it unchanged.
        try {
            context.getPackageManager();
            PackageInfo info = PackageManagerHelper.getInstance(context).getNativePackageInfo(context.getPackageName(), 0);
            version_code = info.versionCode;
            version_name = info.versionName;
            // Each Build field is read in its own try, so one failure only swaps that value for a
            // single-space placeholder instead of ending the whole fragment.
            try {
                brand = TextUtils.isEmpty(Build.BRAND) ? " " : Build.BRAND.toLowerCase();
            } catch (Exception e) {
                e.printStackTrace();
                brand = " ";
            }
            try {
                device = TextUtils.isEmpty(Build.DEVICE) ? " " : Build.DEVICE;
            } catch (Exception e) {
                e.printStackTrace();
                device = " ";
            }
            try {
                model = TextUtils.isEmpty(Build.MODEL) ? " " : getDeviceModel();
            } catch (Exception e) {
                e.printStackTrace();
                model = " ";
            }
            try {
                VersionManager.getInstance();
                String ref = VersionManager.getSystemProperty("ro.product.name");
                product_name = TextUtils.isEmpty(ref) ? " " : ref;
            } catch (Exception e) {
                e.printStackTrace();
                product_name = " ";
            }
            try {
                manufacturer = TextUtils.isEmpty(Build.MANUFACTURER) ? " " : Build.MANUFACTURER.toLowerCase();
            } catch (Exception e) {
                e.printStackTrace();
                manufacturer = " ";
            }
            try {
                if (!TextUtils.isEmpty(Build.PRODUCT)) {
                    product = Build.PRODUCT.toLowerCase();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            final GameUtil gameUtil = GameUtil.getIntance();
            // Channels are read twice: with true they go out as apkmainch and apksubch, and with
            // false as mainch and subch.
            final Integer apkMainChannel = GameUtil.getMainChannel(context, true);
            final Integer apkSubChannel = GameUtil.getSubChannel(context, true);
            int mainChannel = GameUtil.getMainChannel(context, false);
            int subChannel = GameUtil.getSubChannel(context, false);
            final Integer otaVersion = gameUtil.getOtaVersion();
            final Integer compVersion = gameUtil.getCompVersion();
            String currcompver = gameUtil.getCurrentCompVersion(context);
            final Integer mainver = gameUtil.getMainVersion();
            final String currmainver = gameUtil.getCurrentMainVersion();
            rid = UserInfoHelper.getInstance().getUserId(context);

            if (sb != null) {
                if (prefix != null) {
                    sb.append(prefix);
                }
                // Every field ends with a comma except the last, ipv4, so callers add their own
                // comma before appending more. currcompver and currmainver are strings written
                // without quotes, so they must hold numeric text for the result to parse.
                sb.append("\"pkgName\":\"" + pkg_name + "\",");
                sb.append("\"vc\":" + version_code + ",");
                sb.append("\"vn\":\"" + version_name + "\",");
                sb.append("\"brand\":\"" + brand + "\",");
                sb.append("\"manufacturer\":\"" + manufacturer + "\",");
                sb.append("\"rid\":\"" + rid + "\",");
                sb.append("\"device\":\"" + device + "\",");
                sb.append("\"model\":\"" + model + "\",");
                sb.append("\"product_name\":\"" + product_name + "\",");
                sb.append("\"product\":\"" + product + "\",");
                sb.append("\"mainch\":" + mainChannel + ",");
                sb.append("\"subch\":" + subChannel + ",");
                sb.append("\"apkmainch\":" + apkMainChannel + ",");
                sb.append("\"apksubch\":" + apkSubChannel + ",");
                sb.append("\"otaVersion\":" + otaVersion + ",");
                sb.append("\"currcompver\":" + currcompver + ",");
                sb.append("\"compver\":" + compVersion + ",");
                sb.append("\"uid\":\"" + manager.getUid() + "\",");
                sb.append("\"deviceId\":\"" + BiManager.getDevicesId() + "\",");
                // ab_info is serialized with the shared Gson instance, so it appears as a nested
                // JSON value rather than a quoted string.
                sb.append("\"ab_info\":" + ApiManager2.getGson().toJson(ApiManager2.getProvider().getAbInfo()) + ",");
                sb.append("\"ssid\":\"" + BiManager.getSSID() + "\",");
                sb.append("\"abtest\":\"" + AppConfig.getDisplayStyle(context) + "\",");
                sb.append("\"andid\":\"" + ApkInfo.getAndroidId(context) + "\",");
                sb.append(getReleaseJson());
                sb.append(",");
                sb.append(getSdkIntJson());
                sb.append(",");
                sb.append("\"currmainver\":" + currmainver + ",");
                sb.append("\"issl\":1,");
                sb.append("\"mainver\":" + mainver + ",");
                sb.append("\"apiPublicFlag\":66,");
                sb.append("\"adchid\":\"" + "" + "\",");
                sb.append("\"isHOS\":" + (GSUtil.isHarmonyOs() ? 1 : 0) + ",");
                sb.append("\"userId\":\"" + gameUtil.getUUID() + "\",");

                // operatorIp comes from the "sp_config" preferences under dns_ip_info and is empty
                // when nothing is stored there.
                String ip = SharedPrefsHelper.open(AppContext.getApplication(), "sp_config").getString("dns_ip_info", "");
                sb.append("\"operatorIp\":\"" + ip + "\",");
                sb.append("\"ipv4\":\"" + IpInfoUtil.getIpv4Info(context) + "\"");
            }
        } catch (Exception e) {
        }
        return sb;
    }

    public static String getIsYunosJson() {
        return "\"isyunos\":\"" + GSUtil.getYunOsVersion() + "\"";
    }

    public static String getGameInfoJson(Context context, String pkg) {
        // Returns an empty string when no app info exists for the package; otherwise it returns
        // three quoted fields with no trailing comma. buildDownloaderStateInfo checks for the
        // empty case before adding a separator.
        GaltenorAppInfo appInfo = GSUtil.getAppInfo(pkg, context);
        StringBuilder gameInfoStr = new StringBuilder();
        if (appInfo != null) {
            VersionBean verBean = GSUtil.getVersionBean(context, appInfo.getPath());
            String gameType = appInfo.getGameType();
            gameInfoStr.append("\"gameVerc\":\"");
            gameInfoStr.append(verBean.getVersioncode());
            gameInfoStr.append("\",");
            gameInfoStr.append("\"gameVern\":\"");
            gameInfoStr.append(verBean.getVesionname());
            gameInfoStr.append("\",");
            gameInfoStr.append("\"gameType\":\"");
            gameInfoStr.append(gameType);
            gameInfoStr.append("\"");
        }
        return gameInfoStr.toString();
    }

    /**
     * 构建下载器状态信息（URL 编码后的 json）
     */
    public static String buildDownloaderStateInfo(Context context) {
        String info = null;
        StringBuilder sb = new StringBuilder();
        String networkType = NetworkStateUtils.getNetworkType2(context);
        UserInfoHelper userInfoHelper = UserInfoHelper.getInstance();
        boolean isvip = userInfoHelper.isVip(context);
        // Game info is looked up for the system downloads provider package, so its version and
        // type are reported when that package is known.
        String gameInfo = getGameInfoJson(context, "com.android.providers.downloads");
        // The fingerprint fragment comes last and is left open, so the final "\"}" closes both its
        // string and the object. A separator after game info is added only when that fragment is
        // non-empty.
        sb.append("{")
            .append(getCommonParamsJson(context)).append(",")
            .append(getIsYunosJson()).append(",")
            .append(getDeviceAbiInfoJson(context)).append(",")
            .append("\"networkType\":").append("\"").append(networkType).append("\"")
            .append(",")
            .append("\"isvip\":").append("\"").append(isvip).append("\"")
            .append(",")
            .append(gameInfo)
            .append(TextUtils.isEmpty(gameInfo) ? "" : ",")
            .append(getFingerprintJson())
            .append("\"}");
        try {
            info = sb.toString();
            LogUtil2.d("TAG", "getDownloaderStateInfo: " + info);
            // The whole JSON text is URL-encoded as UTF-8 so it can travel as a single value; the
            // catch makes the result an empty string.
            info = URLEncoder.encode(info, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            info = "";
        }
        return info;
    }

    /**
     * 上传图片的请求参数
     */
    public static Map<String, String> buildUploadImageParams(Context context,
                                                             Map<String, String> params) {
        // Starts from the base string map and then sets an encrypted "key". Caller entries are
        // copied last, so any caller key with the same name, including "key", replaces the built
        // value.
        Map<String, String> paramsJoin = new HashMap<>();
        paramsJoin.putAll(buildBaseParams(context));
        paramsJoin.put("key", AesUtil.encryptString("uploadimage"));
        if (params != null && params.size() > 0) {
            for (String key : params.keySet()) {
                paramsJoin.put(key, params.get(key));
            }
        }

        return paramsJoin;
    }

    /**
     * 构建问题反馈参数
     *
     * @param type    反馈类型
     * @param msg     反馈内容
     */
    public static Map<String, String> buildComplainParams(Context context, String pkg, int type,
                                                          String msg, int flag) {
        // Only the message is URL-encoded. If encoding throws, the map is returned with just the
        // fields added before it, and complainType and flag go out as decimal strings.
        Map<String, String> params = new HashMap<>();
        try {
            params.putAll(buildBaseParams(context));
            params.put("appId", pkg);
            params.put("complainType", "" + type);
            params.put("flag", String.valueOf(flag));
            params.put("complainContent", URLEncoder.encode(msg, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * 构建问题反馈参数
     *
     * @param type    反馈类型
     * @param msg     反馈内容
     */
    public static Map<String, String> buildComplainParamsEncoded(Context context,
                                                                 int type, String pkg, String msg, String contact) {
        // The argument order is type, pkg, msg, contact, while buildComplainParams takes pkg
        // before type. Every added field is URL-encoded as UTF-8, with the message under "fmsg"
        // and the contact under "mobile".
        Map<String, String> params = new HashMap<>();
        try {
            params.putAll(buildBaseParams(context));
            params.put("appId", URLEncoder.encode(pkg, "UTF-8"));
            params.put("complainType", URLEncoder.encode("" + type, "UTF-8"));
            params.put("fmsg", URLEncoder.encode(msg, "UTF-8"));
            params.put("mobile", URLEncoder.encode(contact, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return params;
    }

    public static Map<String, String> buildBaseParams(Context context) {
        // Every value is a String, with numbers turned into text by "" concatenation or
        // String.valueOf. buildCommonRequestParams later renames chid, subchid, packageName, aid
        // and api from a map built on the same names.
        Map<String, String> params = new HashMap<>();
        String vc;
        String vn;
        String rid;
        String uid;
        String aid;
        String compver;
        String mainver;
        String packageName;
        String api;
        String release;
        String chid;
        String subchid;

        GameUtil gameUtil = GameUtil.getIntance();
        chid = "" + gameUtil.getChid();
        subchid = "" + gameUtil.getSubChid();

        params.put("chid", chid);
        params.put("subchid", subchid);
        vc = "" + GameUtil.getVersionCode(context);
        params.put("vc", vc);
        rid = UserInfoHelper.getInstance().getUserId(context);
        uid = VersionManager.getInstance().getUid();
        aid = GameUtil.getIntance().getAndroidId(context);
        params.put("rid", rid);
        params.put("uid", uid);
        // An empty or null Android id is stored as an empty string rather than left out.
        params.put("aid", !TextUtils.isEmpty(aid) ? aid : "");
        packageName = gameUtil.getPackageName(context);
        params.put("packageName", packageName);
        vn = GameUtil.getVersionName(context);
        params.put("vn", vn);
        compver = VersionManager.getInstance().getCompVersion();
        params.put("compver", compver);
        mainver = gameUtil.getCurrentMainVersion();
        params.put("mainver", mainver);
        api = String.valueOf(Build.VERSION.SDK_INT);
        params.put("api", api);
        release = Build.VERSION.RELEASE;
        params.put("release", release);
        String brand;
        String manufacturer;
        String model;
        String product;
        try {
            brand = Build.BRAND;
            // URLEncoder uses form encoding, which turns spaces into +; swapping + for %20 gives
            // plain percent-encoding, so "Pixel 3" becomes "Pixel%203". A literal + in the source
            // is already encoded as %2B and is left alone.
            params.put("brand", URLEncoder.encode(brand, "UTF-8").replaceAll("\\+", "%20"));
            manufacturer = Build.MANUFACTURER;
            params.put("manufacturer", URLEncoder.encode(manufacturer, "UTF-8").replaceAll("\\+", "%20"));
            model = Build.MODEL;
            params.put("model", URLEncoder.encode(model, "UTF-8").replaceAll("\\+", "%20"));
            product = Build.PRODUCT;
            params.put("product", URLEncoder.encode(product, "UTF-8").replaceAll("\\+", "%20"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return params;
    }

    /**
     * Map entries are written as quoted strings, each followed by a comma, so the common fragment
     * can follow directly; with an empty map, the comma after andid plays that role. Example:
     * judge 2 and {"acc":"x"} give {"judge":"2","andid":"...","acc":"x",<common>}.
     */
    public static String buildJudgeParamsMap(Context context,
        int judge, HashMap<String, String> map) {
        String aid = GameUtil.getIntance().getAndroidId(context);
        StringBuilder builder = new StringBuilder("{\"judge\":\"" + judge + "\",");
        builder.append("\"andid\":\"").append(aid).append("\"");
        Set<String> keySet = map.keySet();
        builder.append(",");
        for (String s : keySet) {
            builder.append("\"").append(s).append("\":\"").append(map.get(s)).append("\",");
        }

        builder.append(getCommonParamsJson(context)).append("}");
        return builder.toString();
    }

    public static String buildJudgeParamsList(Context context,
        int judge, List<String> accounts) {
        String aid = GameUtil.getIntance().getAndroidId(context);
        StringBuilder builder = new StringBuilder("{\"judge\":\"" + judge + "\",");
        builder.append("\"andid\":\"").append(aid).append("\"");
        // Example: accounts ["a","b"] add ,"native_account":[{"name":"a"},{"name":"b"}], before
        // the common fragment, while an empty list adds nothing here.
        if (accounts.size() > 0) {
            builder.append(",\"native_account\":[");
            for (int i = 0; i < accounts.size(); i++) {
                String s = accounts.get(i);
                builder.append("{\"name\":\"").append(s).append("\"}");
                //是否为最后一个账号：如果不是需要加上","
                boolean hasNext = i < accounts.size() - 1;
                if (hasNext) {
                    builder.append(",");
                }
            }
            builder.append("],");
        }

        builder.append(getCommonParamsJson(context)).append("}");
        return builder.toString();
    }


    /**
     * 构建用户游戏列表json，没有游戏或出错时返回空字符串
     */
    public static String buildUserGameListJson(Context mContext) {
        // Returns JSON with uid, androidId, networkType and the user apps' package names only when
        // that list is non-empty. An empty list or an exception from GSUtil gives an empty string.
        JSONObject jsonObject = new JSONObject();
        VersionManager manager = VersionManager.getInstance();
        String uid = manager.getUid();
        String aid = GameUtil.getIntance().getAndroidId(mContext);
        String network = NetworkStateUtils.getNetworkType2(mContext);
        try {
            jsonObject.put("uid", uid);
            jsonObject.put("androidId", aid);
            jsonObject.put("networkType", network);

            List<GaltenorAppInfo> tempList = null;
            try {
                tempList = GSUtil.getUserApps(mContext);
                int initlistcount = tempList.size();
                if (initlistcount > 0) {
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < initlistcount; i++) {
                        jsonArray.put("" + tempList.get(i).getAppPackageName());
                    }
                    jsonObject.put("gamelist", jsonArray);
                    return jsonObject.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    public static String buildInstallInfoJson(Context mContext) {
        JSONObject jsonObject = new JSONObject();
        VersionManager manager = VersionManager.getInstance();
        String uid = manager.getUid();
        String aid = GameUtil.getIntance().getAndroidId(mContext);
        String network = NetworkStateUtils.getNetworkType2(mContext);
        try {
            // The native lookup is tried first, and if it returns null the package info fallback
            // supplies applicationInfo. With neither, apk stays empty and the digests and size are
            // worked out for an empty path.
            ApplicationInfo mainAppInfo = PackageManagerHelper.getInstance(mContext).getNativeApplicationInfo(mContext.getPackageName(), 0);
            if (mainAppInfo == null) {
                PackageInfo packageInfo = PackageManagerHelper.getInstance(mContext).getPackageInfoImpl(mContext.getPackageName());
                if (packageInfo != null) {
                    mainAppInfo = packageInfo.applicationInfo;
                }
            }

            String apk = "";
            if (mainAppInfo != null && mainAppInfo.sourceDir != null) {
                apk = mainAppInfo.sourceDir;
            }
            String signinfo = PluginUtil.getSignStr(mContext, apk, mContext.getPackageName());
            String md5_sign = StringUtils.digestHex(signinfo);
            File mainapkfile = new File(apk);
            String mainapk_md5 = FileUtil.getFileMd5(apk);

            jsonObject.put("install_apk_md5", mainapk_md5);
            jsonObject.put("install_apk_sign_md5", md5_sign);
            // File.length returns 0 for a path that does not exist, so a missing apk reports size
            // 0 instead of throwing.
            jsonObject.put("install_apk_size", mainapkfile.length());
            jsonObject.put("network", network);
            jsonObject.put("uid", uid);
            jsonObject.put("androidId", aid);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** The local obb versions ("main", "patch") up to the given version. */
    public static JSONObject getObbVersionInfo(Context context, String pkg, long version) {
        // Delegates to getLocalNewerObbInfoYalp, so versions equal to the given one are included
        // and the result is empty when version is 0 or less.
        return getLocalNewerObbInfoYalp(context, pkg, version);
    }
}
