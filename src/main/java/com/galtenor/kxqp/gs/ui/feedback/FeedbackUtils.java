/*
 * Submits user feedback to the game-service API, loads feedback categories with a local cache,
 * uploads screenshot bitmaps to a CDN and builds device and Google-app version summaries. A single
 * instance, bound to the application context, holds a shared Gson and a preloaded error message.
 * submitFeedback posts the request, asks for related apps and hands them to the caller, then
 * always sends two BI events. Node-detection fields pack a status code above bit 22 and a delay
 * below it, and submitFeedback both sends and reports them. Network calls return their responses
 * directly, so callers must run these methods off the main thread.
 */
package com.galtenor.kxqp.gs.ui.feedback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.bytedancebi.bean.BiEventFeedbackApp;
import com.mibelor.bytedancebi.bean.BiSendContentEvent;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.bitmap.model.AppInfo;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.bitmap.ui.imp.RankingRepository;
import com.galtenor.kxqp.gs.bean.AppVersionBean;
import com.galtenor.kxqp.gs.discover.data.AppDataManager;
import com.galtenor.kxqp.gs.discover.model.CDNData;
import com.galtenor.kxqp.gs.discover.model.UploadWrap;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.ui.home.ArchCompatManager;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NetUtils;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.TextJoiner;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.model.FeedbackRequestData;
import com.galtenor.kxqp.model.FeedbackTypes;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.task.store.XorCodec;
import com.galtenor.kxqp.util.split.SplitApkHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackUtils {

    private static final String TAG = "FeedbackUtils";
    /**
     * Volatile so the double-checked lock in getInstance never hands out a partly built instance.
     */
    private static volatile FeedbackUtils instance;
    private Context context;
    private Gson gson;
    /**
     * Read once at construction, so it keeps the language of the resources at that moment.
     */
    private String serverWrongText;
    public final static String feedbackTypeUrl = ServerUrls.apiHttpHost + "feedback/get-type";
    public final static String qqGroupsUrl = ServerUrls.apiHttpHost + "feedback/get-qq-groups";

    /**
     * The first caller's context wins; later calls ignore their argument. Only the application
     * context is kept, so an Activity passed in is not retained.
     */
    public static FeedbackUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (FeedbackUtils.class) {
                if (instance == null) {
                    instance = new FeedbackUtils(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private FeedbackUtils(Context context) {
        this.context = context;
        gson = new Gson();
        serverWrongText = SwipeResourceUtil.getString(this.context, "server_wrong");
    }

    /**
     * 公共参数
     */
    public JSONObject buildCommonParams() {
        // Any exception is swallowed and the fields put before it stay in the object, so callers
        // may receive a partly filled object.
        JSONObject data = new JSONObject();
        GameUtil gameUtil = GameUtil.getIntance();
        try {
            data.put("ch_id", "" + gameUtil.getChannelId());
            data.put("sub_ch_id", "" + gameUtil.getSubChannelId());
            // URLEncoder turns spaces into '+', so the replace makes them %20 instead, e.g. "Pixel
            // 7" becomes "Pixel%207"; a literal '+' is already encoded as %2B, so it is
            // unaffected.
            data.put("phone_model", URLEncoder.encode(android.os.Build.MODEL, "UTF-8").replaceAll("\\+", "%20"));
            data.put("vc", "" + GameUtil.getVersionCode(context));
            data.put("vn", GameUtil.getVersionName(context));
            data.put("mainver", gameUtil.getMainVersion());
            data.put("brand", URLEncoder.encode(Build.BRAND, "UTF-8").replaceAll("\\+", "%20"));
            data.put("manufacturer", URLEncoder.encode(Build.MANUFACTURER, "UTF-8").replaceAll("\\+", "%20"));
            data.put("compver", VersionManager.getInstance().getCompVersion());
            data.put("product", URLEncoder.encode(Build.PRODUCT, "UTF-8").replaceAll("\\+", "%20"));
            data.put("android_id", gameUtil.getAndroidId(context));
            data.put("rid", UserInfoHelper.getInstance().getUserId(context));
            data.put("uqid", URLEncoder.encode(GameUtil.getIntance().getUniqueId(context), "UTF-8").replaceAll("\\+", "%20"));
            data.put("os_ver", gameUtil.getOsVersion());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Runs two blocking requests in sequence: the feedback post, then the related-app lookup. The
     * listener gets exactly one callback, and BI reporting follows on every path except a null
     * request.
     */
    public void submitFeedback(FeedbackRequestData dataRequestData, AppListCallback listener) {
        if (dataRequestData == null) {
            listener.onFailure();
            return;
        }
        int code = dataRequestData.gameDetect;
        int loginCode = dataRequestData.loginDetect;
        int downloadCode = dataRequestData.downloadDetect;
        // The three detect fields are swapped for their status codes only while serialising, so
        // the server gets codes without delays. They are restored afterwards because the BI event
        // below splits the original packed values into both code and delay.
        dataRequestData.gameDetect = getNodeCode(code);
        dataRequestData.loginDetect = getNodeCode(loginCode);
        dataRequestData.downloadDetect = getNodeCode(downloadCode);
        String data = gson.toJson(dataRequestData);
        dataRequestData.gameDetect = code;
        dataRequestData.loginDetect = loginCode;
        dataRequestData.downloadDetect = downloadCode;

        Log.d(TAG, "feedbackResponse requestDataString:" + data);
        LogUtil2.d(TAG, "feedbackResponse: requestDataString:" + data);
        String url = "https://api.gameservice.example/" + "feedback/feedback";
        String feedbackResponse = NetUtils.postData(url, data);
        Log.d(TAG, "feedbackResponse rawResponse:" + feedbackResponse);

        // Stays 0 unless the response carries data.id. Zero marks the submission as failed in the
        // BI event and leaves the content item off the send event.
        int id = 0;
        if (feedbackResponse != null) {
            // A null result from TextJoiner.join counts as failure. Any non-null result leads to
            // onSuccess, whatever status the JSON holds.
            String json = TextJoiner.join(feedbackResponse, "RESPONSE_KEY_PLACEHOLDER", "utf-8");
            LogUtil2.d(TAG, "feedbackResponse: " + json + "\t" + data);
            if (json == null) {
                listener.onFailure();
            } else {
                JSONObject jsonObject = new JSONObject();
                try {
                    JSONObject jsonObject1 = new JSONObject(json);
                    JSONObject actualData = jsonObject1.optJSONObject("data");
                    id = actualData != null ? actualData.optInt("id") : 0;
                    jsonObject.put("pkgname", dataRequestData.app_id);
                    jsonObject.put("num", 2);
                    if (SplitApkHelper.fromServer) {
                        jsonObject.put("supportMulti", "1");
                    }
                    jsonObject.put("controlapi", 1);
                    if (AppConfig.isFromDomestic(context)) {
                        jsonObject.put("isFromDomestic", "1");
                    }
                    // The related-app query always asks for num 2 and adds the two optional flags
                    // only when their conditions hold.
                    jsonObject.put("apiPublicFlag", 0x42);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LogUtil2.d(TAG, "feed jsonObject: " + jsonObject.toString());
                ResponseData<List<GaltenorAppInfo>> responseData = parseAppList(
                        NetUtils.getString("https://api.gameservice.example/" + "rank/getrelation", jsonObject.toString()));
                // onSuccess receives parseAppList's result even when that lookup failed, so
                // callers should check its code field, which stays 1 in that case.
                listener.onSuccess(responseData);
            }
        } else {
            listener.onFailure();
        }


        // BI上报
        BiSendContentEvent event = new BiSendContentEvent();
        event.content_type = "反馈";
        event.game_packagename = dataRequestData.app_id;
        event.app_question_type = dataRequestData.typeStr;
        event.app_question_sub_type = dataRequestData.subTypeStr;
        event.set__items("game", dataRequestData.app_id);
        if (id != 0) {
            event.set__items("content", "feedback_" + id);
        }
        BiUploadHelper.getInstance().reportSendContent(event);
        StringBuilder picAddrs = new StringBuilder();
        if (dataRequestData.picture != null) {
            for (String pic : dataRequestData.picture) {
                picAddrs.append(pic).append(" ");
            }
        }
        BiEventFeedbackApp feedbackAppEvent = new BiEventFeedbackApp();
        feedbackAppEvent.app_question_type = dataRequestData.typeStr;
        feedbackAppEvent.app_question_sub_type = dataRequestData.subTypeStr;
        try {
            // The content is stored URL-encoded, so it is decoded for the readable description. If
            // UTF-8 is reported unsupported, the raw text is used instead.
            feedbackAppEvent.app_question_description = URLDecoder.decode(dataRequestData.content, "UTF-8");
        } catch (UnsupportedEncodingException ex){
            feedbackAppEvent.app_question_description = dataRequestData.content;
        }
        feedbackAppEvent.qq_number = dataRequestData.contact_info;
        feedbackAppEvent.pictures_address = picAddrs.toString().trim();
        // Formats with the default locale, e.g. 0.5 gives "0.50", though some locales print a
        // comma.
        feedbackAppEvent.is_finish_testnet = String.format("%.2f", dataRequestData.netCheckProgress);
        // These read the restored packed values, so the delays are real here even though the
        // server only saw codes.
        int gameCode = getNodeCode(dataRequestData.gameDetect);
        int gameDelay = getNodeDelay(dataRequestData.gameDetect);
        int loginCode1 = getNodeCode(dataRequestData.loginDetect);
        int loginDelay = getNodeDelay(dataRequestData.loginDetect);
        int downCode = getNodeCode(dataRequestData.downloadDetect);
        int downDelay = getNodeDelay(dataRequestData.downloadDetect);
        feedbackAppEvent.select_testnet_result = String.format("node:%d|login:%d|down:%d|gp:None",
                gameCode, loginCode1, downCode);
        feedbackAppEvent.game_node_code = gameCode;
        feedbackAppEvent.game_node_delay = gameDelay;
        feedbackAppEvent.login_node_code = loginCode1;
        feedbackAppEvent.login_node_delay = loginDelay;
        feedbackAppEvent.download_node_code = downCode;
        feedbackAppEvent.download_node_delay = downDelay;
        feedbackAppEvent.feedback_result = id == 0 ? "失败" : "成功";
        feedbackAppEvent.feedback_id = String.valueOf(id);
        feedbackAppEvent.node_ID = dataRequestData.proxyIp + ":" + dataRequestData.proxyPort;
        feedbackAppEvent.login_IP = dataRequestData.loginProxy;
        feedbackAppEvent.down_IP = dataRequestData.downloadProxy;
        feedbackAppEvent.gp_IP = dataRequestData.gpProxy;
        feedbackAppEvent.game_packagename = dataRequestData.app_id;
        feedbackAppEvent.set__items("game", dataRequestData.app_id);
        feedbackAppEvent.set__items("node", feedbackAppEvent.node_ID);
        feedbackAppEvent.game_version = dataRequestData.appVersionCode;
        feedbackAppEvent.arch_version = ArchCompatManager.getInstance(context).is64Bit() ? "64位" : "32位";
        BiUploadHelper.getInstance().reportFeedback(feedbackAppEvent);
    }

    /**
     * 获取节点状态码（第22位以上的高位）
     */
    private static int getNodeCode(int nodeCode) {
        // An arithmetic shift keeps the top ten bits, e.g. (3 << 22) | 150 = 12583062 gives 3. A
        // negative packed value gives a negative code.
        return nodeCode >> 22;
    }

    /**
     * 获取节点延迟（低22位）
     */
    private static int getNodeDelay(int nodeCode) {
        // Math.pow(2, 22) is exactly 4194304.0, so the mask is 4194303 and 12583062 gives a delay
        // of 150.
        return nodeCode & ((int) Math.pow(2, 22) - 1);
    }

    /**
     * Starts from a failure result (code 1, the preloaded error text) and replaces it only when
     * the parsed list is non-empty. Null input, bad JSON or an empty list all return that failure
     * result.
     */
    public ResponseData<List<GaltenorAppInfo>> parseAppList(String str) {
        ResponseData<List<GaltenorAppInfo>> responseData = new ResponseData<>();
        responseData.code = 1;
        responseData.msg = serverWrongText;
        if (str != null) {
            try {
                // If decryptPayload throws, str keeps its raw value and is parsed as it is.
                str = XorCodec.decryptPayload(str);
            } catch (Exception e) {
                // 解密失败时按原文解析
            }
            ResponseData<List<AppInfo>> listResponseData = null;
            try {
                Log.d(TAG, "getAppList: test");
                StringUtils.logLong(TAG, str);
                listResponseData = gson.fromJson(str, new TypeToken<ResponseData<List<AppInfo>>>() {
                }.getType());
                Log.d(TAG, "getListResponseData: " + listResponseData.data);
            } catch (Exception e) {
                LogUtil2.e(TAG, "RankingRepository/getAppList:" + e.toString());
            }
            if (listResponseData != null) {
                List<AppInfo> appsData = listResponseData.data;
                if (appsData != null && appsData.size() > 0) {
                    // Adds GMS state to the AppInfo entries before they are converted to the
                    // result type.
                    GameTypeHelper.addGmsState(context, appsData);
                    responseData = RankingRepository.toResponseData(context, appsData);
                }
            }
        }
        return responseData;
    }

    /**
     * 获取反馈类型
     */
    public void fetchFeedbackTypes(FeedbackTypesCallback listener) {
        //本地缓存
        String json = SharedPrefsHelper.open(context, "feedback")
                .getString("typeResponse", null);
        // The cached raw response is delivered first so the UI can fill at once. The network
        // result follows, which means the listener may be called twice.
        if (!TextUtils.isEmpty(json)) {
            handleTypesResponse(listener, json, true);
        }
        //最新的
        json = NetUtils.getString(feedbackTypeUrl, 15000, 15000);
        // A network failure here still calls onFailure, even after the cached types were delivered.
        handleTypesResponse(listener, json, false);
    }

    /**
     * With cache true, a parsed response is always delivered and nothing is written. With cache
     * false, it is delivered and stored only when the raw text differs from what is stored, so an
     * unchanged server list gives no second onSuccess. The raw text is stored, not the decoded
     * JSON, which is why fetchFeedbackTypes can pass the cached value straight back in here.
     */
    private void handleTypesResponse(FeedbackTypesCallback listener, String response, boolean cache) {
        if (!TextUtils.isEmpty(response)) {
            String json = TextJoiner.join(response, "RESPONSE_KEY_PLACEHOLDER", "utf-8");
            Log.i(TAG, "response " + json);
            if (json != null) {
                com.galtenor.kxqp.gs.appstore.model.ResponseData<List<FeedbackTypes>> responseData = null;
                try {
                    responseData = gson.fromJson(json,
                            new TypeToken<com.galtenor.kxqp.gs.appstore.model.ResponseData<List<FeedbackTypes>>>() {
                            }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.toString());
                }
                if (responseData != null) {
                    SharedPrefsHelper follower = SharedPrefsHelper.open(context, "feedback");
                    boolean notify = true;
                    if (!cache) {
                        String prev = follower.getString("typeResponse", null);
                        notify = !TextUtils.equals(prev, response);
                        if (notify) follower.putString("typeResponse", response);
                    }
                    if (notify) listener.onSuccess(responseData);
                } else {
                    listener.onFailure();
                }
            } else {
                listener.onFailure();
            }
        } else {
            listener.onFailure();
        }
    }

    /**
     * The image is decoded from disk in the constructor, on the thread that builds the task, not
     * in run.
     */
    public static class UploadTask implements Runnable {

        private String fileName;
        private AppDataManager mAppDataManager;
        private UploadCallback callback;
        private Bitmap bitmap;
        private CountDownLatch countDownLatch;

        public UploadTask(String filePath, String fileName, CountDownLatch countDownLatch,
                          AppDataManager appDataManager, UploadCallback callback) {
            this.countDownLatch = countDownLatch;
            this.bitmap = BitmapFactory.decodeFile(filePath);
            this.mAppDataManager = appDataManager;
            this.callback = callback;
            this.fileName = fileName;
        }

        @Override
        public void run() {
            // When the file could not be decoded, run returns without calling the callback at all.
            if (bitmap != null) {
                com.galtenor.kxqp.gs.appstore.model.ResponseData<UploadWrap> tokenData =
                        mAppDataManager.getUploadToken();
                // The upload needs the token and upload fields from this first call, so the two
                // requests must happen in this order. Any non-zero code ends the task with the
                // server message.
                if (tokenData.code == 0) {
                    UploadWrap wrap = tokenData.data;
                    //文件上传
                    com.galtenor.kxqp.gs.appstore.model.ResponseData<CDNData> cdnData =
                            mAppDataManager.uploadBitmap(wrap.token, wrap.upload, bitmap, "feedback", fileName);
                    if (cdnData.code == 0) {
                        CDNData data = cdnData.data;
                        // The CDN domain and the returned key are joined with no separator added,
                        // so the domain must already end the way the key expects.
                        String url = wrap.domain + data.key;
                        callback.onSuccess(url);
                    } else {
                        callback.onFailure(cdnData.msg);
                    }
                } else {
                    callback.onFailure(tokenData.msg);
                }
            }
        }
    }

    public interface UploadCallback {
        void onSuccess(String url);

        void onFailure(String err);
    }

    /**
     * Builds a summary such as "GMS: name,code;Play: name,code;Games: name,code". Apps that are
     * absent, or that have no version, are skipped, and the result is an empty string when none
     * are found.
     */
    public String getAppVersionSummary() {
        StringBuilder sb = new StringBuilder();
        GaltenorAppInfo appInfo = AppRepository.getInstance(context).getAppByPackage("com.google.android.gms");
        if(appInfo != null) {
            AppVersionBean versionBean = appInfo.getAppVersion(context);
            if(versionBean != null) {
                sb.append("GMS: " + versionBean.versionName + "," + versionBean.versionCode + ";");
            }
        }

        appInfo = AppRepository.getInstance(context).getAppByPackage("com.android.vending");
        if(appInfo != null) {
            AppVersionBean versionBean = appInfo.getAppVersion(context);
            if(versionBean != null) {
                sb.append("Play: " + versionBean.versionName + "," + versionBean.versionCode + ";");
            }
        }

        appInfo = AppRepository.getInstance(context).getAppByPackage("com.google.android.play.games");
        if(appInfo != null) {
            AppVersionBean versionBean = appInfo.getAppVersion(context);
            if(versionBean != null) {
                // Games comes last, so it gets no trailing semicolon, unlike the two entries
                // before it.
                sb.append("Games: " + versionBean.versionName + "," + versionBean.versionCode);
            }
        }
        return sb.toString();
    }
}
