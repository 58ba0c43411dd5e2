/*
 * Declares the HTTP endpoints the app calls, as a Retrofit interface that ApiManager turns into
 * proxies. The base URL, headers, converter and call adapter come from the ApiManager factory
 * used, so the same method can decode differently depending on which service it is called on. Most
 * methods return a Call that the caller runs with execute or enqueue. The three version-check
 * methods return RxJava2 Single, which needs the adapter that only ApiManager.getCachedApi
 * registers. Several endpoints are declared more than once under different names. requestGameName
 * is the one method with a body, and it runs a call through ResponseCallExecutor.
 */
package com.galtenor.kxqp.api;

import android.content.Context;

import com.galtenor.kxqp.api.model.AppCacheClearResult;
import com.galtenor.kxqp.api.model.NUser;
import com.galtenor.kxqp.api.request.GameAttrsRequest;
import com.galtenor.kxqp.api.request.NativeAppRequest;
import com.galtenor.kxqp.api.response.GameAttrsResponse;
import com.galtenor.kxqp.api.response.NativeAppResponse;
import com.galtenor.kxqp.avds.bean.AdPubBean;
import com.galtenor.kxqp.avds.config.AdToNoAdBean;
import com.galtenor.kxqp.bean.AdultInfo;
import com.galtenor.kxqp.bean.AntiAddictionInfo;
import com.galtenor.kxqp.bean.BaiduImgCipher;
import com.galtenor.kxqp.bean.BindWxInfo;
import com.galtenor.kxqp.bean.CouponServerBean;
import com.galtenor.kxqp.bean.GameAppConfigBean;
import com.galtenor.kxqp.bean.GamerVideoBean;
import com.galtenor.kxqp.bean.TeamUserListInfoBean;
import com.galtenor.kxqp.bean.LogSwitchBean;
import com.galtenor.kxqp.bean.PageLocalizationBean;
import com.galtenor.kxqp.bean.PageTransHasType;
import com.galtenor.kxqp.bean.PageTransLeaveCount;
import com.galtenor.kxqp.bean.ProxyServerCheckRequest;
import com.galtenor.kxqp.bean.ProxyServerCheckResult;
import com.galtenor.kxqp.bean.RealNameBean;
import com.galtenor.kxqp.bean.ReponseKcpInfo;
import com.galtenor.kxqp.bean.RealNameInfo;
import com.galtenor.kxqp.bean.ReponsePlayableArea;
import com.galtenor.kxqp.bean.ReponsePlayableGameInfo;
import com.galtenor.kxqp.bean.ReponsePlayablePort;
import com.galtenor.kxqp.bean.ResourcesDownloadInfo;
import com.galtenor.kxqp.bean.SecondAppDetailInfo;
import com.galtenor.kxqp.bean.SingleAppDetailInfo;
import com.galtenor.kxqp.bean.WarnInfo;
import com.galtenor.kxqp.bitmap.model.AppInfo;
import com.galtenor.kxqp.bitmap.model.FeatureTagAppInfos;
import com.galtenor.kxqp.gs.appstore.model.ReponseResult;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.bean.LeadVipBean;
import com.galtenor.kxqp.gs.bean.PageTransGoodsBeanWrapper;
import com.galtenor.kxqp.gs.bean.RequestNativeJaccard;
import com.galtenor.kxqp.gs.bean.SYBean;
import com.galtenor.kxqp.gs.bean.TodayRecommend;
import com.galtenor.kxqp.gs.bean.UserParamInfoBean;
import com.galtenor.kxqp.gs.discover.circle.SubmitArticleUtils;
import com.galtenor.kxqp.gs.discover.model.request.RequestData;
import com.galtenor.kxqp.gs.gamelanguage.ResponseRemoteAppLanguageInfo;
import com.galtenor.kxqp.gs.ui.account.GaActionBean;
import com.galtenor.kxqp.gs.ui.account.SingleGaActionGetResult;
import com.galtenor.kxqp.gs.ui.combine_recomend.model.CombineRecommendBean;
import com.galtenor.kxqp.gs.ui.combine_recomend.model.InsertLyBean;
import com.galtenor.kxqp.gs.ui.combine_recomend.model.SplashLyBean;
import com.galtenor.kxqp.gs.ui.feedback.questions.data.QuestionCategoryBean;
import com.galtenor.kxqp.gs.ui.gaccount.GAccountViewModel;
import com.galtenor.kxqp.gs.ui.gaccount.GGAccBean;
import com.galtenor.kxqp.gs.ui.make_money.model.InviteCode;
import com.galtenor.kxqp.gs.ui.make_money.model.InviteMsg;
import com.galtenor.kxqp.gs.ui.scroll_video_play.ListVideo;
import com.galtenor.kxqp.gs.ui.tencentpage.result.TencentGame;
import com.galtenor.kxqp.gs.ui.tencentpage.result.ZmGame;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.gs.util.Upl;
import com.galtenor.kxqp.model.GoogleAppDownloadInfo;
import com.galtenor.kxqp.splash.bean.ResponseAdJarData;
import com.google.gson.JsonObject;

