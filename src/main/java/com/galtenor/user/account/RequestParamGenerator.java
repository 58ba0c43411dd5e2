/*
 * Builds the JSON parameter string for account requests. Construction gathers device, build,
 * channel, network and preference values into one JSONObject. Fluent put methods then add request
 * fields and return this, so calls chain. toJsonString serializes the result. All methods share
 * the single params object, and a later put to the same key overwrites an earlier one. For
 * example, putRid writes "rid" as an int, while putSharedInfo writes it as a string, and the last
 * call wins. JSON errors are printed and swallowed, so a chain never stops midway.
 */
package com.galtenor.user.account;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.GameUtilBuild;
import com.android.app.util.device.DeviceInfoUtil;
import com.galtenor.kxqp.gs.util.ContentTransformer;
import com.galtenor.kxqp.gs.util.ConvertUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.util.IpInfoUtil;
import com.galtenor.user.account.binding.AppNameUtil;
import com.galtenor.user.account.binding.DeviceIds;
import com.zero.support.core.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestParamGenerator {


    /**
     * Created once by the constructor and changed in place by every put method. It is never
     * replaced.
     */
    JSONObject params;

    /**
     * All device and preference reads happen here, so a generator reflects the state at
     * construction time, not at serialization time.
     */
    public RequestParamGenerator(Context context) {
        params = buildParams(context);
    }

    /**
     * Writes a fixed set of keys. "imsi" is always an empty string, and the three customization
     * flags are stored as 1 or 0.
     */
    private JSONObject buildParams(Context context) {
        final String aid = DeviceInfoUtil.getAndroidId(context);
        String imei = DeviceInfoUtil.getImei(context);
        String pkg = context.getPackageName();
        String model = DeviceInfoUtil.getModel();
        String screenSize = DeviceInfoUtil.getScreenSize(context);
        int compVersionCode = GameUtilBuild.getCompVersion(context);
        int mainVersion = ConvertUtil.toInt(GameUtilBuild.getCurrentMainVersion(context));
        int otaVersion = GameUtilBuild.getOTAVersion(context);
        int chid = GameUtilBuild.getMainChId(context);
        int subChid = GameUtilBuild.getSubChId(context);
        String androidVersion = DeviceInfoUtil.getAndroidVersion();
        String sdkVersion = DeviceInfoUtil.getSdkVersion();
        String networkType = DeviceInfoUtil.getNetworkType(context);
        String memInfo = AppNameUtil.getMemInfo();
        String uqid = DeviceIds.getUqid(context);
        String cqid = DeviceIds.getCqid(context);
        JSONObject json = new JSONObject();
        // One try covers every put. If any put throws, the keys after it are skipped, and the
        // partly filled object is still returned.
        try {
            json.put("aid",aid);//安卓id
            json.put("imei",imei);
            json.put("imsi","");
            json.put("pkgName",pkg);
            json.put("model", model);
            json.put("screen", screenSize);
            json.put("compVer", compVersionCode);
            json.put("mainVer", mainVersion);
            json.put("otaVer", otaVersion);
            // Each flag defaults to true when absent. For example, with no "ad" entry in
            // "sp_customization", customizationAd becomes 1.
            SharedPrefsHelper spHelper = SharedPrefsHelper.open(context, "sp_customization");
            json.put("customizationAd", spHelper.getBoolean("ad", true) ? 1 : 0);
            json.put("customizationGame", spHelper.getBoolean("game", true) ? 1 : 0);
            json.put("customizationPush", spHelper.getBoolean("push", true) ? 1 : 0);
            json.put("chid", chid);
            json.put("subchid", subChid);
            json.put("andVer", androidVersion);
            json.put("sdkVer", sdkVersion);
            json.put("netType", networkType);
            json.put("memInfo", memInfo);
            json.put("uqid", uqid);
            json.put("cqid", cqid);
            String ipv4Info = IpInfoUtil.getIpv4Info(context);
            json.put("ipv4", ipv4Info);
            // Read through the application context rather than the passed one. When "dns_ip_info"
            // is absent, operatorIp is an empty string.
            String saveDns = SharedPrefsHelper.open(AppContext.getApplication(), "sp_config").getString("dns_ip_info", "");
            json.put("operatorIp", saveDns);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("RequestParamGenerator", "json exception");
        }
        return json;
    }

    /**
     * Overwrites any earlier "phoneNum". With org.json, a null value removes the key instead of
     * storing null.
     */
    public RequestParamGenerator putPhoneNum(String phoneNum) {
        try {
            params.put("phoneNum", phoneNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public RequestParamGenerator putUserName(String userName) {
        try {
            params.put("userName", userName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public RequestParamGenerator putPassword(String passWord) {
        try {
            params.put("pwd", passWord);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public RequestParamGenerator putVerifyCode(String verify) {
        try {
            params.put("verifyCode", verify);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Null or empty codes are skipped, so "inviteCode" is absent rather than empty.
     */
    public RequestParamGenerator putInviteCode(String code) {
        try {
            if (!TextUtils.isEmpty(code)) {
                params.put("inviteCode", code);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public RequestParamGenerator putCode(String code) {
        try {
            params.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Stores rid as an int. putSharedInfo also writes "rid" as a string, and whichever runs last
     * decides the type sent.
     */
    public RequestParamGenerator putRid(int rid) {
        try {
            params.put("rid", rid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Can overwrite any base key. For example, putParam("model", x) replaces the device model
     * gathered at construction.
     */
    public RequestParamGenerator putParam(String key, String val) {
        try {
            params.put(key, val);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Accepts any value org.json can hold. A JSONException, such as one from a non-finite double,
     * is printed and params stays as it was.
     */
    public RequestParamGenerator putParamObject(String key, Object val) {
        try {
            params.put(key, val);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Adds share-origin fields only when "sharePackageInfo" holds a non-empty "sharedJsonInfo";
     * otherwise params is left untouched.
     */
    public RequestParamGenerator putSharedInfo(Context context) {
        final String sharedJsonInfo = SharedPrefsHelper.open(context, "sharePackageInfo").getString("sharedJsonInfo", "");
        if (!TextUtils.isEmpty(sharedJsonInfo)) {
            // The stored value is decrypted with a fixed key and the UTF-8 charset before it is
            // parsed as JSON.
            final String token = ContentTransformer.decrypt(sharedJsonInfo, "SHARE_INFO_KEY_PLACEHOLDER", "utf-8");
            try {
                // optString returns "" for a missing field, so all four keys are written even when
                // the decrypted JSON lacks them.
                final String rid = new JSONObject(token).optString("rid");
                final String fromuqid = new JSONObject(token).optString("fromuqid");
                final String type = new JSONObject(token).optString("type");
                final String fromaid = new JSONObject(token).optString("fromaid");
                // All four parses finish before any put, so a decrypt result that is not valid
                // JSON is caught without adding any key.
                params.put("rid", rid);
                params.put("fromuqid", fromuqid);
                params.put("type", type);
                params.put("fromaid", fromaid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    /**
     * Serializes the current state. The generator stays mutable, so later puts change what the
     * next call returns.
     */
    public String toJsonString(){
       return params.toString();
    }

}
