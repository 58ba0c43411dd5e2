/*
 * Sends analytics events to the AppLog SDK under fixed event names chosen by the method called.
 * Each typed bean is serialized with Gson, parsed back into an org.json JSONObject by parseJson,
 * logged, and handed to uploadEvent, the only place here that calls AppLog.onEventV3. uploadEvent
 * first calls BiManager.checkAndSetUQID. Then, holding the lock on the static filter map, it asks
 * the filter registered for that event name whether to drop the event; only content_exposure has
 * one, and it drops any repeat of a key already seen. The upload(...) overloads and uploadSilently
 * route each bean type to one named method or event name.
 */
package com.mibelor.bytedancebi.upload;

import com.bytedance.applog.AppLog;
import com.mibelor.bytedancebi.bean.BiEventAbObtain;
import com.mibelor.bytedancebi.bean.BiEventAd;
import com.mibelor.bytedancebi.bean.BiEventAppButtonClick;
import com.mibelor.bytedancebi.bean.BiEventAppDownload;
import com.mibelor.bytedancebi.bean.BiEventAppDownloadPause;
import com.mibelor.bytedancebi.bean.BiEventAppImport;
import com.mibelor.bytedancebi.bean.BiEventAppStart;
import com.mibelor.bytedancebi.bean.BiEventAppStopRunning;
import com.mibelor.bytedancebi.bean.BiEventApplyTrans;
import com.mibelor.bytedancebi.bean.BiEventBrowsePage;
import com.mibelor.bytedancebi.bean.BiEventButtonShow;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventContent;
import com.mibelor.bytedancebi.bean.BiEventDeviceActivate;
import com.mibelor.bytedancebi.bean.BiEventDeviceNew;
import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.bytedancebi.bean.BiEventFeatureDisplay;
import com.mibelor.bytedancebi.bean.BiEventFeedbackApp;
import com.mibelor.bytedancebi.bean.BiEventGameNetData;
import com.mibelor.bytedancebi.bean.BiEventLoginAccount;
import com.mibelor.bytedancebi.bean.BiEventLoginGoogleAccount;
import com.mibelor.bytedancebi.bean.BiEventLyLogin;
import com.mibelor.bytedancebi.bean.BiEventOCoinExchange;
import com.mibelor.bytedancebi.bean.BiEventPageOpen;
import com.mibelor.bytedancebi.bean.BiEventParamFirstStartAppProcess;
import com.mibelor.bytedancebi.bean.BiEventPermission;
import com.mibelor.bytedancebi.bean.BiEventPlayVideo;
import com.mibelor.bytedancebi.bean.BiEventPluginDownloadAndInstall;
import com.mibelor.bytedancebi.bean.BiEventPluginPause;
import com.mibelor.bytedancebi.bean.BiEventPurchaseGoods;
import com.mibelor.bytedancebi.bean.BiEventSearch;
import com.mibelor.bytedancebi.bean.BiEventStartSwitchNode;
import com.mibelor.bytedancebi.bean.BiEventSwitchFrontAndBack;
import com.mibelor.bytedancebi.bean.BiEventSwitchNodeResult;
import com.mibelor.bytedancebi.bean.BiEventThirdLinkClick;
import com.mibelor.bytedancebi.bean.BiEventTimeStatistic;
import com.mibelor.bytedancebi.bean.BiEventVelocityMeasurement;
import com.mibelor.bytedancebi.bean.BiEventVmCrash;
import com.mibelor.bytedancebi.bean.BiEventVmDetection;
import com.mibelor.bytedancebi.bean.BiSendContentEvent;
import com.mibelor.bytedancebi.bean.GameInstall;
import com.mibelor.bytedancebi.util.DurationUtil;
import com.mibelor.bytedancebi.util.LogUtil2;
import com.mibelor.bytedancebi.manager.BiManager;
import com.quick.sdk.passport.info.AppInfo2;
import com.quick.sdk.passport.storage.UserInfoStore;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BiEventUploader {


    /**
     * Private, so instances are created only inside the class, by getInstance.
     */
    private BiEventUploader() {
    }

    /**
     * volatile is what makes the double-checked locking in getInstance sound: without it a thread
     * could see a non-null reference to an object whose construction it does not yet see as
     * finished. The field is public, so code can also read it directly, where it may still be
     * null.
     */
    public static volatile BiEventUploader instance;

    /**
     * Double-checked locking: the unlocked check skips the lock once the instance exists, and the
     * second check inside the lock stops two threads that both saw null from each creating an
     * instance.
     */
    public static BiEventUploader getInstance() {
        if (instance == null) {
            synchronized (BiEventUploader.class) {
                if (instance == null) {
                    instance = new BiEventUploader();
                }
            }
        }
        return instance;
    }


    /**
     * Shared by every bean method. Gson by default leaves out bean fields that are null, so such
     * fields are absent from the JSON rather than present with a null value, and the
     * content_exposure filter then reads them as missing.
     */
    Gson gson = new Gson();

    /**
     * Turns Gson's output into the JSONObject that AppLog takes. If the text is not a JSON object,
     * it prints the stack trace and returns the empty object built first, so callers never get
     * null and the event is still sent, just with no properties. A null bean, which Gson writes as
     * the text null, ends up this way too.
     */
    public JSONObject parseJson(String json) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    /**
     * Per-event-name hook that uploadEvent consults before sending. uploadEvent calls it while
     * holding the lock on filters, so an implementation may keep unsynchronized state as long as
     * nothing else calls it.
     */
    public interface EventFilter {
        /**
         * @return true 为重复数据，不发送
         */
        boolean isDuplicate(String eventName, JSONObject jsonObject);
    }

    /**
     * Filters keyed by the exact event name passed to uploadEvent; names with no entry go out
     * unfiltered. Static, so one set of filters and their remembered keys serves every instance
     * and caller, and a plain HashMap is enough because uploadEvent reads it only under
     * synchronized(filters).
     */
    private static final Map<String, EventFilter> filters = new HashMap<>();

    static {
        // Registered once when the class loads. This is the only entry, so content_exposure is the
        // only event name that is ever deduplicated.
        filters.put("content_exposure", new DuplicateEventFilter());
    }

    /**
     * Drops an event when the same user has already sent an event with the same name and
     * identifying fields. Keys are only ever added, so a repeat stays suppressed for as long as
     * this filter instance lives.
     */
    private static class DuplicateEventFilter implements EventFilter {

        private final Set<String> seenKeys = new HashSet<>();

        @Override
        public boolean isDuplicate(String eventName, JSONObject jsonObject) {
            // A user id of 0 is taken to mean no signed-in user, and the app id is used instead.
            // So the same content seen before and after signing in yields two keys and is sent
            // once under each.
            long userId = UserInfoStore.getUserId();
            String uid = userId == 0L ? AppInfo2.getInstance().appId : String.valueOf(userId);

            // opt returns null for a missing key, and string concatenation turns that into the
            // text null, so a missing field still takes its slot in the key below.
            Object pageId = jsonObject.opt("expose_banner_area");
            Object contentType = jsonObject.opt("content_type");
            Object functionName = jsonObject.opt("function_name");
            Object buttonName = jsonObject.opt("button_name");
            Object gamePackageName = jsonObject.opt("game_packagename");

            // Fields are joined with underscores in a fixed order. For example, user 42,
            // expose_banner_area home, content_type 1, game_packagename com.a, link_address x and
            // no button or function name give 42_content_exposure_home_null_null_1_com.a_x.
            String eventKey = extractKey(jsonObject);
            String uniqueKey = uid + "_" + eventName + "_" + pageId + "_" + buttonName + "_" + functionName + "_" + contentType + "_" + gamePackageName + "_" + eventKey;

            // The first sighting of a key records it and lets the event through; every later event
            // with an equal key returns true and is dropped.
            if (seenKeys.contains(uniqueKey)) {
                return true;
            }

            seenKeys.add(uniqueKey);
            return false;
        }

        /**
         * Picks one extra identifier in fixed precedence: link_address, then platform_id, then
         * __items. An object with both link_address and platform_id is keyed by link_address
         * alone. One with none of the three gets unknown, so such events differ only by the fields
         * already in the key.
         */
        private String extractKey(JSONObject jsonObject) {
            Object linkAddress = jsonObject.opt("link_address");
            if (linkAddress != null) {
                return String.valueOf(linkAddress);
            }

            Object platformId = jsonObject.opt("platform_id");
            if (platformId != null) {
                return String.valueOf(platformId);
            }

            Object productsId = jsonObject.opt("__items");
            // __items counts only when it is a JSONArray. Its string form is the array's JSON
            // text, so two item lists match only with the same elements in the same order.
            if (productsId instanceof JSONArray) {
                return String.valueOf(productsId);
            }

            return "unknown";
        }
    }


    /**
     * Single sending path for every method here. The UQID check runs before filtering, so it
     * happens even for events that are then dropped.
     */
    public void uploadEvent(String eventName, JSONObject jsonObject) {
        BiManager.checkAndSetUQID();
        // One lock, shared by all event names, serializes the filter lookup, the duplicate check
        // and the debug log; the send itself happens after the lock is released.
        synchronized (filters) {
            EventFilter filter = filters.get(eventName);
            if (filter != null && filter.isDuplicate(eventName, jsonObject)) {
                LogUtil2.logDebug("BiUploadHelper", "uploadEvent: ignore " + jsonObject + " for " + eventName);
                return;
            } else {
                LogUtil2.logDebug("BiUploadHelper", "uploadEvent: begin  " + jsonObject + " for " + eventName);
            }
        }
        // Called outside the synchronized block, so other threads can run their filter checks
        // while this one is inside the SDK call.
        AppLog.onEventV3(eventName, jsonObject);
    }

    /**
     * Every bean method below follows this pattern: Gson text, parseJson, a debug log, then
     * uploadEvent under a fixed name. This name is spelled as FirstInstallProcessTask spells it,
     * so both report under the same event.
     */
    public void uploadFirstStartAppProcessEvent(BiEventParamFirstStartAppProcess param) {
        JSONObject jsonObject = parseJson(gson.toJson(param));
        LogUtil2.logDebug("BiUploadHelper", "uploadFirstStartAppProcessEvent jsonObject:" + jsonObject);
        uploadEvent("first_instal_process", jsonObject);
    }

    /**
     * Builds its own bean from the arguments instead of taking one. The empty-string prefix turns
     * whatever DurationUtil.formatDuration returns into a String.
     */
    public void uploadPluginPauseEvent(long pausedDurationMillis, String reason) {

        BiEventPluginPause param = new BiEventPluginPause();
        param.stop_duration = "" + DurationUtil.formatDuration(pausedDurationMillis);
        param.stop_reason = reason;

        JSONObject jsonObject = parseJson(gson.toJson(param));
        LogUtil2.logDebug("BiUploadHelper", "uploadPluginPauseEvent jsonObject:" + jsonObject);
        uploadEvent("kit_load_install_stop", jsonObject);
    }

    public void uploadPluginDownloadAndInstallEvent(BiEventPluginDownloadAndInstall param) {
        JSONObject jsonObject = parseJson(gson.toJson(param));
        LogUtil2.logDebug("BiUploadHelper", "uploadPluginDownloadAndInstallEvent event object jsonObject:" + jsonObject);
        uploadEvent("kit_load_install", jsonObject);
    }

    public void uploadAppButtonClickEvent(BiEventAppButtonClick param) {
        JSONObject jsonObject = parseJson(gson.toJson(param));
        LogUtil2.logDebug("BiUploadHelper", "uploadAppButtonClickEvent  jsonObject:" + jsonObject);
        uploadEvent("click_green_button", jsonObject);
    }

    public void uploadVelocityMeasurementEvent(BiEventVelocityMeasurement param) {

        JSONObject jsonObject = parseJson(gson.toJson(param));
        LogUtil2.logDebug("BiUploadHelper", "uploadVelocityMeasurementEvent  jsonObject:" + jsonObject);
        uploadEvent("velocity_measurement", jsonObject);
    }

    public void uploadAppDownloadPauseEvent(BiEventAppDownloadPause param) {
        JSONObject jsonObject = parseJson(gson.toJson(param));
        LogUtil2.logDebug("BiUploadHelper", "uploadAppDownloadPauseEvent  jsonObject:" + jsonObject);
        uploadEvent("click_load_game_stop", jsonObject);
    }

    /**
     * load_event is also what upload(BiEventAppDownload) and uploadDownloadResult send;
     * uploadSilently(BiEventAppDownload) sends the same name without this method's log.
     */
    public void uploadAppDownloadEvent(BiEventAppDownload param) {
        JSONObject jsonObject = parseJson(gson.toJson(param));
        LogUtil2.logDebug("BiUploadHelper", "uploadAppDownloadEvent  jsonObject:" + jsonObject);
        uploadEvent("load_event", jsonObject);
    }

    public void uploadThirdLinkClickEvent(BiEventThirdLinkClick param) {
        JSONObject jsonObject = parseJson(gson.toJson(param));
        LogUtil2.logDebug("BiUploadHelper", "uploadThirdLinkClickEvent  jsonObject:" + jsonObject);
        uploadEvent("third_party_load", jsonObject);
    }

    /**
     * Takes the same bean type as uploadAppDownloadEvent; only the method chosen decides between
     * load_event, high_speed_load and gamestoday_load.
     */
    public void uploadThirdLinkWebPageHighClickEvent(BiEventAppDownload param) {
        JSONObject jsonObject = parseJson(gson.toJson(param));
        LogUtil2.logDebug("BiUploadHelper", "uploadThirdLinkWebPageHighClickEvent  jsonObject:" + jsonObject);
        uploadEvent("high_speed_load", jsonObject);
    }

    public void uploadThirdLinkWebDownloadEvent(BiEventAppDownload param) {
        JSONObject jsonObject = parseJson(gson.toJson(param));
        LogUtil2.logDebug("BiUploadHelper", "uploadThirdLinkWebDownloadEvent  jsonObject:" + jsonObject);
        uploadEvent("gamestoday_load", jsonObject);
    }

    public void uploadAppStartEvent(BiEventAppStart param) {
        JSONObject jsonObject = parseJson(gson.toJson(param));
        LogUtil2.logDebug("BiUploadHelper", "uploadAppStartEvent  jsonObject:" + jsonObject);
        uploadEvent("start_game", jsonObject);
    }

    public void uploadAppStopRunningEvent(BiEventAppStopRunning param) {
        JSONObject jsonObject = parseJson(gson.toJson(param));
        LogUtil2.logDebug("BiUploadHelper", "uploadAppStopRunningEvent  jsonObject:" + jsonObject);
        uploadEvent("end_game", jsonObject);
    }

    public void uploadAppImportEvent(BiEventAppImport param) {
        JSONObject jsonObject = parseJson(gson.toJson(param));
        LogUtil2.logDebug("BiUploadHelper", "uploadAppStopImportEvent  jsonObject:" + jsonObject);
        uploadEvent("import_game", jsonObject);
    }

    public void uploadPurchaseGoodsEvent(BiEventPurchaseGoods param) {
        JSONObject jsonObject = parseJson(gson.toJson(param));
        LogUtil2.logDebug("BiUploadHelper", "uploadPurchaseGoodsEvent  jsonObject:" + jsonObject);
        uploadEvent("purchase_vip", jsonObject);
    }

    public void uploadLoginGoogleAccountEvent(BiEventLoginGoogleAccount param) {
        JSONObject jsonObject = parseJson(gson.toJson(param));
        LogUtil2.logDebug("BiUploadHelper", "uploadLoginGoogleAccountEvent  jsonObject:" + jsonObject);
        uploadEvent("login_google_account", jsonObject);
    }

    public void uploadLoginAccountEvent(BiEventLoginAccount param) {
        JSONObject jsonObject = parseJson(gson.toJson(param));
        LogUtil2.logDebug("BiUploadHelper", "uploadLoginAccountEvent  jsonObject:" + jsonObject);
        uploadEvent("login_ourplay", jsonObject);
    }

    /**
     * Shares the BiEventContent bean with uploadContentExposureEvent, but app_click has no filter,
     * so every click is sent, repeats included.
     */
    public void uploadContentClickEvent(BiEventContent param) {
        JSONObject jsonObject = parseJson(gson.toJson(param));
        LogUtil2.logDebug("BiUploadHelper", "uploadContentClickEvent  jsonObject:" + jsonObject);
        uploadEvent("app_click", jsonObject);
    }

    public void uploadAdRequestEvent(BiEventAd param) {
        JSONObject jsonObject = parseJson(gson.toJson(param));
        LogUtil2.logDebug("BiUploadHelper", "uploadAdRequestEvent  jsonObject:" + jsonObject);
        uploadEvent("ad_page_request", jsonObject);
    }

    public void uploadBrowsePageEvent(BiEventBrowsePage param) {
        JSONObject jsonObject = parseJson(gson.toJson(param));
        LogUtil2.logDebug("BiUploadHelper", "uploadBrowsePageEvent  jsonObject:" + jsonObject);
        uploadEvent("page_view", jsonObject);
    }

    public void uploadClickEvent(BiEventClick param) {
        JSONObject jsonObject = parseJson(gson.toJson(param));
        LogUtil2.logDebug("BiUploadHelper", "uploadClickEvent  jsonObject:" + jsonObject);
        uploadEvent("click_event", jsonObject);
    }

    public void uploadFeatureDisplayEvent(BiEventFeatureDisplay param) {
        JSONObject jsonObject = parseJson(gson.toJson(param));
        LogUtil2.logDebug("BiUploadHelper", "uploadFeatureDisplayEvent  jsonObject:" + jsonObject);
        uploadEvent("feature_display", jsonObject);
    }

    public void uploadGameNetDataEvent(BiEventGameNetData param) {
        JSONObject jsonObject = parseJson(gson.toJson(param));
        LogUtil2.logDebug("BiUploadHelper", "uploadGameNetDataEvent  jsonObject:" + jsonObject);
        uploadEvent("game_net_data", jsonObject);
    }

    public void uploadSwitchFrontAndBackEvent(BiEventSwitchFrontAndBack param) {
        JSONObject jsonObject = parseJson(gson.toJson(param));
        LogUtil2.logDebug("BiUploadHelper", "uploadSwitchFrontAndBack  jsonObject:" + jsonObject);
        uploadEvent("switch_between_front_and_back", jsonObject);
    }

    public void uploadDialogShowEvent(BiEventDialogShow param) {
        JSONObject jsonObject = parseJson(gson.toJson(param));
        LogUtil2.logDebug("BiUploadHelper", "uploadDialogShowEvent  jsonObject:" + jsonObject);
        uploadEvent("dialog_show", jsonObject);
    }

    /**
     * The one named method whose event passes through DuplicateEventFilter. A repeat of a key
     * already seen is dropped in uploadEvent after this method has already logged it.
     */
    public void uploadContentExposureEvent(BiEventContent param) {
        JSONObject jsonObject = parseJson(gson.toJson(param));
        LogUtil2.logDebug("BiUploadHelper", "uploadContentExposureEvent  jsonObject:" + jsonObject);
        uploadEvent("content_exposure", jsonObject);
    }

    public void uploadPageOpenEvent(BiEventPageOpen param) {
        JSONObject jsonObject = parseJson(gson.toJson(param));
        LogUtil2.logDebug("BiUploadHelper", "uploadPageOpenEvent  jsonObject:" + jsonObject);
        uploadEvent("page_open", jsonObject);
    }

    public void uploadSendContentEvent(BiSendContentEvent param) {
        JSONObject jsonObject = parseJson(gson.toJson(param));
        LogUtil2.logDebug("BiUploadHelper", "uploadSendContentEvent  jsonObject:" + jsonObject);
        uploadEvent("send_content", jsonObject);
    }

    public void uploadStartSwitchNodeEvent(BiEventStartSwitchNode param) {
        JSONObject jsonObject = parseJson(gson.toJson(param));
        LogUtil2.logDebug("BiUploadHelper", "uploadStartSwitchNodeEvent  jsonObject:" + jsonObject);
        uploadEvent("node_start_change", jsonObject);
    }

    public void uploadSwitchNodeChangeResultEvent(BiEventSwitchNodeResult param) {
        JSONObject jsonObject = parseJson(gson.toJson(param));
        LogUtil2.logDebug("BiUploadHelper", "uploadSwitchNodeChangeResultEvent  jsonObject:" + jsonObject);
        uploadEvent("node_change_succeed", jsonObject);
    }

    public void uploadSearchEvent(BiEventSearch param) {
        JSONObject jsonObject = parseJson(gson.toJson(param));
        LogUtil2.logDebug("BiUploadHelper", "uploadSearchEvent  jsonObject:" + jsonObject);
        uploadEvent("research", jsonObject);
    }

    public void uploadLyLoginEvent(BiEventLyLogin param) {
        JSONObject jsonObject = parseJson(gson.toJson(param));
        LogUtil2.logDebug("BiUploadHelper", "uploadLyLoginEvent  jsonObject:" + jsonObject);
        uploadEvent("cooperation_game_register", jsonObject);
    }

    public void uploadPermissionEvent(BiEventPermission param) {
        JSONObject jsonObject = parseJson(gson.toJson(param));
        LogUtil2.logDebug("BiUploadHelper", "uploadPermissionEvent  jsonObject:" + jsonObject);
        uploadEvent("permission_event", jsonObject);
    }

    public void uploadGameInstallEvent(GameInstall param) {
        JSONObject jsonObject = parseJson(gson.toJson(param));
        LogUtil2.logDebug("BiUploadHelper", "uploadGameInstallEvent  jsonObject:" + jsonObject);
        uploadEvent("game_install", jsonObject);
    }

    public void uploadPlayVideoEvent(BiEventPlayVideo param) {
        JSONObject jsonObject = parseJson(gson.toJson(param));
        LogUtil2.logDebug("BiUploadHelper", "uploadPlayVideoEvent  jsonObject:" + jsonObject);
        uploadEvent("play_video", jsonObject);
    }

    public void uploadOCoinExchangeEvent(BiEventOCoinExchange param) {
        JSONObject jsonObject = parseJson(gson.toJson(param));
        LogUtil2.logDebug("BiUploadHelper", "uploadOCoinExchangeEvent  jsonObject:" + jsonObject);
        uploadEvent("o_coin_exchange", jsonObject);
    }

    public void uploadVMCrashEvent(BiEventVmCrash param) {
        JSONObject jsonObject = parseJson(gson.toJson(param));
        LogUtil2.logDebug("BiUploadHelper", "uploadVMCrashEvent  jsonObject:" + jsonObject);
        uploadEvent("game_crash_event", jsonObject);
    }

    /**
     * BiEventVmDetection feeds two event names. This one is also what upload(BiEventVmDetection)
     * and uploadSilently(BiEventVmDetection) send.
     */
    public void uploadVMDetectionEvent(BiEventVmDetection param) {
        JSONObject jsonObject = parseJson(gson.toJson(param));
        LogUtil2.logDebug("BiUploadHelper", "uploadVMDetectionEvent  jsonObject:" + jsonObject);
        uploadEvent("game_VM_detection", jsonObject);
    }

    /**
     * Same bean as uploadVMDetectionEvent, sent as game_end_VM_detection; no overload routes here,
     * so callers must name this method.
     */
    public void uploadVMDetectionEndGameEvent(BiEventVmDetection param) {
        JSONObject jsonObject = parseJson(gson.toJson(param));
        LogUtil2.logDebug("BiUploadHelper", "uploadVMDetectionEndGameEvent  jsonObject:" + jsonObject);
        uploadEvent("game_end_VM_detection", jsonObject);
    }

    public void uploadFeedbackAppEvent(BiEventFeedbackApp param) {
        JSONObject jsonObject = parseJson(gson.toJson(param));
        LogUtil2.logDebug("BiUploadHelper", "uploadFeedbackAppEvent  jsonObject:" + jsonObject);
        uploadEvent("feedback_app", jsonObject);
    }

    public void uploadTimeStatisticsEvent(BiEventTimeStatistic param) {
        JSONObject jsonObject = parseJson(gson.toJson(param));
        LogUtil2.logDebug("BiUploadHelper", "uploadTimeStatisticsEvent  jsonObject:" + jsonObject);
        uploadEvent("time_statistics_event", jsonObject);
    }

    public void uploadApplyTransEvent(BiEventApplyTrans param) {
        JSONObject jsonObject = parseJson(gson.toJson(param));
        LogUtil2.logDebug("BiUploadHelper", "uploadApplyTransEvent  jsonObject:" + jsonObject);
        uploadEvent("apply_trans", jsonObject);
    }

    public void uploadDeviceNewEvent(BiEventDeviceNew param) {
        JSONObject jsonObject = parseJson(gson.toJson(param));
        LogUtil2.logDebug("BiUploadHelper", "uploadDeviceNewEvent  jsonObject:" + jsonObject);
        uploadEvent("op_device_new", jsonObject);
    }

    public void uploadDeviceActivateEvent(BiEventDeviceActivate param) {
        JSONObject jsonObject = parseJson(gson.toJson(param));
        LogUtil2.logDebug("BiUploadHelper", "uploadDeviceActivateEvent  jsonObject:" + jsonObject);
        uploadEvent("op_device_activation", jsonObject);
    }

    /**
     * Generic entry for callers that build their own JSONObject. The name is used as given, so
     * passing content_exposure still goes through its duplicate filter.
     */
    public void uploadEventFor(String eventName, JSONObject jsonObject){
        LogUtil2.logDebug("BiUploadHelper", "uploadEventFor:" + eventName +"  jsonObject:" + jsonObject);
        uploadEvent(eventName, jsonObject);
    }

    public void uploadAbObtainBiEvent(BiEventAbObtain param) {
        JSONObject jsonObject = parseJson(gson.toJson(param));
        LogUtil2.logDebug("BiUploadHelper", "uploadAbObtainBiEvent  jsonObject:" + jsonObject);
        uploadEvent("ab_obtain", jsonObject);
    }

    // One name for every event: each bean goes out through its event's upload above.

    public void upload(BiEventAd param) {
        uploadAdRequestEvent(param);
    }

    public void upload(BiEventAppButtonClick param) {
        uploadAppButtonClickEvent(param);
    }

    /**
     * Sends load_event; the high_speed_load and gamestoday_load variants of this bean have no
     * overload.
     */
    public void upload(BiEventAppDownload param) {
        uploadAppDownloadEvent(param);
    }

    public void upload(BiEventAppDownloadPause param) {
        uploadAppDownloadPauseEvent(param);
    }

    public void upload(BiEventAppImport param) {
        uploadAppImportEvent(param);
    }

    public void upload(BiEventAppStart param) {
        uploadAppStartEvent(param);
    }

    public void upload(BiEventAppStopRunning param) {
        uploadAppStopRunningEvent(param);
    }

    public void upload(BiEventBrowsePage param) {
        uploadBrowsePageEvent(param);
    }

    public void upload(BiEventClick param) {
        uploadClickEvent(param);
    }

    /**
     * BiEventContent is sent as content_exposure here, not app_click; clicks need
     * uploadContentClickEvent.
     */
    public void upload(BiEventContent param) {
        uploadContentExposureEvent(param);
    }

    public void upload(BiEventDialogShow param) {
        uploadDialogShowEvent(param);
    }

    public void upload(BiEventFeedbackApp param) {
        uploadFeedbackAppEvent(param);
    }

    public void upload(BiEventGameNetData param) {
        uploadGameNetDataEvent(param);
    }

    public void upload(BiEventLoginGoogleAccount param) {
        uploadLoginGoogleAccountEvent(param);
    }

    public void upload(BiEventLyLogin param) {
        uploadLyLoginEvent(param);
    }

    public void upload(BiEventOCoinExchange param) {
        uploadOCoinExchangeEvent(param);
    }

    public void upload(BiEventPageOpen param) {
        uploadPageOpenEvent(param);
    }

    /**
     * Sends first_instal_process through uploadEvent, unlike FirstInstallProcessTask, which calls
     * AppLog directly.
     */
    public void upload(BiEventParamFirstStartAppProcess param) {
        uploadFirstStartAppProcessEvent(param);
    }

    public void upload(BiEventPermission param) {
        uploadPermissionEvent(param);
    }

    public void upload(BiEventPluginDownloadAndInstall param) {
        uploadPluginDownloadAndInstallEvent(param);
    }

    public void upload(BiEventPurchaseGoods param) {
        uploadPurchaseGoodsEvent(param);
    }

    public void upload(BiEventStartSwitchNode param) {
        uploadStartSwitchNodeEvent(param);
    }

    public void upload(BiEventSwitchNodeResult param) {
        uploadSwitchNodeChangeResultEvent(param);
    }

    public void upload(BiEventSearch param) {
        uploadSearchEvent(param);
    }

    public void upload(BiEventVmCrash param) {
        uploadVMCrashEvent(param);
    }

    /**
     * Maps to game_VM_detection; the end-of-game variant has no overload.
     */
    public void upload(BiEventVmDetection param) {
        uploadVMDetectionEvent(param);
    }

    // Silent uploads: the same events as upload(...), without the debug log of the JSON.

    public void uploadSilently(BiEventAppDownload param) {
        // Skips only the bean-level log: uploadEvent still writes its own begin or ignore line
        // with the full JSON.
        uploadEvent("load_event", parseJson(gson.toJson(param)));
    }

    public void uploadSilently(BiEventContent param) {
        // Shares the content_exposure filter with upload(BiEventContent), so a silent exposure
        // blocks a later logged one with the same key, and the reverse.
        uploadEvent("content_exposure", parseJson(gson.toJson(param)));
    }

    public void uploadSilently(BiEventVmDetection param) {
        uploadEvent("game_VM_detection", parseJson(gson.toJson(param)));
    }

    /**
     * A finished download (success or failure) goes out as a download event.
     */
    public void uploadDownloadResult(BiEventAppDownload param) {
        // No separate event name: success and failure travel in the bean's own fields under
        // load_event.
        uploadAppDownloadEvent(param);
    }

    public void upload(BiSendContentEvent param) {
        uploadSendContentEvent(param);
    }

    public void upload(GameInstall param) {
        uploadGameInstallEvent(param);
    }

    public void upload(BiEventPlayVideo param) {
        uploadPlayVideoEvent(param);
    }

    public void upload(BiEventFeatureDisplay param) {
        uploadFeatureDisplayEvent(param);
    }

    public void upload(BiEventSwitchFrontAndBack param) {
        uploadSwitchFrontAndBackEvent(param);
    }

    public void upload(BiEventThirdLinkClick param) {
        uploadThirdLinkClickEvent(param);
    }

    public void upload(BiEventApplyTrans param) {
        uploadApplyTransEvent(param);
    }

    public void upload(BiEventDeviceNew param) {
        uploadDeviceNewEvent(param);
    }

    /**
     * Passes straight to uploadEvent, without the extra log line that uploadEventFor writes.
     */
    public void upload(String eventName, JSONObject jsonObject) {
        uploadEvent(eventName, jsonObject);
    }

    /**
     * BiEventButtonShow has no named upload method, so the serialize, log and send steps are
     * written out here under button_show.
     */
    public void upload(BiEventButtonShow param) {
        JSONObject jsonObject = parseJson(gson.toJson(param));
        LogUtil2.logDebug("BiUploadHelper", "uploadButtonShowEvent  jsonObject:" + jsonObject);
        uploadEvent("button_show", jsonObject);
    }
}