import io.reactivex.Single;

import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

/**
 * Retrofit checks a method's annotations, parameter types and return type the first time that
 * method is called on a proxy, not when the proxy is created. A mistake in one declaration
 * therefore only fails when that method is used. Paths that start with "/" replace the base URL's
 * path; other paths are appended to it.
 */
public interface ApiService {

  /**
   * Each PartMap entry becomes a part named by its map key, and filePart carries its own name and
   * file. access_token goes into the URL query, not into the multipart form.
   */
  @Multipart
  @POST("file/2.0/mt/pictrans/v1")
  Call<PageLocalizationBean> pageLocalization(
          @PartMap Map<String, RequestBody> params,
          @Part MultipartBody.Part filePart,
          @Query("access_token") String access_token);

  //邀请码接口
  @GET("user/inviteCode")
  Call<ResponseData<InviteCode>> getInviteCode();

  /**
   * Needs a service from ApiManager.getCachedApi or its two-argument aliases, the only services
   * with RxJava2CallAdapterFactory. With that adapter, the HTTP call runs when the Single is
   * subscribed, on the subscribing thread unless subscribeOn moves it. getAppDownloadInfo and
   * getNewestApkVersionInfo send this same request.
   */
  @GET("version/check")
  Single<ResponseData<Upl>> checkVersion(
          @Query("pkg") String packName,
          @Query("clientArch") int clientArch,
          @Query("chid") int chid,
          @Query("subchid") int subchid,
          @Query("vc") int versionCode
  );

  // 获取邀请信息
  @GET("user/inviteMsg")
  Call<ResponseData<InviteMsg>> getInviteMsg(@Query("type") int type);

  // 预约
  @FormUrlEncoded
  @POST("apiservice/user/privateappointment")
  Call<ResponseData<BindWxInfo>> privateAppointment(@Field("appid") int appid, @Field("is_gp") int is_gp);

  // 获取闪屏广告数据
  @GET("ad/index?apiVer=1")
  Call<ResponseData<SplashLyBean>> getSplashAd(
          @Query("adPlatId") int adPlatId,
          @Query("idList") String idList);

  // 插屏广告
  @GET("ad/index?apiVer=1")
  Call<ResponseData<InsertLyBean>> getInsertAd(
          @Query("adPlatId") int adPlatId,
          @Query("idList") String idList,
          @Query("isInsert") int isInsert);

  //广告展示次数上报
  @POST("adService/ad/adPubCnt/v1")
  Call<ResponseData<AdPubBean>> reportAdPubCount(
          @Query("firstTime") long firstTime,
          @Query("apiVer") int apiVer,
          @Query("is_vip") int is_vip
  );

  // 获取基本属性
  @POST("/v1/attribute/pkg-init-attr")
  Call<ResponseData<GameAttrsResponse>> getGameAttrs(@Body GameAttrsRequest request);

  /**
   * A relative path, so it is appended to the base URL's path. The request object is serialized by
   * the request converter of whichever factory built the service.
   */
  @POST("attribute/leadshowlist")
  Call<ResponseData<NativeAppResponse>> fetchNativeAppList(@Body NativeAppRequest nativeAppRequestEntity);

  /**
   * A plain object body, so the service's converter factory must supply a request converter for
   * ProxyServerCheckRequest.
   */
  @POST("deloydload/iprecheck")
  Call<ResponseData<ProxyServerCheckResult>> checkProxyServer(@Body ProxyServerCheckRequest request);

  /**
   * Posts the RequestNativeJaccard object as the body, serialized by the service's converter.
   */
  @POST("goneload/nativeapp")
  Call<ResponseData<ReponseResult>> uploadNativeAppJaccard(@Body RequestNativeJaccard requestNativeJaccard);

