/*
 * Static helpers that fill BI event beans for the start page and its announcement notices, splash
 * ad, permission prompt and launch bar, then pass them either to BiEventUploader or to
 * BiUploadHelper. The notice methods follow one pattern: the notice type comes from
 * isSubscribeMsg, the whole matchPkgs string goes into game_packagename, and only its first
 * comma-separated package becomes the "game" item. The splash-ad methods send nothing when the ad
 * item is null.
 */
package com.galtenor.kxqp.gs.ui.home.helper;

import android.content.Context;
import android.util.Log;

import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventContent;
import com.mibelor.bytedancebi.bean.BiEventFeatureDisplay;
import com.mibelor.bytedancebi.bean.BiEventPageOpen;
import com.mibelor.bytedancebi.bean.BiEventPermission;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.bytedancebi.upload.BiEventUploader;
import com.mibelor.bytedancebi.util.DurationUtil;
import com.galtenor.kxqp.gs.bean.ServerBroadcastInfo;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.ui.combine_recomend.model.CombineRecommendBean;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;

public class HomeBiHelper {
    /**
     * 公告通知曝光
     */
    public static void reportBroadcastExposure(Context context, ServerBroadcastInfo.BroadcastItem item, int pos) {
        // Exposure of one notice in the start-page notice area. pos is zero-based and is reported
        // one-based, so the first notice (pos 0) gets order "1".
        BiEventContent contentBean = new BiEventContent();
        contentBean.current_page = "启动页";
        contentBean.expose_banner_area = "启动页公告通知区域";
        contentBean.notice_title = item.subscribeTitle;
        contentBean.content_type = "公告通知";
        if (item.isSubscribeMsg()) {
            contentBean.notice_type = "订阅通知";
        } else {
            contentBean.notice_type = "普通通知";
        }
        contentBean.expose_banner_order = (pos + 1) + "";
        contentBean.link_address = item.link;

        contentBean.game_packagename = item.matchPkgs;

        // With matchPkgs "a,b", game_packagename stays "a,b" and the game item is "a". A single
        // package with no comma is used as is.
        if (!StringUtils.isEmpty(item.matchPkgs)) {
            String matchPkg = item.matchPkgs;
            if (item.matchPkgs.contains(",")) {
                matchPkg = item.matchPkgs.split(",")[0];
            }

            GaltenorAppInfo info = AppRepository.getInstance(context).getAppByPackage(matchPkg);
            String datafinderGameId = "";
            if (info != null) {
                datafinderGameId = info.datafinder_game_id;
            }

            contentBean.set__items("game", matchPkg);
        }
        // Goes through BiEventUploader's content-exposure channel, whereas the notice-area click
        // below goes through BiUploadHelper.
        BiEventUploader.getInstance().uploadContentExposureEvent(contentBean);
    }

    /**
     * Reports the message-count display, with the count put in front of the sub-function suffix;
     * for example, 3 gives a sub-function name starting with "3".
     */
    public static void reportMessageCountDisplay(int count) {
        BiEventFeatureDisplay biEventFeatureDisplay = new BiEventFeatureDisplay();
        biEventFeatureDisplay.current_page = "启动页";
        biEventFeatureDisplay.setFunction_name("消息状态展示");
        biEventFeatureDisplay.setSub_function_name(count + "条消息");
        BiEventUploader.getInstance().uploadFeatureDisplayEvent(biEventFeatureDisplay);
    }

    /**
     * 通用点击打点
     */
    public static void reportButtonClick(String button_name) {
        // Plain click event that carries only the start page and the given button name.
        BiEventClick click = new BiEventClick();
        click.current_page = "启动页";
        click.button_name = button_name;
        BiEventUploader.getInstance().uploadClickEvent(click);
    }

