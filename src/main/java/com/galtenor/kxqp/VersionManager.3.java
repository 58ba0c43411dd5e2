package com.galtenor.kxqp;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;
import com.android.app.util.common.DeviceInfoUtil;
import com.mibelor.util.ProcessUtils;
import com.galtenor.kxqp.api.OurPlayApi;
import com.galtenor.kxqp.background_resident.GuidelineDialogUtil;
import com.galtenor.kxqp.background_resident.phone.DeviceProfile;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.util.FileUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.gs.util.NetUtils;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.swipe.AppListHelper;
import com.galtenor.kxqp.util.UrlBuilder;
import com.galtenor.user.account.binding.DebugLog;
import com.quick.sdk.passport.storage.SdkUtils;
import com.quick.sdk.passport.storage.UserIdProvider;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.observable.Observable;
import com.zero.support.core.task.Response;
import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Queries the update servers for sdk/apk, VM and phone-resource updates. Results are stored in
 * SharedPreferences, and the lbcore process may be ended when no update is returned.
 */
public class VersionManager {
    private Context context;
    public static String jarFileName = "opvm.jar";

    public static int CONFIG_TYPE_TWO = 2;
    public static int CONFIG_TYPE_FIVE = 5;
    public static int CONFIG_TYPE_SIX = 6;

    public static int codeB = 89;

