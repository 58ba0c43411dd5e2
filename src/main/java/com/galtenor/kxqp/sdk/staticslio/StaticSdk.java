/*
 * Configures the statistics library once with the caller's ids, upload endpoints and device
 * details, and supplies the stored user and channel ids used in that setup. init passes the ids to
 * StatisticsManager and sets product, timing and URL options. It then attaches common fields to
 * the manager, read from shared preferences, DeviceInfoUtil, Build and the OAID router. getUqid
 * and getCqid read the "hello" preferences file in multi-process mode where the platform offers
 * it, so values written by another process are seen. The instance is a lazily created singleton
 * bound to the first Context passed in.
 */
package com.galtenor.kxqp.sdk.staticslio;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.android.app.util.device.DeviceInfoUtil;
import com.android.staticslio.StatisticsManager;
import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.utils.ArchUtil;

public class StaticSdk {
    public static StaticSdk instance;
    private Context context;

    public StaticSdk(Context context) {
        this.context = context;
    }

    /**
     * Later calls ignore their context argument and return the instance built with the first one.
     */
    public static StaticSdk getInstance(Context context) {
        if (instance == null) {
            instance = new StaticSdk(context);
        }
        return instance;
    }

    /**
     * The basic ids are handed to initBasicInfo before getInstance fetches the manager that the
     * rest of this method configures.
     */
    public void init(String appId, String key, String uqid, int cqid) {
        StatisticsManager.initBasicInfo(appId, key, uqid, cqid);
        StatisticsManager manager = StatisticsManager.getInstance(context);
        StatisticsManager.setProductId(6000);

        // 48 * 60 * 60 * 1000 is 172,800,000 ms, i.e. 48 hours; the check period below is 5,000
        // ms.
        StatisticsManager.setNewUserValidTime(48 * 60 * 60 * 1000);
        StatisticsManager.setCheckPeriod(5 * 1000, 1);

        StatisticsManager.setBehaveUrl(ServerUrls.apiHost + "statistic/index");
        StatisticsManager.enableLog(false);
        StatisticsManager.saveToFile(false);
        StatisticsManager.setBehaveNewUrl(ServerUrls.statisHost + "behavecount");
        manager.putExtra_common_info("uqid", getUqid());
        manager.putExtra_common_info("cqid", getCqid());
        manager.putExtra_common_info("imei", getImei(context));
        manager.putExtra_common_info("manufacturer", DeviceInfoUtil.getManufacturer());
        manager.putExtra_common_info("brand", DeviceInfoUtil.getBrand());
        manager.putExtra_common_info("device", Build.DEVICE);
        manager.putExtra_common_info("product", Build.PRODUCT);
        // "1" when this process itself runs 64-bit, "0" when it runs 32-bit on a device that
        // supports 64-bit, and "2" otherwise.
        String bit64 = (ArchUtil.is64BitProcess(context)) ? "1" : (ArchUtil.supports64Bit()) ? "0" : "2";
        manager.putExtra_common_info("bit64", bit64);
        String oaid = RouterServices.oaidRouter.getOaid(context);
        // The oaid field is added only when the router returns a non-empty value, so reports lack
        // the key rather than carry an empty one.
        if (!TextUtils.isEmpty(oaid)) {
            manager.putExtra_common_info("oaid", oaid);
        }
        StatisticsManager.setBasicDataUrl(ServerUrls.statisHost + "userdata");
    }

    /**
     * Returns "" when no uqid has been stored. MODE_MULTI_PROCESS is used from API 11 on and
     * MODE_PRIVATE below that.
     */
    public String getUqid() {
        int mode;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            mode = Context.MODE_PRIVATE;
        else
            mode = Context.MODE_MULTI_PROCESS;
        SharedPreferences helloSp = context.getSharedPreferences("hello", mode);
        return helloSp.getString("statistics_uqid", "");
    }

    /**
     * Falls back to the "cqid" entry from GameUtilBuild.getInfoFromFile only when the preferences
     * hold none; if both are empty the result is "".
     */
    public String getCqid() {
        int mode;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            mode = Context.MODE_PRIVATE;
        else
            mode = Context.MODE_MULTI_PROCESS;
        SharedPreferences helloSp = context.getSharedPreferences("hello", mode);
        String cqid = helloSp.getString("statistics_cqid", "");
        if (TextUtils.isEmpty(cqid)) {
            GameUtilBuild gameUtilBuild = GameUtilBuild.getIntance();
            String str = gameUtilBuild.getInfoFromFile(context, "cqid");
            cqid = (TextUtils.isEmpty(str)) ? cqid : str;
        }
        return cqid;
    }

    /**
     * Any exception from the device lookup is printed and turned into null, so callers must accept
     * a null result.
     */
    public static String getImei(Context context) {
        String imei = null;
        try {
            imei = DeviceInfoUtil.getImei(context);
        } catch (Exception e1) {
            e1.printStackTrace();
            imei = null;
        }
        return imei;
    }
}