  /**
   * Posts a RequestData body. The reply's data field is decoded as a list of AppInfo by the
   * service's response converter.
   */
  @POST("v1/rank/allylist")
  Call<ResponseData<List<AppInfo>>> getKeyRecommendApps(@Body RequestData requestData);

  /**
   * pkgList is sent as a single pkglist query parameter, which Retrofit URL-encodes.
   */
  @GET("apiservice/app/checkapponline")
  Call<ResponseData<ZmGame>> queryZmGames(@Query("pkglist") String pkgList);

  /**
   * The game the server names ("pkgname") for a comma-separated package list, installed games
   * first (GAccountViewModel.loadGameName builds the list).
   */
  @FormUrlEncoded
  @POST("ggacc/gamename")
  Call<ResponseData<GAccountViewModel.GameName>> getGameName(@Field("pkglist") String pkgList);

  /**
   * Runs getGameName on the calling thread against ServerUrls.apiHost through ResponseCallExecutor,
   * which turns a failure into a code other than 1.
   */
  static ResponseData<GAccountViewModel.GameName> requestGameName(Context context, String pkgList) {
    // A new executor is made for each request, so no state carries over between calls.
    ResponseCallExecutor<GAccountViewModel.GameName> executor = new ResponseCallExecutor<>(context);
    // Uses the cached service for ServerUrls.apiHost, so this shares the client built for that
    // host with other getCachedApi users instead of building a new one. setCall has to come before
    // execute2.
    executor.setCall(ApiManager.getInstance().getCachedApi(context, ServerUrls.apiHost).getGameName(pkgList));
    // Blocks until a response or failure arrives, so call this off Android's main thread, where
    // network I/O is refused.
    return executor.execute2();
  }

  /**
   * Decodes into ResponseAdJarData directly, not wrapped in ResponseData like most replies here.
   */
  @GET("ad/adJar")
  Call<ResponseAdJarData> getAdJar(@Query("ad_jar_ver_array") String ad_jar_ver_array,
                                  @Query("souce_code_ver") int souce_code_ver);

  /**
   * 获取特色标签应用列表
   */
  @FormUrlEncoded
  @POST("apiservice/app/feature-tag/list")
  Call<ResponseData<FeatureTagAppInfos>> getFeatureTagList(
      @Field("tagName") String tagName,
      @Field("page") int page,
      @Field("pageSize") int pageSize);

  // 获取匹配包名的应用列表
  @FormUrlEncoded
  @POST("apiservice/app/matchpkg/list")
  Call<ResponseData<FeatureTagAppInfos>> getMatchPkgList(
      @Field("initPkg") String initPkg,
      @Field("matchPkgName") String matchPkgName,
      @Field("page") int page,
      @Field("pageSize") int pageSize);

  /**
   * Returns the raw ResponseBody, which Retrofit's built-in converter passes through untouched.
   * The caller must read it and close it to release the connection.
   */
  @GET("ad/info")
  Call<ResponseBody> getAdInfo(@Query("support_ad_plat") String support_ad_plat,
                                @Query("product_id") int product_id,
                                @Query("is_vip") int is_vip,
                                @Query("supportBody") int supportBody);

  /**
   * 设备用户信息
   */
  @FormUrlEncoded
  @POST("gw/user/device/userinfo")
  Call<ResponseData<NUser>> getDeviceUserInfo(@Field("biDeviceId") String biDeviceId,
                                          @Field("newflag") int newflag,
                                          @Field("installTime") long installTime);

  /**
   * 广告去除次数获取接口
   */
  @GET("adService/ad/delBtn/v1")
  Call<ResponseData<AdToNoAdBean>>
  getAdDelButton(
      @Query("adDelBtn") String adDelBtn,
      @Query("firstTime") long firstTime,
      @Query("firstVer") int firstVer,
      @Query("isVipNoAd") int isVipNoAd,
      @Query("apiVer") int apiVer
      );

  /**
   * 上报行为事件
   */
  @FormUrlEncoded
  @POST("apiservice/behave/event/baseinfo")
  Call<ResponseData> reportBehaveEvent(@Field("event") String event,
                                   @Field("device_id") String device_id,
                                   @Field("ssid") String ssid,
                                   @Field("event_behave_info") String event_behave_info,//上报数据
                                   @Field("preset") String preset,
                                   @Field("relation_key") String relation_key);//关联键, 用于关联不同事件的数据

