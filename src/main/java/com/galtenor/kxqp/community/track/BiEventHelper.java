/*
 * Turns tracking parameters into analytics events and uploads them. reportBundle rebuilds a
 * BiParams from a Bundle and dispatches on its event type to one of six report methods, which can
 * also be called directly. Page-open, content, feature-display and switch-click events go through
 * BiUploadHelper as typed beans. Click and dialog events go to BiEventUploader as JSON objects,
 * and node detection goes there as an app-start bean. Several reports add fields for another
 * user's page when isDifferentUser flags the rid, and add room fields when the room id is
 * positive.
 */
package com.galtenor.kxqp.community.track;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.bytedancebi.bean.BiEventAppStart;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventContent;
import com.mibelor.bytedancebi.bean.BiEventFeatureDisplay;
import com.mibelor.bytedancebi.bean.BiEventPageOpen;
import com.mibelor.bytedancebi.upload.BiEventUploader;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.community.helper.UserPreferenceHelper;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.ProcessManager;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.gs.util.NumberUtil;
import com.zero.support.core.AppContext;
import com.zm.floating.BiParams;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class BiEventHelper {

    /**
     * A null bundle is ignored, and an event type outside 1 to 6 falls to default and reports
     * nothing.
     */
    public static void reportBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }

        BiParams biParams = BiParams.fromBundle(bundle);

        // Event type codes: 1 page open, 2 click, 3 content exposure, 4 content click, 5 dialog
        // shown, 6 node detection.
        switch (biParams.getEventType()) {
            case 1:
                reportPageOpen(biParams);
                break;
            case 2:
                reportClick(biParams);
                break;
            case 3:
                reportContentExpose(biParams);
                break;
            case 4:
                reportContentClick(biParams);
                break;
            case 5:
                reportDialogShow(biParams);
                break;
            case 6:
                reportAccelerateDetect(biParams);
                break;
            default:
                break;
        }

    }

    public static void reportPageOpen(BiParams biParams) {
        BiEventPageOpen biEvent = new BiEventPageOpen();
        biEvent.current_page = biParams.getPage();
        biEvent.is_small_window = biParams.isFloating();

        String rid = biParams.getRid();
        // The other-user fields are set only for a non-empty rid that isDifferentUser flags after
        // NumberUtil.parseInt converts it; otherwise they keep the bean's defaults.
        if (!TextUtils.isEmpty(rid) && UserPreferenceHelper.isDifferentUser(AppContext.getApplication(), NumberUtil.parseInt(rid))) {
            biEvent.is_elses_page = "是";
            biEvent.elses_page_ssid = rid;
            biEvent.elses_name = biParams.getNickname();
        }

        BiUploadHelper.getInstance().reportPageOpenEvent(biEvent);
    }

    public static void reportClick(BiParams biParams) {
        String buttonName = biParams.getBtnName();
        // A click without a button name is dropped before any JSON is built.
        if (TextUtils.isEmpty(buttonName)) {
            return;
        }

        JSONObject jo = new JSONObject();
        try {
            // putOpt skips null values, so a missing parameter leaves its key out of the JSON
            // rather than writing null.
            jo.putOpt("current_page", biParams.getPage());
            jo.putOpt("is_small_window", biParams.isFloating());

            String dialogName = biParams.getDialog();
            jo.putOpt("dialog_name", dialogName);

            // The page type goes under dialog_type when the click happened in a dialog and under
            // page_type otherwise, so only one of the two keys is written.
            if (TextUtils.isEmpty(dialogName)) {
                jo.putOpt("page_type", biParams.getPageType());
            } else {
                jo.putOpt("dialog_type", biParams.getPageType());
            }

            jo.putOpt("button_name", buttonName);
            jo.putOpt("button_function", biParams.getBtnFunc());
            //游戏包名
            String pkg = biParams.getGamePkgName();
            jo.putOpt("game_packagename", pkg);
            String rid = biParams.getRid();
            if (!TextUtils.isEmpty(rid) && UserPreferenceHelper.isDifferentUser(AppContext.getApplication(), NumberUtil.parseInt(rid))) {
                jo.putOpt("is_elses_page", "是");
                jo.putOpt("elses_page_ssid", rid);
                jo.putOpt("elses_name", biParams.getNickname());
            }
            // Room, order and group fields are added together only for a positive room id; zero or
            // a negative id leaves all three out.
            if (biParams.getRoomId() > 0) {
                jo.putOpt("room_id", biParams.getRoomId());
                //订单号
                jo.putOpt("order_id", biParams.getOrderId());
                jo.putOpt("group_name", biParams.getGroupName());
            }
            BiEventUploader.getInstance().uploadEvent("click_event", jo);
        } catch (JSONException e) {
            Log.e("FloatingBiEventHelper", "click: " + e);
        }
    }


    /**
     * Exposures use the silent reporting path, while content clicks below use reportContent.
     */
    public static void reportContentExpose(BiParams biParams) {
        BiEventContent biEventContent = new BiEventContent();
        biEventContent.page_type = biParams.getPageType();
        biEventContent.current_page = biParams.getPage();
        biEventContent.expose_banner_area = biParams.getArea();
        biEventContent.expose_banner_order = biParams.getAreaOrder();
        biEventContent.is_small_window = biParams.isFloating();
        biEventContent.game_packagename = biParams.getGamePkgName();
        String type = biParams.getContentType();
        biEventContent.content_type = type;
        String biContentId = biParams.getBoContentId();
        if (!TextUtils.isEmpty(biContentId)) {
            // The item list gets a content entry for a non-empty content id and, for exposures
            // only, a game entry for a non-empty package name.
            biEventContent.set__items("content", biContentId);
        }
        if (!StringUtils.isEmpty(biParams.getGamePkgName())) {
            biEventContent.set__items("game", biParams.getGamePkgName());
        }
        BiUploadHelper.getInstance().reportContentSilently(biEventContent);
    }

    public static void reportContentClick(BiParams biParams) {
        BiEventContent biEventContent = new BiEventContent();
        biEventContent.page_type = biParams.getPageType();
        biEventContent.current_page = biParams.getPage();
        biEventContent.expose_banner_area = biParams.getArea();
        biEventContent.expose_banner_order = biParams.getAreaOrder();
        biEventContent.is_small_window = biParams.isFloating();
        biEventContent.game_packagename = biParams.getGamePkgName();
        String type = biParams.getContentType();
        biEventContent.content_type = type;

        String biContentId = biParams.getBoContentId();
        if (!TextUtils.isEmpty(biContentId)) {
            biEventContent.set__items("content", biContentId);
        }
        BiUploadHelper.getInstance().reportContent(biEventContent);
    }

    /**
     * Builds the same JSON shape as reportClick without the button fields, and always puts the
     * page type under dialog_type.
     */
    public static void reportDialogShow(BiParams biParams) {
        JSONObject jo = new JSONObject();
        try {
            jo.putOpt("current_page", biParams.getPage());
            jo.putOpt("is_small_window", biParams.isFloating());
            jo.putOpt("dialog_name", biParams.getDialog());
            jo.putOpt("dialog_type", biParams.getPageType());
            String rid = biParams.getRid();
            if (!TextUtils.isEmpty(rid) && UserPreferenceHelper.isDifferentUser(AppContext.getApplication(), NumberUtil.parseInt(rid))) {
                jo.putOpt("is_elses_page", "是");
                jo.putOpt("elses_page_ssid", rid);
                jo.putOpt("elses_name", biParams.getNickname());
            }
            if (biParams.getRoomId() > 0) {
                jo.putOpt("room_id", biParams.getRoomId());
                //订单号
                jo.putOpt("order_id", biParams.getOrderId());
                jo.putOpt("group_name", biParams.getGroupName());
            }
            BiEventUploader.getInstance().uploadEvent("dialog_show", jo);
        } catch (JSONException e) {
            Log.e("FloatingBiEventHelper", "dialogShow: " + e);
        }
    }

    /**
     * Uses fixed page and function names, and reportBundle does not dispatch to it.
     */
    public static void reportFeatureDisplay() {
        BiEventFeatureDisplay feature = new BiEventFeatureDisplay();
        feature.current_page = "悬浮球内功能弹窗";
        feature.setFunction_name("双通道加速开关功能");
        BiUploadHelper.getInstance().reportFeatureDisplay(feature);
    }

    //双通道加速开关点击
    public static void reportAccelerateSwitch(boolean switchedOn) {
//        current_page	当前页面	悬浮球内功能弹窗
//        page_type	页面类型	主页
//        button_name	按钮名字	双通道加速开关按钮
//        button_function	按钮功能	"关闭双通道"/"打开双通道"
        BiEventClick click = new BiEventClick();
        click.current_page = "悬浮球内功能弹窗";
        click.page_type = "主页";
        click.button_name = "双通道加速开关按钮";
        // button_function records the state after the toggle: true sends the open label and false
        // the close label.
        click.button_function = switchedOn ? "打开双通道" : "关闭双通道";
        BiUploadHelper.getInstance().reportClick(click);
    }

    //上报双通道节点探测
    public static void reportAccelerateDetect(BiParams biParams) {
        // Needs both the application and a package name, and AppRepository must know the app;
        // otherwise it logs and uploads nothing.
        Application ctx = AppContext.getApplication();
        String packageName = biParams.getGamePkgName();
        if (ctx == null || TextUtils.isEmpty(packageName)) {
            Log.e("FloatingBiEventHelper", "accelerateDetect: context is null or pkgName is null." + packageName);
            return;
        }
        GaltenorAppInfo appInfo = AppRepository.getInstance(ctx).getAppByPackage(packageName);
        if (appInfo == null) {
            Log.e("FloatingBiEventHelper", "accelerateDetect: appInfo is null." + packageName);
            return;
        }
        BiEventAppStart biEvent = new BiEventAppStart();

        // Last proxy addresses saved for each package, read from keys made of the package name
        // plus a suffix; each defaults to an empty string.
        SharedPrefsHelper helper = SharedPrefsHelper.open(ctx, "last_app_bind_proxy");
        String gpIP = helper.getString(packageName + "_gp", "");
        String loadIP = helper.getString(packageName + "_dl", "");
        String downloadIP = helper.getString(packageName + "_download", "");

        biEvent.gp_IP = gpIP;
        biEvent.down_IP = downloadIP;
        biEvent.load_IP = loadIP;
        biEvent.current_page = biParams.getPage();
        biEvent.game_update_time = appInfo.appUpdateTime;
        biEvent.game_version = (appInfo.getVersionName());
        biEvent.open_situation = "节点探测";
        String isAutoOpen = appInfo.isAutoStart ? "自动" : "手动";
        biEvent.is_auto_open = isAutoOpen;
        biEvent.game_packagename = packageName;
        biEvent.set__items("game", packageName);
        // With a stored region index, that index's region name is used only if its region id is
        // non-empty and equals the id saved for this package. Otherwise, and when the index is
        // negative, the gp region name is used. For example, index 2 whose id differs from the
        // saved areaid falls back to getGpRegionName.
        int index = GSUtil.getPreVpnRegionIndexShowOnly(ctx);
        String userSelectedArea = "";
        if (index >= 0) {
            String kxArea = helper.getString(packageName + "_areaid", "");
            String kxAreaNew = GSUtil.getRegionIdByIndex(ctx, index);
            String showArea = GSUtil.getRegionName(ctx, index);
            if (TextUtils.isEmpty(kxAreaNew) || !TextUtils.equals(kxAreaNew, kxArea)) {
                showArea = GSUtil.getGpRegionName(ctx);
            }
            userSelectedArea = showArea;
        } else {
            userSelectedArea = GSUtil.getGpRegionName(ctx);
        }
        biEvent.user_selected_area = userSelectedArea;
        biEvent.vm_version = GameUtil.getIntance().getCurrentCompVersion(ctx);//虚拟机版本号
        biEvent.business_type = appInfo.getBusinessType();
        biEvent.game_tag = appInfo.game_tag;
        // The set of started packages lives in preferences. A package is added the first time it
        // is seen, unless it is a registered plugin, a web package or the AR core package.
        // game_start_num is the set's size after that step.
        Set<String> gameSet = SharedPrefsHelper.open(ctx, "sp_config").getStringSet("sp_key_start_game_set", new HashSet<>());
        if(!(PluginUtil.isRegisteredPlugin(packageName) || PluginUtil.isWebPackage(packageName) ||
                "com.google.ar.core".equals(packageName)) && !gameSet.contains(packageName)){
            gameSet.add(packageName);
            SharedPrefsHelper.open(ctx, "sp_config").putStringSet("sp_key_start_game_set", gameSet);
        }
        biEvent.game_start_num = gameSet.size();
        //不同node探测结果
        biEvent.game_node_code = biParams.getDetectGameCode();
        biEvent.game_node_delay = biParams.getDetectGameDelay();
        biEvent.login_node_code = biParams.getDetectLoginCode();
        biEvent.login_node_delay = biParams.getDetectLoginDelay();
        biEvent.download_node_code = biParams.getDetectDownloadCode();
        biEvent.download_node_delay = biParams.getDetectDownloadDelay();
        //双通道加速配置
        biEvent.sslocal_state = ProcessManager.getGameProxyState(packageName);
        BiEventUploader.getInstance().uploadAppStartEvent(biEvent);
    }
}
