package com.quick.sdk.passport.info;

import android.os.Build;
import android.text.TextUtils;

import com.galtenor.kxqp.GameUtilBuild;
import com.mibelor.bytedancebi.manager.BiManager;
import com.galtenor.game.collection.util.ClientIdentity;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.SwitchConfig;
import com.galtenor.kxqp.util.IpInfoUtil;
import com.google.gson.annotations.SerializedName;
import com.quick.sdk.passport.storage.SdkUtils;
import com.quick.sdk.passport.storage.UserIdProvider;
import com.quick.sdk.passport.storage.UserInfoStore;
import com.zero.support.core.AppContext;
import com.zero.support.core.api.ApiManager2;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.List;

/**
 * Request parameters serialized by Gson under the SerializedName keys. All field initializers run
 * on construction, so each new instance re-reads app, device and user state.
 */
public class DeviceParams {

    /**
     * SdkConstants holds these as strings; parseLong turns a null or non-numeric value into 0.
     */
    @SerializedName("compver")
    public long compVersion = parseLong(SdkConstants.channel);

    @SerializedName("mainver")
    public long mainVersion = parseLong(SdkConstants.serverId);

    @SerializedName("chid")
    public long channelId = AppInfo2.getInstance().channelId;

    @SerializedName("subchid")
    public long subChannelId = AppInfo2.getInstance().subChannelId;

    @SerializedName("imei")
    public String imei;

    @SerializedName("vc")
    public long versionCode = AppInfo2.getInstance().versionCode;

    @SerializedName("api")
    public final int apiLevel = Build.VERSION.SDK_INT;

    @SerializedName("release")
    public final String release = String.valueOf(Build.VERSION.RELEASE);

    @SerializedName("abi")
    public final String abi = String.valueOf(Build.CPU_ABI);

    @SerializedName("model")
    public String model;

    @SerializedName("product")
    public String product;

    @SerializedName("manufacturer")
    public String manufacturer;

    @SerializedName("brand")
    public String brand;

    @SerializedName("ab_info")
    public List<String> abInfo;

    @SerializedName("pkg")
    public final String pkgName = AppInfo2.getInstance().packageName;

    @SerializedName("rid")
    public long requestId = UserInfoStore.getUserId();

    @SerializedName("firstChid")
    public int firstChannelId = GameUtilBuild.getMainChId(AppContext.getApplication());

    @SerializedName("firstSubchid")
    public int firstSubChannelId = GameUtilBuild.getSubChId(AppContext.getApplication());

    @SerializedName("abTest")
    @Deprecated
    public final int abTest = UserIdProvider.getDisplayStyle();

    @SerializedName("cqid")
    public final String clientQid = ClientIdentity.getCqid(AppContext.getApplication());

    @SerializedName("uqid")
    public final String uniqueQid = ClientIdentity.getUqid(AppContext.getApplication());

    @SerializedName("packageName")
    public final String packageName = AppInfo2.getInstance().packageName;

    @SerializedName("vn")
    public final String versionName = AppInfo2.getInstance().versionName;

    @SerializedName("aid")
    public final String appId = AppInfo2.getInstance().appId;

    @SerializedName("uid")
    public final long uid = UserIdProvider.getUid();

    @SerializedName("apiPublicFlag")
    public int apiPublicFlag = 0X42;

    @SerializedName("userArea")
    public String userArea = String.valueOf(SwitchConfig.getUserArea(AppContext.getApplication()));

    @SerializedName("oaid")
    public String oaid = SdkUtils.getOaid();

    @SerializedName("isHOS")
    public int isHos = SdkUtils.isHarmonyOs() ? 1 : 0;

    @SerializedName("productId")
    public int productId = 6000;

    @SerializedName("ipv4")
    public String ipv4;

    @SerializedName("operatorIp")
    public String operatorIp;

    @SerializedName("ssid")
    public String ssid = BiManager.getSSID();

    @SerializedName("deviceId")
    public String deviceId = BiManager.getDevicesId();

    @SerializedName("guestid")
    public long guestId = UserInfoStore.getGuestId();

    @SerializedName("os")
    public String os = "Android";

    @SerializedName("nuser_id")
    public String nuserId = "";

    @SerializedName("userId")
    public String userId = "";

    /**
     * Returns 0 on any parse failure, including null, so field initialization never throws here.
     */
    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public DeviceParams() {
        try {
            // URL-encodes and replaces '+' with "%20", so a model "Pixel 7" becomes "Pixel%207"
            // rather than "Pixel+7".
            this.model = URLEncoder.encode(Build.MODEL, "UTF-8").replaceAll("\\+", "%20");
            this.product = URLEncoder.encode(Build.PRODUCT, "UTF-8").replaceAll("\\+", "%20");
            this.manufacturer = URLEncoder.encode(Build.MANUFACTURER, "UTF-8").replaceAll("\\+", "%20");
            this.brand = URLEncoder.encode(Build.BRAND, "UTF-8").replaceAll("\\+", "%20");
            this.abInfo = ApiManager2.getProvider().getAbInfo();
        } catch (Throwable e) {
            this.model = Build.MODEL;
            this.product = Build.PRODUCT;
            this.manufacturer = Build.MANUFACTURER;
            this.brand = Build.BRAND;
        }

        try {
            SharedPrefsHelper mainSp = SharedPrefsHelper.open(AppContext.getApplication(), "uuid_cache_file");
            // Empty when nothing is cached; the reflective lookup below then fills it.
            userId = mainSp.getString("uuid_cache_key", "");
            if (TextUtils.isEmpty(userId)) {//如果本地没有缓存，则主动获取
                // Looked up by reflection, so there is no compile-time link to GameUtil. If the
                // class or a method is missing, userId keeps the cached or empty value.
                Class utilClass = Class.forName("com.galtenor.kxqp.GameUtil");
                Object instance = utilClass.getMethod("getIntance").invoke(null);
                userId = (String) utilClass.getMethod("getUUID").invoke(instance);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ipv4 = IpInfoUtil.getIpv4Info(AppContext.getApplication());
        } catch (Exception e) {
            e.printStackTrace();
        }

        SharedPrefsHelper mainSp = SharedPrefsHelper.open(AppContext.getApplication(), "sp_config");
        // This read is outside any try block. It defaults to an empty string when nothing is
        // stored.
        operatorIp = mainSp.getString("dns_ip_info", "");

        try {
            // Reads the static field "a", then its public nuserId. On any reflective failure
            // nuserId stays "".
            Class clz = Class.forName("com.android.gmp.NUserHelper");
            Field field = clz.getDeclaredField("a");
            Object obtain = field.get(null);
            Field field2 = clz.getField("nuserId");
            nuserId = (String) field2.get(obtain);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
