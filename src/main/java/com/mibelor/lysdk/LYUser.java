/*
 * User record built from a login Bundle plus identity flags read from the SDK's app.json
 * preferences. The constructor copies the id, names, avatar and login and register flags from
 * fixed Bundle keys, and derives openId as channel, underscore, rId. Verification, adult and age
 * come from the preferences. toBundle writes a different set of keys, with openId under the id
 * key. update refreshes state from an AccountState and stores one flag under a key chosen by the
 * caller, which getFlag can read back.
 */
package com.mibelor.lysdk;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.mibelor.lysdk.app.vo.CloverObject;
import com.mibelor.lysdk.base.Bundleable;
import com.mibelor.lysdk.data.AccountState;

/**
 * 描述：用户实体
 */
public class LYUser extends CloverObject implements Bundleable {
    /**
     * 用户openId,一般为 channel_rId
     */
    private String openId;
    /**
     * 用户名
     */
    private String userName;
    /**
     * 昵称
     */
    private String nickName;
    /**
     * 用户的唯一标识
     */
    private String rId;
    /**
     * 是否登录
     */
    private boolean login;
    /**
     * 是否注册
     * true:注册 false:登录
     */
    private boolean register;
    /**
     * 头像
     */
    private String avatar;
    /**
     * 用户信息
     */
    private Bundle bundle;
    /**
     * 是否已认证
     */
    private boolean verifyIdentity;
    /**
     * 是否成年
     */
    private boolean adult;
    /**
     * Set from preferences or by update, but read by no method shown here.
     */
    private int age;

    /**
     * This field initializer runs before the constructor body, so LYSdk.init must have run before
     * any LYUser is created.
     */
    private SharedPreferences prefs = LYSdk.getInstance().getAppConfig();

    public LYUser(Bundle bundle) {
        rId = bundle.getString("key_ly_id", null);
        userName = bundle.getString("key_ly_name", null);
        // The nick name defaults to the user name when its key is missing.
        nickName = bundle.getString("key_ly_nick_name", userName);
        avatar = bundle.getString("key_ly_avatar", null);
        login = bundle.getBoolean("key_login_status");
        register = bundle.getBoolean("key_ly_is_register");
        // Example: channel "op" and rId "42" give "op_42". A missing rId gives "op_null".
        openId = LYSdk.getInstance().getChannel() + "_" + rId;
        // A copy, so later changes to the caller's Bundle do not show up here.
        this.bundle = new Bundle(bundle);
        // Until these keys are stored, a user reads as unverified, not adult, and age 0.
        verifyIdentity = prefs.getBoolean("verifyIdentity", false);
        adult = prefs.getBoolean("adult", false);
        age = prefs.getInt("age", 0);
    }

    public boolean isVerifyIdentity() {
        return verifyIdentity;
    }

    public boolean isAdult() {
        return adult;
    }

    public boolean isLogin() {
        return login;
    }

    public boolean isRegister() {
        return register;
    }

    public void setRegister(boolean register1) {
        this.register = register1;
    }

    @Override
    public String toString() {
        return "LYUser{" +
                "mRId='" + rId + '\'' +
                ", mUserName='" + userName + '\'' +
                ", mNickName='" + nickName + '\'' +
                ", mLogin=" + login +
                ", mBundle=" + bundle +
                ", mOpenId='" + openId + '\'' +
                ", mRegister='" + register + '\'' +
                '}';
    }

    public String getRId() {
        return rId;
    }

    public String getOpenId() {
        return openId;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        // The id key carries openId, not rId. Passing this Bundle back to the constructor would
        // add the channel prefix again, for example "op_op_42", and login would read false because
        // its key is not written.
        bundle.putString("key_ly_id", openId);
        bundle.putString("key_ly_nick_name", nickName);
        bundle.putString("key_ly_avatar", avatar);
        bundle.putBoolean("key_ly_verify_identity", verifyIdentity);
        bundle.putBoolean("key_ly_adult", adult);
        bundle.putBoolean("key_ly_is_register", register);
        return bundle;
    }

    /**
     * 更新数据，需要持久化
     */
    public void update(String verifyIdentityKey, AccountState state) {
        // Age, verification and adult state change only in memory. Any nonzero real or adult value
        // counts as true, for example real 2 gives verified. Only isEnableReal is stored, under
        // verifyIdentityKey.
        this.age = state.age;
        verifyIdentity = state.real != 0;
        adult = state.adult != 0;
        prefs.edit()
                .putBoolean(verifyIdentityKey, state.isEnableReal())
                .apply();
    }

    /**
     * Reads any boolean from the shared preferences and returns false when the key is missing, for
     * example the flag that update stored.
     */
    public boolean getFlag(String flag) {
        return prefs.getBoolean(flag, false);
    }
}
