/*
 * Builds the header section from the login state, the stored avatar, the display name, and VIP or
 * offer end dates. getLoginState sorts the user into one of five states from real-name
 * verification and VIP level. buildHeader chooses the name, the expiry text and the VIP icon flag
 * for each state. A VIP user always ends with the VIP end-date text.
 */
package com.galtenor.kxqp.gs.ui.pay.member.model.section;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;
import com.galtenor.kxqp.gs.ui.pay.member.model.VipMemberModel;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SpKeys;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.VipUtil;

/**
 * 加载页面上方的登录区域数据
 */
public class HeaderSection implements VipMemberModel.SectionProvider {

    @Override
    public JSONObject build(Context context) {
        return buildHeader(context);
    }

    private JSONObject buildHeader(Context context) {
        int loginState = getLoginState(context);

        // The avatar URL is stored encrypted in the "USERINFO" preferences; when absent it becomes
        // an empty string.
        final SharedPreferences sp = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        String iconUrl = UserInfoHelper.getInstance().getDecryptedStringWithDefault(sp, SpKeys.AVATAR, "");
        String name = UserInfoHelper.getInstance().getDisplayName(context);
        String expiredDate;
        boolean showVipIcon = false;
        switch (loginState) {
            // Unverified VIP: the login label as name, the VIP tip with the end date, and the VIP
            // icon.
            case -1: {
                expiredDate = ResourceUtil2.getStringByName(context, "me_login_tips_vip") + UserInfoHelper.getInstance().getEndDate(context);
                name = context.getString(com.mibelor.ggspace.main.R.string.me_login);
                showVipIcon = true;
                break;
            }
            case 1: {
                expiredDate = context.getString(com.mibelor.ggspace.main.R.string.me_login_tips);
                break;
            }
            case 2: {
                // Invoked on every header build in this state.
                VipUtil.showVipRestoredTips(context);
                expiredDate = context.getString(com.mibelor.ggspace.main.R.string.me_login_tips_vip) + UserInfoHelper.getInstance().getEndDate(context);
                showVipIcon = true;
                break;
            }
            case 3: {

                // Here and in the default case, isFeatureEnabled chooses between a prompt and the
                // offer end date with the VIP icon.
                if (!UserInfoHelper.getInstance().isFeatureEnabled(context)) {
                    expiredDate = context.getString(com.mibelor.ggspace.main.R.string.me_login_tips_expired);
                } else {
                    expiredDate = context.getString(com.mibelor.ggspace.main.R.string.me_login_tips_vip) + UserInfoHelper.getInstance().getOfferEndDate(context);
                    showVipIcon = true;
                }
                break;
            }
            // Reached for state 0, an unverified user who is not VIP.
            default:
                if (!UserInfoHelper.getInstance().isFeatureEnabled(context)) {
                    name = context.getString(com.mibelor.ggspace.main.R.string.me_login);
                    expiredDate = context.getString(com.mibelor.ggspace.main.R.string.me_login_tips);
                } else {
                    expiredDate = ResourceUtil2.getStringByName(context, "me_login_tips_vip") + UserInfoHelper.getInstance().getOfferEndDate(context);
                    showVipIcon = true;
                }
        }
        // Overrides every case's expiry text for VIP users; showVipIcon keeps its per-case value.
        if (UserInfoHelper.getInstance().isVip(context)) {
            expiredDate = context.getString(com.mibelor.ggspace.main.R.string.me_login_tips_vip) + UserInfoHelper.getInstance().getEndDate(context);
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", "member-header");
        jsonObject.put("id", "member-header");
        jsonObject.put("userName", name);
        jsonObject.put("avatar", iconUrl);
        jsonObject.put("expiredDate", expiredDate);
        jsonObject.put("showVipIcon", showVipIcon);
        return jsonObject;
    }

    /**
     * 根据vip等级和实名认证状态，判断当前的登录状态
     *
     * @param context 上下文
     * @return 返回登录的状态
     */
    private int getLoginState(Context context) {
        // Returns -1 for unverified VIP, 0 for unverified non-VIP, and 1 for verified with level 0
        // or below. It returns 3 for level 4 and 2 for any other positive level, so a verified
        // user at level 2 gets 2.
        if (!UserInfoHelper.getInstance().isRealNameVerified(context)) {
            if (UserInfoHelper.getInstance().isVip(context)) {
                return -1;//未实名认证的vip用户
            } else {
                return 0;
            }
        }
        int accountVipLevel = UserInfoHelper.getInstance().getVipLevel(context);
        if (accountVipLevel <= 0) {
            return 1;//用户未拥有vip
        } else if (accountVipLevel == 4) {
            return 3;
        } else {
            return 2;//拥有对应的vip
        }
    }

}