  /**
   * 获取防沉迷信息
   */
  @POST("apiservice/user/anti-addic")
  Call<ResponseData<AntiAddictionInfo>> postParams(@Body Map<String, Object> map);

  /**
   * 获取防沉迷信息（同一接口，供启动与快捷方式页使用）
   */
  @POST("apiservice/user/anti-addic")
  Call<ResponseData<AntiAddictionInfo>> getAntiAddiction(@Body Map<String, String> map);

  /**
   * Third declaration of the anti-addiction endpoint. postParams, getAntiAddiction and this method
   * send the same POST; postParams takes Object map values and the other two take String values.
   */
  @POST("apiservice/user/anti-addic")
  Call<ResponseData<AntiAddictionInfo>> withBody(@Body Map<String, String> map);

  /**
   * FormBody is an OkHttp RequestBody, so Retrofit sends it as it is, form-encoded, without the
   * converter factory.
   */
  @POST("wx/sendsubscribe")
  Call<ResponseData<String>> sendWxSubscribe(@Body FormBody formBody);

  @POST("/nyactive/doassistance")
  Call<ResponseData<Object>> bindNewYearRid(@Body JSONObject jsonObject);

  /**
   * GET with no parameters; data decodes to a list of question categories.
   */
  @GET("faq/index")
  Call<ResponseData<List<QuestionCategoryBean>>> getQuestionCategories();

  /**
   * GET with appid in the query; userAppointment makes the booking that this call cancels.
   */
  @GET("user/cancelappointment")
  Call<ResponseData<Object>> cancelrAppointment(@Query("appid") int appid);

  /**
   * Form-encoded paging: page and pageSize are sent as form fields, not as query parameters.
   */
  @FormUrlEncoded
  @POST("apiservice/goneload/get-videodemo-list")
  Call<ResponseData<ListVideo>> getVideoList(@Field("page") int page, @Field("pageSize") int pageSize);

  /**
   * RequestData body; the reply's data decodes to AppCacheClearResult.
   */
  @POST("conf/clearcache")
  Call<ResponseData<AppCacheClearResult>> getAppCacheClear(@Body RequestData requestData);

  @GET("apiservice/translation/has/type")
  Call<ResponseData<PageTransHasType>> getWorkWxQrCode(@Query("is_type") String is_type);

  /**
   * The map is serialized as the request body by the service's converter; its keys become the
   * field names.
   */
  @POST("user/get-user-verify")
  Call<ResponseData<AdultInfo>> reportWxUnionId(@Body Map<String, String> map);

  /**
   * Takes a prebuilt RequestBody, so the caller sets the content type and encoding and no
   * converter is involved.
   */
  @POST("user/difflogin")
  Call<ResponseData<String>> checkUserStatus(@Body RequestBody requestBody);

  /**
   * data is decoded as a Gson JsonObject tree, which leaves reading its fields to the caller.
   */
  @GET("adService/ad/appIdList")
  Call<ResponseData<JsonObject>> getAdAppIdList();

  /**
   * banType goes in a form-encoded field.
   */
  @FormUrlEncoded
  @POST("apiservice/user/getBanInfo")
  Call<ResponseData<WarnInfo>> getWarnInfo(@Field("banType") int banType);

  /**
   * startPkgs goes in one form field; any list is packed into that single string by the caller.
   */
  @FormUrlEncoded
  @POST("apiservice/config/startpage/leadvip")
  Call<ResponseData<LeadVipBean>> getBroadcast(@Field("startPkgs") String startPkgs);

  /**
   * Map body, serialized by the service's converter factory like the other map-bodied posts.
   */
  @POST("apiservice/user/verifyreal")
  Call<ResponseData<RealNameInfo>> verifyRealName(@Body Map<String, String> map);

  /**
   * Raw RequestBody, passed through as built; getGift uses the same style on its own path.
   */
  @POST("activity/getgpaccountmsg")
  Call<ResponseData<GaActionBean>> getLoginGoogleActionState(@Body RequestBody requestBody);

  /**
   * Raw ResponseBody again, to be read and closed by the caller.
   */
  @GET("adService/ad/autoPubCnt")
  Call<ResponseBody> getAutoPubCount();

  /**
   * Prebuilt RequestBody, sent without conversion.
   */
  @POST("activity/gpaccount")
  Call<ResponseData<SingleGaActionGetResult>> getGift(@Body RequestBody requestBody);

