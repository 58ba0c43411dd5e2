/*
 * Gateway to the medal API that builds one shared MedalApi on first use and runs each request
 * through a fresh ResponseCallExecutor. Methods come in two styles. The fetch and
 * changeWearState(ctx, id, type, wear) variants run on the caller's thread and return the raw
 * ResponseData. The callback variants post the work to ThreadPool.io and invoke their callback
 * from that worker thread. Response code 1 is treated as success everywhere, and some actions map
 * further codes (4, 5) to dedicated callbacks.
 */
package com.galtenor.kxqp.gs.ui.medal.datasource;

import android.content.Context;
import android.util.Log;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.api.ResponseCallExecutor;
import com.galtenor.kxqp.bitmap.model.AppInfo;
import com.galtenor.kxqp.community.model.entity.ListResult;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.medal.adapter.AvatarFrameAdapter;
import com.galtenor.kxqp.gs.ui.medal.adapter.TaskAdapter;
import com.galtenor.kxqp.gs.ui.medal.adapter.mall.ExchangeActions;
import com.galtenor.kxqp.gs.ui.medal.helper.MedalTaskHelper;
import com.galtenor.kxqp.gs.ui.medal.helper.PlayGameTaskHelper;
import com.galtenor.kxqp.gs.ui.medal.model.DecorationsResult;
import com.galtenor.kxqp.gs.ui.medal.model.GameFrameResult;
import com.galtenor.kxqp.gs.ui.medal.model.MallResult;
import com.galtenor.kxqp.gs.ui.medal.model.MedalTaskProgressResult;
import com.galtenor.kxqp.gs.ui.medal.model.PrizeResult;
import com.galtenor.kxqp.gs.ui.medal.model.WearResult;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NetUtils;
import com.google.gson.Gson;
import com.quick.sdk.passport.DeviceUserInterceptor;
import com.quick.sdk.passport.domain.DomainInterceptor;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MedalSource {

    /**
     * Shared by the Gson converter of the single Retrofit instance.
     */
    private static final Gson gson = new Gson();
    public static final String BASE_URL = "https://api.service.example/apiservice/";
    private static final String BASE_URL_TEST = "http://api-test.service.example/apiservicepsc/";
    /**
     * volatile so a thread that sees a non-null value in the unsynchronized first check also sees
     * a fully built service.
     */
    private static volatile MedalApi service;

    private static final String TAG = "MedalSource";
    private static final boolean DEBUG = false;

    /**
     * Double-checked lazy init: the outer check skips locking once built, and the inner check
     * stops two threads that both saw null from building twice.
     */
    private static MedalApi fetchService() {
        if (service == null) {
            synchronized (MedalSource.class) {
                if (service == null) {
                    // Both interceptors are added to every request the service makes. OkHttp
                    // applies application interceptors in the order they were added.
                    OkHttpClient.Builder builder = NetUtils.newClientBuilder()
                            .addInterceptor(new DeviceUserInterceptor())
                            .addInterceptor(DomainInterceptor.INSTANCE);

                    service = new Retrofit.Builder()
                            .baseUrl(getBaseUrl())
                            .client(builder.build())
                            .addConverterFactory(GsonConverterFactory.create(gson))
                            .build()
                            .create(MedalApi.class);
                }
            }
        }
        return service;
    }

    /**
     * Maps the reward response onto the callback. Code 1 means received, 4 already received, 5
     * expired, and anything else fails with the server's msg. For example, taskId 7 answered with
     * code 4 calls onAlreadyReceived(7).
     */
    public static void receivePrize(Context ctx, int taskId, TaskAdapter.TaskReceiveCallback callback) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                ResponseCallExecutor<PrizeResult> executor = new ResponseCallExecutor<>(ctx);
                executor.setCall(fetchService().getTaskReward(taskId));
                ResponseData<PrizeResult> responseData = executor.execute2();
                LogUtil2.d(TAG, "receivePrize: " + responseData);
                if (responseData.code == 1) {
                    callback.onReceiveSuccess(taskId);
                } else if (responseData.code == 4) {
                    callback.onAlreadyReceived(taskId);
                } else if (responseData.code == 5) {
                    callback.onExpired();
                } else {
                    callback.onReceiveFailed(responseData.msg);
                }
            }
        });
    }

    /**
     * Synchronous, and the ResponseData is returned unchecked, so callers inspect code and data
     * themselves.
     */
    public static ResponseData<MallResult> fetchMallInfo(Context ctx) {
        ResponseCallExecutor<MallResult> executor = new ResponseCallExecutor<>(ctx);
        executor.setCall(fetchService().getExchangeShop());
        ResponseData<MallResult> responseData = executor.execute2();
        LogUtil2.d(TAG, "fetchMallInfo: " + responseData);
        return responseData;
    }

    /**
     * Code 1 calls onExchangeSuccess and 4 calls onExchangeRefused. Any other code is passed to
     * onExchangeFailed, so for example 3 arrives as onExchangeFailed(3).
     */
    public static void exchangeGoods(Context ctx, int id, ExchangeActions callback) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                ResponseCallExecutor<Object> executor = new ResponseCallExecutor<>(ctx);
                executor.setCall(fetchService().exchangeShop(id));
                ResponseData<Object> responseData = executor.execute2();
                LogUtil2.d(TAG, "exchangeGoods: " + responseData);
                if (responseData.code == 1) {
                    callback.onExchangeSuccess();
                } else if (responseData.code == 4) {
                    callback.onExchangeRefused();
                } else {
                    callback.onExchangeFailed(responseData.code);
                }
            }
        });
    }

    /**
     * Redeems one red envelope with a JSON body. Results use the same code mapping as
     * exchangeGoods. Any exception thrown while building the body or running the call is reported
     * as onExchangeFailed(-1), separate from server codes.
     */
    public static void exchangeRedPacket(Context ctx, int id, ExchangeActions callback) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                ResponseCallExecutor<Object> executor = new ResponseCallExecutor<>(ctx);
                try {
                    JSONObject params = new JSONObject();
                    params.put("red_id", id);
                    // The quantity is always 1; callers cannot redeem more than one envelope per
                    // request.
                    params.put("quantity", 1);
                    executor.setCall(fetchService()
                            .exchangeRedEnvelope(RequestBody.create(MediaType.parse("application/json"), params.toString())));
                    ResponseData<Object> responseData = executor.execute2();
                    LogUtil2.d(TAG, "exchangeRedPacket: " + responseData);
                    if (responseData.code == 1) {
                        callback.onExchangeSuccess();
                    } else if (responseData.code == 4) {
                        callback.onExchangeRefused();
                    } else {
                        callback.onExchangeFailed(responseData.code);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "exchangeRedPacket: ex=" + e.getMessage());
                    callback.onExchangeFailed(-1);
                }
            }
        });
    }

    public static ResponseData<DecorationsResult> fetchAvatarFrame(Context ctx) {
        ResponseCallExecutor<DecorationsResult> executor = new ResponseCallExecutor<>(ctx);
        executor.setCall(fetchService().getAvatarFrame());
        ResponseData<DecorationsResult> responseData = executor.execute2();
        LogUtil2.d(TAG, "fetchAvatarFrame: " + responseData);
        return responseData;
    }

    /**
     * checkRid and istype pass straight through. MedalDecorationLoader turns its boolean into "0"
     * or "1" before calling here.
     */
    public static ResponseData<DecorationsResult> fetchMedal(Context ctx, String checkRid, String istype) {
        ResponseCallExecutor<DecorationsResult> executor = new ResponseCallExecutor<>(ctx);
        executor.setCall(fetchService().getUserMedal(checkRid, istype));
        ResponseData<DecorationsResult> responseData = executor.execute2();
        LogUtil2.d(TAG, "fetchMedal: " + responseData);
        return responseData;
    }


    /**
     * Blocking variant used by WearLoader, which turns the raw response into a WearResult.
     */
    public static ResponseData<WearResult> changeWearState(Context ctx, int id, int type, int wear) {
        ResponseCallExecutor<WearResult> executor = new ResponseCallExecutor<>(ctx);
        executor.setCall(fetchService().setWear(id, type, wear));
        ResponseData<WearResult> responseData = executor.execute2();
        LogUtil2.d(TAG, "changeWearState: " + responseData);
        return responseData;
    }

    /**
     * Async variant. On code 1 it echoes the requested wear value back. Otherwise it ignores the
     * server's msg and picks local text: wear 1 gives wear_failure, any other value gives
     * take_off_failure.
     */
    public static void changeWearState(Context ctx, int id, int type, int wear, AvatarFrameAdapter.WearCallback callback) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                ResponseCallExecutor<WearResult> executor = new ResponseCallExecutor<>(ctx);
                executor.setCall(fetchService().setWear(id, type, wear));
                ResponseData<WearResult> responseData = executor.execute2();
                LogUtil2.d(TAG, "changeWearState: " + responseData);
                if (responseData.code == 1) {
                    callback.onSuccess(wear);
                } else {
                    callback.onFailure(ctx.getString(wear == 1 ? R.string.wear_failure : R.string.take_off_failure));
                }
            }
        });
    }

    /**
     * 上传勋章任务进度
     * @param taskFlag 任务类型
     * @param time 任务进度
     */
    private static void uploadMedalTaskProgress(Context ctx, String taskFlag, int time, String pkg, MedalTaskHelper.UploadCallback callback) {
        // time widens to the long num query parameter, so a play time of 90 is sent as num=90 with
        // the given package.
        LogUtil2.d(TAG, "uploadMedalTaskProgress: time second = " + time + " pkg = " + pkg + " ctx = " + ctx);
        ThreadPool.io(() -> {
            ResponseCallExecutor<MedalTaskProgressResult> executor = new ResponseCallExecutor<>(ctx);
            executor.setCall(fetchService().setTaskProgress(taskFlag, time, pkg));
            ResponseData<MedalTaskProgressResult> responseData = executor.execute2();
            LogUtil2.d(TAG, "uploadMedalTaskProgress: " + responseData);
            // The callback may be null. Only code 1 reaches it, so the caller hears nothing about
            // a failure.
            if (callback != null) {
                if (responseData.code == 1) {
                    callback.onSuccess();
                }
            }
        });
    }

    public static void uploadLoginForMedal(Context ctx, MedalTaskHelper.UploadCallback callback) {
        // A login counts as progress 1 on the loginOurplay flag with an empty package name.
        uploadMedalTaskProgress(ctx, "loginOurplay", 1, "", callback);
    }

    public static void uploadPlayTimeForMedal(Context ctx, String pkg, int second) {
        // Play time is reported in seconds under the playGame flag, with no callback for the
        // result.
        uploadMedalTaskProgress(ctx, "playGame", second, pkg, null);
    }

    /**
     * Returns medalList only when code is 1 and data is present, otherwise null. A successful
     * response can still yield null if medalList itself is absent.
     */
    public static List<DecorationsResult.MedalInfo.MedalTaskProgress> checkMedal(Context ctx) {
        ResponseCallExecutor<MedalTaskProgressResult> executor = new ResponseCallExecutor<>(ctx);
        executor.setCall(fetchService().checkMedal());
        ResponseData<MedalTaskProgressResult> responseData = executor.execute2();
        LogUtil2.d(TAG, "checkMedal: " + responseData);
        return (responseData.code == 1 && responseData.data != null) ?
                responseData.data.medalList : null;

    }


    public static ResponseData<GameFrameResult> fetchGameFrame(Context ctx) {
        ResponseCallExecutor<GameFrameResult> executor = new ResponseCallExecutor<>(ctx);
        executor.setCall(fetchService().getGameFrame());
        ResponseData<GameFrameResult> responseData = executor.execute2();
        LogUtil2.d(TAG, "fetchGameFrame: " + responseData);
        return responseData;
    }

    /**
     * per_page is sent as pageSize. The JSON of today's games is rebuilt on every call, so each
     * page request carries the current list.
     */
    public static ResponseData<ListResult<AppInfo>> fetchPersonalGame(Context ctx, String uid, int istype, int page,
                                                                      int per_page) {
        ResponseCallExecutor<ListResult<AppInfo>> executor = new ResponseCallExecutor<>(ctx);
        executor.setCall(fetchService().getUserCenterGames(uid, istype, page, per_page,
                PlayGameTaskHelper.getTodayGamesJson(ctx)));
        ResponseData<ListResult<AppInfo>> responseData = executor.execute2();
        LogUtil2.d(TAG, "fetchPersonalGame: " + responseData);
        return responseData;
    }

    /**
     * One page of the signed-in user's collected games; null when the request fails.
     */
    public static ResponseData<ListResult<AppInfo>> fetchCollectedGames(Context ctx, int page, int perPage) {
        // No uid is passed, unlike fetchPersonalGame; the user comes from the interceptor on the
        // shared client.
        ResponseCallExecutor<ListResult<AppInfo>> executor = new ResponseCallExecutor<>(ctx);
        executor.setCall(fetchService().getCollectedGames(page, perPage));
        ResponseData<ListResult<AppInfo>> responseData = executor.execute2();
        LogUtil2.d(TAG, "fetchCollectedGames: " + responseData);
        return responseData;
    }

    /**
     * Always returns the production constant. fetchService reads it only once, when it builds the
     * service.
     */
    public static String getBaseUrl() {
        return BASE_URL;
    }
}
