/*
 * Manages the signed-in account's local state in the "USERINFO" preferences. loginOperate builds
 * on the device and channel request JSON, AES-encrypts it, posts it and decrypts the reply; on
 * flag 1 it saves credentials and profile through checkLoginIsSuccess and then
 * jsonParseAndSaveSharedPre. handleLoginResult instead takes an already decoded response and
 * writes a fuller set of fields. Writes go through UserInfoHelper's encrypted putters.
 * clearLocalUserInfo resets the same keys and is called by loginOut before it notifies other
 * components. The analytics UUID follows the stored user id: it is set from rid on login and
 * cleared on logout.
 */
package com.galtenor.kxqp.gs.util;

import com.galtenor.kxqp.util.LogUtil;

import com.galtenor.kxqp.util.ToastUtil;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.bytedancebi.manager.BiManager;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.bean.LoginUserInfo;
import com.galtenor.kxqp.gs.helper.VipManager;
import com.galtenor.kxqp.gs.main.InitObserver;
import com.galtenor.kxqp.gs.newappstore.theme.AppStoreManager;
import com.galtenor.kxqp.gs.ui.medal.helper.AvatarManager;
import com.galtenor.kxqp.gs.ui.medal.helper.AvatarStore;
import com.galtenor.kxqp.gs.ui.medal.helper.LoginStateManager;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.task.share.MoneyUtil;
import com.quick.sdk.passport.PassportManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserUtil {
    private UserUtil() {
    }

    private static UserUtil mUserUtil;
    private static final String TAG = "UserUtil";

    /**
     * Double-checked creation under the class lock; the object carries no state, so all callers
     * share one instance.
     */
    public static UserUtil getInstance() {
        if (mUserUtil == null) {
            synchronized (UserUtil.class) {
                if (mUserUtil == null) {
                    mUserUtil = new UserUtil();
                }
            }
        }

        return mUserUtil;
    }

    /**
     * 清除登录信息
     *
     * @param userInfo
     * @param context
     */

    public void clearLocalUserInfo(SharedPreferences userInfo, Context context) {
        // Resets every profile key the login paths write back to an empty or zero value, and marks
        // the account as switched and logged out. The caller supplies the "USERINFO" store, as
        // loginOut does.
        final UserInfoHelper infoHelper = UserInfoHelper.getInstance();
        // commit() writes synchronously, so the per-user "alipay" entry is gone before the reset
        // below. Its key comes from getUserId, which is called while USER_ID still holds the old
        // value.
        context.getSharedPreferences("alipay", Context.MODE_MULTI_PROCESS)
                .edit()
                .remove(infoHelper.getUserId(context))
                .commit();
        infoHelper.putEncryptedBoolean(userInfo, "SWITCH_ACCOUNT", true);
        // USER_ID becomes 0 and the analytics UUID is cleared right after, undoing the pair that
        // login sets from rid.
        infoHelper.putEncryptedInt(userInfo, "USER_ID", 0);
        BiManager.setUUID(null);
        infoHelper.putEncryptedBoolean(userInfo, SpKeys.IS_LOGIN, false);
        VipManager.getInstance(context).updateVipLevel(0);
        infoHelper.putEncryptedString(userInfo, SpKeys.USER_NICKNAME, "");
        infoHelper.putEncryptedString(userInfo, SpKeys.USER_HEAD_ICON, "");
        infoHelper.putEncryptedString(userInfo, SpKeys.USER_AVATAR_FRAME, "");
        infoHelper.putEncryptedInt(userInfo, SpKeys.USER_SEX, 0);
        infoHelper.putEncryptedString(userInfo, SpKeys.USER_BIRTHDAY, "");
        infoHelper.putEncryptedString(userInfo, SpKeys.USER_PHONE_NUMBER, "");
        infoHelper.putEncryptedString(userInfo, SpKeys.USER_HEAD_ICON, "");
        infoHelper.putEncryptedString(userInfo, "MM_ORDER", "");
        infoHelper.putEncryptedString(userInfo, "END_TIME", "");
        infoHelper.putEncryptedString(userInfo, SpKeys.USER_WX_NICKNAME, "");
        infoHelper.putEncryptedString(userInfo, SpKeys.USER_OPEN_ID, "");
        // Head and nickname status go back to 2, the same value handleLoginResult uses when the
        // response has no headstu or nickstu.
        infoHelper.putEncryptedInt(userInfo, SpKeys.USER_HEAD_STU, 2);
        infoHelper.putEncryptedInt(userInfo, SpKeys.USER_NICK_STU, 2);

        infoHelper.putEncryptedInt(userInfo, "USER_REAL_NAME_VERIFY", 0);
        infoHelper.putEncryptedString(userInfo, "USER_REAL_NAME", "");
        infoHelper.putEncryptedString(userInfo, "USER_ID_NUMBER", "");
        infoHelper.putEncryptedInt(userInfo, "USER_IS_ADULT", 0);
        infoHelper.putEncryptedString(userInfo, SpKeys.USER_SIGNATURE, "");

        // The analytics preset flags are switched off ("否" means no) and the VIP type is blanked.
        Map<String, Object> map = new HashMap<>();
        map.put("is_op_vip", "否");
        map.put("is_op_login", "否");
        map.put("is_wechat_login", "否");
        map.put("cur_vip_type", "");
        BiManager.setPublicPresetParam(map);
        LoginStateManager.getInstance(context).onLogout();
    }

    /**
     * Logs out the current account: clears the USERINFO store through clearLocalUserInfo, then
     * updates the money, flow, app-store and version-config components that depend on login state.
     */
    public void loginOut(Context context) {
        SharedPreferences userinfo = context.getSharedPreferences("USERINFO", Context.MODE_MULTI_PROCESS);
        clearLocalUserInfo(userinfo, context);
        // Putting a null string removes the key, so the stored password entry is dropped rather
        // than set to empty; apply() saves it asynchronously.
        userinfo.edit()
                .putString("USER_P002", null)
                .apply();
        MoneyUtil.getInstance().updateMoneyOnLoginOut(context);
        FlowManager.getInstance().updateFlowOnLoginOut(context);
        LogUtil.d(TAG, "LoginOut");
        if (AppConfig.isNewAppStore(context)) {
            AppStoreManager.getInstance().refresh(null, context.getApplicationContext(), 2);
        }
        InitObserver.syncVersionConfig(context);
    }

    /**
     * Builds the plain JSON request body for a logged-in user from device, version and channel
     * fields, plus the stored user name and id. It returns an empty string on a null userInfo or a
     * JSON error, so callers should check for that.
     */
    public String getRequestParams(SharedPreferences userInfo, Context mContext) {
        GameUtil gu = GameUtil.getIntance();
        String aid = gu.getChannelInfo(mContext);
        String imei = gu.getImei(mContext);
        String pkgName = mContext.getPackageName();
        String model = gu.getModel();
        String screen = gu.getScreenSize(mContext);
        int compVer = gu.getCompVersion(mContext);
        int mainVer = gu.getMainVersionOrDefault();
        int otaVer = gu.getOtaVersionOrDefault();
        int chid = gu.getMainChannelIdOrDefault();
        int subchid = gu.getSubChannelIdOrDefault();
        int api = Build.VERSION.SDK_INT;

        // The device fields above are gathered before this check, so they are read even when the
        // method then returns an empty string.
        if (userInfo == null) {
            Log.d(TAG, "userInfo SP is null");
            return "";
        }
        // A missing USER_NAME becomes "default"; the id comes from the encrypted USER_ID that
        // logout resets to 0.
        String userName = UserInfoHelper.getInstance().getDecryptedStringWithDefault(userInfo, "USER_NAME", "default");
        int rid = UserInfoHelper.getInstance().getDecryptedInt(userInfo, "USER_ID");
        JSONObject json = new JSONObject();
        try {
            json.put("aid", aid);
            json.put("imei", imei);
            json.put("imsi", "");
            json.put("pkgName", pkgName);
            json.put("model", model);
            json.put("screen", screen);
            json.put("compVer", compVer);
            json.put("mainVer", mainVer);
            json.put("otaVer", otaVer);
            json.put("chid", chid);
            json.put("subchid", subchid);
            json.put("userName", userName);
            json.put("rid", rid);
            json.put("api", api);

            // The returned text is the object after appendIdentifiers has been applied to it, not
            // just the keys put here.
            return gu.appendIdentifiers(mContext, json).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(TAG, "json exception");
        }
        return "";
    }

    /**
     * Uses the same device and channel fields as getRequestParams, drops rid and api, and adds the
     * given user name, the plain password and the login type from. The result is unencrypted;
     * loginOperate is the method here that encrypts such content.
     */
    public String getRequestParamsForLogin(Context mContext, String userName, String pwd, int from) {
        GameUtil gu = GameUtil.getIntance();
        String aid = gu.getChannelInfo(mContext);
        String imei = gu.getImei(mContext);
        String pkgName = mContext.getPackageName();
        String model = gu.getModel();
        String screen = gu.getScreenSize(mContext);
        int compVer = gu.getCompVersion(mContext);
        int mainVer = gu.getMainVersionOrDefault();
        int otaVer = gu.getOtaVersionOrDefault();
        int chid = gu.getMainChannelIdOrDefault();
        int subchid = gu.getSubChannelIdOrDefault();

        JSONObject json = new JSONObject();
        try {
            json.put("aid", aid);
            json.put("imei", imei);
            json.put("imsi", "");
            json.put("pkgName", pkgName);
            json.put("model", model);
            json.put("screen", screen);
            json.put("compVer", compVer);
            json.put("mainVer", mainVer);
            json.put("otaVer", otaVer);
            json.put("chid", chid);
            json.put("subchid", subchid);
            json.put("userName", userName);
            json.put("pwd", pwd);
            json.put("type", from);

            return gu.appendIdentifiers(mContext, json).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(TAG, "json exception");
        }
        return "";
    }

    /**
     * Encrypts content, posts it to the login URL and handles the reply in the callback. userName
     * and pwd are not sent by this method; they are kept only for storing after a successful
     * login.
     */
    public void loginOperate(final Context context, String content, final String userName, final String pwd) {
        final String content1 = AesUtil.encryptString(content);
        Log.d(TAG, "content : " + content1);
        HttpPoster httpPoster = HttpPoster.getInstance();
        httpPoster.post(ServerUrls.loginUrl, content1, new HttpPoster.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "response = " + response);
                String content;
                try {
                    // The reply is decrypted with SpKeys.AES_KEY. An empty result or any
                    // decryption exception ends the callback with only a log line, so the user
                    // gets no feedback.
                    content = AesUtil.decryptStringWithKey(response, SpKeys.AES_KEY);
                    if (TextUtils.isEmpty(content)) {
                        Log.d(TAG, "content is empty");
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "AES exception = " + e.getMessage());
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // optInt returns 0 when "od" is absent, so a reply without od, such as
                    // {"flag":1}, goes on to checkLoginIsSuccess; only od equal to 1 stops here.
                    int od = jsonObject.optInt("od");
                    if (od == 1) {
                        Log.d(TAG, "od = 1");
                    } else {
                        checkLoginIsSuccess(context, jsonObject, userName, pwd);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d(TAG, "json exception");
                }
            }

            @Override
            public void onFailure(String error) {
                // A failed request is only logged; nothing is stored or shown.
                Log.d(TAG, "onFailed info = " + error);
            }
        });

    }


    /**
     * Saves the login and shows the success toast only when flag is 1. Any other flag, including a
     * missing one read as 0, leaves the stored state unchanged.
     */
    private void checkLoginIsSuccess(Context context, JSONObject jsonObject, String userName, String pwd) {
        int flag = jsonObject.optInt("flag");
        Log.d(TAG, "flag = " + flag);
        if (flag == 1) {
            //登录成功
            ToastUtil.showToast(context, SwipeResourceUtil.getString(context, "login_success"));
            //保存用户信息
            //用户名密码  vip 等级  昵称  生日  性别 id 手机号
            SharedPreferences userInfo = context.getSharedPreferences("USERINFO",
                    (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) ?
                            Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
            // The user name and password go into the same encrypted keys that handleLoginResult
            // writes, so both login paths leave USER_NAME and USER_P002 in one format.
            final UserInfoHelper infoHelper = UserInfoHelper.getInstance();
            infoHelper.putEncryptedBoolean(userInfo, "SWITCH_ACCOUNT", true);
            infoHelper.putEncryptedBoolean(userInfo, SpKeys.IS_LOGIN, true);
            infoHelper.putEncryptedString(userInfo, "USER_NAME", userName);
            infoHelper.putEncryptedString(userInfo, "USER_P002", pwd);
            //保存账户信息
            jsonParseAndSaveSharedPre(context, jsonObject);
            // OFFLINE_NOTICE is a plain boolean, written without UserInfoHelper's encryption, and
            // reset to false on every successful login.
            userInfo.edit().putBoolean("OFFLINE_NOTICE", false).apply();
        }
    }

    /**
     * Stores the profile part of a login reply. Missing strings are stored as empty, and missing
     * sex and rid as 0. It writes fewer keys than handleLoginResult, so head icon, end time and
     * real-name fields keep their old values.
     */
    private void jsonParseAndSaveSharedPre(Context context, JSONObject jsonObject) {
        int vip = jsonObject.optInt("vip");
        String nickname = jsonObject.optString("nickname");
        int sex = jsonObject.optInt("sex", 0);//默认为未设置
        String birthday = jsonObject.optString("birthday");
        String phoneNumber = jsonObject.optString("phoneNum");
        Log.d(TAG, "phoneNumber = " + phoneNumber);
        int id = jsonObject.optInt("rid");
        String signature = jsonObject.optString("signature");

        final UserInfoHelper infoHelper = UserInfoHelper.getInstance();
        SharedPreferences userInfo = context.getSharedPreferences("USERINFO",
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ?
                        Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
        VipManager.getInstance(context).updateVipLevel(vip);
        infoHelper.putEncryptedString(userInfo, SpKeys.USER_NICKNAME, nickname);
        infoHelper.putEncryptedInt(userInfo, SpKeys.USER_SEX, sex);
        infoHelper.putEncryptedString(userInfo, SpKeys.USER_BIRTHDAY, birthday);
        infoHelper.putEncryptedString(userInfo, SpKeys.USER_PHONE_NUMBER, phoneNumber);
        infoHelper.putEncryptedInt(userInfo, "USER_ID", id);
        infoHelper.putEncryptedString(userInfo, SpKeys.USER_SIGNATURE, signature);
        // The analytics UUID is rid as text: rid 1234 gives "1234", and a missing rid gives "0".
        BiManager.setUUID(id + "");

    }


    /**
     * @param context:
     * @Description 确认登录结果无误后，记录登录结果
     * @return: void
     */
    public void handleLoginResult(Context context, String userName, String pwd, String response) {
        // updateState runs before the response is parsed, so it happens even when the response is
        // not valid JSON.
        CloudConfigHelper.updateState(context, 0);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Invalid JSON leaves jsonObject null and ends the method here, after the cloud-config
        // update but before any login state is written.
        if (jsonObject == null) {
            return;
        }
        MoneyUtil.getInstance().updateMoneyOnLoginIn(context);
        FlowManager.getInstance().updateFlowOnLogin(context);

        // Mode 0 is MODE_PRIVATE, unlike the multi-process mode that loginOut and
        // checkLoginIsSuccess use for the same file.
        SharedPreferences userinfo = context.getSharedPreferences("USERINFO", 0);
        final UserInfoHelper infoHelper = UserInfoHelper.getInstance();
        infoHelper.putEncryptedBoolean(userinfo, "SWITCH_ACCOUNT", true);
        infoHelper.putEncryptedBoolean(userinfo, SpKeys.IS_LOGIN, true);
        infoHelper.putEncryptedString(userinfo, "USER_NAME", userName);
        infoHelper.putEncryptedString(userinfo, "USER_P002", pwd);
        int firstPay = jsonObject.optInt("firstPay");
        int diamond = jsonObject.optInt("diamond");
        int vip = jsonObject.optInt("vip");
        String nickname = jsonObject.optString("nickname");
        int sex = jsonObject.optInt("sex", 0);//默认为未设置
        String birthday = jsonObject.optString("birthday");
        String phoneNumber = jsonObject.optString("phoneNum");
        String headIconUrl = jsonObject.optString("headIconUrl");
        String avatarFrame = jsonObject.optString("avatar_frame");
        int rid = jsonObject.optInt("rid");
        String endTime = jsonObject.optString("endTime", "0");
        // A JSON null comes back from optString as the text "null", which is turned into "0" so
        // the parse below gets a number.
        endTime = "null".equals(endTime) ? "0" : endTime;
        int headStu = jsonObject.optInt("headstu", 2);
        int nickStu = jsonObject.optInt("nickstu", 2);
        String curTime = jsonObject.optString("curtime", "0");
        String signature = jsonObject.optString("signature");
        String wxNickname = "";
        String openId = "";

        Log.d(TAG, "handleLoginResult: response received");
        openId = jsonObject.optString("open_id");
        wxNickname = jsonObject.optString("wx_nickname");

        // This is the server's account name, kept apart from the userName argument and used only
        // when that argument is empty.
        String userNane = jsonObject.optString("username");
        int isRealNameVerify = jsonObject.optInt("isVerified");
        String realName = jsonObject.optString("realUsername");
        String idNumber = jsonObject.optString("idNumber");
        String token = jsonObject.optString("token");
        int isAdult = jsonObject.optInt("isAdult");
        long expire = jsonObject.optLong("expire");
        long userRegTime = jsonObject.optLong("userRegTime");       //账号注册时间

        Log.e(TAG, "USER_VERIFY " + "handleLoginResult rid " + rid + " isRealNameVerify " + isRealNameVerify + " isAdult  " + isAdult);
        Log.e(TAG, "USER_VERIFY " + "handleLoginResult response received");
        // The passport manager gets the rid, token and expiry before any profile field is written.
        PassportManager.setAccount(rid, token, expire);
        VipManager.getInstance(context).updateVipLevel(vip);
        infoHelper.putEncryptedInt(userinfo, "USER_FIRST_PAY", firstPay);
        infoHelper.putEncryptedInt(userinfo, "USER_DIAMOND", diamond);
        infoHelper.putEncryptedString(userinfo, SpKeys.USER_NICKNAME, nickname);
        infoHelper.putEncryptedString(userinfo, SpKeys.USER_HEAD_ICON, headIconUrl);
        infoHelper.putEncryptedString(userinfo, SpKeys.USER_AVATAR_FRAME, avatarFrame);
        infoHelper.putEncryptedInt(userinfo, SpKeys.USER_SEX, sex);
        infoHelper.putEncryptedString(userinfo, SpKeys.USER_BIRTHDAY, birthday);
        infoHelper.putEncryptedString(userinfo, SpKeys.USER_PHONE_NUMBER, phoneNumber);
        infoHelper.putEncryptedInt(userinfo, "USER_ID", rid);
        BiManager.setUUID(rid + "");
        // endTime is read as seconds and stored as milliseconds text: "120" becomes "120000", and
        // a missing value stays "0". A non-numeric endTime makes Long.parseLong throw, which is
        // not caught here, so the writes after this line are skipped.
        infoHelper.putEncryptedString(userinfo, "END_TIME", Long.parseLong(endTime) * 1000 + "");
        infoHelper.putEncryptedString(userinfo, "CUR_TIME", curTime);
        infoHelper.putEncryptedString(userinfo, SpKeys.USER_SIGNATURE, signature);
        infoHelper.putEncryptedString(userinfo, SpKeys.USER_OPEN_ID, openId);
        infoHelper.putEncryptedString(userinfo, SpKeys.USER_WX_NICKNAME, wxNickname);
        infoHelper.putEncryptedInt(userinfo, SpKeys.USER_HEAD_STU, headStu);
        infoHelper.putEncryptedInt(userinfo, SpKeys.USER_NICK_STU, nickStu);

        infoHelper.putEncryptedInt(userinfo, "USER_REAL_NAME_VERIFY", isRealNameVerify);
        infoHelper.putEncryptedString(userinfo, "USER_REAL_NAME", realName);
        infoHelper.putEncryptedString(userinfo, "USER_ID_NUMBER", idNumber);
        infoHelper.putEncryptedInt(userinfo, "USER_IS_ADULT", isAdult);

        // With an empty userName argument, the USER_NAME written above is replaced by the server's
        // username; for example, "" plus username "abc" stores "abc".
        if (TextUtils.isEmpty(userName)) {
            //以前老账号登录，用户名可能是手机号、邮箱、其他帐号名，但不一定是我们虚拟的用户名
            infoHelper.putEncryptedString(userinfo, "USER_NAME", userNane);
        }
        infoHelper.putEncryptedLong(userinfo, "user_reg_time", userRegTime);
        // The analytics login and register flags are set to "是", meaning yes. is_op_vip and
        // cur_vip_type, which logout clears, are not set here.
        Map<String, Object> map = new HashMap<>();
        map.put("is_op_login", "是");
        map.put("is_op_register", "是");
        BiManager.setPublicPresetParam(map);
        userinfo.edit().putBoolean("OFFLINE_NOTICE", false).apply();
    }

    /**
     * Copies the head and nickname status, nickname, head icon and frame into USERINFO and hands
     * the icon URL to AvatarManager and the frame URL to AvatarStore. It then broadcasts both
     * status values as "head_stu" and "name_stu" extras.
     */
    public void updateHeadStuAndNickStu(Context context, LoginUserInfo loginUserInfo) {
        SharedPreferences userinfo = context.getSharedPreferences("USERINFO", 0);
        final UserInfoHelper infoHelper = UserInfoHelper.getInstance();
        infoHelper.putEncryptedInt(userinfo, SpKeys.USER_HEAD_STU, loginUserInfo.headstu);
        infoHelper.putEncryptedInt(userinfo, SpKeys.USER_NICK_STU, loginUserInfo.nickstu);
        infoHelper.putEncryptedString(userinfo, SpKeys.USER_NICKNAME, loginUserInfo.nickname);
        infoHelper.putEncryptedString(userinfo, SpKeys.USER_HEAD_ICON, loginUserInfo.headIconUrl);
        infoHelper.putEncryptedString(userinfo, SpKeys.USER_AVATAR_FRAME, loginUserInfo.headFrameIconUrl);
        AvatarManager.getInstance(context).setAvatar(loginUserInfo.headIconUrl);
        AvatarStore.getInstance(context).setAvatar(loginUserInfo.headFrameIconUrl);

        Intent intent = new Intent("action_update_head_name_stu");
        intent.putExtra("head_stu", loginUserInfo.headstu);
        intent.putExtra("name_stu", loginUserInfo.nickstu);
        context.sendBroadcast(intent);
    }

    // ---- The user's state, read from UserInfoHelper (the USERINFO store this class writes) ----

    public boolean isLogin(Context context) {
        return UserInfoHelper.getInstance().isLogin(context);
    }

    public boolean isVip(Context context) {
        return UserInfoHelper.getInstance().isVipUser(context);
    }

    /** The VIP end date, formatted for display. */
    public String getVipExpireTime(Context context) {
        return UserInfoHelper.getInstance().getEndDate(context);
    }
}