    /**
     * Sends a GET with all parameters in the query string and reads an XML reply of <info>
     * elements. A request or parse failure is logged and returns whatever was collected before it.
     */
    public List<DownloadTask> queryUpdateInfo() {
        android.util.Log.d("VersionManager", "xui entered");
        List<DownloadTask> letters = new ArrayList<>();
        GameUtil mGameUtil = GameUtil.getIntance();
        GameUtil.getSpareDomain(context);
        String url = ServerUrls.sdkUpdateUrl;

        StringBuilder builder = new StringBuilder(url);
        builder.append("?sdkver=" + GameUtil.getOtaVersion(context));
        builder.append("&apkver=" + GameUtil.getApkVersionCode(context));
        builder.append("&vn=" + GameUtil.getApkVersionName(context));
        builder.append("&compver=" + getCompVersion());
        builder.append("&mainver=" + mGameUtil.getCurrentMainVersion());
        builder.append("&chid=" + GameUtil.getApkMainChannelDefault(context));
        builder.append("&subchid=" + GameUtil.getApkSubChannelDefault(context));
        builder.append("&type=" + mGameUtil.getPlatformType(context));
        StringBuilder append = builder.append("&uflag=");
        // uflag is 2 on Wi-Fi and 0 otherwise.
        final int type = GameJNI.isWifiConnected() ? 2 : 0;
        append.append(type);
        builder.append("&pkg=" + context.getPackageName());

        builder.append(buildUserDevInfo(context, true));

        builder.append("&api=" + Build.VERSION.SDK_INT);
        builder.append("&release=" + Build.VERSION.RELEASE);

        try {
            // URLEncoder turns spaces into "+", so they are rewritten as "%20". The first
            // exception skips every remaining device field, but the request still goes out.
            builder.append("&abi=" + URLEncoder.encode(Build.CPU_ABI, "UTF-8").replaceAll("\\+", "%20"));
            builder.append("&abi2=" + URLEncoder.encode(Build.CPU_ABI2, "UTF-8").replaceAll("\\+", "%20"));
            builder.append("&abilist=" + URLEncoder.encode(getSystemProperty("ro.product.cpu.abilist"), "UTF-8").replaceAll("\\+", "%20"));
            builder.append("&abilist32=" + URLEncoder.encode(getSystemProperty("ro.product.cpu.abilist32"), "UTF-8").replaceAll("\\+", "%20"));
            builder.append("&abilist64=" + URLEncoder.encode(getSystemProperty("ro.product.cpu.abilist64"), "UTF-8").replaceAll("\\+", "%20"));
            builder.append("&brand=" + URLEncoder.encode(Build.BRAND, "UTF-8").replaceAll("\\+", "%20"));
            builder.append("&manufacturer=" + URLEncoder.encode(Build.MANUFACTURER, "UTF-8").replaceAll("\\+", "%20"));
            builder.append("&model=" + URLEncoder.encode(Build.MODEL, "UTF-8").replaceAll("\\+", "%20"));
            builder.append("&product=" + URLEncoder.encode(Build.PRODUCT, "UTF-8").replaceAll("\\+", "%20"));
        } catch (Exception e) {
        }

        builder.append("&issl=" + (1));
        builder.append("&ent=" + (1));
        builder.append("&sign=" + mGameUtil.getSignature(context));
        DownloadTask updateInfo = null;
        final String builderStr = builder.toString();
        try {
            String re = NetUtils.getString(builderStr, 24000, 12000);
            if (!StringUtils.isEmpty(re)) {
                LogUtil2.d("VersionManager", "xui result:" + re);
                if (re == null) {
                    re = "";
                }

                if (re == null || re.length() == 0) {
                    SharedPreferences sha = context.getSharedPreferences("updateInfo", 0);
                    sha.edit().putString("updateInfo", "").commit();
                    return letters;
                } else {
                    ByteArrayInputStream bai = null;
                    if (re != null && !"".equals(re.trim())) {
                        bai = new ByteArrayInputStream(re.getBytes());
                    }

                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(bai, "UTF-8");
                    int type1 = parser.getEventType();
                    updateInfo = null;
                    while (type1 != XmlPullParser.END_DOCUMENT) {
                        switch (type1) {
                            case XmlPullParser.START_DOCUMENT:
                                break;
                            case XmlPullParser.START_TAG:
                                String tag = parser.getName();
                                if ("info".equalsIgnoreCase(tag)) {
                                    final String key = parser.getAttributeValue(null, "tp");
                                    final String key_flag = parser.getAttributeValue(null, "flag");
                                    final String key1 = parser.getAttributeValue(null, "source");
                                    final String key2 = parser.getAttributeValue(null, "vcode");
                                    final String key3 = parser.getAttributeValue(null, "vsize");
                                    final String key4 = parser.getAttributeValue(null, "vmd5");

                                    // An <info> element missing any one of these six attributes is
                                    // skipped without a log entry. A flag of exactly "1" marks the
                                    // task as forced.
                                    if (key != null
                                            && key_flag != null
                                            && key1 != null
                                            && key2 != null
                                            && key3 != null
                                            && key4 != null) {
                                        Log.d("VersionManager", "queryUpdateInfo flag=" + key_flag
                                                + ", source=" + key1
                                                + ", vcode=" + key2
                                                + ", vsize=" + key3
                                                + ", vmd5=" + key4
                                                + ", type=" + key);
                                        updateInfo = new DownloadTask(key, "1".equals(key_flag), key1, key2, key3, key4);
                                        letters.add(updateInfo);
                                    }
                                }
                                break;
                            case XmlPullParser.END_TAG:
                                break;
                        }
                        type1 = parser.next();
                    }
                    bai.close();
                }
            }
        } catch (Exception e) {
            LogUtil2.d("VersionManager", "xui e=" + e);
            e.printStackTrace();
        }

        // Only the last complete <info> element is kept in updateInfo, so the "updateInfo" and
        // "prompt" preferences describe that element alone, while letters holds every one.
        if (updateInfo != null) {
            if ("apk".equals(updateInfo.type)) {
                StringBuilder buf = new StringBuilder();
                buf.append("type=" + updateInfo.type + ";");
                buf.append("force=" + updateInfo.force + ";");
                buf.append("url=" + updateInfo.url + ";");
                buf.append("version=" + updateInfo.version + ";");
                buf.append("size=" + updateInfo.size + ";");
                buf.append("md5=" + updateInfo.md5 + ";");

                String s = buf.toString();
                // MODE_MULTI_PROCESS, from API 11 on, lets other processes see the committed
                // value. commit writes synchronously.
                int vBuild = Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;
                SharedPreferences sp = context.getSharedPreferences("updateInfo", vBuild);
                sp.edit().putString("updateInfo", s).commit();
            }

            int vBuild = Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;
            SharedPreferences preferences = context.getSharedPreferences("prompt", vBuild);
            String lastVersion = preferences.getString("lastSdkVersion", "");
            Log.d("VersionManager", "queryUpdateInfo lastVersion:" + lastVersion);
            // A new apk version is recorded and sdkUpdate is reset to false. The same version, or
            // a non-apk type, leaves both keys unchanged.
            if (!lastVersion.equals(updateInfo.version)) {
                if ("apk".equals(updateInfo.type)) {
                    Log.d("VersionManager", "queryUpdateInfo lastVersion:" + lastVersion + " updateInfo.version:" + updateInfo.version);
                    vBuild = Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;
                    preferences = context.getSharedPreferences("prompt", vBuild);
                    preferences.edit().putString("lastSdkVersion", updateInfo.version).commit();

                    preferences = context.getSharedPreferences("prompt", vBuild);
                    preferences.edit().putBoolean("sdkUpdate", false).commit();
                }
            }
        } else {
            // Reached when the response is empty, fails to parse, or has no complete <info>. The
            // stored summary is cleared so no stale update survives.
            int vBuild = Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;
            SharedPreferences sha = context.getSharedPreferences("updateInfo", vBuild);
            sha.edit().putString("updateInfo", "").commit();
        }

        if (letters.size() == 0) {
            SharedPreferences preferences = context.getSharedPreferences("platform", (Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS));
            String settings = preferences.getString("update_info", "0");
            // The flag must be a decimal integer string; the default "0" leaves bit 4 clear.
            // Example: a stored "6" has bit 4 set and is rewritten as "2" just before the kill.
            int errorcode = Integer.parseInt(settings);
            //标志位为4时，结束对应进程
            if ((errorcode & 4) != 0
                    && !GameUtil.getIntance().isAppInForeground(context)) {
                GameUtil.getIntance().initContext(context);
                int rpid = GameUtil.getIntance().getLbcoreProcessPid();
                if (rpid != 0) {
                    SharedPreferences.Editor ed = preferences.edit();
                    // The cleared value is committed before killProcess, so later empty checks
                    // don't kill the process again. If rpid is 0 the bit stays set and the kill is
                    // retried on the next empty result.
                    ed.putString("update_info", String.valueOf(errorcode & ~4));
                    ed.commit();
                    android.os.Process.killProcess(rpid);
                }
            }
        }
        return letters;
    }

