/*
 * Builds the accelerate card's starting AccelerateInfo from stored settings rather than from an
 * event, and provides the account step that AccelerateObserver also uses. The city falls back from
 * the selected region, to the default city, to an empty CityBean, so data.city is never null after
 * build. updateGoogleAccount reads the account list, publishes the shown account name to
 * AbAccountState, and sets the title, the colour text and the red-point flag.
 */
package com.galtenor.kxqp.gs.ui.component.accelerate;

import android.content.Context;
import android.text.TextUtils;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.helper.GameAccelerateHelper;
import com.galtenor.kxqp.gs.acl.ProxyUiEvent;
import com.galtenor.kxqp.gs.ui.abtestap.AbAccountState;
import com.galtenor.kxqp.gs.ui.account.AccountItem;
import com.galtenor.kxqp.gs.ui.component.accelerate.info.AccelerateInfo;
import com.galtenor.kxqp.gs.util.BoostHelper;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.zero.support.core.AppContext;

import java.util.List;

/**
 * 加速数据状态构建器
 */
public class AccelerateStateBuilder {

    public AccelerateInfo build(Context context) {
        return buildDefault(context);
    }

    private AccelerateInfo buildDefault(Context context) {
        AccelerateInfo data = new AccelerateInfo();

        int regionCode = GSUtil.getSelectedRegionId(context);
        boolean disconnection = SharedPrefsHelper.getInstance(context, "sp_total_info").getBoolean("sp_disconnectioin", false);
        CityBean city = null;
        // A negative region id or the disconnected flag skips the selected city and goes straight
        // to the fallbacks.
        if (regionCode >= 0 && !disconnection) {
            city = GSUtil.getCityById(context, regionCode);
        }
        if (city == null) {
            city = GSUtil.getDefaultCity(context);
        }
        if (city == null) {
            // An empty placeholder, so the display-name step and data.city never receive null.
            city = new CityBean("", "");
        }

        // The display name comes from ProxyUiEvent. When it is empty, boost_regin is used if boost
        // is enabled, else "".
        String regionName = new ProxyUiEvent()
          .setRegion(city)
          .getDisplayName(context);

        regionName = (!TextUtils.isEmpty(regionName)) ?
          regionName : (GSUtil.isBoostEnabled(context) ?
          context.getString(R.string.boost_regin) : "");

        updateGoogleAccount(context, data);
        data.accelerateStatus = GameAccelerateHelper.Companion.getAccelerateStatus();
        data.city = city;
        // Unlike AccelerateObserver, connection here comes from the stored flag, not from the
        // region name.
        data.connected = !disconnection;
        data.highSpeedEnabled = BoostHelper.getInstance().isHighSpeedEnabled(context);
        data.highSpeedActive = data.highSpeedEnabled && BoostHelper.getInstance().isHighSpeedActive(context);
        int accounResId = data.connected ?
          (data.highSpeedActive ? //开通高速
            R.string.vip_speed_up : R.string.boost_regin) :
          R.string.no_boost_regin;
        data.regionText = context.getString(accounResId);
        // On return, regionText holds the region display name worked out above.
        data.regionText = regionName;
        return data;
    }

    /**
     * 谷歌账号状态更新
     */
    public static void updateGoogleAccount(Context context, AccelerateInfo data) {
        List<AccountItem> list = GSUtil.getGoogleAccounts();
        boolean isLogin = !ListUtil.isEmpty(list);
        int regionResId = isLogin ? R.string.logined_google_account :
          R.string.not_login_google_account;
        if (isLogin) {
            // The last entry in the list is taken as the current account, and its name is what
            // AbAccountState receives.
            AccountItem lastAccount = list.get(list.size() - 1);
            String str = lastAccount.account.name;
            AbAccountState.Companion.setAccountName(str);
        } else {
            //未登录google帐号
            String str = AppContext.getApplication().getString(R.string.not_login_google_account);
            // When logged out, the name published is the not-logged-in text itself, taken from the
            // application context.
            AbAccountState.Companion.setAccountName(str);
        }
        data.googleLogin = isLogin;
        data.titleText = context.getString(regionResId);
        if (isLogin) {
            // contentText holds a hex colour string, with one value for each login state.
            data.contentText = "#999999";
        } else {
            data.contentText = "#10B8A1";
        }

        //红点提示状态
        boolean tempIsLogin = isLogin;
        // The red point shows only when logged out and the pref flag is set; the flag reads false
        // when the key is missing.
        data.visible = (tempIsLogin ?
          false : SharedPrefsHelper.getInstance(context, "sp_permission_guide")
          .getBoolean("sp_key_buy_google_account_red_point", false));
    }


}