    /**
     * 公告通知点击
     */
    public static void reportBroadcastClick(Context context, ServerBroadcastInfo.BroadcastItem item, int pos) {
        // Fills the same fields as reportBroadcastExposure but sends them as a content-click
        // event.
        BiEventContent contentBean = new BiEventContent();
        contentBean.current_page = "启动页";
        contentBean.content_type = "公告通知";
        contentBean.expose_banner_area = "启动页公告通知区域";
        contentBean.notice_title = item.subscribeTitle;
        if (item.isSubscribeMsg()) {
            contentBean.notice_type = "订阅通知";
        } else {
            contentBean.notice_type = "普通通知";
        }
        contentBean.expose_banner_order = (pos + 1) + "";

        contentBean.game_packagename = item.matchPkgs;

        if (!StringUtils.isEmpty(item.matchPkgs)) {
            String matchPkg = item.matchPkgs;
            if (item.matchPkgs.contains(",")) {
                matchPkg = item.matchPkgs.split(",")[0];
            }

            GaltenorAppInfo info = AppRepository.getInstance(context).getAppByPackage(matchPkg);
            String datafinderGameId = "";
            if (info != null) {
                datafinderGameId = info.datafinder_game_id;
            }

            contentBean.set__items("game", matchPkg);
        }
        BiEventUploader.getInstance().uploadContentClickEvent(contentBean);
    }

    /**
     * 公告通知页面打开
     */
    public static void reportBroadcastPageOpen(Context context, ServerBroadcastInfo.BroadcastItem item, int pos) {
        // Page-open event for the notice page itself. Unlike the two methods above, it sets no
        // area or order field.
        BiEventPageOpen pageOpen = new BiEventPageOpen();
        pageOpen.current_page = "公告通知页";
        pageOpen.content_type = "公告通知";
        if (item.isSubscribeMsg()) {
            pageOpen.notice_type = "订阅通知";
        } else {
            pageOpen.notice_type = "普通通知";
        }
        pageOpen.notice_title = item.subscribeTitle;
        pageOpen.game_packagename = item.matchPkgs;
        if (!StringUtils.isEmpty(item.matchPkgs)) {
            String matchPkg = item.matchPkgs;
            if (item.matchPkgs.contains(",")) {
                matchPkg = item.matchPkgs.split(",")[0];
            }

            GaltenorAppInfo info = AppRepository.getInstance(context).getAppByPackage(matchPkg);
            String datafinderGameId = "";
            if (info != null) {
                datafinderGameId = info.datafinder_game_id;
            }
            pageOpen.set__items("game", matchPkg);
        }
        BiEventUploader.getInstance().uploadPageOpenEvent(pageOpen);
    }

    /**
     * 公告通知区域点击
     */
    public static void reportBroadcastAreaClick(Context context, ServerBroadcastInfo.BroadcastItem item, int pos, boolean colseClick) {
        // The button name and function depend on whether the notice is already subscribed
        // (unsubscribe labels) or not (subscribe labels). When colseClick is true, the close
        // labels replace both, whatever the subscription state.
        BiEventClick click = new BiEventClick();
        click.current_page = "启动页";
        click.content_type = "主页";
        click.expose_banner_area = "启动页公告通知区域";
        if (item.hadSubscribed()) {
            click.button_name = "启动页公告通知区域取消订阅按钮";
            click.button_function = "取消订阅通知";
        } else {
            click.button_name = "启动页公告通知区域订阅按钮";
            click.button_function = "订阅通知";
        }

        if (colseClick) {
            click.button_name = "启动页公告通知区域关闭按钮";
            click.button_function = "关闭弹窗";
        }

        click.game_packagename = item.matchPkgs;

        if (!StringUtils.isEmpty(item.matchPkgs)) {
            String matchPkg = item.matchPkgs;
            if (item.matchPkgs.contains(",")) {
                matchPkg = item.matchPkgs.split(",")[0];
            }

            GaltenorAppInfo info = AppRepository.getInstance(context).getAppByPackage(matchPkg);
            String datafinderGameId = "";
            if (info != null) {
                datafinderGameId = info.datafinder_game_id;
            }

            click.set__items("game", matchPkg);
        }
        Log.d("HomeBiHelper", "broadcast_wx getSubscribeUrl onClick: " + item.toString());
        BiUploadHelper.getInstance().reportClick(click);
    }

