/*
 * Routes a click on a ThirdLink to one of three destinations: the com.hotplaygames.gt app through
 * an xapkdownload deep link, the com.mibelor.web app, or the system browser. clickThirdLink is the
 * entry point. When GSUtil.checkBackgroundPermission returns true, it first shows a permission
 * dialog. That dialog's cancel button still performs the jump, possibly after a time-error notice,
 * while its settings button records a flag and opens the app's system settings without jumping.
 * jumpThirdLink picks the gt app only for links with isOurSelf equal to 1, gt installed and an
 * unready prepare environment; every other non-empty link goes to sendBrowser. Both launch paths
 * upload a BI click event.
 */
package com.galtenor.kxqp.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.galtenor.kxqp.bitmap.model.ThirdLink;
import com.galtenor.kxqp.bitmap.ui.download.TimeErrorNoticeDecorator;
import com.galtenor.kxqp.gs.dialog.CommonSimpleDialog;
import com.galtenor.kxqp.gs.helper.BiMainJarUploadHelper;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.TimeUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.swipe.util.ResourceHelper;
import com.galtenor.kxqp.gamelib.GameLibManager;

import java.net.MalformedURLException;
import java.net.URL;

public class ThirdLinkJumpUtil {

    /**
     * The left (cancel) button continues to jumpThirdLink, so declining the permission does not
     * block the link. The right (go_setting) button never jumps.
     */
    public static void showCheckBackgroundShowPermission(ThirdLink mThirdLink, Context mContext, String TAG) {
        CommonSimpleDialog.Builder builder = new CommonSimpleDialog.Builder(mContext);
        String message = ResourceHelper.getString(mContext, "check_background_show_permission");
        builder.setContentView("dialog_simple_dialog")
                .setLeftText(ResourceUtil2.getString(mContext, "cancel")).setRightText(ResourceUtil2.getString(mContext, "go_setting"))
                .setTitle(ResourceUtil2.getString(mContext, "title"))
                .setMessage(message).setLeftAction(new CommonSimpleDialog.Action0(){

            @Override
            public void onClick(View view, Dialog dialog) {
                dialog.dismiss();
                // One runnable is shared by every branch below, so each path triggers the jump
                // through the same code exactly once.
                Runnable runable = new Runnable() {
                    @Override
                    public void run() {
                        AppRepository.getInstance(mContext).getAppByPackage("com.hotplaygames.gt");
                        jumpThirdLink(mThirdLink,mContext,TAG);
                    }
                };
                // When the device time is judged wrong, the notice is shown only if the network is
                // usable and the user has not disabled it. The runnable is handed to
                // TimeErrorNoticeDecorator instead of being run here; otherwise it runs directly.
                if (!TimeUtil.isTimeOk(mContext)) {
                    boolean isDisableTimeNotice = SharedPrefsHelper.getInstance(mContext, "global_config")
                            .getBoolean("sp_disable_time_error_not_notice", false);
                    if (NetworkStateUtils.ifNetUsable(mContext) && !isDisableTimeNotice) {
                        //弹出时间错误提示
                        new TimeErrorNoticeDecorator(mContext, runable).run();
                    } else {
                        runable.run();
                    }
                    return;
                } else {
                    runable.run();
                }
            }
        }).setRightAction(new CommonSimpleDialog.Action0(){

            @Override
            public void onClick(View view, Dialog dialog) {
                dialog.dismiss();
                // The switch flag is written to sp_total_info before settings open, so it is
                // recorded even if the settings screen fails to start.
                SharedPrefsHelper.getInstance(mContext, "sp_total_info").putBoolean("key_background_show_view_permission_switch",true);
                sendSettingSystem(mContext);
            }
        });
        CommonSimpleDialog mapDialog = builder.create();
        mapDialog.show();

        // Both button texts are recoloured only when ThemeColors.isNewSetColor is true; otherwise
        // the layout's own colours stay.
        if (ThemeColors.isNewSetColor(mContext)) {
            mapDialog.setBtn_right_text_color(ThemeColors.domesticAndOverseaTheme);
            mapDialog.setBtn_left_text_color(ThemeColors.domesticAndOverseaTheme);
        }
    }

