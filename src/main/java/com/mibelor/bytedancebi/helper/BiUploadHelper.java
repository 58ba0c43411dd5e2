/*
 * Turns analytics event beans into JSONObjects and hands them to AppLog under fixed event names.
 * Each upload method serializes its bean with one shared Gson and reparses the text into an
 * org.json JSONObject via toJson. It logs the result through BiLogUtil, then calls uploadEvent,
 * which runs BiManager.checkAndSetUQID before AppLog.onEventV3. Two methods build their bean from
 * raw arguments and convert milliseconds to seconds first; the rest take a ready bean. The helper
 * is a lazily created singleton.
 */
package com.mibelor.bytedancebi.helper;

import com.bytedance.applog.AppLog;
import com.mibelor.bytedancebi.bean.BiEventAd;
import com.mibelor.bytedancebi.bean.BiEventAppButtonClick;
import com.mibelor.bytedancebi.bean.BiEventAppDownload;
import com.mibelor.bytedancebi.bean.BiEventAppDownloadPause;
import com.mibelor.bytedancebi.bean.BiEventAppImport;
import com.mibelor.bytedancebi.bean.BiEventAppStart;
import com.mibelor.bytedancebi.bean.BiEventAppStopRunning;
import com.mibelor.bytedancebi.bean.BiEventBrowsePage;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventContent;
import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.bytedancebi.bean.BiEventFeedback;
import com.mibelor.bytedancebi.bean.BiEventLoginAccount;
import com.mibelor.bytedancebi.bean.BiEventLoginGoogleAccount;
import com.mibelor.bytedancebi.bean.BiEventParamFirstStartAppProcess;
import com.mibelor.bytedancebi.bean.BiEventPluginDownloadAndInstall;
import com.mibelor.bytedancebi.bean.BiEventPluginPause;
import com.mibelor.bytedancebi.bean.BiEventPurchaseGoods;
import com.mibelor.bytedancebi.bean.BiEventThirdLinkClick;
import com.mibelor.bytedancebi.manager.BiManager;
import com.mibelor.bytedancebi.util.BiLogUtil;
import com.mibelor.bytedancebi.util.TimeUtil;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 各埋点信息实体转jsonobject操作
 */
public class BiUploadHelper {
    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully
     * constructed object rather than a reference published before the constructor finished.
     */
    public static volatile BiUploadHelper instance;

    /**
     * One Gson serves every upload method. With default settings Gson leaves null fields out, so
     * bean fields left unset never reach AppLog.
     */
    Gson mGson;

    /**
     * Private, so instances come only from getInstance.
     */
    private BiUploadHelper() {
        mGson = new Gson();
    }

