/*
 * Builds the icon entries for an account menu. getIconBeans walks iconKeys in order and asks
 * buildIcon for each key, keeping only the non-null results, so the returned list follows the key
 * order. buildIcon picks a label resource and an icon resource name for each key. For two keys it
 * also reads stored state, a preference flag and the cached server account list, to decide whether
 * the icon is enabled.
 */
package com.galtenor.kxqp.gs.util;

import android.content.Context;
import android.text.TextUtils;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.gs.bean.IconBean;

import java.util.ArrayList;
import java.util.List;

public class AccountIconFactory {

    /**
     * Keys in display order; a key with no matching case label in buildIcon yields null and is
     * left out of the list.
     */
    private static final String[] iconKeys = new String[]{
            "NEWBIE_GUIDE",
            "ADD_GP_ACCOUNT",
            "BUY_ACCOUNT",
            "MY_ACCOUNTS",
            "MODIFY_ACCOUNT",
            "GOOGLE_PAY_WAY"};

    /**
     * Never returns null; with the keys as they stand the list holds five beans, because
     * NEWBIE_GUIDE yields null.
     */
    public static List<IconBean> getIconBeans(Context context) {
        List<IconBean> iconBeans = new ArrayList<IconBean>();
        for (String key : iconKeys) {
            IconBean iconBean = buildIcon(context, key);
            if (iconBean != null) {
                iconBeans.add(iconBean);
            }
        }
        return iconBeans;
    }

    /**
     * Returns null unless the chosen case set both a positive label id and a non-empty icon name;
     * a disabled entry is still returned, with enable false.
     */
    private static IconBean buildIcon(Context context, String key) {
        int labelRid = 0;
        String iconRes = null;
        boolean enable = true;
        switch (key) {
            // labelRid stays 0 here, so the check at the end returns null and no icon is built for
            // this key.
            case "NEWBIE_GUIDE": {//暂时没有
                break;
            }
            case "ADD_GP_ACCOUNT": {
                // The label is chosen at call time, so the list has to be rebuilt for a change in
                // game state to show.
                if (GameUtil.isGameRunning()) {
                    labelRid = R.string.login_account;
                } else {
                    labelRid = R.string.add_account;
                }
                iconRes = "icon_google_login_icon_new_store";
                break;
            }
            case "BUY_ACCOUNT": {
                labelRid = R.string.purchase_game_account;
                iconRes = "icon_purchase_google_icon_new_store";
                SharedPrefsHelper prefsHelper = SharedPrefsHelper.open(context, "sp_total_info");
                // Enabled only when "SP_GOOGLE_ACCOUNT_ENTRANCE" was stored as true in
                // "sp_total_info"; a missing value disables the entry.
                boolean showGoogleAccountEntrance = prefsHelper.getBoolean("SP_GOOGLE_ACCOUNT_ENTRANCE", false);
                enable = showGoogleAccountEntrance;
                break;
            }
            case "MY_ACCOUNTS": {
                labelRid = R.string.purchased_gaccount;
                iconRes = "icon_my_google_accounts_icon_new_store";
                // Enabled only when the cached server account list is non-empty.
                enable = ListUtil.isEmpty(GSUtil.getServerGoogleAccountCache(context)) ? false : true;
                break;
            }
            case "MODIFY_ACCOUNT": {
                labelRid = R.string.gaccount_modity_gaccount_data;
                iconRes = "icon_google_edit_icon_new_store";
                break;
            }
            case "GOOGLE_PAY_WAY": {
                labelRid = R.string.google_pay_way;
                iconRes = "icon_google_payment_icon_new_store";
                break;
            }
            default:
                break;
        }
        if (labelRid > 0 && !TextUtils.isEmpty(iconRes)) {
            String label = context.getString(labelRid);
            return new IconBean(iconRes, label, key, enable);
        } else {
            return null;
        }
    }
}
