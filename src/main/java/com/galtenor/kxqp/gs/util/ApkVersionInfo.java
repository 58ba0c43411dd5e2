/*
 * Reads version, signature, channel and user details for this app or for the assistant package. It
 * turns them into an update-check URL, then fetches, parses and saves the update reply. getUrlPath
 * builds the query from getVersionCode, the channel getters, getSignature and getCommonParams.
 * requestAppUpdateInfo sends that query, letting a DomainFetcher swap the host, and after an IO
 * failure retries once on a new domain. getInstance hands out one shared instance that holds the
 * application context, and the user id is cached in a static field. hasNewVersion uses only stored
 * preference values and the local version code.
 */
package com.galtenor.kxqp.gs.util;

import com.galtenor.kxqp.util.ToastUtil;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.network.ssl.ValidatingTrustManager;
import com.android.app.util.device.DeviceInfoUtil;
import com.android.app.util.device.ParamEncoder;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.data.AssistantAppManager;
import com.galtenor.kxqp.gs.ui.home.AppVersionInfo;
import com.galtenor.kxqp.gs.ui.home.ArchCompatManager;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.master.GamePluginUtils;
import com.galtenor.kxqp.util.master.UpdateAssistanceHelper;
import com.quick.sdk.passport.domain.DomainFetcher;
import com.quick.sdk.passport.domain.DomainRequest;
import com.zero.support.core.task.Response;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocketFactory;

public class ApkVersionInfo {
    /**
     * Passed as the type argument and sent as the ent query parameter; TYPE_HTTPS also makes
     * requestAppUpdateInfo install a socket factory from ValidatingTrustManager.
     */
    public static int TYPE_HTTP = 1;
    public static int TYPE_HTTPS = 2;
    private static ApkVersionInfo instance;
    private Context context;
    /**
     * Static, so one successful read serves every later call; only a non-null value sticks, so a
     * missing uid is looked up again on each call.
     */
    private static String cachedUid;

    private ApkVersionInfo(Context context) {
        // The application context is kept because the singleton outlives any caller; holding an
        // Activity here would keep it in memory.
        this.context = context.getApplicationContext();
    }

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from building two instances. Only the first
     * caller's context is ever used.
     */
    public static ApkVersionInfo getInstance(Context context) {
        if (instance == null) {
            synchronized (ApkVersionInfo.class) {
                if (instance == null) {
                    instance = new ApkVersionInfo(context);
                }
            }
        }
        return instance;
    }

    /**
     * Same as getVersionCode(false): the version code of this app's own package.
     */
    public int getVersionCode() {
        return getVersionCode(false);
    }

