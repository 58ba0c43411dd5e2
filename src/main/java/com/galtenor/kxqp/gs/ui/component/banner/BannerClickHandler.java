package com.galtenor.kxqp.gs.ui.component.banner;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.mibelor.bytedancebi.bean.BiEventContent;
import com.mibelor.bytedancebi.upload.BiEventUploader;
import com.galtenor.kxqp.bean.WXconfig;
import com.galtenor.kxqp.community.ui.AppDetailActivity;
import com.galtenor.kxqp.outvpn.OpRouter;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.helper.SiyuHelper;
import com.galtenor.kxqp.gs.ui.component.banner.bean.BannerItemBean;
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.PopupHelper;

public class BannerClickHandler {

    /**
     * Every activity this class starts, every popup it shows and every statistics call it makes is
     * given this context.
     */
    private Context appContext;

    public BannerClickHandler(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * A null item or an empty type returns before anything is reported. Any other type is reported
     * to both the BI uploader and the statistics manager before the switch runs, even when no case
     * matches it.
     */
    public void handleClick(BannerItemBean item) {
        if (item == null) {
            return;
        }
        String type = item.type;
        if (TextUtils.isEmpty(type)) {
            return;
        }
        reportBannerClick(item, item.position);
        StatisticsManager2.getInstance().reportEvent(appContext, 50000, "Banner点击", item.id);
        LogUtil2.debug("BannerClickHandler", "item : " + item + "position : " + item.position);
        switch (type) {
            // For this type the url field holds the detail target rather than a web address;
            // reportBannerClick likewise records it as the game package name.
            case "appDetail":   //直接跳转至应用详情页
                if (!StringUtils.isEmpty(item.url)) {
                    AppDetailActivity.start(appContext, item.url, "bannerGameRecommend");
                }
                break;
            case "commonUrl":
                handleOurPlay(item);
                break;
            case "defaultBrowser":
                openUrlInBrowser(item.url);
                break;
            case "ourPlayBrowser":
                // When the item has no appInfo, the package name stays null and the web page opens
                // with no package attached.
                String appPackageName = null;
                if (item.appInfo != null) {
                    appPackageName = item.appInfo.apkpkg;
                }
                CommonWebViewActivity.startActivity(appContext, item.url, 0, item.id, appPackageName);
                break;
            case "wxMiniProgram":
                handleMiniProgram(item);
                break;
            case "siyuYunying":
                handleSiyuYunying(item);
                break;
        }
    }

    private void handleSiyuYunying(BannerItemBean item) {
        if (item == null || item.siyuInfo == null) {
            return;
        }
        SiyuHelper.openSiyuPage(appContext, item.siyuInfo);
    }

    /**
     * The item's thirdAppInfo becomes the mini-program appid, and its url fills both the deeplink
     * and the qrcode fields. After the popup is shown, a separate BI content event is uploaded
     * whose banner order is the item position as text, for example position 3 becomes "3".
     */
    private void handleMiniProgram(BannerItemBean item) {
        WXconfig wxConfig = new WXconfig();
        wxConfig.appid = item.thirdAppInfo;
        wxConfig.deeplink = item.url;
        wxConfig.qrcode = item.url;
        PopupHelper.PopupInfo popupInfo = new PopupHelper.PopupInfo();
        popupInfo.currentPage = "启动页";
        popupInfo.dialogName = "banner私域弹窗";
        PopupHelper.showWxPopup(appContext, wxConfig, popupInfo, false, "启动页");
        BiEventContent biEventContent = new BiEventContent();
        biEventContent.content_type = "小程序";
        biEventContent.current_page = "启动页";
        biEventContent.expose_banner_area = "启动页_banner";
        biEventContent.expose_banner_order = "" + item.position;
        biEventContent.mini_program_page = "小程序加企微二维码页面";
        BiUploadHelper.getInstance().reportContent(biEventContent);
    }

    /**
     * An empty or null URL is ignored, so no browser and no in-app page opens.
     */
    private void openUrlInBrowser(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            Intent intent = new Intent();
            Uri uri = Uri.parse(url);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            // The view intent goes to the system browser. If no activity handles the URL,
            // startActivity throws and the URL opens in the in-app web page instead.
            appContext.startActivity(intent);
        } catch (Exception e) {
            CommonWebViewActivity.startActivity(appContext, url);
        }
    }

    private void handleOurPlay(BannerItemBean item) {
        if (TextUtils.isEmpty(item.url)) {
            return;
        }
        if (item.url.startsWith("ourplay://")) {
            OpRouter.create(appContext).navigate(item.url);
        }
    }

    /**
     * Builds one content-click event. The page, area, version and order fields are filled only
     * when the item has appInfo. The content type and link fields come from bannerTypeId 1 to 4
     * first. Any other id falls back to matching the type string.
     */
    public void reportBannerClick(BannerItemBean bannerItemBean, int bannerOrder) {
        BiEventContent late = new BiEventContent();
        if (bannerItemBean != null && bannerItemBean.appInfo != null) {
            late.game_update_time = bannerItemBean.appInfo.version_updatetime;
            late.game_version = "" + bannerItemBean.appInfo.apk_update_version;
            late.current_page = bannerItemBean.fromPage;
            late.expose_banner_area = bannerItemBean.fromPageArea;
            late.expose_banner_order = "" + bannerOrder;
        }
        boolean showValue = false;
        // The item is dereferenced here without a null check, so callers must pass a non-null
        // item; handleClick already guarantees this.
        if (bannerItemBean.bannerTypeId == 1) {
            late.game_packagename = bannerItemBean.name;
            late.content_type = "详情页";
            showValue = true;
        } else if (bannerItemBean.bannerTypeId == 2) {
            late.link_name = bannerItemBean.url;
            late.content_type = "游戏合集";
            showValue = true;
        } else if (bannerItemBean.bannerTypeId == 3) {
            late.link_address = bannerItemBean.url;
            late.link_name = bannerItemBean.des;
            late.content_type = "网页链接";
            showValue = true;
        } else if (bannerItemBean.bannerTypeId == 4) {
            late.game_packagename = bannerItemBean.name;
            late.link_address = bannerItemBean.url;
            late.link_name = bannerItemBean.des;
            late.content_type = "文章详情";
            showValue = true;
        }
        // Example: with bannerTypeId 0 and type "ourPlayBrowser", no id branch matches, so
        // showValue stays false. The url becomes link_address, des becomes link_name, and the
        // content type is the web-link label.
        if (!showValue) {
            if (TextUtils.equals("appDetail", bannerItemBean.type)) {
                late.game_packagename = bannerItemBean.url;
                late.content_type = "详情页";
            } else if (TextUtils.equals("defaultBrowser", bannerItemBean.type)) {
                late.link_address = bannerItemBean.url;
                late.link_name = bannerItemBean.des;
                late.content_type = "网页链接";
            } else if (TextUtils.equals("ourPlayBrowser", bannerItemBean.type)) {
                late.link_address = bannerItemBean.url;
                late.link_name = bannerItemBean.des;
                late.content_type = "网页链接";
            } else if (TextUtils.equals("commonUrl", bannerItemBean.type)) {
                late.link_address = bannerItemBean.url;
                late.link_name = bannerItemBean.des;
                late.content_type = "网页链接";
            } else if (TextUtils.equals("siyuYunying", bannerItemBean.type)) {
                late.content_type = "私域banner";
            }
        }

        // The event is uploaded even when neither the id nor the type matched, in which case it
        // carries only the page fields, or nothing when appInfo was null.
        BiEventUploader.getInstance().uploadContentClickEvent(late);
    }
}