    /**
     * The duration comes from DurationUtil.toDuration(secondTime), and the raw secondTime is also
     * passed to resetEffective. The event is sent through reportContentSilently and only when item
     * is non-null.
     */
    public static void reportSplashAdDuration(CombineRecommendBean.SubBean item, long secondTime) {
        BiEventContent contentBean = new BiEventContent();
        contentBean.content_type = "广告";
        contentBean.current_page = "启动页";
        contentBean.expose_banner_area = "启动页_开屏弹窗_任意区域";
        contentBean.pageview_duration = "" + DurationUtil.toDuration(secondTime);
        if (item != null) {
            contentBean.game_version = "" + item.ver;
            contentBean.game_packagename = item.packageName;
            contentBean.set__items("game", item.packageName);
            contentBean.game_update_time = item.appUpdateTime;

            contentBean.pageview_duration = "" + DurationUtil.toDuration(secondTime);
            contentBean.resetEffective(secondTime);
            BiUploadHelper.getInstance().reportContentSilently(contentBean);
        }
    }

    /**
     * Splash-ad exposure sent through reportContent. A null item means no event at all.
     */
    public static void reportSplashAdExposure(CombineRecommendBean.SubBean item) {
        BiEventContent contentBean = new BiEventContent();
        contentBean.content_type = "广告";
        contentBean.current_page = "启动页";
        contentBean.expose_banner_area = "启动页_开屏弹窗_任意区域";
        if (item != null) {
            contentBean.game_version = "" + item.ver;
            contentBean.game_packagename = item.packageName;
            contentBean.set__items("game", item.packageName);
            contentBean.game_update_time = item.appUpdateTime;
            BiUploadHelper.getInstance().reportContent(contentBean);
        }
    }

    /**
     * The permission result is reported as a success or failure label, chosen by the flag.
     */
    public static void reportInstalledAppsPermission(boolean sucess) {
        BiEventPermission permission = new BiEventPermission();
        permission.permission_type = "\"读取已安装应用信息\"权限";
        permission.current_page = "启动页";
        if (sucess) {
            permission.is_succeed = "成功";
        } else {
            permission.is_succeed = "失败";
        }
        BiUploadHelper.getInstance().reportPermission(permission);
    }


    /**
     * Builds the same bean and uses the same channel as reportSplashAdExposure.
     */
    public static void reportSplashAdClick(CombineRecommendBean.SubBean item) {
        BiEventContent contentBean = new BiEventContent();
        contentBean.content_type = "广告";
        contentBean.current_page = "启动页";
        contentBean.expose_banner_area = "启动页_开屏弹窗_任意区域";
        if (item != null) {
            contentBean.game_version = "" + item.ver;
            contentBean.game_packagename = item.packageName;
            contentBean.set__items("game", item.packageName);
            contentBean.game_update_time = item.appUpdateTime;
            BiUploadHelper.getInstance().reportContent(contentBean);
        }
    }

    /**
     * The page descriptor is copied before secondArea is set to the launch bar, so the caller's
     * PageDes stays unchanged. A null pageDes is passed on as null, and a null appInfo sends
     * nothing.
     */
    public static void reportLaunchBarContent(PageDes pageDes, Context associate, GaltenorAppInfo appInfo, int contentOrder) {
        if (appInfo != null) {
            PageDes es = null;
            if (pageDes != null) {
                es = pageDes.copy();
                es.secondArea = "启动栏";
            }
            BiUploadHelper.getInstance().reportContentWithPage(appInfo, es, contentOrder);
        }
    }
}