  /**
   * POST with no body parameter, so Retrofit sends an empty body. The leading slash drops the base
   * URL's path.
   */
  @POST("/apiservice/capi/all-ip")
  Call<ResponseData<List<ReponsePlayableArea>>> getPlayAreaList();

  /**
   * Same endpoint and types as post; both names send the caller's RequestBody to /app/downinfo at
   * the host root.
   */
  @POST("/app/downinfo")
  Call<ResponseData<SecondAppDetailInfo>> postForm(@Body RequestBody requestBody);

  /**
   * Whether the user may accelerate for free: data.has == 1.
   */
  @GET("apiservice/private/checkusermedal")
  Call<ResponseData<SYBean>> getFreeAccelerateState();

  /**
   * 撤销实名认证；code 1 为成功
   */
  @POST("apiservice/user/cancelverifyreal")
  Call<ResponseData<Object>> cancelRealNameAuth();

  /**
   * 上报会员购买行为事件，与 reportBehaveEvent 同一接口
   */
  @FormUrlEncoded
  @POST("apiservice/behave/event/baseinfo")
  Call<ResponseData> purchaseVip(@Field("event") String event,
                                 @Field("device_id") String device_id,
                                 @Field("ssid") String ssid,
                                 @Field("event_behave_info") String event_behave_info,
                                 @Field("preset") String preset,
                                 @Field("relation_key") String relation_key);

  /**
   * Same request as getGamerVideoList.
   */
  @POST("/app/randvideo")
  Call<ResponseData<List<GamerVideoBean>>> fetchGamerVideos(@Body RequestBody requestBody);

  /**
   * GET on the raw ResponseData type. Because data has no type argument, Gson decodes it into
   * generic maps and lists.
   */
  @GET("apiservice/verify/cancel-verify")
  Call<ResponseData> cancelVerify();

  /**
   * Same request as getGamerVideoListForGame.
   */
  @POST("/app/pkgvideo")
  Call<ResponseData<List<GamerVideoBean>>> fetchPackageVideos(@Body RequestBody requestBody);

  /**
   * POST with no body; Retrofit sends an empty one.
   */
  @POST("apiservice/user/get-coupon-list")
  Call<ResponseData<CouponServerBean>> getCouponList();

  /**
   * Raw ResponseData reply, so any data comes back untyped.
   */
  @POST("/app/likevideo")
  Call<ResponseData> likeGamerVideo(@Body RequestBody requestBody);

  /**
   * Bodiless POST; data decodes to BaiduImgCipher.
   */
  @POST("apiservice/config/baidu-trans-token")
  Call<ResponseData<BaiduImgCipher>> getBaiduImgCipher();

  /**
   * Root-relative path; it differs from /app/downinfo and decodes to SingleAppDetailInfo.
   */
  @POST("/app/downinfoall")
  Call<ResponseData<SingleAppDetailInfo>> getSingleAppDetail(@Body RequestBody requestBody);

  @GET("apiservice/translation/get/pricelist")
  Call<ResponseData<PageTransGoodsBeanWrapper>> getUserLocations();

  /**
   * Root-relative path, sent at the host root whatever path the base URL has.
   */
  @POST("/our/vpnapklist")
  Call<ResponseData<GoogleAppDownloadInfo>> getGoogleAppInfo(@Body RequestBody requestBody);

  /**
   * GET with no parameters; data decodes to PageTransLeaveCount, as in getRiotAccountConfig.
   */
  @GET("apiservice/translation/set/consume")
  Call<ResponseData<PageTransLeaveCount>> getGamerAchievements();

  /**
   * Root-relative path with a caller-built RequestBody.
   */
  @POST("/service/play-port")
  Call<ResponseData<ReponsePlayablePort>> getPlayPort(@Body RequestBody requestBody);

  /**
   * Also decodes to PageTransLeaveCount, from a different path than getGamerAchievements.
   */
  @GET("apiservice/translation/get/leavenum")
  Call<ResponseData<PageTransLeaveCount>> getRiotAccountConfig();

  /**
   * Unlike the apiservice paths without a slash, this one starts with "/", so any base URL path
   * before apiservice is dropped.
   */
  @POST("/apiservice/capi/package-info")
  Call<ResponseData<ReponsePlayableGameInfo>> getPlayGameInfo(@Body RequestBody requestBody);

