/*
 * Builds the JSON for the user-info header card of the mine page from shared preferences, the
 * current values of several LiveData sources, and one network request. buildJson sets a fixed type
 * and id, then adds layout style, avatar and login state. The extended flag, fixed at
 * construction, additionally adds title and medal counts and the avatar frame. LiveData is read
 * only through getValue, so data that has not loaded yet simply leaves its fields blank or null.
 * The public static put helpers accept a null object and return the one they filled, so callers
 * can refresh a single field alone.
 */
package com.galtenor.kxqp.gs.ui.mine.v3.menu;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.LiveData;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.api.ResponseCallExecutor;
import com.galtenor.kxqp.community.helper.TitleLoader;
import com.galtenor.kxqp.community.helper.UserDataLoader;
import com.galtenor.kxqp.community.model.entity.UserInfo;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.bean.SYBean;
import com.galtenor.kxqp.gs.ui.medal.helper.AvatarStore;
import com.galtenor.kxqp.gs.ui.medal.helper.MedalReachLoader;
import com.galtenor.kxqp.gs.ui.mine.v3.page.MinePageLoader;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.SpKeys;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.SwitchConfig;
import com.galtenor.kxqp.gs.util.UserInfoHelper;

public class UserInfoProvider implements MinePageLoader.MineItem {

    /**
     * Chosen once in the constructor; the no-argument constructor gives the basic card without
     * titles, medals or avatar frame.
     */
    private boolean extended;

    public UserInfoProvider(boolean extended) {
        this.extended = extended;
    }

    public UserInfoProvider() {
        this(false);
    }

