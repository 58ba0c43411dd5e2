/*
 * Retrofit endpoints for the growth system and for the user-center and collected game lists. The
 * growth-system calls cover task rewards and progress, medals, avatar frames, wear state, the
 * exchange shop and red envelopes. Each method returns an unexecuted Call whose payload is wrapped
 * in ResponseData. MedalSource builds the implementation and runs every call through
 * ResponseCallExecutor. Form-encoded POSTs carry their arguments as @Field body parameters, GETs
 * put them in the query string, and exchangeRedEnvelope sends a caller-built body as is.
 */
package com.galtenor.kxqp.gs.ui.medal.datasource;

import com.galtenor.kxqp.bitmap.model.AppInfo;
import com.galtenor.kxqp.community.model.entity.ListResult;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.ui.medal.model.DecorationsResult;
import com.galtenor.kxqp.gs.ui.medal.model.GameFrameResult;
import com.galtenor.kxqp.gs.ui.medal.model.MallResult;
import com.galtenor.kxqp.gs.ui.medal.model.MedalTaskProgressResult;
import com.galtenor.kxqp.gs.ui.medal.model.PrizeResult;
import com.galtenor.kxqp.gs.ui.medal.model.WearResult;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface MedalApi {

    /**
     * The uid goes out as checkRid. newlyPkgs is a JSON string that MedalSource fills from
     * PlayGameTaskHelper.getTodayGamesJson on every request.
     */
    @FormUrlEncoded
    @POST("game/list/usercenter")
    Call<ResponseData<ListResult<AppInfo>>> getUserCenterGames(@Field("checkRid") String uid, @Field("istype") int istype,
                                                            @Field("page") int page, @Field("pageSize") int pageSize,
                                                            @Field("newlyPkgs") String gamesJson);

    /**
     * The signed-in user's collected games, page by page (the device user goes with every request).
     */
    @FormUrlEncoded
    @POST("game/list/collect")
    Call<ResponseData<ListResult<AppInfo>>> getCollectedGames(@Field("page") int page, @Field("pageSize") int pageSize);

    /**
     * The response code, not the payload, tells MedalSource whether the reward was granted,
     * already taken or expired.
     */
    @GET("growth-system/get-task-reward")
    Call<ResponseData<PrizeResult>> getTaskReward(@Query("taskId") int taskId);

    @GET("growth-system/get-exchange-shop")
    Call<ResponseData<MallResult>> getExchangeShop();

    /**
     * Progress is reported with a GET. num is a long, so MedalSource's int seconds or login count
     * widen without loss.
     */
    @GET("growth-system/set-task-progress")
    Call<ResponseData<MedalTaskProgressResult>> setTaskProgress(@Query("taskFlag") String taskFlag,
                                                               @Query("num") long num,
                                                               @Query("playPkg") String playPkg);

    /**
     * istype is a String here, unlike the int istype of getUserCenterGames. MedalDecorationLoader
     * only sends "0" or "1".
     */
    @FormUrlEncoded
    @POST("growth-system/get-user-medal")
    Call<ResponseData<DecorationsResult>> getUserMedal(@Field("checkRid") String uid,
                                                      @Field("istype") String type);

    /**
     * The body is built by the caller. MedalSource sends JSON holding red_id and quantity.
     */
    @POST("growth-system/exchange-redenvelop")
    Call<ResponseData<Object>> exchangeRedEnvelope(@Body RequestBody params);

    @GET("growth-system/get-user-avatarframe")
    Call<ResponseData<DecorationsResult>> getAvatarFrame();

    /**
     * iswear is passed through unchanged. Callers treat 1 as putting the item on and any other
     * value as taking it off when they pick failure text.
     */
    @GET("growth-system/set-wear")
    Call<ResponseData<WearResult>> setWear(@Query("itemId") int id, @Query("istype") int type,
                                          @Query("iswear") int wear);

    @GET("growth-system/exchange-shop")
    Call<ResponseData<Object>> exchangeShop(@Query("shopId") int shopId);

    @GET("growth-system/check-medal")
    Call<ResponseData<MedalTaskProgressResult>> checkMedal();

    /**
     * The v1 prefix is part of the relative path, so it is resolved against the same base URL as
     * the other endpoints.
     */
    @GET("v1/growth-system/get-useract-games-frame")
    Call<ResponseData<GameFrameResult>> getGameFrame();
}