  /**
   * GET with no parameters; data is left as Object.
   */
  @GET("apiservice/translation/touch/give")
  Call<ResponseData<Object>> upgradeSendPageTransCounts();

  /**
   * data is typed as String, so the caller gets that field as a string.
   */
  @POST("acc/switchConfig")
  Call<ResponseData<String>> getAccSwitchConfig(@Body RequestBody requestBody);

  /**
   * Bodiless POST returning LogSwitchBean.
   */
  @POST("apiservice/config/logswitch")
  Call<ResponseData<LogSwitchBean>> getLogSwitch();

  /**
   * Returns GGAccBean; getGoogleAccountGoods decodes into the same class.
   */
  @POST("acc/configs")
  Call<ResponseData<GGAccBean>> getAccConfigs(@Body RequestBody requestBody);

  /**
   * GET with no parameters; data decodes to RealNameBean.
   */
  @GET("apiservice/config/antiaddiction/copywriting")
  Call<ResponseData<RealNameBean>> getRealNameInfo();

  /**
   * The reply's data decodes into SubmitArticleUtils.BlogId.
   */
  @POST("com/addblog")
  Call<ResponseData<SubmitArticleUtils.BlogId>> submitArticle(@Body RequestBody requestBody);

  /**
   * Raw ResponseBody; the caller must close it.
   */
  @GET("adService/ad/saveImgCnt")
  Call<ResponseBody> saveImgCount();

  /**
   * Heartbeat post with a caller-built body; data is untyped Object.
   */
  @POST("com/onlineheartbeat")
  Call<ResponseData<Object>> reportOnlineHeartBeat(@Body RequestBody requestBody);

  /**
   * Root-relative path; data decodes to ResponseRemoteAppLanguageInfo.
   */
  @POST("/depends/zhapk")
  Call<ResponseData<ResponseRemoteAppLanguageInfo>> getGameLanguageInfo(@Body RequestBody requestBody);

  /**
   * 获取用户属性
   */
  @POST("apiservice/user/get-user-attribute")
  Call<ResponseData<UserParamInfoBean>> getUserAttribute(@Body RequestBody requestBody);

  /**
   * 获取每日推荐等
   */
  @POST("apiservice/game/detail/recommend")
  Call<ResponseData<TodayRecommend>> getTodayRecommend(@Body RequestBody requestBody);

  // 腾讯页面4 个接口 1、获取游戏列表：api/store/get_game_list  2、获取腾讯游戏顶部的 banner 图片列表：api/store/get_banner_list
  // 3、上报腾讯页面预加载数据：/store/report_area_data  4、文件MD5上报接口：apiservice/app/filemismatch
  @POST("api/store/get_game_list")
  Call<ResponseData<List<TencentGame>>> getGames(@Body RequestBody requestBody);

  /**
   * Same body style and reply type as getGames: a list of TencentGame.
   */
  @POST("api/store/get_banner_list")
  Call<ResponseData<List<TencentGame>>> getBanners(@Body RequestBody requestBody);

  /**
   * 上报腾讯页面预加载数据
   */
  @POST("/store/report_area_data")
  Call<ResponseData<Object>> reportEvent(@Body RequestBody requestBody);

  /**
   * Despite the parameter name, the body is a RequestBody, sent without conversion.
   */
  @POST("statistics/accelerateip")
  Call<ResponseData<Object>> accelerateIp(@Body RequestBody jsonObject);

  /**
   * Raw ResponseData reply; only its code and message fields are typed.
   */
  @POST("apiservice/app/filemismatch")
  Call<ResponseData> reportMd5Mismatch(@Body RequestBody jsonObject);

  /**
   * Caller-built body; data decodes to ResourcesDownloadInfo.
   */
  @POST("apiservice/apk/resource")
  Call<ResponseData<ResourcesDownloadInfo>> getResourcesInfo(@Body RequestBody requestBody);

  // Google accounts the user bought, and the account goods on sale.
  @POST("google/account/bought")
  Call<ResponseData<String>> getBoughtGoogleAccount(@Body FormBody formBody);

  /**
   * The fully qualified GGAccBean is the same class imported above for getAccConfigs.
   */
  @POST("google/account/goods")
  Call<ResponseData<com.galtenor.kxqp.gs.ui.gaccount.GGAccBean>> getGoogleAccountGoods(@Body FormBody formBody);