    @Override
    public JSONObject buildJson(Context context) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", "user-info");
        jsonObject.put("id", "user-info");
        putStyle(context, jsonObject);
        putAvatar(context, jsonObject);
        putLoginState(context, jsonObject);
        if (extended) {
            putTitles(context, jsonObject);
            putMedals(context, jsonObject);
        }
        return jsonObject;
    }

    private void putMedals(Context context, JSONObject jsonObject) {
        LiveData<Integer> medals = MedalReachLoader.getInstance(context).getReachCount();
        putMedalCount(context, medals != null ? medals.getValue() : null, jsonObject);
    }

    private void putStyle(Context context, JSONObject jsonObject) {
        // The top margin is -12 while the switcher is enabled and 30 otherwise, written as a
        // four-element array with only the second entry non-zero.
        int marginTop = SwitchConfig.getInstance(context).isSwitcherEnabled() ? -12 : 30;
        int[] margin = {0, marginTop, 0, 0};
        JSONObject style = new JSONObject();
        style.put("margin", JSONArray.toJSON(margin));
        jsonObject.put("style", style);
    }

    private void putLoginState(Context context, JSONObject jsonObject) {
        boolean isLogin = UserInfoHelper.getInstance().isRealNameVerified(context);
        String userName = UserInfoHelper.getInstance().getDisplayName(context);
        // Logged-out users see the login prompt string in place of any cached display name.
        if (!isLogin) {
            userName = context.getString(R.string.me_login_v2);
        }
        SharedPrefsHelper sp = SharedPrefsHelper.open(context, "sp_config");
        boolean hasDeviceIdVerification = sp.getBoolean("sp_key_anti_addiction_system_switch", false);
        jsonObject.put("userName", userName);
        // Ellipsizing is turned on only for logged-in users while the anti-addiction switch is on,
        // when the real-name status text is also filled in.
        jsonObject.put("ellipsize", isLogin && hasDeviceIdVerification);
        jsonObject.put("isLogin", isLogin);
        putRealNameStatus(context, jsonObject);
        putFreeAccelerateFlag(context, jsonObject);
        LiveData<UserInfo> userInfo = UserDataLoader.getInstance(context).getUserInfo();
        // User details are written only when the LiveData already holds a value; otherwise the
        // "userInfo", "planetLevel" and "manito" keys are left absent.
        if (userInfo != null && userInfo.getValue() != null) {
            putUserDetails(userInfo.getValue(), jsonObject);
        }
    }

    /**
     * "realName" is empty while the anti-addiction switch is off. With it on, logged-in users are
     * checked for user real-name verification and others for device-ID verification, and the
     * result picks the finished or not-verified string.
     */
    public static JSONObject putRealNameStatus(Context context, JSONObject jsonObject) {
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        String realNameStatus = null;
        SharedPrefsHelper sp = SharedPrefsHelper.open(context, "sp_config");
        boolean hasDeviceIdVerification = sp.getBoolean("sp_key_anti_addiction_system_switch", false);
        if (hasDeviceIdVerification) {
            UserInfoHelper helper = UserInfoHelper.getInstance();
            boolean hasVerification = UserInfoHelper.getInstance().isRealNameVerified(context) ?
                    helper.isUserRealNameVerified(context) : helper.isDeviceIdVerified(context);
            realNameStatus = hasVerification ?
                    context.getString(R.string.finish_identity_authentication) :
                    context.getString(R.string.not_real_name);
        }
        jsonObject.put("realName", StringUtils.isEmpty(realNameStatus) ? "" : realNameStatus);
        return jsonObject;
    }

    /**
     * "userInfo" and "planetLevel" are always written, and both are null when userInfo is null. A
     * planet level of 0 or less also gives null, while level 3 gives "3".
     */
    public static JSONObject putUserDetails(UserInfo userInfo, JSONObject jsonObject) {
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }

        JSONObject detailObject = null;
        String planetLevelString = null;
        if (userInfo != null) {
            detailObject = new JSONObject();
            detailObject.put("rid", userInfo.getRid());
            detailObject.put("idol", userInfo.getIdol());
            detailObject.put("fans", userInfo.getFans());
            detailObject.put("likeNum", userInfo.getLikeNum());
            detailObject.put("currency", userInfo.getCurrency());
            detailObject.put("diamondRemainder", userInfo.getDiamondRemainder());
            int planetLivel = userInfo.getPlanetLevel();
            if (planetLivel > 0) {
                planetLevelString = String.valueOf(planetLivel);
            }
            jsonObject.put("manito", userInfo.isManito());
        } else {
            jsonObject.put("manito", false);
        }
        jsonObject.put("userInfo", detailObject);
        jsonObject.put("planetLevel", planetLevelString);
        return jsonObject;
    }

    private void putAvatar(Context context, JSONObject jsonObject) {
        // The avatar is read from the "USERINFO" preferences through the helper's decrypting
        // getter, defaulting to an empty string.
        SharedPreferences userinfo = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        String localInfoAvatar = UserInfoHelper.getInstance().getDecryptedStringWithDefault(
                userinfo, SpKeys.USER_AVATAR, "");
        LiveData<String> useAvatar = AvatarStore.getInstance(context).getAvatar();
        putAvatarInfo(localInfoAvatar, useAvatar != null ? useAvatar.getValue() : null, jsonObject);
    }

    private void putTitles(Context context, JSONObject jsonObject) {
        TitleLoader titleLoader = TitleLoader.getInstance(context);
        LiveData<Integer> reachedCount = titleLoader.getReachedCount();
        putTitleCount(context, reachedCount != null ? reachedCount.getValue() : null, jsonObject);
    }

    public static JSONObject putTitleCount(Context context, Integer reachedCount, JSONObject jsonObject) {
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        // A null count gives an empty string; a count such as 5 is formatted into the titles_count
        // string.
        String reachedTitleCount = reachedCount != null ?
                String.format(
                context.getString(R.string.titles_count),reachedCount) : "";
        jsonObject.put("titleCount", reachedTitleCount);
        return jsonObject;
    }

    public static JSONObject putMedalCount(Context context, Integer reachedCount, JSONObject jsonObject) {
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        String reachedMedalCount = reachedCount != null ?
                String.format(
                        context.getString(R.string.medal_count), reachedCount) : "";
        jsonObject.put("medalCount", reachedMedalCount);
        return jsonObject;
    }

    /**
     * Non-static because it reads extended: the avatar is always written, but the frame only for
     * the extended card.
     */
    private JSONObject putAvatarInfo(String localInfoAvatar, String useAvatar, JSONObject jsonObject) {
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        jsonObject.put("avatar", localInfoAvatar);
        if (extended) {
            putAvatarFrame(useAvatar, jsonObject);
        }
        return jsonObject;
    }

    public static JSONObject putAvatarFrame(String avatarFrame, JSONObject jsonObject) {
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        jsonObject.put("avatarFrame", avatarFrame);
        return jsonObject;
    }

    public static JSONObject putFreeAccelerateFlag(Context context, JSONObject jsonObject) {
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        boolean freeAccelerateFlag = false;
        try {
            ResponseCallExecutor<SYBean> mResponseCallExecutor = new ResponseCallExecutor<>(context);
            // Both timeouts are fixed at 15000 ms. The result of execute2 is used directly, so
            // this helper waits for the response before writing the flag.
            mResponseCallExecutor.setCall(ApiManager.getInstance().createCustomApi(context, 15000L, 15000L, "https://api.app-service.example/").getFreeAccelerateState());
            ResponseData<SYBean> responseData = mResponseCallExecutor.execute2();
            if (responseData != null && responseData.data != null) {
                LogUtil2.d("UserInfoModel", "getUserMedal : " + responseData.data);
                // Only has == 1 turns the flag on. A null response, missing data or any exception
                // leaves it false.
                freeAccelerateFlag = responseData.data.has == 1;
            }
        } catch (Exception e) {
        }
        jsonObject.put("showFreeAccelerate", freeAccelerateFlag);
        return jsonObject;
    }

}