    /**
     * Opens the platform's app-details screen for this app's own package. Any exception from
     * building or starting the intent, such as no activity handling it, becomes a toast instead of
     * a crash.
     */
    private static void sendSettingSystem( Context mContext) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
            intent.setData(uri);
            mContext.startActivity(intent);
        }catch (Exception e){
            ToastUtil.showToast(mContext,ResourceUtil2.getString(mContext,"to_permission_fail"));
        }
    }


    public static void sendGT(ThirdLink thirdLink,Context mContext,String TAG) {

        LogUtil.d(TAG,"sendGT  thirdLink:" + thirdLink);
        GameLibManager pluginManagerWrapper = GameLibManager.getInstance();

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("xapkdownload://xapkdownload.com/detail?pkg=" + thirdLink.pkgName));
        intent.setPackage("com.hotplaygames.gt");
        pluginManagerWrapper.startActivity(0, intent);

        //上报逻辑
        BiMainJarUploadHelper.getInstance().uploadThirdLinkClickEvent(thirdLink.mBiAppUploadInfo, thirdLink.url);
    }


    /**
     * Host statistics are reported before the destination is chosen, so they are counted on both
     * paths.
     */
    public static void sendBrowser(ThirdLink thirdLink,Context mContext,String TAG) {

        // Host-based statistics are reported on both paths, but the BI click upload happens only
        // when the page opens in com.mibelor.web.
        parseAndReportClickEvent(mContext, thirdLink.url);

        GaltenorAppInfo webAppInfo = AppRepository.getInstance(mContext).getAppByPackage("com.mibelor.web");
        // Falls back to the system browser if the downloads provider is missing, com.mibelor.web is
        // absent or not installed, or toBrowserType is 0.
        if (!PluginUtil.pkgIsInstall("com.android.providers.downloads") || webAppInfo == null
                || (webAppInfo != null && !webAppInfo.isApkInstalled())
                || thirdLink.toBrowserType == 0) {//浏览器没有安装 或 用户使用手机浏览器打开
            //浏览器打开
            LogUtil.d(TAG,"sendBrowser thirdLink:" + thirdLink);
            GSUtil.senBrowser(mContext,thirdLink.url);
        }else {

            //web 打开
            LogUtil.d(TAG,"sendBrowser 1 thirdLink:" + thirdLink);
            GameLibManager pluginManagerWrapper = GameLibManager.getInstance();
            // The link URL is parsed unchanged and started through GameLibManager with the intent
            // bound to com.mibelor.web.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(thirdLink.url));
            intent.setPackage("com.mibelor.web");
            pluginManagerWrapper.startActivity(0,intent);
            //上报逻辑
            BiMainJarUploadHelper.getInstance().uploadThirdLinkClickEvent(thirdLink.mBiAppUploadInfo, thirdLink.url);
        }
    }


    /**
     * When checkBackgroundPermission returns true, the jump is deferred to the dialog's cancel
     * button; otherwise it happens at once.
     */
    public static void clickThirdLink(ThirdLink thirdLink,Context mContext,String TAG) {
        if (GSUtil.checkBackgroundPermission(mContext)) {
            //检测是否需要打开悬浮窗权限。
            showCheckBackgroundShowPermission(thirdLink,mContext,TAG);
            return;
        }

        jumpThirdLink(thirdLink,mContext,TAG);

    }


    /**
     * An empty url does nothing: no statistics, no dialog, no launch.
     */
    public static void jumpThirdLink(ThirdLink thirdLink,Context mContext,String TAG) {
        //Gt点击逻辑，已安装gt时根据pkg名字唤醒gt。
        if (!StringUtils.isEmpty(thirdLink.url)) {

            GaltenorAppInfo gtAppInfo = AppRepository.getInstance(mContext).getAppByPackage("com.hotplaygames.gt");
            // If gt is missing or not installed, or the inner conditions fail, control falls
            // through to sendBrowser. The return keeps a link sent to gt from also opening in a
            // browser.
            if ((gtAppInfo != null && gtAppInfo.isApkInstalled())) {
                //判断准备环境

                if (!GSUtil.getPrepareEnvironmentStatus(mContext, false)
                        && thirdLink.isOurSelf == 1) {
                    //自家推荐的链接，直接唤起gt下载
                    sendGT(thirdLink,mContext,TAG);
                    return;
                }
            }
            //如果是其他点击事件 发送到浏览器。
            sendBrowser(thirdLink,mContext,TAG);

        }
    }
    private static void parseAndReportClickEvent(Context context, String link) {
        try {
            URL dest = new URL(link);
            String host = dest.getHost();
            switch (host) {
                case "www.hotplaygames.com":
                    StatisticsManager2.getInstance().reportUserAction(context, 121000, 1, "点击hotplaygames");
                    break;
                case "apkpure.com":
                    StatisticsManager2.getInstance().reportUserAction(context, 121000, 2, "点击apkpure");
                    break;
                case "www.qoo-app.com":
                    StatisticsManager2.getInstance().reportUserAction(context, 121000, 3, "点击qoo");
                    break;
                default:
                    break;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
}