  /**
   * A fresh accelerate node for the game (new node selection); ipAndPorts lists the nodes tried.
   */
  @FormUrlEncoded
  @POST("acc/refresh-game-nodes")
  com.zero.support.core.observable.Observable<com.zero.support.core.task.Response<com.galtenor.kxqp.gs.bean.ReginBean>> refreshGameNodes(
          @Field("pkg") String pkg, @Field("region") String region, @Field("vip") int vip,
          @Field("ipAndPorts") org.json.JSONArray ipAndPorts);

  /**
   * A fresh accelerate node for the game (region switch).
   */
  @FormUrlEncoded
  @POST("acc/refresh-nodes")
  com.zero.support.core.observable.Observable<com.zero.support.core.task.Response<com.galtenor.kxqp.gs.bean.ReginBean>> refreshDownloads(
          @Field("pkg") String pkg, @Field("region") String region, @Field("vip") int vip,
          @Field("ipAndPorts") org.json.JSONArray ipAndPorts);

  // Ad-to-no-ad button settings for the channel and user.
  @GET("adService/ad/thirdConfig")
  Call<ResponseData<Object>> getAdThirdConfig(@Query("channel") String channel,
                                              @Query("firstTime") long firstTime,
                                              @Query("firstApkVer") int firstApkVersion,
                                              @Query("is_vip") int isVip,
                                              @Query("apiVer") int apiVer);

  // Save-media settings, read as raw JSON.
  @GET("adService/ad/saveMediaConfig")
  Call<ResponseBody> getSaveMediaConfig();

  /*-- Other forms the callers use for the requests above, and the requests they add --*/

  @GET("version/check")
  Single<ResponseData<Upl>> getAppDownloadInfo(
          @Query("pkg") String packName,
          @Query("clientArch") int clientArch,
          @Query("chid") int chid,
          @Query("subchid") int subchid,
          @Query("vc") int versionCode
  );

  /**
   * The devices that keep obb files in the app's own folder (ObbSavePositionControlHelper); the
   * common parameters go in the headers.
   */
  @GET("obb/special-devices")
  Call<ApiResponse<List<com.galtenor.kxqp.bean.SpecialDeviceInfo>>> getSpecialDevices();

  /**
   * Same request as checkVersion, so it also needs the RxJava2 adapter that only getCachedApi
   * services have.
   */
  @GET("version/check")
  Single<ResponseData<Upl>> getNewestApkVersionInfo(
          @Query("pkg") String packName,
          @Query("clientArch") int clientArch,
          @Query("chid") int chid,
          @Query("subchid") int subchid,
          @Query("vc") int versionCode
  );

  /**
   * Duplicate of postForm: same root-relative path, body and reply type.
   */
  @POST("/app/downinfo")
  Call<ResponseData<SecondAppDetailInfo>> post(@Body RequestBody requestBody);

  /**
   * Same request as fetchGamerVideos.
   */
  @POST("/app/randvideo")
  Call<ResponseData<List<GamerVideoBean>>> getGamerVideoList(@Body RequestBody requestBody);

  /**
   * Same request as fetchPackageVideos.
   */
  @POST("/app/pkgvideo")
  Call<ResponseData<List<GamerVideoBean>>> getGamerVideoListForGame(@Body RequestBody requestBody);

  /**
   * 视频详情
   */
  @POST("/app/videodetail")
  Call<ResponseData<GamerVideoBean>> fetchGamerVideoDetail(@Body RequestBody requestBody);

  /**
   * 预约游戏；取消见 cancelrAppointment
   */
  @GET("user/appointment")
  Call<ResponseData<Object>> userAppointment(@Query("appid") int appid);

  /**
   * 推荐广告位信息
   */
  @GET("ad/recommend")
  Call<ResponseData<CombineRecommendBean>> getAdvertisement();

  /**
   * 组队：游戏配置、队伍信息、队员列表、是否已设置队员
   */
  @POST("com/gameconfigs")
  Call<ResponseData<GameAppConfigBean>> getGameConfigs(@Body RequestBody requestBody);

  /**
   * Caller-built body; data is untyped Object.
   */
  @POST("com/setteaminfo")
  Call<ResponseData<Object>> setTeamInfo(@Body RequestBody requestBody);

  /**
   * data decodes to a list of TeamUserListInfoBean.
   */
  @POST("com/teamusers")
  Call<ResponseData<List<TeamUserListInfoBean>>> getTeamUsers(@Body RequestBody requestBody);