    /**
     * The outer check skips the lock once the instance exists. The inner check stops two threads
     * that both saw null from each creating an instance.
     */
    public static BiUploadHelper getInstance() {
        if (instance == null) {
            synchronized (BiUploadHelper.class) {
                if (instance == null) {
                    instance = new BiUploadHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Parses JSON text and returns an empty object instead of throwing on malformed input. A null
     * bean becomes Gson's text "null", which is not an object, so the event is still sent, just
     * with no properties.
     */
    public JSONObject toJson(String jsonStr) {
        // Starting from an empty object means the catch path still returns a non-null value.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Every upload method ends here, and it can also be called directly with a custom event name
     * and payload. BiManager.checkAndSetUQID runs before AppLog.onEventV3 on each event.
     */
    public void uploadEvent(String event_name, JSONObject json) {
        BiManager.checkAndSetUQID();
        AppLog.onEventV3(event_name, json);
    }

    public void uploadFirstStartAppProcessEvent(BiEventParamFirstStartAppProcess biEventParamFirstStartApp) {
        JSONObject jsonObject = toJson(mGson.toJson(biEventParamFirstStartApp));
        // The line is written only when BiLogUtil.isDebug is set, but the message string is built
        // on every call.
        BiLogUtil.d("BiUploadHelper", "uploadFirstStartAppProcessEvent jsonObject:" + jsonObject);
        uploadEvent("first_instal_process", jsonObject);
    }

    public void uploadPluginPauseEvent(long pauseDuration, String stopReason) {
        BiEventPluginPause biEventPluginPause = new BiEventPluginPause();
        // Stored as whole seconds in text. A 2500 ms pause becomes "2", and any pause under 1000
        // ms becomes "0".
        biEventPluginPause.stop_duration = "" + TimeUtil.millisecondeToSeconde(pauseDuration);
        biEventPluginPause.stop_reason = stopReason;
        JSONObject jsonObject = toJson(mGson.toJson(biEventPluginPause));
        BiLogUtil.d("BiUploadHelper", "uploadPluginPauseEvent jsonObject:" + jsonObject);
        uploadEvent("kit_load_install_stop", jsonObject);
    }

    /**
     * Builds the bean from loose arguments. duration is in milliseconds and is truncated to whole
     * seconds, so 61999 becomes 61.
     */
    public void uploadPluginDownloadAndInstallEvent(String current_situation, String is_succeed, long duration, String wrong_type) {
        BiEventPluginDownloadAndInstall biEventPluginDownloadAndInstall = new BiEventPluginDownloadAndInstall();
        biEventPluginDownloadAndInstall.current_situation = current_situation;
        biEventPluginDownloadAndInstall.is_succeed = is_succeed;
        // Unlike stop_duration, this field takes the converted long directly, not as a string.
        biEventPluginDownloadAndInstall.kit_duration = TimeUtil.millisecondeToSeconde(duration);
        biEventPluginDownloadAndInstall.wrong_type = wrong_type;
        // Serialized only after all four fields are set. Any string argument passed as null is
        // left out of the JSON.
        JSONObject jsonObject = toJson(mGson.toJson(biEventPluginDownloadAndInstall));
        BiLogUtil.d("BiUploadHelper", "uploadPluginDownloadAndInstallEvent jsonObject:" + jsonObject);
        uploadEvent("kit_load_install", jsonObject);
    }


    /**
     * The methods from here on share one pattern: serialize the given bean, log it, and send it
     * under a fixed event name. Only the event name differs between them.
     */
    public void uploadAppButtonClickEvent(BiEventAppButtonClick biEventAppButtonClick) {
        JSONObject jsonObject = toJson(mGson.toJson(biEventAppButtonClick));
        BiLogUtil.d("BiUploadHelper", "uploadAppButtonClickEvent  jsonObject:" + jsonObject);
        uploadEvent("click_green_button", jsonObject);
    }

    public void uploadAppDownloadPauseEvent(BiEventAppDownloadPause biEventAppDownloadPause) {
        JSONObject jsonObject = toJson(mGson.toJson(biEventAppDownloadPause));
        BiLogUtil.d("BiUploadHelper", "uploadAppDownloadPauseEvent" +
                "  jsonObject:" + jsonObject);
        uploadEvent("click_load_game_stop", jsonObject);
    }

    public void uploadAppDownloadEvent(BiEventAppDownload biEventAppDownload) {
        JSONObject jsonObject = toJson(mGson.toJson(biEventAppDownload));
        BiLogUtil.d("BiUploadHelper", "uploadAppDownloadEvent" +
                "  jsonObject:" + jsonObject);
        uploadEvent("load_event", jsonObject);
    }

    public void uploadThirdLinkClickEvent(BiEventThirdLinkClick biEventThirdLinkClick) {
        JSONObject jsonObject = toJson(mGson.toJson(biEventThirdLinkClick));
        BiLogUtil.d("BiUploadHelper", "uploadThirdLinkClickEvent" +
                "  jsonObject:" + jsonObject);
        uploadEvent("third_party_load", jsonObject);
    }

    /**
     * Takes the same BiEventAppDownload bean as uploadAppDownloadEvent and
     * uploadThirdLinkWebDownloadEvent. The three send identical payloads and differ only in the
     * event name.
     */
    public void uploadThirdLinkWebPageHighClickEvent(BiEventAppDownload biEventAppDownload) {
        JSONObject jsonObject = toJson(mGson.toJson(biEventAppDownload));
        BiLogUtil.d("BiUploadHelper", "uploadThirdLinkWebPageHighClickEvent" +
                "  jsonObject:" + jsonObject);
        uploadEvent("high_speed_load", jsonObject);
    }

    public void uploadThirdLinkWebDownloadEvent(BiEventAppDownload biEventAppDownload) {
        JSONObject jsonObject = toJson(mGson.toJson(biEventAppDownload));
        BiLogUtil.d("BiUploadHelper", "uploadThirdLinkWebDownloadEvent" +
                "  jsonObject:" + jsonObject);
        uploadEvent("gamestoday_load", jsonObject);
    }

    public void uploadAppStartEvent(BiEventAppStart biEventAppStart) {
        JSONObject jsonObject = toJson(mGson.toJson(biEventAppStart));
        BiLogUtil.d("BiUploadHelper", "uploadAppStartEvent" +
                "  jsonObject:" + jsonObject);
        uploadEvent("start_game", jsonObject);
    }

    public void uploadAppStopRunningEvent(BiEventAppStopRunning biEventAppStopRunning) {
        JSONObject jsonObject = toJson(mGson.toJson(biEventAppStopRunning));
        BiLogUtil.d("BiUploadHelper", "uploadAppStopRunningEvent" +
                "  jsonObject:" + jsonObject);
        uploadEvent("end_game", jsonObject);
    }

    /**
     * Sent as "import_game". Nothing in the body depends on a stop, whatever the method name says.
     */
    public void uploadAppStopImportEvent(BiEventAppImport beai) {
        JSONObject jsonObject = toJson(mGson.toJson(beai));
        BiLogUtil.d("BiUploadHelper", "uploadAppStopImportEvent" +
                "  jsonObject:" + jsonObject);
        uploadEvent("import_game", jsonObject);
    }


    public void uploadPurchaseGoodsEvent(BiEventPurchaseGoods biEventPurchaseGoods) {
        JSONObject jsonObject = toJson(mGson.toJson(biEventPurchaseGoods));
        BiLogUtil.d("BiUploadHelper", "uploadPurchaseGoodsEvent" +
                "  jsonObject:" + jsonObject);
        uploadEvent("purchase_vip", jsonObject);
    }

    public void uploadLoginGoogleAccountEvent(BiEventLoginGoogleAccount biEventLoginGoogleAccount) {
        JSONObject jsonObject = toJson(mGson.toJson(biEventLoginGoogleAccount));
        BiLogUtil.d("BiUploadHelper", "uploadLoginGoogleAccountEvent" +
                "  jsonObject:" + jsonObject);
        uploadEvent("login_google_account", jsonObject);
    }

    public void uploadLoginAccountEvent(BiEventLoginAccount biEventLoginAccount) {
        JSONObject jsonObject = toJson(mGson.toJson(biEventLoginAccount));
        BiLogUtil.d("BiUploadHelper", "uploadLoginAccountEvent" +
                "  jsonObject:" + jsonObject);
        uploadEvent("login_ourplay", jsonObject);
    }

    /**
     * Shares BiEventContent with uploadContentExposureEvent. A click goes out as "app_click" and
     * an exposure as "content_exposure", with the same payload shape.
     */
    public void uploadContentClickEvent(BiEventContent biEventContentClick) {
        JSONObject jsonObject = toJson(mGson.toJson(biEventContentClick));
        BiLogUtil.d("BiUploadHelper", "uploadContentClickEvent" +
                "  jsonObject:" + jsonObject);
        uploadEvent("app_click", jsonObject);
    }

    public void uploadAdRequestEvent(BiEventAd biEventAd) {
        JSONObject jsonObject = toJson(mGson.toJson(biEventAd));
        BiLogUtil.d("BiUploadHelper", "uploadAdRequestEvent" +
                "  jsonObject:" + jsonObject);
        uploadEvent("ad_page_request", jsonObject);
    }

    public void uploadFeedbackEvent(BiEventFeedback biEventFeedback) {
        JSONObject jsonObject = toJson(mGson.toJson(biEventFeedback));
        BiLogUtil.d("BiUploadHelper", "uploadFeedbackEvent  jsonObject:" + jsonObject);
        uploadEvent("feedback_app", jsonObject);
    }

    public void uploadBrowsePageEvent(BiEventBrowsePage biEventBrowsePage) {
        JSONObject jsonObject = toJson(mGson.toJson(biEventBrowsePage));
        BiLogUtil.d("BiUploadHelper", "uploadBrowsePageEvent  jsonObject:" + jsonObject);
        uploadEvent("page_view", jsonObject);
    }

    public void uploadClickEvent(BiEventClick biEventClick) {
        JSONObject jsonObject = toJson(mGson.toJson(biEventClick));
        BiLogUtil.d("BiUploadHelper", "uploadClickEvent  jsonObject:" + jsonObject);
        uploadEvent("click_event", jsonObject);
    }

    public void uploadDialogShowEvent(BiEventDialogShow biEventDialogShow) {
        JSONObject jsonObject = toJson(mGson.toJson(biEventDialogShow));
        BiLogUtil.d("BiUploadHelper", "uploadDialogShowEvent  jsonObject:" + jsonObject);
        uploadEvent("dialog_show", jsonObject);
    }

    public void uploadContentExposureEvent(BiEventContent biEventContent) {
        JSONObject jsonObject = toJson(mGson.toJson(biEventContent));
        BiLogUtil.d("BiUploadHelper", "uploadContentExposureEvent  jsonObject:" + jsonObject);
        uploadEvent("content_exposure", jsonObject);
    }
}
