/*
 * Builds the settings list model off the main thread. loadSettings reads a JSON asset (the
 * interface-only list or the full page) and parses it into a SettingBean. It then removes and
 * fills rows using feature checks and saved preferences, and adds a logout row for logged-in
 * users. The bean is delivered to a SettingCallback on the main thread. The switch states filled
 * here come from the same preference files and keys SettingClickHandler writes, so the two agree
 * after each reload.
 */
package com.galtenor.kxqp.gs.ui.setting.v2;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.galtenor.kxqp.community.helper.UserPreferenceHelper;
import com.galtenor.kxqp.gs.ui.accelerate.DualChannelHelper;
import com.galtenor.kxqp.gs.ui.component.common.AssetJsonReader;
import com.galtenor.kxqp.gs.ui.home.ArchCompatManager;
import com.galtenor.kxqp.gs.ui.home.MainFragment;
import com.galtenor.kxqp.gs.ui.setting.v2.bean.SettingBean;
import com.galtenor.kxqp.gs.ui.setting.v2.bean.SettingItemBean;
import com.galtenor.kxqp.gs.util.ApkVersionInfo;
import com.galtenor.kxqp.gs.util.FlowManager;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.quick.sdk.passport.info.AppInfo2;
import com.zero.support.core.AppContext;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class SettingRepository {

    public static void loadSettings(Context context, boolean onlyShowInterface, SettingCallback callback) {
        // Emits one bean from the io scheduler and delivers it on the main thread.
        // buildSettingBean never returns null, which RxJava 2 requires of onNext.
        Observable
                .create(new ObservableOnSubscribe<SettingBean>() {
                    @Override
                    public void subscribe(ObservableEmitter<SettingBean> emitter) throws Exception {
                        emitter.onNext(SettingRepository.buildSettingBean(context, onlyShowInterface));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {

                    @Override
                    public void accept(Object o) throws Exception {
                        handleResult((SettingBean) o);
                    }

                    public void handleResult(SettingBean bean) throws Exception {
                        SettingCallback callback2 = callback;
                        // A null callback simply drops the result.
                        if (callback2 != null) {
                            callback2.onSettingLoaded(bean);
                        }
                    }
                });
    }

    private static SettingBean buildSettingBean(Context context, boolean onlyShowInterface) {
        // For example, onlyShowInterface true reads "config/setting_interface_show_config.json",
        // and false reads "config/setting_page_config.json".
        String configFileName = String.format("config/%s", onlyShowInterface ? "setting_interface_show_config.json" : "setting_page_config.json");
        String configText = AssetJsonReader.readAssetText(context, configFileName);
        SettingBean bean = null;
        // A missing asset or a parse failure leaves bean null; filterItems returns early on null,
        // and an empty SettingBean is used instead.
        if (configText != null) {
            try {
                bean = JSON.parseObject(configText, SettingBean.class);
            } catch (Exception e) {
            }
        }
        filterItems(context, bean);
        if (bean == null) {
            bean = new SettingBean();
        }
        if (UserPreferenceHelper.isLoggedIn()) {
            // A logged-in user gets a placeHolder spacer row and then a logout row whose id
            // matches the "logout" case in SettingClickHandler. A bean with null items gets
            // neither.
            if (bean.items != null) {
                SettingItemBean placeHolder = new SettingItemBean();
                placeHolder.type = "placeHolder";
                bean.items.add(placeHolder);

                SettingItemBean logout = new SettingItemBean();
                logout.id = "logout";
                logout.type = "settingLogout";
                logout.title = "user_login_out";
                bean.items.add(logout);
            }
        }
        return bean;
    }

    private static void filterItems(Context context, SettingBean bean) {
        if (bean == null || bean.items == null) {
            return;
        }
        int index;
        int size = bean.items.size();
        SettingItemBean tag;
        // Computed once, before the loop, and shared by several cases below.
        boolean pluginUnavailable = PluginUtil.isFeatureDisabled() && PluginUtil.isPluginUnavailable(context);
        // Walks backwards so remove(index) only shifts rows already visited. For example, with 5
        // rows, removing index 3 moves row 4 to index 3, but row 4 has already been handled.
        for (int i = size - 1; i >= 0; i--) {
            index = i;
            tag = bean.items.get(index);
            if (tag == null || tag.id == null) {
                continue;
            }
            switch (tag.id) {
                case "floatBall":
                    if (pluginUnavailable) {
                        bean.items.remove(index);
                        break;
                    }
                    // The float ball switch defaults to on when nothing has been saved.
                    boolean on = SharedPrefsHelper.open(AppContext.getApplication(), "sp_config").getBoolean("sp_key_float_ball_switch", true);
                    bean.items.get(index).switchChecked = on;
                    break;
                case "recommendToFriends":
                    // This row is kept only when sNotFullLine is false and the plugin is
                    // available.
                    if (!MainFragment.sNotFullLine && !pluginUnavailable) {
                        break;
                    }
                    bean.items.remove(index);
                    break;
                case "auxiliaryPackage":
                    // The row is also removed when isPluginUnavailable alone is true, whatever
                    // isFeatureDisabled returns.
                    if (pluginUnavailable || PluginUtil.isPluginUnavailable(context)) {
                        bean.items.remove(index);
                        break;
                    }
                    boolean is64Bit = ArchCompatManager.getInstance(context).is64Bit();
                    if (is64Bit) {
                        tag.title = "download_assistance32";
                    }
                    break;
                case "versionUpgrade":
                    fillVersionInfo(context, tag);
                    break;
                case "dualChannel":
                    if (!DualChannelHelper.isDualChannelAvailable()) {
                        bean.items.remove(index);
                        break;
                    }
                    boolean defaultDualChannelEnabled = DualChannelHelper.isDefaultDualChannelEnabled();
                    bean.items.get(index).switchChecked = defaultDualChannelEnabled;
                    break;
                case "payment":
                    // The row is shown only when the plugin is available and
                    // FlowManager.isVipOfferShown returns true.
                    boolean available = !pluginUnavailable && FlowManager.isVipOfferShown() && !PluginUtil.isPluginUnavailable(context);
                    if (!available) {
                        bean.items.remove(index);
                    }
                    break;
                case "pipMode":
                    // The switch is made visible here, and it defaults to on.
                    tag.showSwitch = true;
                    boolean switcher = SharedPrefsHelper.open(context, "sp_pip_mode_setting").getBoolean("sp_pip_mode_setting_all_switch", true);
                    tag.switchChecked = switcher;
                    break;
                case "dataFlow":
                    boolean log = SharedPrefsHelper.open(context, "sp_total_info").getBoolean("sp_key_data_flow_download_notice", true);
                    tag.switchChecked = log;
                    break;
                case "statusbar":
                    // The statusbar switch defaults to off, unlike the other switches here.
                    boolean testSwitch = SharedPrefsHelper.open(context, "sp_total_info").getBoolean(".foreground.service.switcher", false);
                    tag.switchChecked = testSwitch;
                    break;
                case "personInfoDownload":
                    if (pluginUnavailable) {
                        bean.items.remove(index);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sets showNewHint from ApkVersionInfo and sets detail to the version name with a "V" prefix,
     * for example "1.2.3" becomes "V1.2.3". A null or empty name gets no prefix.
     */
    public static void fillVersionInfo(Context context, SettingItemBean tag) {
        boolean hasNew = ApkVersionInfo.getInstance(context).hasNewVersion(context);
        String name = AppInfo2.getInstance().versionName;

        if (!TextUtils.isEmpty("")) {
            name = "";
        }
        String detail = name;
        if (!TextUtils.isEmpty(name)) {
            detail = String.format("V%s", name);
        }
        tag.showNewHint = hasNew;
        tag.detail = detail;
    }

    /**
     * Called on the main thread once for each loadSettings call, with a bean that is never null.
     */
    public interface SettingCallback {
        void onSettingLoaded(SettingBean bean);
    }
}
