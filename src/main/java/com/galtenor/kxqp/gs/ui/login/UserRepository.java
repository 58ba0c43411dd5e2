/*
 * Keeps the signed-in user's profile in the "USERINFO" shared preferences and turns server JSON
 * replies into stored fields and user-facing messages. update parses a login reply. It first wipes
 * the previous profile through clearUserInfo, and on flag 1 writes the fields via saveUserInfo.
 * getUserInfo reads them back into a UserInfo bean, while bindPhone, saveVip and updateDiamond
 * patch single fields afterwards. The singleton keeps the application context, so all callers
 * share one preferences handle, and the VIP level is handed to VipManager instead of being written
 * here.
 */
package com.galtenor.kxqp.gs.ui.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.gs.bean.UserInfo;
import com.galtenor.kxqp.gs.download.ResultCallback;
import com.galtenor.kxqp.gs.helper.VipManager;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SpKeys;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.util.PrefsHelper;
import com.galtenor.kxqp.util.ToastUtil;

import org.json.JSONObject;

public class UserRepository {

    /**
     * Created lazily by getInstance; the context from the first caller decides which application
     * context is kept.
     */
    private static UserRepository instance;
    private Context appContext;

    /**
     * Handle to the "USERINFO" file used by most reads and writes; clearUserInfo and updateDiamond
     * open the same file name through Context directly instead.
     */
    private final SharedPreferences prefs;

    private UserRepository(Context context) {
        // Keeping the application context rather than an Activity lets this process-wide singleton
        // outlive screens without holding on to one.
        appContext = context.getApplicationContext();

        prefs = SharedPrefsHelper.getSharedPreferences(appContext, "USERINFO");
    }

