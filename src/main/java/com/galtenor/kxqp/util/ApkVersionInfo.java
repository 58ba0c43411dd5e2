/*
 * Reads the host package's own data through PackageManager (version code, meta-data channel ids
 * and first signing certificate) and joins it with a device identifier into a version-check query
 * URL. A lazily created singleton holds the application context that every lookup uses.
 * compareVersion then decides whether a server version code is newer than the local one.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.galtenor.kxqp.GameUtil;

public class ApkVersionInfo {
    public static int ENTRY_MAIN = 1;
    private static ApkVersionInfo instance = null;
    public static String CHECKVERSIONURL = "http://version-check.example/chkversion.php";
    private Context context;
    //服务器的app versionCode
    private int serverVersionCode = -1;

    /**
     * Keeps only the application context, so the singleton does not hold on to whichever Activity
     * or Service first called getInstance.
     */
    private ApkVersionInfo(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's context wins; later calls ignore their argument and return the same
     * instance.
     */
    public static ApkVersionInfo getInstance(Context context) {
        if (instance == null) instance = new ApkVersionInfo(context);
        return instance;
    }

    /**
     * 本地app的versionCode
     *
     * @return versionCode, 获取失败时为 -1
     */
    public int getLocalVersionCode() {
        PackageInfo packInfo = null;

        try {
            // Flag 0 asks for no extra fields because only versionCode is read; a
            // NameNotFoundException falls through to the -1 result.
            packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return -1;
    }

    /***
     * 当前宿主包名
     */
    public String getPackageName() {
        return context.getPackageName();
    }

    /***
     * 当前宿主的ApplicationInfo(含 meta data), 获取失败时为 null
     */
    public ApplicationInfo getApplicationInfo() {

        ApplicationInfo appInfo = null;
        try {
            // GET_META_DATA is needed so that metaData is filled in; without it the channel reads
            // below would find no bundle.
            appInfo = context.getApplicationContext()
                    .getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e1) {

            e1.printStackTrace();
        }
        return appInfo;
    }

    /**
     * 在application的meta data中指定
     */
    public int getChid() {
        // Bundle.getInt returns 0 when the key is absent or holds a value of another type.
        return getApplicationInfo().metaData.getInt("MainChId");
    }

    /**
     * 在application的meta data中指定
     */
    public int getSubChid() {
        return getApplicationInfo().metaData.getInt("SubChId");
    }


    /**
     * 获取签名
     *
     * @return 第一个签名, 获取失败时为 null
     */
    public String getSign() {
        String sign = null;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (pi != null) {
                // Only the first entry of the signatures array is used, in its char-string form.
                sign = pi.signatures[0].toCharsString();
            }
        } catch (Exception e) {
            return null;
        }
        return sign;
    }

    /***
     * 请求更新接口
     */
    public String getUrlPath() {
        // Values are concatenated as they are, so a null sign becomes the text "null" and a failed
        // version lookup gives vc=-1.
        String urlpath = CHECKVERSIONURL + "?chid=" + getChid() + "&subchid="
                + getSubChid() + "&pkg=" + getPackageName() + "&vc="
                + getLocalVersionCode() + "&sn=" + getSign() + "&imei=" + GameUtil.getIntance().getIMEI(context);

        return urlpath;
    }

    /***
     * 判断版本是否更新
     * @param localVersion
     * @param serverVersion
     * @return  true 代表服务器更新; false 无服务器更新
     */
    public Boolean compareVersion(int localVersion, int serverVersion) {
        Boolean isUpdate = false;
        // Strictly greater: local 5 and server 7 give true, while equal codes such as 7 and 7 give
        // false.
        if (serverVersion > localVersion) {
            return true;
        }
        return isUpdate;
    }

}
