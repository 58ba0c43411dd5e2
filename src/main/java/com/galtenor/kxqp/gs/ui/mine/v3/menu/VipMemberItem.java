/*
 * Builds the "vip-member" entry of the mine page, or null when expense is disabled or the plugin
 * is unavailable. The entry carries a fixed action, a validity line derived from real-name status
 * and VIP level, and the number of page translations left.
 */
package com.galtenor.kxqp.gs.ui.mine.v3.menu;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.helper.PageTransHelper;
import com.galtenor.kxqp.gs.ui.mine.v3.page.MinePageLoader;
import com.galtenor.kxqp.gs.util.FlowManager;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.VipUtil;

public class VipMemberItem implements MinePageLoader.MineItem {

    public VipMemberItem() {
    }

    @Override
    public JSONObject buildJson(Context context) {
        boolean show = isVisible(context);
        if (!show) {
            return null;
        }
        // The count is first formatted with 0; attachTranslateCount then overwrites it with the
        // real count.
        String tempTip = String.format(context.getString(R.string.page_trans_left_count), 0);
        JSONObject json = new JSONObject();
        json.put("type", "vip-member");
        json.put("id", "vip-member");
        json.put("translateCount", tempTip);
        json.put("action", "ourplay://page.op/gameMall?pageId=vipMember");
        attachVipTime(context, json);
        attachTranslateCount(context, json);
        return json;
    }

    private void attachVipTime(Context context, JSONObject json) {
        boolean realNameVerified = UserInfoHelper.getInstance().isRealNameVerified(context);
        int vipLevel = UserInfoHelper.getInstance().getVipLevel(context);
        int vipState = resolveVipState(realNameVerified, vipLevel);
        String vipTime = null;
        // State 1 (verified, no VIP) leaves vipTime null, so no vipTime key is written. States 0,
        // and 3 without the feature, show only the validity label.
        switch (vipState) {
            case 1:
                vipTime = null;
                break;
            case 2:
                // Every build in state 2 also calls showVipRestoredTips as a side effect.
                VipUtil.showVipRestoredTips(context);
                vipTime = context.getString(R.string.me_login_tips_validity) + UserInfoHelper.getInstance().getEndDateTime(context);
                break;
            case 3:
                if (UserInfoHelper.getInstance().isFeatureEnabled(context)) {
                    vipTime = context.getString(R.string.me_login_tips_validity) + UserInfoHelper.getInstance().getOfferEndDateTime(context);
                } else {
                    vipTime = context.getString(R.string.me_login_tips_validity);
                }
                break;
            default:
                // 0
                vipTime = context.getString(R.string.me_login_tips_validity);
                break;
        }
        if (!StringUtils.isEmpty(vipTime)) {
            json.put("vipTime", vipTime);
        }
    }

    public static JSONObject attachTranslateCount(Context context, JSONObject json) {
        if (json == null) {
            json = new JSONObject();
        }
        int count = (Integer) PageTransHelper.getUserPageTransLeaveCount(context, "MinePresenter/getPageTransLeftCount").data;
        // A negative remaining count is shown as 0; for example -3 becomes 0.
        if (count < 0) {
            count = 0;
        }
        json.put("translateCount", String.format(context.getString(R.string.page_trans_left_count), count));
        return json;
    }

    /**
     * 是否显示
     */
    public static boolean isVisible(Context context) {
        return FlowManager.isExpenseEnabled() && !PluginUtil.isPluginUnavailable(context);
    }

    /**
     * Maps level ≤ 0 to 1 if real-name verified and 0 otherwise, level 4 to 3, and any other
     * positive level to 2. For example, level 2 gives state 2 and level 0 unverified gives state
     * 0.
     */
    private int resolveVipState(boolean realNameVerified, int vipLevel) {
        if (vipLevel <= 0) {
            return realNameVerified ? 1 : 0;
        }
        if (vipLevel == 4) {
            return 3;
        }
        return 2;
    }
}
