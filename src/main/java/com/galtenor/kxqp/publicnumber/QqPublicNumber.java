/*
 * Opens messenger group chats and web pages. The group path checks that one of two messenger
 * packages is installed and that the network is up. It then appends a group key to a fixed
 * percent-encoded deep-link prefix. Urls that start with "http" go to openWebWithParams instead.
 * That method appends the login token and a JSON "params" value describing channel, version,
 * device, the last launched app's proxy nodes and the installed apps, then opens the result in
 * WebNoVideoActivity. The static package list is filled once when the class loads, and is only
 * read after that.
 */
package com.galtenor.kxqp.publicnumber;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.mibelor.ab_builder.manager.DefaultABManager;
import com.mibelor.bytedancebi.manager.BiManager;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.gs.ui.question.WebNoVideoActivity;
import com.galtenor.kxqp.gs.util.ApkVersionInfo;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GameUtil2;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.util.master.GamePluginUtils;
import com.quick.sdk.passport.PassportManager;
import com.quick.sdk.passport.info.Token;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QqPublicNumber extends BasePublicNumber {

    /**
     * Plugin package names that decide whether the last launched app reports a gp node or a game
     * node; the static block below fills it.
     */
    private static List<String> gpAppNames = new ArrayList<>();

    static {
        gpAppNames.add(PluginUtil.getPluginPackage(5));
        gpAppNames.add(PluginUtil.getPluginPackage(3));
        gpAppNames.add(PluginUtil.getPluginPackage(6));
        gpAppNames.add(PluginUtil.getPluginPackage(6));
        gpAppNames.add(PluginUtil.getPluginPackage(4));
        gpAppNames.add(PluginUtil.getPluginPackage(7));
        gpAppNames.add(PluginUtil.getPluginPackage(2));
        gpAppNames.add(PluginUtil.getPluginPackage(1));
        gpAppNames.add(PluginUtil.getPluginPackage(0));
    }

    public QqPublicNumber() {

    }

    /**
     * QQ交流群
     */
    @Override
    public boolean openUrl(Context context) {
        // Either of the two packages counts as the messenger being present.
        boolean hasQQInstalled = GSUtil.isPackageInstalled(context, "com.tencent.mobileqq")
                || GSUtil.isPackageInstalled(context, "com.tencent.tim");
        if (!hasQQInstalled) {
            ToastUtil.showToast(context, ResourceUtil2.getString(context, "native_no_qq_installed"));
            // A missing messenger is the only case that returns false; offline and failed launches
            // still return true.
            return false;
        }
        if (NetworkStateUtils.isNetworkConnected(context)) {
            Intent intent = new Intent();
            intent.setData(Uri.parse(
                    "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
                            + getQqGroupKey(context)));
            try {
                // NEW_TASK lets the launch work when context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(context, ResourceUtil2.getString(context, "net_unusable"), Toast.LENGTH_SHORT)
                    .show();
        }
        return true;
    }

    public String getQqGroupKey(Context context) {
        // A key stored under "qgk" in the appsConfig preferences takes priority; if it is absent
        // or empty, the bundled string resource is used.
        String key = SharedPrefsHelper.open(context, "appsConfig").getString("qgk", (String) null);
        if (TextUtils.isEmpty(key)) {
            key = ResourceUtil2.getString(context, "qq_group_key");
        }
        return key;
    }

    /**
     * 打开QQ群，url以http开头时打开网页
     */
    public static void launchQq(Context context, String url) {
        if (url == null) {
            return;
        }
        if (!NetworkStateUtils.isNetworkConnected(context)) {
            Toast.makeText(context, ResourceUtil2.getString(context, "net_unusable"), Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        Intent intent = new Intent();
        // Web urls skip the messenger check, so a url starting with "http" opens in the web view
        // even when no messenger is installed. Only group keys need the app.
        if (url.startsWith("http")) {
            openWebWithParams(context, url);
        } else {
            boolean hasQQInstalled = GSUtil.isPackageInstalled(context, "com.tencent.mobileqq")
                    || GSUtil.isPackageInstalled(context, "com.tencent.tim");
            if (!hasQQInstalled) {
                ToastUtil.showToast(context, ResourceUtil2.getString(context, "native_no_qq_installed"));
                return;
            }
            intent.setData(Uri.parse(
                    "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
                            + url));
            try {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("BasePublicNumber", "QQ/connect:" + e.toString());
            }
        }
    }

    /**
     * 打开QQ群或网页，成功返回true
     */
    public boolean openQqConnect(Context context, String url) {
        if (url == null) {
            return false;
        }
        // Unlike launchQq, this requires the messenger even for web urls. It reports the outcome:
        // false for a null url, a missing messenger, no network or a failed launch.
        boolean hasQQInstalled = GSUtil.isPackageInstalled(context, "com.tencent.mobileqq")
                || GSUtil.isPackageInstalled(context, "com.tencent.tim");
        if (!hasQQInstalled) {
            ToastUtil.showToast(context, ResourceUtil2.getString(context, "native_no_qq_installed"));
            return false;
        }
        if (NetworkStateUtils.isNetworkConnected(context)) {
            Intent intent = new Intent();
            if (url.startsWith("http")) {
                // The web path returns true without checking whether the page actually opened.
                openWebWithParams(context, url);
            } else {
                intent.setData(Uri.parse(
                        "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
                                + url));
                try {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("BasePublicNumber", "QQ/connect:" + e.toString());
                    return false;
                }
            }
        } else {
            Toast.makeText(context, ResourceUtil2.getString(context, "net_unusable"), Toast.LENGTH_SHORT)
                    .show();
            return false;
        }
        return true;
    }

    public static void openWebWithParams(Context context, String basicUrl) {
        Uri uri = Uri.parse(basicUrl);
        // The current user value is cast to Token, and its token is appended as a query parameter
        // only when it is non-empty.
        String token = ((Token) PassportManager.getUserInfoLiveData().getCurrentValue()).token;
        Uri.Builder builder = uri.buildUpon();
        if (!StringUtils.isEmpty(token)) {
            builder.appendQueryParameter("token", token);
        }

        // 传递其他信息
        JSONObject object = new JSONObject();
        try {
            object.put("chid", GameUtil.getIntance().getMainChannelIdOrDefault());
            object.put("subchid", GameUtil.getIntance().getSubChannelIdOrDefault());
            // For example, version name 1.2 and code 34 give "1.2-34-64". When
            // GamePluginUtils.isConfigEnabled is true, the ApkVersionInfo code and name follow a
            // slash, as in "1.2-34-64/7-2.0".
            String version = GameUtil.getAppVersionName(context) + "-" + GameUtil.getAppVersionCode(context) + "-64";
            object.put("ver", GamePluginUtils.isConfigEnabled(context)
                    ? version + "/" + ApkVersionInfo.getInstance(context).getVersionCode(true)
                    + "-" + ApkVersionInfo.getInstance(context).getVersionName(true) : version);
            object.put("pkg", context.getPackageName());
            object.put("device", android.os.Build.BRAND + "(" + android.os.Build.MODEL + ")");
            object.put("os", "Android " + android.os.Build.VERSION.RELEASE);
            object.put("ab_info", DefaultABManager.getInstance().getAbsForReportJson());
            JSONArray nodeArray = new JSONArray();

            // Node info is read only for the last launched package, whose name prefixes each
            // per-app key in last_app_bind_proxy.
            String lastLanuch = SharedPrefsHelper.open(context, "last_app_and_count")
                    .getString("lastLaunch", "");
            if (!StringUtils.isEmpty(lastLanuch)) {
                String newArea = SharedPrefsHelper.open(context, "last_app_bind_proxy")
                        .getString(lastLanuch + "_areaid", "");
                // Without an area id no node entries are added at all, even if the other keys
                // exist.
                if (!StringUtils.isEmpty(newArea)) {
                    try {
                        // For example, last launch p with p_areaid "5", p_gp "n1" and p_dl "n2",
                        // where p is in gpAppNames, yields ["5","gp:n1","log:n2"]. A package not
                        // in the list would report its game node with the "game:" prefix instead.
                        boolean isGpGame = gpAppNames.contains(lastLanuch);
                        if (!StringUtils.isEmpty(newArea)) {
                            nodeArray.put(newArea);
                        }

                        String gpNodeName = SharedPrefsHelper
                                .open(context, "last_app_bind_proxy")
                                .getString(lastLanuch + "_gp", "");
                        String gameNodeName = SharedPrefsHelper
                                .open(context, "last_app_bind_proxy")
                                .getString(lastLanuch, "");

                        String logNodeName = SharedPrefsHelper
                                .open(context, "last_app_bind_proxy")
                                .getString(lastLanuch + "_dl", "");

                        String downloadNodeName = SharedPrefsHelper
                                .open(context, "last_app_bind_proxy")
                                .getString(lastLanuch + "_download", "");

                        if (!TextUtils.isEmpty(gpNodeName) && isGpGame) {
                            nodeArray.put("gp:" + gpNodeName);
                        }

                        if (!TextUtils.isEmpty(gameNodeName) && !isGpGame) {
                            nodeArray.put("game:" + gameNodeName);
                        }

                        // The _dl key is reported with the log: prefix, and the _download key
                        // below with dl:.
                        if (!TextUtils.isEmpty(logNodeName)) {
                            nodeArray.put("log:" + logNodeName);
                        }

                        if (!TextUtils.isEmpty(downloadNodeName)) {
                            nodeArray.put("dl:" + downloadNodeName);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The array is stored as its JSON text, so node is a string inside params rather than
            // a nested array, and it is left out when empty.
            if (nodeArray.length() > 0) {
                object.put("node", nodeArray.toString());
            }
            JSONArray gamesArray = new JSONArray();
            AppRepository appRepository = AppRepository.getInstance(context);
            List<GaltenorAppInfo> allInfos
                    = appRepository.getAllApps();
            List<AppExtraBean> allExtraInfos
                    = appRepository.getAllAppExtras();
            // Extras are indexed by package name, so each app finds its apk name with one lookup;
            // a later duplicate package name overwrites an earlier one.
            Map<String, AppExtraBean> packageName2AppExtraBean = new HashMap<>();
            for (AppExtraBean appExtraBean : allExtraInfos) {
                packageName2AppExtraBean.put(appExtraBean.getPackageName(), appExtraBean);
            }
            if (allInfos != null && allInfos.size() > 0) {
                for (GaltenorAppInfo info : allInfos) {
                    // Registered plugins, web packages and apps that are not installed are left
                    // out of the list.
                    if (PluginUtil.isRegisteredPlugin(info.appPackageName)
                            || PluginUtil.isWebPackage(info.appPackageName)
                            || !info.isInstalled()) {
                        continue;
                    }
                    String appName = info.appName;
                    if (packageName2AppExtraBean.containsKey(info.appPackageName)) {
                        AppExtraBean extraBean = packageName2AppExtraBean.get(info.appPackageName);
                        // A non-empty apk name from the extras replaces the app's own name.
                        if (!StringUtils.isEmpty(extraBean.getApkname())) {
                            appName = extraBean.getApkname();
                        }
                    }

                    // "-F" marks apps whose install position GamePluginUtils reports as external,
                    // so "Game" becomes "Game-F".
                    if (GamePluginUtils.isInstallPositionExternal(context, info.appPackageName, 0)) {
                        appName += "-F";
                    }

                    gamesArray.put(appName);
                }
            }
            // Like node, apps is a JSON string; it is always present, and it is "[]" when no app
            // qualifies.
            object.put("apps", gamesArray.toString());
            object.put("aid", GameUtil2.getInstance().getAppChannel(context));
            String ssid = BiManager.getSSID();
            if (!StringUtils.isEmpty(ssid)) {
                object.put("ssid", ssid);
            }
            // rid, like ssid above, is added only when it is non-empty.
            if(!StringUtils.isEmpty(UserInfoHelper.getInstance().getUserId(context))){
                object.put("rid", UserInfoHelper.getInstance().getUserId(context));
            }
            builder.appendQueryParameter("params", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(context, WebNoVideoActivity.class);
        intent.putExtra("url", builder.build().toString());
        // NEW_TASK lets the activity start from a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