  /**
   * The answer is in data as an untyped Object, which the caller inspects.
   */
  @POST("com/hassetteamuser")
  Call<ResponseData<Object>> hasSetTeamUser(@Body RequestBody requestBody);

  /**
   * 讨论区：动态详情、评论列表、用户评论、点赞、关注、评论、回复（gs.api.CommentApi）
   */
  @POST("com/blogdetail")
  Call<ResponseData<com.galtenor.kxqp.gs.bean.CircleBlogBean>> getBlogDetail(@Body RequestBody requestBody);

  /**
   * Each comment-area call below posts a caller-built RequestBody to a com/ path, relative to the
   * base URL.
   */
  @POST("com/blogcomments")
  Call<ResponseData<List<com.galtenor.kxqp.gs.bean.CircleCommentItem>>> getBlogComments(@Body RequestBody requestBody);

  /**
   * List reply, decoded element by element into UserCommentItem.
   */
  @POST("com/usercomments")
  Call<ResponseData<List<com.galtenor.kxqp.gs.bean.UserCommentItem>>> getUserComments(@Body RequestBody requestBody);

  /**
   * Like, follow and comment calls return untyped Object data.
   */
  @POST("com/likeblog")
  Call<ResponseData<Object>> likeBlog(@Body RequestBody requestBody);

  @POST("com/likecomment")
  Call<ResponseData<Object>> likeBlogComment(@Body RequestBody requestBody);

  @POST("com/follow")
  Call<ResponseData<Object>> followCircleUser(@Body RequestBody requestBody);

  @POST("com/addcomment")
  Call<ResponseData<Object>> commentBlog(@Body RequestBody requestBody);

  /**
   * The reply carries the created reply as CircleCommentReplyBean.
   */
  @POST("com/addreply")
  Call<ResponseData<com.galtenor.kxqp.gs.bean.CircleCommentReplyBean>> replyBlogComment(@Body RequestBody requestBody);

  @POST("com/delcomment")
  Call<ResponseData<Object>> deleteBlogComment(@Body RequestBody requestBody);

  /**
   * Same reply type as getCircleUserBlogs, from a different path.
   */
  @POST("com/bloglist")
  Call<ResponseData<List<com.galtenor.kxqp.gs.bean.CircleBlogBean>>> getCircleBlogs(@Body RequestBody requestBody);

  @POST("com/userblogs")
  Call<ResponseData<List<com.galtenor.kxqp.gs.bean.CircleBlogBean>>> getCircleUserBlogs(@Body RequestBody requestBody);

  /**
   * data decodes to a list of GaltenorAppInfo.
   */
  @POST("com/usergames")
  Call<ResponseData<List<com.galtenor.kxqp.platforms.GaltenorAppInfo>>> getCircleUserGames(@Body RequestBody requestBody);

  /**
   * Single object reply, CircleUserInfoBean.
   */
  @POST("com/userhomepage")
  Call<ResponseData<com.galtenor.kxqp.gs.bean.CircleUserInfoBean>> getCircleUserHomepage(@Body RequestBody requestBody);

  /**
   * List of CircleMsgBean, one per message.
   */
  @POST("com/msglist")
  Call<ResponseData<List<com.galtenor.kxqp.bean.CircleMsgBean>>> getCircleMessages(@Body RequestBody requestBody);

  /**
   * 京东游戏列表
   */
  @POST("api/store/get_jd_game_list")
  Call<ResponseData<TodayRecommend>> queryJdGames(@Body RequestBody requestBody);

  /**
   * 上报微信 openid
   */
  @POST("wx/reportopenid")
  Call<ResponseData<Object>> reportOpenId(@Body RequestBody requestBody);

  /**
   * 最新的 KCP 库下载信息
   */
  @POST("apiservice/config/kcpinfo")
  Call<ResponseData<ReponseKcpInfo>> getKcpInfo(@Body RequestBody requestBody);

  /**
   * Subscribes to a game's launch; platformType is 1 for Google Play and 2 otherwise.
   */
  @FormUrlEncoded
  @POST("game/subscribe")
  Call<ResponseData<BindWxInfo>> subscribeApp(
      @Field("appId") int appId, @Field("platformType") int platformType);

  /**
   * Form-encoded; it sends only appId, while subscribeApp also sends platformType.
   */
  @FormUrlEncoded
  @POST("game/unsubscribe")
  Call<ResponseData<Object>> cancelSubscribe(@Field("appId") int appId);
}