    /**
     * Double-checked locking: the outer check skips the lock on later calls, and the inner one
     * stops two threads that both saw null from each creating an instance.
     */
    public static UserRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (UserRepository.class) {
                if (instance == null){
                    instance = new UserRepository(context);
                }
            }
        }
        return instance;
    }

    /**
     * Handles a login reply. The callback gets a String either way: the phone number on success,
     * or a localized error text for bad JSON, flag 2 (unregistered account), flag 3 (wrong account
     * or password) or any other flag, so callers cannot tell success by type alone. A null
     * callback is allowed.
     */
    public void update(String userInfo, String account, String pwd, ResultCallback<Object> callback) {
        // Runs before parsing, so even a failed or malformed login leaves the old nickname, phone,
        // id, diamonds and VIP level reset.
        clearUserInfo();
        JSONObject json = null;
        try {
            json = new JSONObject(userInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unparseable JSON leaves json null, and this is reported as a server error instead of
        // throwing.
        if (json == null) {
            String msg = ResourceUtil2.getString(appContext, "server_exception");
            if (callback != null) {
                callback.onResult(msg);
            }
            return;
        }
        // optInt yields 0 when flag is missing, which falls into the final server-error branch.
        int flag = json.optInt("flag");
        String phoneNum = json.optString("phoneNum");
        Log.d("UserRepository", "flag = " + flag);
        if (flag == 1) {
            //登录成功
            saveUserInfo(json, pwd);
            if (callback != null) {
                callback.onResult(phoneNum);
            }
        } else if (flag == 2) {
            String msg = ResourceUtil2.getString(appContext, "account_no_register");
            if (callback != null) {
                callback.onResult(msg);
            }
        } else if (flag == 3) {
            String msg = ResourceUtil2.getString(appContext, "check_account_pwd");
            if (callback != null) {
                callback.onResult(msg);
            }
        } else {
            String msg = ResourceUtil2.getString(appContext, "server_exception");
            if (callback != null) {
                callback.onResult(msg);
            }
        }
    }

    /**
     * Copies the login JSON into preferences. Missing fields fall back to the optInt/optString
     * defaults of 0 or empty, except endTime and curtime, which default to "0". It also marks the
     * user as logged in and the account as switchable, and resets the offline notice.
     */
    private void saveUserInfo(JSONObject json, String pwd) {
        int vip = json.optInt("vip");
        String nickname = json.optString("nickname");
        int sex = json.optInt("sex", 0);
        String birthda = json.optString("birthday");
        String phoneNum = json.optString("phoneNum");
        int rid = json.optInt("rid");
        String endTime = json.optString("endTime", "0");
        int firstPay = json.optInt("firstPay");
        int diamond = json.optInt("diamond");
        String username = json.optString("username");
        // A JSON null comes back from optString as the text "null"; mapping it to "0" keeps the
        // parseLong below from throwing.
        if ("null".equals(endTime)) {
            endTime = "0";
        }
        String signature = json.optString("signature");
        LogUtil2.d("UserRepository", "endTime:" + endTime);
        String curTime = json.optString("curtime", "0");
        final PrefsHelper instance = PrefsHelper.getInstance();
        VipManager.getInstance(appContext).updateVipLevel(vip);
        instance.putString(prefs, SpKeys.NICKNAME, nickname);
        instance.putInt(prefs, SpKeys.SEX, sex);
        instance.putString(prefs, SpKeys.BIRTHDAY, birthda);
        instance.putString(prefs, SpKeys.PHONE_NUM, phoneNum);
        instance.putInt(prefs, "USER_ID", rid);
        // The server sends seconds, which are stored as millisecond text, e.g. "3600" becomes
        // "3600000". A non-numeric value throws NumberFormatException, which is not caught here or
        // in update.
        instance.putString(prefs, "END_TIME", Long.parseLong(endTime) * 1000 + "");
        instance.putString(prefs, "CUR_TIME", curTime);
        instance.putBoolean(prefs, "SWITCH_ACCOUNT", true);
        instance.putBoolean(prefs, SpKeys.USER_STATUS, true);
        instance.putString(prefs, "USER_NAME", username);
        // The password stored is the one passed in by the caller, not a value taken from the JSON.
        instance.putString(prefs, "USER_P002", pwd);
        instance.putInt(prefs, "USER_FIRST_PAY", firstPay);
        instance.putInt(prefs, "USER_DIAMOND", diamond);
        instance.putString(prefs, SpKeys.SIGNATURE, signature);
        // Cleared on every successful login.
        prefs.edit().putBoolean("OFFLINE_NOTICE", false).apply();
    }

    /**
     * 保存会员数据
     * @param endTime 会员结束时间，单位为秒
     * @param vipLevel 会员等级
     */
    public void saveVip(String endTime, int vipLevel) {
        final PrefsHelper instance = PrefsHelper.getInstance();
        VipManager.getInstance(appContext).updateVipLevel(vipLevel);
        // Same seconds-to-milliseconds conversion as saveUserInfo; a non-numeric endTime throws.
        instance.putString(prefs, "END_TIME", Long.parseLong(endTime) * 1000 + "");
    }

    /**
     * Rebuilds a UserInfo from preferences. Keys never written give PrefsHelper's defaults, except
     * END_TIME ("0"), SWITCH_ACCOUNT (true), the login status (false) and USER_NAME, which falls
     * back to the stored phone number.
     */
    public UserInfo getUserInfo() {
        final PrefsHelper instance = PrefsHelper.getInstance();
        int vip = instance.getInt(prefs, "USER_V001");
        String nickname = instance.getString(prefs, SpKeys.NICKNAME);
        int sex = instance.getInt(prefs, SpKeys.SEX);
        String birth = instance.getString(prefs, SpKeys.BIRTHDAY);
        String phone = instance.getString(prefs, SpKeys.PHONE_NUM);
        int userId = instance.getInt(prefs, "USER_ID");
        String endTime = instance.getString(prefs, "END_TIME", "0");
        String time = instance.getString(prefs, "CUR_TIME");
        boolean isSwitchAccount = instance.getBoolean(prefs, "SWITCH_ACCOUNT", true);
        final boolean loginSuccess = instance.getBoolean(prefs, SpKeys.USER_STATUS, false);
        String userName = instance.getString(prefs, "USER_NAME", phone);
        final String pwd = instance.getString(prefs, "USER_P002");
        final int firstPay = instance.getInt(prefs, "USER_FIRST_PAY");
        int diamond = instance.getInt(prefs, "USER_DIAMOND");

        UserInfo userInfo = new UserInfo();
        userInfo.vip = vip;
        userInfo.nickName = nickname;
        userInfo.userName = userName;
        userInfo.sex = sex;
        userInfo.birthday = birth;
        // rid is a String in the bean, so the stored int id is turned into text.
        userInfo.rid = userId + "";
        userInfo.endTime = endTime;
        userInfo.currentTime = time;
        userInfo.switchAccout = isSwitchAccount;
        userInfo.userStatus = loginSuccess;
        userInfo.diamond = diamond;
        userInfo.pwd = pwd;
        userInfo.firstPay = firstPay;
        return userInfo;
    }

    /**
     * Resets the profile fields to empty or zero and the VIP level to 0. Login status, password,
     * end time and user name are left as they are.
     */
    public void clearUserInfo() {
        // MODE_MULTI_PROCESS does not exist before API 11, so plain private mode is used there.
        SharedPreferences sp = appContext.getSharedPreferences("USERINFO", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        PrefsHelper instance = PrefsHelper.getInstance();
        instance.putString(sp, SpKeys.NICKNAME, "");
        instance.putInt(sp, SpKeys.SEX, 0);
        instance.putString(sp, SpKeys.BIRTHDAY, "");
        instance.putString(sp, SpKeys.PHONE_NUM, "");
        VipManager.getInstance(appContext).updateVipLevel(0);
        instance.putInt(sp, "USER_ID", 0);
        instance.putInt(sp, "USER_DIAMOND", 0);
        instance.putString(sp, SpKeys.SIGNATURE, "");
    }

    /**
     * Interprets the server reply to a phone-binding request. Only status "1" with flag "1" counts
     * as success: it shows a toast, stores the phone as both phone number and user name, and
     * reports a fixed success text. Flags 2 and 3 map to specific messages and everything else to
     * a server error. callback is used without a null check, so it must not be null.
     */
    public void bindPhone(String phone, String data, ResultCallback<String> callback) {
        try {
            JSONObject obj = new JSONObject(data);
            String status = obj.optString("status");
            String flag = obj.optString("flag");
            Log.d("UserRepository", "status = " + status + ", flag = " + flag);
            if (TextUtils.equals(status, "1")) {
                if (TextUtils.equals(flag, "1")) {
                    String bindSuccessMsg = ResourceUtil2.getString(appContext, "user_bound_success");
                    ToastUtil.showToast(appContext, bindSuccessMsg);
                    PrefsHelper.getInstance().putString(prefs, SpKeys.PHONE_NUM, phone);
                    PrefsHelper.getInstance().putString(prefs, "USER_NAME", phone);
                    callback.onResult("绑定成功！");
                }
                else if (TextUtils.equals(flag, "2")) {
                    callback.onResult(ResourceUtil2.getString(appContext, "user_phone_has_bound_other"));
                }
                else if (TextUtils.equals(flag, "3")) {
                    callback.onResult(ResourceUtil2.getString(appContext, "user_phone_num_bound_failed"));
                } else {
                    callback.onResult(ResourceUtil2.getString(appContext, "server_exception"));
                }
            } else {
                callback.onResult(ResourceUtil2.getString(appContext, "server_exception"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("UserRepository", "exception = " + e.getMessage());
            callback.onResult(ResourceUtil2.getString(appContext, "server_exception"));
        }
    }

    /**
     * Stores the given value as the new diamond count; e.g. passing 5 leaves USER_DIAMOND at 5
     * whatever it held before.
     */
    public void updateDiamond(int inc) {
        SharedPreferences sp = appContext.getSharedPreferences("USERINFO", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        PrefsHelper.getInstance().putInt(sp, "USER_DIAMOND", inc);
    }

}