    /**
     * 获取当前版本
     */
    public int getVersionCode(boolean assistantApp) {
        // Returns -1 in three cases: the package is not found, the lookup throws, or, for the
        // assistant, AssistantAppManager reports it not ready. In that last case the installed
        // code is read first and then overwritten with -1.
        int localVersionCode = -1;
        try {
            String packageName = context.getPackageName();
            if (assistantApp) {
                packageName = ArchCompatManager.getInstance(context).getProcessPackageName();
            }
            PackageInfo packinfo = PackageManagerHelper.getInstance(context).getNativePackageInfo(packageName, 0);
            if (packinfo != null) {
                localVersionCode = packinfo.versionCode;
            }
            if (assistantApp && !AssistantAppManager.getInstance(context).isAssistantReady()) {
                LogUtil2.d("ApkVersionInfo", String.format("getLocalVersionCode: Not isAssistantAppInstalled isAssistant(%s), localVersionCode(%s)", assistantApp, localVersionCode));
                localVersionCode = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return localVersionCode;
    }

    /**
     * Resolves the package the same way as getVersionCode(boolean) but has no readiness check, and
     * yields an empty string when the lookup fails.
     */
    public String getVersionName(boolean assistantApp) {
        String versionName = "";
        try {
            String packageName = context.getPackageName();
            if (assistantApp) {
                packageName = ArchCompatManager.getInstance(context).getProcessPackageName();
            }
            PackageInfo localpackinfo = PackageManagerHelper.getInstance(context).getNativePackageInfo(packageName, 0);
            if (localpackinfo != null) {
                versionName = localpackinfo.versionName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    /**
     * Asks PackageManagerHelper first, and asks the system PackageManager again with GET_META_DATA
     * only when that info has no metaData bundle. A null from the helper is returned as is, and an
     * exception also yields null.
     */
    public ApplicationInfo getApplicationInfo() {
        ApplicationInfo info = null;
        try {
            PackageManager manager = context.getApplicationContext().getPackageManager();
            info = PackageManagerHelper.getInstance(context).getNativeApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (info != null && info.metaData == null) {
                info = manager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }


    /**
     * 获取渠道ID
     */
    public int getMainChannelId() {
        // Fallback used when getApplicationInfo gives null or no metaData, because the
        // NullPointerException is swallowed. If metaData exists but lacks MainChId, Bundle.getInt
        // returns 0 instead of this value.
        int MainChId = 610036;
        try {
            ApplicationInfo applicationInfo = getApplicationInfo();
            MainChId = applicationInfo.metaData.getInt("MainChId");
        } catch (Exception e) {
        }
        return MainChId;
    }

    public int getSubChannelId() {
        // Same lookup as getMainChannelId but for the SubChId key, with its own fallback.
        int MainChId = 52;
        try {
            ApplicationInfo applicationInfo = getApplicationInfo();
            MainChId = applicationInfo.metaData.getInt("SubChId");
        } catch (Exception e) {
        }
        return MainChId;
    }

    public String getSignature(boolean assistantApp) {

        try {
            // The assistant variant is looked up as this app's package name with .b64 appended,
            // unlike the version getters, which ask ArchCompatManager for the name.
            String realPkgName = context.getPackageName() + (assistantApp ? ".b64" : "");
            PackageManager pm = context.getPackageManager();
            PackageInfo pisOfReal = PackageManagerHelper.getInstance(context).getNativePackageInfo(realPkgName, PackageManager.GET_SIGNATURES);
            if (pisOfReal != null) {
                // Only the first signature is returned, in its toCharsString form; an empty
                // signatures array throws and so ends as null below.
                return pisOfReal.signatures[0].toCharsString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * Reads uid from the userInfo preferences and caches it. It returns null when no context is
     * set, when the key is absent or when reading throws.
     */
    public String getUid() {

        if (cachedUid != null) {
            return cachedUid;
        }

        if (context == null) {
            return cachedUid;
        }

        try {
            // MODE_MULTI_PROCESS is used on SDK 11 and later so that values written by other processes
            // are re-read.
            cachedUid = context.getSharedPreferences("userInfo",
                    Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
                    .getString("uid", null);
        } catch (Exception e) {
        }

        return cachedUid;
    }

    /**
     * Target SDK declared by this app, or 0 when the context is null or reading fails.
     */
    private int getTargetSdkVersion(Context context) {
        if (context == null) return 0;
        int targetSdkVersion = 0;
        try {
            targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        } catch (Exception e) {
        }
        return targetSdkVersion;
    }

    /**
     * Starts with & so it can follow a query that already has parameters. Only model and brand
     * pass through ParamEncoder.encode; the other values are inserted as they are.
     */
    public String getCommonParams() {
        return "&issl=1&uqid=" + GameUtil.getStatisticsUqidOf(context)
                + "&uid=" + getUid()
                + "&rid=" + UserInfoHelper.getInstance().getUserId(context)
                + "&vipType=" + UserInfoHelper.getInstance().getVipLevel(context)

                + "&api=" + Build.VERSION.SDK_INT
                + "&release=" + Build.VERSION.RELEASE
                + "&model=" + ParamEncoder.encode(DeviceInfoUtil.getModel())
                + "&brand=" + ParamEncoder.encode(DeviceInfoUtil.getBrand())

                + "&abTest=" + AppConfig.getDisplayStyle(context)
                + "&mainver=" + DualaidApkInfoUser.getCurrentMainVersion(context) + "&apkMainVer=" + DualaidApkInfoUser.getMainVersion(context)
                + "&compver=" + DualaidApkInfoUser.getCurrentCompVersion(context) + "&apkCompVer=" + DualaidApkInfoUser.getCompVersion(context)
                + "&targetSdkVer=" + getTargetSdkVersion(context)
                ;
    }


    /**
     * For the assistant, vc, pkg and sn all describe the assistant package and b64New is 1. A
     * missing signature is concatenated as the text null. Example: this app at version 120 over
     * HTTPS on a 64-bit device gives ...&vc=120&b64New=0&ent=2&...&clientArch=2, followed by
     * getCommonParams.
     */
    public String getUrlPath(int type, boolean assistant) {
        int localVersionCode = getVersionCode(assistant);
        if (assistant) {
            UpdateAssistanceHelper.getSavedVersion(context, GamePluginUtils.getReplacementPackageName(context), localVersionCode);
        } else {
            UpdateAssistanceHelper.getSavedVersion(context, context.getPackageName(), localVersionCode);
        }
        String vc = String.valueOf(localVersionCode);

        // 2 when ArchCompatManager reports a 64-bit environment, 1 otherwise.
        int clientArch = ArchCompatManager.getInstance(context).is64Bit() ? 2 : 1;

        String packageName = context.getPackageName();
        if (assistant) {
            packageName = ArchCompatManager.getInstance(context).getProcessPackageName();
        }
        LogUtil2.d("ApkVersionInfo", String.format("ApkVersionInfo/getUrlPath:thread(%s) packageName(%s) isAssistant(%s)",
                Thread.currentThread().getName(), packageName, assistant));

        String result = "https://update.example/" + "chkversion.php"
                + "?chid=" + getMainChannelId()
                + "&subchid=" + getSubChannelId()
                + "&pkg=" + packageName
                + "&vc=" + vc
                + "&b64New=" + (assistant ? "1" : "0")
                + "&ent=" + type
                + "&sn=" + getSignature(assistant)
                + "&needInfo=1"
                + "&clientArch=" + clientArch
                + getCommonParams()
                ;


        return result;
    }

    /**
     * True only when ali is strictly greater than local: isLarger(120, 121) is true, isLarger(120,
     * 120) is false.
     */
    public Boolean isLarger(int local, int ali) {
        if (ali > local) {
            return true;
        } else {
            return false;
        }
    }



    /**
     * Makes no network call. mVerCose must differ from versionCode_read and also parse to a number
     * above this app's version code. Example: with local 120, mVerCose 125 and versionCode_read
     * 120 the result is true, and once versionCode_read is 125 it is false. Both keys default to
     * 0, so with nothing stored they are equal and the result is false. A non-numeric value is
     * caught and also gives false.
     */
    public boolean hasNewVersion(Context context) {
        int localVersionCode = getVersionCode();
        String mVerCose = SharedPrefsHelper.open(context, "download_sp").getString("mVerCose", "0");
        String versionCodeRead = SharedPrefsHelper.open(context, "download_sp").getString("versionCode_read", "0");
        if (!TextUtils.isEmpty(mVerCose) && !TextUtils.isEmpty(versionCodeRead)) {
            try {
                if (!versionCodeRead.equals(mVerCose)) {
                    if (Integer.parseInt(mVerCose) > localVersionCode) {
                        return true;
                    }
                }
            } catch (Exception e) {

            }
        }
        return false;
    }



    /**
     * 获取APP更新信息，网络请求失败时按域名服务给出的新域名重试一次
     * @param type 2代表https 1代表http
     */
    public synchronized Upl requestAppUpdateInfo(int type, boolean assistantApp, boolean withAppArray) {
        // synchronized serializes calls on the shared instance, so one call's domain refresh and
        // retry never interleave with another call's.
        String encryptPath = getUrlPath(type, assistantApp);
        if (withAppArray) {
            // The app list from AppVersionInfo is appended exactly as returned, without encoding.
            encryptPath += "&appArray=" + AppVersionInfo.getVersionAppInfos(context);
        }

        //获取原始域名
        Uri uri = Uri.parse(encryptPath);
        String originHost = uri.getHost();
        //替换之后的域名，默认是原始域名
        String replaceHost = originHost;
        //实际请求的url
        String realUrl;
        realUrl = encryptPath;

        LogUtil2.d("ApkVersionInfo", String.format("requestAppUpdateInfo:path(%s)", encryptPath));
        // The fetcher is chosen by the original host; if its current domain differs, the first
        // request already goes to that replacement host.
        DomainFetcher domainFetcher = DomainFetcher.getFetcher(originHost);
        replaceHost = domainFetcher.getDomain();
        //替换为新的域名
        if (!TextUtils.equals(originHost, replaceHost)) {
            realUrl = realUrl.replace(originHost, replaceHost);
        }

        InputStream is = null;
        Upl uInfo = null;
        try {
            URL url = new URL(realUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // If building the factory throws, the error is only printed and the connection keeps
            // its default factory.
            if (type == TYPE_HTTPS && conn instanceof HttpsURLConnection) {
                try {
                    SSLSocketFactory newFactory = ValidatingTrustManager.createSocketFactory();
                    HttpsURLConnection https = (HttpsURLConnection) conn;
                    https.setSSLSocketFactory(newFactory);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(5 * 1000);
            //请求方式
            conn.setRequestMethod("GET");
            is = conn.getInputStream();
            uInfo = UpdateInfoParser.getInstance().parse(is);
            // A null parse result returns null at once; the finally block still closes the stream.
            if (uInfo == null) {
                return null;
            }
            // Only a non-null parsed reply reaches save, which is given the context and the
            // assistantApp flag.
            uInfo.save(context, assistantApp);
        } catch (IOException e) {
            Log.e("ApkVersionInfo", String.format("requestAppUpdateInfo: exception path(%s)", realUrl));
            e.printStackTrace();

            // Certificate validity is checked against the device clock, so a wrong clock can cause
            // these errors. When the message names a chain, expiry or unacceptable-certificate
            // failure and local time differs from TimeUtil's server time by more than 300000 ms
            // (five minutes), a toast points at the local time.
            if (e instanceof SSLHandshakeException) {
                String message = e.getMessage();
                if (message != null &&
                        (message.contains("Chain validation failed")||message.contains("Certificate expired")
                                || message.contains("Unacceptable certificate"))) {
                    long currentTime = System.currentTimeMillis();
                    long serverTime = TimeUtil.getServerTime(context);
                    if (Math.abs(currentTime - serverTime) > 300000L) {
                        ToastUtil.show(context, context.getString(R.string.connect_server_local_time_error));
                    }
                }
            }
            // The first stream is closed here so the retry can reuse the variable; the finally
            // block closes whichever stream is left.
            IoUtil.closeQuietly(is);
            is = null;

            // Without a network connection the failure is not reported to the fetcher and no retry
            // is made.
            if(NetworkStateUtils.isNetworkConnected(context)){
                //请求失败
                String result = Response.error(-1, e).asString();
                //将当前域名的请求结果交给domainFetcher
                domainFetcher.refresh(new DomainRequest(replaceHost, result), replaceHost);
                //判断结果的域名是否有变化
                String newDomain = domainFetcher.getDomain();
                // Compared with originHost rather than replaceHost, so any domain other than the
                // original leads to exactly one retry, including the same replacement host if the
                // fetcher keeps it.
                if(!TextUtils.equals(originHost, newDomain)){//域名变了
                    //替换为新的域名，发送请求
                    String realUrl00 = encryptPath.replace(originHost, newDomain);
                    try {
                        URL url = new URL(realUrl00);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        // This branch has no instanceof check; a ClassCastException from a plain
                        // HTTP connection is caught by the inner catch and the default factory
                        // stays.
                        if (type == TYPE_HTTPS) {
                            try {
                                SSLSocketFactory newFactory = ValidatingTrustManager.createSocketFactory();
                                HttpsURLConnection https = (HttpsURLConnection) conn;
                                https.setSSLSocketFactory(newFactory);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        conn.setConnectTimeout(5 * 1000);
                        conn.setReadTimeout(5 * 1000);
                        //请求方式
                        conn.setRequestMethod("GET");
                        is = conn.getInputStream();
                        uInfo = UpdateInfoParser.getInstance().parse(is);
                        if (uInfo != null) {
                            uInfo.save(context, assistantApp);
                        }
                    } catch (IOException e1){
                        e1.printStackTrace();
                        // A failed retry marks the domain failed unless isFromBackup reports true.
                        if(!domainFetcher.isFromBackup()) {
                            domainFetcher.markFailed();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any other exception is only printed, and the method returns whatever uInfo held at
            // that point.
            e.printStackTrace();
        } finally {
            IoUtil.closeQuietly(is);
        }
        return uInfo;
    }

}
