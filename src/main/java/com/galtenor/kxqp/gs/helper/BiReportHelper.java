package com.galtenor.kxqp.gs.helper;

import android.content.Context;
import android.os.Bundle;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventContent;
import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.bytedancebi.bean.BiEventFeatureDisplay;
import com.mibelor.bytedancebi.bean.BiEventPageOpen;
import com.mibelor.bytedancebi.bean.BiEventStartSwitchNode;
import com.mibelor.bytedancebi.bean.BiEventVmCrash;
import com.mibelor.bytedancebi.upload.BiEventUploader;

/**
 * BI reports of the provider and the accelerate page: builds the event from the given values and
 * hands it to {@link BiEventUploader}, or to {@link BiUploadHelper} where that already builds it.
 */
public class BiReportHelper {

    private BiReportHelper() {
    }

    public static BiReportHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final BiReportHelper INSTANCE = new BiReportHelper();
    }

    public void reportClick(BiEventClick click) {
        BiUploadHelper.getInstance().reportClick(click);
    }

    public void trackClick(BiEventClick click) {
        reportClick(click);
    }

    public void reportDialogShow(BiEventDialogShow dialogShow) {
        BiEventUploader.getInstance().upload(dialogShow);
    }

    public void trackDialogShow(BiEventDialogShow dialogShow) {
        reportDialogShow(dialogShow);
    }

    public void trackDialogOpen(String dialogName, String currentPage, String dialogType, String packageName) {
        BiUploadHelper.getInstance().reportDialogShowWithType(dialogName, currentPage, dialogType, packageName);
    }

    public void reportPageOpen(BiEventPageOpen pageOpen) {
        BiEventUploader.getInstance().upload(pageOpen);
    }

    public void reportFeatureDisplay(BiEventFeatureDisplay display) {
        BiUploadHelper.getInstance().reportFeatureDisplay(display);
    }

    public void reportContent(BiEventContent content) {
        BiUploadHelper.getInstance().reportContent(content);
    }

    public void reportContentExposure(BiEventContent content) {
        com.mibelor.bytedancebi.helper.BiUploadHelper.getInstance().uploadContentExposureEvent(content);
    }

    public void reportVmCrash(BiEventVmCrash vmCrash) {
        BiEventUploader.getInstance().upload(vmCrash);
    }

    public void trackButtonClick(String currentPage, String exposeBannerArea, String pageType,
                                 String buttonName, String buttonFunction) {
        BiUploadHelper.getInstance().reportClickSimple(currentPage, exposeBannerArea, pageType, buttonName, buttonFunction);
    }

    public void reportAccountBuyClick(String currentPage, String exposeBannerArea, String pageType,
                                      String buttonName, String buttonFunction) {
        trackButtonClick(currentPage, exposeBannerArea, pageType, buttonName, buttonFunction);
    }

    /** An area click; viewId is the red point shown on the button, empty when none. */
    public void trackAreaClick(String currentPage, String exposeBannerArea, String pageType,
                               String buttonName, String buttonFunction, String viewId) {
        BiUploadHelper.getInstance().reportClickWithSubmit(currentPage, exposeBannerArea, pageType, buttonName,
                buttonFunction, viewId);
    }

    public void reportAccelerateClick(String currentPage, String exposeBannerArea, String pageType,
                                      String buttonName, String buttonFunction, GaltenorAppInfo appInfo) {
        BiEventClick click = buildClick(currentPage, exposeBannerArea, pageType, buttonName, buttonFunction);
        if (appInfo != null) {
            click.game_packagename = appInfo.appPackageName;
            click.set__items("game", appInfo.appPackageName);
        }
        reportClick(click);
    }

    public void reportLineDialogClick(String currentPage, String exposeBannerArea, String pageType, String dialogName,
                                      String buttonName, String packageName, String gameId) {
        BiEventClick click = buildClick(currentPage, exposeBannerArea, pageType, buttonName, "");
        click.dialog_name = dialogName;
        click.game_packagename = packageName;
        click.set__items("game", gameId);
        reportClick(click);
    }

    /** A click sent from another process: the bundle carries the click's fields under their BI names. */
    public void reportFromBundle(Context context, Bundle extras) {
        if (extras == null) {
            return;
        }
        BiEventClick click = buildClick(extras.getString("current_page"), extras.getString("expose_banner_area"),
                extras.getString("page_type"), extras.getString("button_name"), extras.getString("button_function"));
        click.dialog_name = extras.getString("dialog_name");
        click.game_packagename = extras.getString("gamePkg");
        reportClick(click);
    }

    public void reportWebGameClick(String packageName) {
        BiEventClick click = new BiEventClick();
        click.game_packagename = packageName;
        click.set__items("game", packageName);
        reportClick(click);
    }

    public void reportWebDownloadResult(String packageName, boolean isSuccessful, long duration, String situation) {
        BiUploadHelper.getInstance().reportDownloadResult(packageName, isSuccessful, duration, situation);
    }

    public void reportGoogleLoginResult(Context context, boolean isSuccess, String reason) {
        BiUploadHelper.getInstance().reportGoogleLogin(context, isSuccess, reason);
    }

    public void reportToast(String toastName, String currentPage, String dialogType) {
        BiUploadHelper.getInstance().reportToastShowWithType(toastName, currentPage, dialogType);
    }

    public void reportSwitchIp(Context context, String dialogName, String nodeId, String nodeAddress,
                               String isSucceed, String failureReason) {
        BiEventStartSwitchNode node = new BiEventStartSwitchNode();
        node.dialog_name = dialogName;
        node.after_node_ID = nodeId;
        node.after_node_app_area = nodeAddress;
        node.is_succeed = isSucceed;
        node.switch_failure_reason = failureReason;
        BiEventUploader.getInstance().upload(node);
    }

    private static BiEventClick buildClick(String currentPage, String exposeBannerArea, String pageType,
                                           String buttonName, String buttonFunction) {
        BiEventClick click = new BiEventClick();
        click.current_page = currentPage;
        click.expose_banner_area = exposeBannerArea;
        click.page_type = pageType;
        click.button_name = buttonName;
        click.button_function = buttonFunction;
        return click;
    }
}