    /**
     * JSON and Base64 variant of queryUpdateInfo that asks about the VM jar. The list it returns
     * holds at most one task.
     */
    public List<DownloadTask> queryUpdateInfoV2(Context context) {
        GameUtil mGameUtil = GameUtil.getIntance();
        List<DownloadTask> letters = new ArrayList<>();
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("sdkver", "" + GameUtil.getOtaVersion(context));
        paramsMap.put("vc", "" + GameUtil.getApkVersionCode(context));
        paramsMap.put("vn", GameUtil.getApkVersionName(context));
        paramsMap.put("firstVer", "");
        paramsMap.put("compver", getCompVersion());
        paramsMap.put("mainver", mGameUtil.getCurrentMainVersion());
        paramsMap.put("chid", "" + GameUtil.getApkMainChannelDefault(context));
        paramsMap.put("subchid", "" + GameUtil.getApkSubChannelDefault(context));
        paramsMap.put("type", "" + mGameUtil.getPlatformType(context));
        paramsMap.put("api", "" + Build.VERSION.SDK_INT);
        paramsMap.put("release", "" + Build.VERSION.RELEASE);
        try {
            // These values go into a JSON body, yet they are percent-encoded exactly like the
            // query-string form in queryUpdateInfo.
            paramsMap.put("abi", URLEncoder.encode(Build.CPU_ABI, "UTF-8").replaceAll("\\+", "%20"));
            paramsMap.put("abi2", URLEncoder.encode(Build.CPU_ABI2, "UTF-8").replaceAll("\\+", "%20"));
            paramsMap.put("abilist", URLEncoder.encode(getSystemProperty("ro.product.cpu.abilist"), "UTF-8").replaceAll("\\+", "%20"));
            paramsMap.put("abilist32", URLEncoder.encode(getSystemProperty("ro.product.cpu.abilist32"), "UTF-8").replaceAll("\\+", "%20"));
            paramsMap.put("abilist64", URLEncoder.encode(getSystemProperty("ro.product.cpu.abilist64"), "UTF-8").replaceAll("\\+", "%20"));
            paramsMap.put("brand", URLEncoder.encode(Build.BRAND, "UTF-8").replaceAll("\\+", "%20"));
            paramsMap.put("manufacturer", URLEncoder.encode(Build.MANUFACTURER, "UTF-8").replaceAll("\\+", "%20"));
            paramsMap.put("model", URLEncoder.encode(Build.MODEL, "UTF-8").replaceAll("\\+", "%20"));
            paramsMap.put("product", URLEncoder.encode(Build.PRODUCT, "UTF-8").replaceAll("\\+", "%20"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        paramsMap.put("memory", "");
        paramsMap.put("uid", "" + UserIdProvider.getUid());
        paramsMap.put("rid", UserInfoHelper.getInstance().getUserId(context));
        paramsMap.put("pkg", context.getPackageName());
        paramsMap.put("aid", DeviceInfoUtil.getAndroidId(context));
        paramsMap.put("issl", "1");
        paramsMap.put("oaid", SdkUtils.getOaid());
        paramsMap.put("os", SdkUtils.isHarmonyOs() ? "harmony" : "android");
        // Tells the server which VM jar name this build uses.
        paramsMap.put("vmJarName", jarFileName);

        JSONArray multiPkgList = buildMultiPkgArray(context);
        DebugLog.logInfo("VersionManagerDoThis==>", "VersionManager.java/queryUpdateInfoV2: multiPkgList  " + multiPkgList.toString());
        JSONObject requestObject = new JSONObject(paramsMap);
        try {
            requestObject.put("multiPkgList", multiPkgList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String ori = requestObject.toString();
        DebugLog.logInfo("VersionManagerDoThis==>", "VersionManager.java/queryUpdateInfoV2: request  " + ori);
        // The JSON is sent as single-line Base64 (NO_WRAP), even though the media type says JSON.
        // getBytes uses the platform default charset.
        String endocdedRequest = new String(android.util.Base64.encode(ori.getBytes(), Base64.NO_WRAP));
        DebugLog.logInfo("VersionManagerDoThis==>", "VersionManager.java/queryUpdateInfoV2: EN request  " + endocdedRequest);

        //参数
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(mediaType, endocdedRequest);
        //请求
        DownloadTask updateInfo = null;
        String apiServiceHost = "https://api.gamehub.example/apiservice/";
        ApiManager2.setBaseUrl(apiServiceHost);
        DebugLog.logInfo("VersionManager", "VersionManager.java/queryUpdateInfoV2: " + "thread " + Thread.currentThread().getName());
        OurPlayApi service = ApiManager2.create(OurPlayApi.class);
        Observable call = service.checkSdkUpdate(body).toObservable();
        Log.d("VersionManager", "queryUpdateInfoV2:2 " + ((Response) call.getValue()).toString());
        boolean hasNewVm = false;
        // Code 1 is the only accepted result. The task's type is forced to TYPE_VM whatever the
        // server sent.
        if (call.getValue() != null && ((Response) call.getValue()).getCode() == 1) {
            updateInfo = (DownloadTask) ((Response) call.getValue()).getData();
            updateInfo.type = DownloadTask.TYPE_VM;
            if (!StringUtils.isEmpty(updateInfo.updateMessage)) {
                // Mode 4 is Context.MODE_MULTI_PROCESS. The message and force flag are mirrored
                // here so other processes can read them.
                SharedPreferences spVmUpdate = context.getSharedPreferences("kxqp", 4);
                spVmUpdate.edit().putString("sp_key_update_vm_msg", updateInfo.updateMessage).commit();
            } else {
                SharedPreferences spVmUpdate = context.getSharedPreferences("kxqp", 4);
                spVmUpdate.edit().putString("sp_key_update_vm_msg", "").commit();
            }
            SharedPreferences spVmUpdate = context.getSharedPreferences("kxqp", 4);
            spVmUpdate.edit().putInt("sp_key_update_force_update_vm", updateInfo.forceUpdateVm).commit();
            letters.add(updateInfo);
            // A VM update counts only when both version and url are non-empty.
            hasNewVm = updateInfo != null && !StringUtils.isEmpty(updateInfo.version) && !StringUtils.isEmpty(updateInfo.url);
        } else {
            // On any other result both keys are reset, so a message or force flag from an earlier
            // response is not kept.
            SharedPreferences spVmUpdate = context.getSharedPreferences("kxqp", 4);
            spVmUpdate.edit().putString("sp_key_update_vm_msg", "").commit();
            spVmUpdate.edit().putInt("sp_key_update_force_update_vm", 0).commit();
        }

        // In this method letters only ever holds updateInfo, so this test is the same as the
        // empty-list test in queryUpdateInfo.
        if (updateInfo == null) {
            SharedPreferences preferences = context.getSharedPreferences("platform", (Build.VERSION.SDK_INT >= 11 ? 4 : Context.MODE_PRIVATE));
            String settings = preferences.getString("update_info", "0");
            int errorcode = Integer.parseInt(settings);
            //标志位为4时，结束对应进程
            if ((errorcode & 4) != 0
                    && !GameUtil.getIntance().isAppInForeground(context)) {
                GameUtil.getIntance().initContext(context);
                int rpid = GameUtil.getIntance().getLbcoreProcessPid();
                Log.d("VersionManager", "VersionManager.java/queryUpdateInfoV2: rpid  " + rpid + " settings  " + errorcode);
                if (rpid != 0) {
                    SharedPreferences.Editor ed = preferences.edit();
                    // Same rule as in queryUpdateInfo: bit 4 is cleared and committed before the
                    // kill, and it stays set while no pid is found.
                    errorcode = errorcode & ~4;
                    ed.putString("update_info", String.valueOf(errorcode));
                    Log.d("VersionManager", "VersionManager.java/queryUpdateInfoV2: save " + errorcode);
                    ed.commit();
                    android.os.Process.killProcess(rpid);
                }
            }
        }

        // The broadcast is sent on every call, with hasNewJar false when there is no update. The
        // action is prefixed with the package name.
        Intent intent = new Intent(context.getPackageName() + ".ACTION_HAS_NEW_VM");
        intent.putExtra("type", DownloadTask.TYPE_VM);
        intent.putExtra("hasNewJar", hasNewVm);
        context.sendBroadcast(intent);
        return letters;
    }

    /**
     * Builds one entry per installed app. A null app list gives an empty array. The abi field is
     * the device's primary ABI, so it is the same for every entry.
     */
    public JSONArray buildMultiPkgArray(Context context) {
        JSONArray multiPkgList = new JSONArray();
        List<GaltenorAppInfo> installedApps = getInstalledApps(context);
        if (installedApps == null) {
            return multiPkgList;
        }

        for (GaltenorAppInfo appInfo : installedApps) {
            JSONObject pkgVerInfo = new JSONObject();
            try {
                pkgVerInfo.put("pkg", appInfo.appPackageName);
                pkgVerInfo.put("ver", appInfo.getVersionCode());
                pkgVerInfo.put("abi", Build.CPU_ABI);
            } catch (JSONException e) {
                // An entry whose put fails is still appended with the fields set before the
                // failure.
                e.printStackTrace();
            }
            multiPkgList.put(pkgVerInfo);
        }
        return multiPkgList;
    }

    /**
     * Returns null for a null context. In the main process, whose name equals the package name,
     * the repository is read directly. Other processes ask the main process's OuterDateProvider,
     * and fall back to their own repository if the call fails or returns nothing.
     */
    private List<GaltenorAppInfo> getInstalledApps(Context context) {
        if (context == null) {
            return null;
        }

        String currentProcessName = ProcessUtils.getProcessName();
        //主进程直接从仓库中取数据
        if (context.getPackageName().equals(currentProcessName)) {
            return AppRepository.getInstance(context).getAllApps();
        }

        //子进程从OuterDateProvider取数据
        List<GaltenorAppInfo> result = null;
        Bundle extras = new Bundle();
        String mainProcess = context.getPackageName();
        ContentResolver resolver = context.getContentResolver();
        Uri authority = new Uri.Builder()
                .scheme("content")
                .authority(mainProcess + ":OuterDateProvider")
                .build();
        try {
            Bundle bundle = resolver.call(authority, "method_getApps", null, extras);
            if (bundle != null) {
                // The bundle needs this class loader to unparcel GaltenorAppInfo entries.
                // Without it, getParcelableArrayList cannot resolve the class.
                bundle.setClassLoader(GaltenorAppInfo.class.getClassLoader());
                result = bundle.getParcelableArrayList("appInfos");
                Log.d("VersionManager", "getApps from provider : " + (result != null ? result.size() : "appInfos is null"));
            }
        } catch (Exception e) {
        }


        //备用数据
        if (result == null) {
            result = AppRepository.getInstance(context).getAllApps();
            Log.d("VersionManager", "getApps from AppRepository : " + (result != null ? result.size() : 0));

        }
        return result;
    }

    /**
     * Returns null, not an empty list, when DeviceProfile.isAppInManufacturer is false, so callers
     * must treat the two cases differently.
     */
    public List<DownloadTask> queryUpdateInfoOfResources() {
        Log.d("VersionManager", "queryUpdateInfoOfResources");
        List<DownloadTask> letters = new ArrayList<>();

        if (!DeviceProfile.isAppInManufacturer(context)) {
            Log.v("VersionManager", "queryUpdateInfoOfResources: no matching app set exist ");
            return null;
        }

        GameUtil mGameUtil = GameUtil.getIntance();
        GameUtil.getSpareDomain(context);
        UrlBuilder builder = new UrlBuilder();
        builder.setPath(ServerUrls.sdkHttpHost + "dynamicphoneres.php");

        builder.addParam("sdkver", String.valueOf(GameUtil.getOtaVersion(context)));
        builder.addParam("vc", String.valueOf(GameUtil.getApkVersionCode(context)));
        builder.addParam("vn", String.valueOf(GameUtil.getApkVersionName(context)));
        builder.addParam("compver", getCompVersion());
        builder.addParam("mainver", mGameUtil.getCurrentMainVersion());

        //编码传输
        JSONObject encodeObject = new JSONObject();
        try {
            String launchFlagKey = GuidelineDialogUtil.buildPrefixedKey(context, "_launch");
            String launch = mGameUtil.getCurrentVersionByKey(launchFlagKey);
            // A "-1" from getCurrentVersionByKey is reported as "0". Every other value is sent
            // unchanged.
            encodeObject.put(launchFlagKey, "-1".equals(launch) ? "0" : launch);

            String applistKey = AppListHelper.getManufacturerKey(context, "_applist");
            String appList = mGameUtil.getCurrentVersionByKey(applistKey);
            encodeObject.put(applistKey, "-1".equals(appList) ? "0" : appList);

            String associationKey = GuidelineDialogUtil.buildPrefixedKey(context, "_association_start");
            String associationCode = mGameUtil.getCurrentVersionByKey(associationKey);
            encodeObject.put(associationKey, "-1".equals(associationCode) ? "0" : associationCode);
            Log.v("VersionManager", "ver source:" + encodeObject.toString());
            // Base64.URL_SAFE without NO_WRAP keeps Android's line breaks and a trailing newline.
            // URLEncoder then escapes those and any '=' padding, for example "\n" as "%0A" and "="
            // as "%3D".
            String ver = Base64.encodeToString(encodeObject.toString().getBytes(), Base64.URL_SAFE);

            try {
                ver = URLEncoder.encode(ver, "UTF-8");
                Log.v("VersionManager", "ver :" + ver);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Log.e("VersionManager", "UnsupportedEncodingException");
            }
            builder.addParam("ver", ver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        builder.addParam("chid", String.valueOf(GameUtil.getApkMainChannelDefault(context)));
        builder.addParam("subchid", String.valueOf(GameUtil.getApkSubChannelDefault(context)));
        builder.addParam("type", mGameUtil.getPlatformType(context));
        final int type = GameJNI.isWifiConnected() ? 2 : 0;
        builder.addParam("uflag", String.valueOf(type));
        builder.addParam("pkg", context.getPackageName());
        builder.addParam("api", String.valueOf(Build.VERSION.SDK_INT));
        builder.addParam("release", String.valueOf(Build.VERSION.RELEASE));
        try {
            builder.addParam("abi", URLEncoder.encode(Build.CPU_ABI, "UTF-8").replaceAll("\\+", "%20"));
            builder.addParam("abi2", URLEncoder.encode(Build.CPU_ABI2, "UTF-8").replaceAll("\\+", "%20"));
            builder.addParam("abilist", URLEncoder.encode(getSystemProperty("ro.product.cpu.abilist"), "UTF-8").replaceAll("\\+", "%20"));
            builder.addParam("abilist32", URLEncoder.encode(getSystemProperty("ro.product.cpu.abilist32"), "UTF-8").replaceAll("\\+", "%20"));
            builder.addParam("abilist64", URLEncoder.encode(getSystemProperty("ro.product.cpu.abilist64"), "UTF-8").replaceAll("\\+", "%20"));
            builder.addParam("brand", URLEncoder.encode(Build.BRAND, "UTF-8").replaceAll("\\+", "%20"));
            builder.addParam("manufacturer", URLEncoder.encode(Build.MANUFACTURER, "UTF-8").replaceAll("\\+", "%20"));
            builder.addParam("model", URLEncoder.encode(Build.MODEL, "UTF-8").replaceAll("\\+", "%20"));
            builder.addParam("product", URLEncoder.encode(Build.PRODUCT, "UTF-8").replaceAll("\\+", "%20"));
        } catch (Exception e) {
            Log.e("VersionManager", e.getLocalizedMessage());
        }
        builder.addParam("sign", mGameUtil.getSignature(context));
        try {
            String re = NetUtils.getString(builder.build(), 24000, 12000);
            if (!StringUtils.isEmpty(re)) {

                if (re == null) {
                    re = "";
                }
                Log.d("VersionManager", "xml=" + re);
                if (re == null || re.length() == 0) {
                    return letters;
                } else {
                    ByteArrayInputStream bai = null;
                    if (re != null && !"".equals(re.trim())) {
                        bai = new ByteArrayInputStream(re.getBytes());
                    }

                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(bai, "UTF-8");
                    int type1 = parser.getEventType();
                    DownloadTask letter = null;
                    JSONObject dynamicResInfo = new JSONObject();
                    while (type1 != XmlPullParser.END_DOCUMENT) {
                        switch (type1) {
                            case XmlPullParser.START_DOCUMENT:
                                break;
                            case XmlPullParser.START_TAG:
                                String tag = parser.getName();
                                if ("info".equalsIgnoreCase(tag)) {
                                    letter = DownloadTask.fromXml(parser, "VersionManager");
                                    if (letter != null) {
                                        letters.add(letter);
                                        // Maps each resource type to its url. A repeated type
                                        // keeps the last url.
                                        dynamicResInfo.put(letter.type, letter.url);
                                    }
                                }
                                break;
                            case XmlPullParser.END_TAG:
                                break;
                        }
                        type1 = parser.next();
                    }
                    bai.close();
                    // Saved only after the whole document parses. After a parse error the tasks
                    // already collected are still returned, but nothing is saved.
                    AppListHelper.savePhoneResInfo(context, dynamicResInfo);
                }
            }
        } catch (Exception e) {
            Log.d("VersionManager", "queryUpdateInfoOfAdv e=" + e);
            e.printStackTrace();
        }

        return letters;
    }

    /**
     * Maps each package to its position in getTopApps. A package listed twice keeps its later
     * index.
     */
    public static HashMap<String, Integer> getTopAppIndexMap(Context context) {
        List<String> topAppList = getTopApps(context);
        HashMap<String, Integer> indexMap = new HashMap<>();
        for (int i = 0, size = topAppList.size(); i < size; i++) {
            indexMap.put(topAppList.get(i), i);
        }
        return indexMap;
    }

    /**
     * 获取置顶列表
     */
    public static List<String> getTopApps(Context context) {
        List<String> topList = FileUtil.readTopList(context, context.getPackageName());
        // A missing or empty top-list file falls back to blockedPackages.
        if (topList == null || topList.isEmpty()) {
            topList = new ArrayList<>();
            Collections.addAll(topList, blockedPackages);
        }
        boolean controlImportSwitch = AppConfig.isImportSortEnabled(context);
        if (controlImportSwitch) {
            List<String> importList = readImportSortList(context);
            LogUtil2.d("getTopApps", "getTopApps/serverTopList: " + importList);
            if (!ListUtil.isEmpty(importList)) {
                // Import-sorted packages are placed ahead of the file or default list.
                topList.addAll(0, importList);
            }
        }
        return topList;
    }
}
