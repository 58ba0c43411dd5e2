/*
 * Parses a launch Bundle into typed request fields, checks that the caller gave a consistent app
 * and account, builds the shared parameter map that server calls start from, and packs a response
 * into a reply Bundle. The constructor copies most values once, while getString, getInt,
 * getBoolean and getLong read the raw extras on demand.
 */
package com.mibelor.lysdk.engine;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.lysdk.LYSdk;
import com.mibelor.lysdk.LYUser;
import com.mibelor.lysdk.task.ApiResponse;
import com.galtenor.kxqp.gs.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class StubRequest {
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_LOGIN = 1;
    public static final int TYPE_PAY = 2;
    public static int TYPE_DIALOG = 3;
    public static int TYPE_REPORT = 4;

    public static final int ACTION_UNKNOWN = 0;
    public static final int ACTION_LOGIN = 1;
    public static final int ACTION_PAY = 2;

    public static final int PLATFORM_ALL = 0;
    public static final int PLATFORM_ANONYMOUS = 1;
    public static final int PLATFORM_OP = 2;
    public static final int PLATFORM_PHONE = 2;
    public static final int PLATFORM_WX = 3;
    public static final int PLATFORM_QQ = 4;
    public static final int PLATFORM_WB = 5;
    public static final int PLATFORM_ALI = 6;

    /**
     * Stays TYPE_UNKNOWN for null extras, and StubViewModel then picks a CancelEngine.
     */
    private int type = TYPE_UNKNOWN;
    private int action;
    private String packageName;
    private String sign;
    private String appId;
    private String openId;
    private String versionName;
    private long sdkVersion;
    private long version;
    private int platform;
    private boolean virtualMachine;
    private boolean fromOurPlay;

    private int sourceType = TYPE_UNKNOWN;
    private Bundle extras;

    /**
     * With null extras every field keeps its default and extras stays null. getString allows that,
     * but getInt, getBoolean and getLong dereference extras, so they need a non-null Bundle.
     */
    public StubRequest(Bundle extras) {
        if (extras == null) {
            type = TYPE_UNKNOWN;
            return;
        }
        this.extras = extras;
        type = extras.getInt("type", TYPE_UNKNOWN);
        sourceType = extras.getInt("sourceType", TYPE_UNKNOWN);
        appId = getString("appId");
        packageName = getString("pkg");
        platform = getInt("platform", PLATFORM_ALL);
        openId = getString("openId");
        sign = getString("sign");
        version = getLong("version", 0);
        versionName = getString("versionName");
        // The fallback is the field's current value, which is still 0 here.
        sdkVersion = getLong("sdkVersion", sdkVersion);
        virtualMachine = this.extras.getBoolean("vm");
        fromOurPlay = extras.getBoolean("isFromOurPlay", false);
    }

    /**
     * Returns a new HashMap on each call, so callers may add keys freely. openId first comes from
     * the logged-in user and is replaced by the request's own non-empty openId; for example, user
     * A with extra B gives B.
     */
    public Map<String, String> getDefault() {
        Map<String, String> params = new HashMap<>();
        params.put("appId", appId);
        params.put("appPkg", packageName);
        params.put("appSign", sign);
        params.put("appVer", String.valueOf(version));
        params.put("appVerName", versionName);
        params.put("platId", LYSdk.getInstance().getAppKey());
        params.put("platName", LYSdk.getInstance().getChannel());
        params.put("platPkg", LYSdk.getApplication().getPackageName());
        params.put("platSign", LYSdk.getInstance().getSignatureHash());
        params.put("platVer", String.valueOf(LYSdk.getInstance().getVersionCode()));
        params.put("platVerName", LYSdk.getInstance().getVersionName());
        LYUser user = LYSdk.getCurrentUser();
        Log.d("lysdk", "getDefault: " + user);
        if (user != null && user.isLogin()) {
            params.put("rid", user.getRId());
            params.put("openId", user.getOpenId());
        }
        if (!TextUtils.isEmpty(openId)) {
            params.put("openId", openId);
        }
        params.put("sdkPlatVer", String.valueOf(LYSdk.getSdkCode()));
        params.put("sdkVer", String.valueOf(sdkVersion));
        params.put("vm", String.valueOf(virtualMachine));
        return params;
    }

    public int getType() {
        return type;
    }

    public int getSourceType() {
        return sourceType;
    }

    public int getAction() {
        return action;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean getVirtualMachine() {
        return virtualMachine;
    }

    public String getString(String key) {
        return extras != null ? extras.getString(key) : null;
    }

    public int getInt(String key, int deft) {
        return extras.getInt(key, deft);
    }

    public boolean getBoolean(String key, boolean deft) {
        return extras.getBoolean(key, deft);
    }

    public Long getLong(String key, long differ) {
        return extras.getLong(key, differ);
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public int platform() {
        return platform;
    }

    public String getAppId() {
        return appId;
    }

    public String getOpenId() {
        return openId;
    }

    public long getSdkVersion() {
        return sdkVersion;
    }

    public boolean isFromOurPlay() {
        return fromOurPlay;
    }

    /**
     * The first failing check wins: a missing appId, then a missing package, then a missing openId
     * (allowed for TYPE_LOGIN) each give 109. A non-empty openId also needs a logged-in user with
     * the same openId, else 114. OurPlay requests skip all checks. Example: a pay request with
     * appId and package but no openId returns 109.
     */
    public ApiResponse<?> checkArgs() {
        if (fromOurPlay) {
            return ApiResponse.success(null);
        }
        if (TextUtils.isEmpty(this.appId) && !fromOurPlay) {
            return ApiResponse.failureWithMessage(109, "appId not set");
        } else if (TextUtils.isEmpty(packageName)) {
            return ApiResponse.failureWithMessage(109, "package not set");
        } else if (TextUtils.isEmpty(openId) && type != TYPE_LOGIN) {
            return ApiResponse.failureWithMessage(109, "openId not set");
        } else {
            if (!StringUtils.isEmpty(openId)) {
                LYUser user = LYSdk.getCurrentUser();
                if (user == null || !user.isLogin()) {
                    return ApiResponse.failureWithMessage(114,"ourplay 未登录");
                } else if (!TextUtils.equals(user.getOpenId(), openId)) {
                    return ApiResponse.failureWithMessage(114,"登录的账号不一致");
                }
            }
        }
        return ApiResponse.success(null);
    }

    /**
     * Echoes the type, appId and openId next to the nested response bundle so the reply identifies
     * its request.
     */
    public Bundle reply(ApiResponse<?> response) {
        Bundle bundle = new Bundle();
        bundle.putInt("lysdk_type", getType());
        bundle.putString("lysdk_appId", getAppId());
        bundle.putString("lysdk_openId", getOpenId());
        bundle.putBundle("lysdk_response", response.toBundle());
        return bundle;
    }
}
