/*
 * Declares the app's server endpoints for Retrofit. Each method maps to one relative path or full
 * URL, and its parameters become form fields, query parameters or a raw request body. Every method
 * returns an Observable of Response wrapping the typed payload, so building and running the
 * request happen outside this interface. For each endpoint, @ApiInterceptors names the interceptor
 * classes that apply, such as TokenInterceptor or DeviceUserInterceptor. Relative paths resolve
 * against the base URL of the Retrofit instance that creates this interface.
 */
package com.galtenor.kxqp.api;

import com.galtenor.kxqp.bean.CategoryContentBean;
import com.galtenor.kxqp.bean.CategoryListBean;
import com.galtenor.kxqp.bean.GameTagContentBean;
import com.galtenor.kxqp.bean.InviteAward;
import com.galtenor.kxqp.bean.InviteBindInfo;
import com.galtenor.kxqp.bean.ProxyServerRegionNodesResult;
import com.galtenor.kxqp.bean.ShowLuckyDrawBean;
import com.galtenor.kxqp.bean.WXconfig;
import com.galtenor.kxqp.bitmap.bean.ResponseList;
import com.galtenor.kxqp.community.model.entity.GamePlayedTimeBeanWrapper;
import com.galtenor.kxqp.community.model.entity.MasterGamerCardWrapper;
import com.galtenor.kxqp.community.model.entity.UserAchieve;
import com.galtenor.kxqp.community.model.entity.UserRankBean;
import com.galtenor.kxqp.gs.acc.AccGameNode;
import com.galtenor.kxqp.gs.acc.CityBeanList;
import com.galtenor.kxqp.gs.bean.AllRiotAccountPriceBean;
import com.galtenor.kxqp.gs.bean.CheckCouponCondition;
import com.galtenor.kxqp.gs.bean.DNFResourceUpdateConfig;
import com.galtenor.kxqp.gs.bean.DrawCouponBean;
import com.galtenor.kxqp.gs.bean.FriendsPayOrder;
import com.galtenor.kxqp.gs.bean.FriendsPayResult;
import com.galtenor.kxqp.gs.bean.GameInterceptedUrlsInfo;
import com.galtenor.kxqp.gs.bean.HuiFuPayConfig;
import com.galtenor.kxqp.gs.bean.NewWxConfig;
import com.galtenor.kxqp.gs.bean.PayResultInfo;
import com.galtenor.kxqp.gs.bean.PrivateDomain;
import com.galtenor.kxqp.gs.bean.ProxyPluginLibInfo;
import com.galtenor.kxqp.gs.bean.ReginBean;
import com.galtenor.kxqp.gs.bean.ResourcePosition;
import com.galtenor.kxqp.gs.bean.SYBean;
import com.galtenor.kxqp.gs.bean.ServerBroadcastInfo;
import com.galtenor.kxqp.gs.bean.UpInstallFileBean;
import com.galtenor.kxqp.gs.bean.UserLocationRequestUrlInfo;
import com.galtenor.kxqp.gs.bean.VipNotice;
import com.galtenor.kxqp.gs.bean.VipAutoRenewInfo;
import com.galtenor.kxqp.DownloadTask;
import com.quick.sdk.passport.DeviceUserInterceptor;
import com.quick.sdk.passport.TokenInterceptor;
import com.zero.support.core.api.ApiInterceptors;
import com.zero.support.core.api.LoggingInterceptor;
import com.zero.support.core.api.RawContent;
import com.zero.support.core.observable.Observable;
import com.zero.support.core.task.Response;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONArray;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ServerApi {

    /**
     * Both values go out as form fields in the POST body. Retrofit leaves out a field whose
     * argument is null, so a null phone sends only helpOrderId.
     */
    @FormUrlEncoded
    @POST("help/sendsms-to-helper")
    @ApiInterceptors(TokenInterceptor.class)
    Observable<Response<String>> sendHelperSms(@Field("helpOrderId") String helpOrderId,
                                      @Field("phone") String phone);

    @FormUrlEncoded
    @POST("pay/help/createorder")
    @ApiInterceptors(TokenInterceptor.class)
    Observable<Response<FriendsPayOrder>> createFriendsPayOrder(@Field("goodsId") String goodsId,
                                                       @Field("goodsType") String goodsType,
                                                       @Field("num") String num,
                                                       @Field("couponId") String couponId,
                                                       @Field("isAct") String isAct,
                                                       @Field("multiGoods") String randOrderId);


    /**
     * Takes no arguments, so the request is the bare path plus whatever TokenInterceptor adds.
     */
    @GET("pay/help/order-status-popup")
    @ApiInterceptors(TokenInterceptor.class)
    Observable<Response<FriendsPayResult>> getHelpOrderStatusPopup();


    //游戏列表信息接口
    @FormUrlEncoded
    @POST("shop/game/list/category")
    @ApiInterceptors(DeviceUserInterceptor.class)
    Observable<Response<CategoryContentBean>> getCategoryGames(@Field("id") String id
            , @Field("page") String page
            , @Field("pageSize") String pageSize);

    @GET("game/classify/list")
    @ApiInterceptors(DeviceUserInterceptor.class)
    Observable<Response<CategoryListBean>> getCategoryList();

    /**
     * Paging is by page and pageSize strings: page "2" with pageSize "20" sends page=2&pageSize=20
     * in the form body alongside id and name.
     */
    @FormUrlEncoded
    @POST("game/list/tag")
    @ApiInterceptors(DeviceUserInterceptor.class)
    Observable<Response<GameTagContentBean>> getGameListByTag(@Field("id") String id
            , @Field("name") String name
            , @Field("page") String page
            , @Field("pageSize") String pageSize);

    @POST("acc/gpaccounts")
    @ApiInterceptors(TokenInterceptor.class)
    Observable<Response<String>> getGpAccounts();


    //game
    @FormUrlEncoded
    @POST("app/list/search")
    @ApiInterceptors(TokenInterceptor.class)
    Observable<Response<RawContent>> searchApps(@Field("word") String word
            , @Field("pageSize") String pageSize);

    /**
     * vip is an int and outDloads a JSONArray. Retrofit turns each into text with its string
     * converter, which by default is toString(). So vip 1 becomes "1", and the array is sent as
     * its JSON text, form-encoded.
     */
    @FormUrlEncoded
    @POST("deloydload/dloadrefresh")
    @ApiInterceptors({DeviceUserInterceptor.class, LoggingInterceptor.class})
    Observable<Response<ReginBean>> refreshDownloads(@Field("apkpkg") String packageName
            , @Field("region") String region
            , @Field("vip") int vip
            , @Field("outDloads") JSONArray downloads);

    /**
     * Form-encodes a JSONArray the same way as refreshDownloads, keyed outDeploys and tied to one
     * id rather than a package and region.
     */
    @FormUrlEncoded
    @POST("deloydload/deployrefresh")
    @ApiInterceptors({DeviceUserInterceptor.class, LoggingInterceptor.class})
    Observable<Response<ReginBean>> refreshDeployments(@Field("id") String id
            , @Field("outDeploys") JSONArray deployments);

    /**
     * Mirrors refreshDownloads, with the node list under outNodes, and lists DeviceUserInterceptor
     * alone, without LoggingInterceptor.
     */
    @FormUrlEncoded
    @POST("deloydload/gamenoderefresh")
    @ApiInterceptors(DeviceUserInterceptor.class)
    Observable<Response<ReginBean>> refreshGameNodes(@Field("apkpkg") String packageName
            , @Field("region") String region
            , @Field("vip") int vip
            , @Field("outNodes") JSONArray nodes);

    @FormUrlEncoded
    @POST("deloydload/alllocationdelay")
    Observable<Response<String>> updateAllocationDelay(@FieldMap Map<String, Object> fields);

    /**
     * vip is sent as its decimal text and region as given; a null region is omitted from the form.
     */
    @FormUrlEncoded
    @POST("deloydload/alllocationproxy")
    @ApiInterceptors(DeviceUserInterceptor.class)
    Observable<Response<ProxyServerRegionNodesResult>> getAllocationProxy(@Field("vip") int vip
            , @Field("region") String region);

    /**
     * Unlike the deloydload refresh calls, isVip here is a String, and the package goes under
     * pkgname.
     */
    @FormUrlEncoded
    @POST("deloydload/pkgnode")
    @ApiInterceptors(TokenInterceptor.class)
    Observable<Response<AccGameNode>> getPackageNode(@Field("pkgname") String packageName
            , @Field("region") String region, @Field("isVip") String isVip);

    /**
     * Sends only the package, under pkgname as in getPackageNode, with no region or VIP flag.
     */
    @FormUrlEncoded
    @POST("deloydload/pkgcountrys")
    @ApiInterceptors(TokenInterceptor.class)
    Observable<Response<CityBeanList>> getPackageCountries(@Field("pkgname") String packageName);

    @POST("https://update.appserver.example/chksdkupnew.php")
    @ApiInterceptors({DeviceUserInterceptor.class, LoggingInterceptor.class})
    Observable<Response<DownloadTask>> checkSdkUpdate(@Body RequestBody requestBody);

    @GET("https://service.appserver.example/")
    Observable<Response<String>> getRootPage();

    /**
     * Both arguments are strings; a null showPageType is left out of the form.
     */
    @FormUrlEncoded
    @POST("banner/list")
    @ApiInterceptors(DeviceUserInterceptor.class)
    Observable<Response<String>> getBannerList(@Field("type") String type
            , @Field("showPageType") String showPageType);

    /**
     * The int dnfVer goes out under filevercode next to pkg, so 12 becomes filevercode=12.
     */
    @FormUrlEncoded
    @POST("app/dnf-resource-urls")
    @ApiInterceptors(TokenInterceptor.class)
    Observable<Response<DNFResourceUpdateConfig>> getDnfResourceUrls(@Field("filevercode") int dnfVer
            , @Field("pkg") String pkg);

    /**
     * The payType argument is sent under the snake_case key pay_type.
     */
    @FormUrlEncoded
    @POST("pay/ada/accountconfig")
    @ApiInterceptors(TokenInterceptor.class)
    Observable<Response<HuiFuPayConfig>> getHuiFuPayConfig(@Field("pay_type") String payType);

    /**
     * A POST with no body parameters, so Retrofit sends an empty body; the payload is a list of
     * UserLocationRequestUrlInfo.
     */
    @POST("user/loc")
    @ApiInterceptors(DeviceUserInterceptor.class)
    Observable<Response<List<UserLocationRequestUrlInfo>>> getUserLocations();

    @GET("riot/get/riotAccountConfig")
    @ApiInterceptors(DeviceUserInterceptor.class)
    Observable<Response<AllRiotAccountPriceBean>> getRiotAccountConfig();

    /**
     * 删除账号
     */
    @FormUrlEncoded
    @POST("acc/delete")
    @ApiInterceptors(TokenInterceptor.class)
    Observable<Response<String>> deleteAccount(@Field("account") String account
            , @Field("accountType") String accountType);

    /**
     * 微信相关
     */
    //微信客服
    @GET("private/workwx/checkuseradd")
    @ApiInterceptors(DeviceUserInterceptor.class)
    Observable<Response<SYBean>> checkWorkWxUser();

    //微信客服
    @GET("private/getworkwxqrcode")
    @ApiInterceptors(DeviceUserInterceptor.class)
    Observable<Response<WXconfig>> getWorkWxQrCode(@Query("key") String key);

    /**
     * The caller builds the whole body, including its media type, and the method adds no fields of
     * its own.
     */
    @POST("private/wx/guideconf/info")
    @ApiInterceptors(DeviceUserInterceptor.class)
    Observable<Response<NewWxConfig>> getWxGuideConfig(@Body RequestBody requestBody);

    @GET("attribute/link")
    @ApiInterceptors(DeviceUserInterceptor.class)
    Observable<Response<GameInterceptedUrlsInfo>> getInterceptedUrls();

    /**
     * 提交 apk 包信息到服务器
     */
    @POST("capture/pkg")
    @ApiInterceptors(DeviceUserInterceptor.class)
    Observable<Response<UpInstallFileBean>> uploadCapturedPkg(@Body RequestBody requestBody);

    /**
     * actType goes into the URL query string, not the body, and a null type is left out of the
     * URL. This endpoint lists both DeviceUserInterceptor and TokenInterceptor.
     */
    @GET("vip/activity/issue")
    @ApiInterceptors({DeviceUserInterceptor.class, TokenInterceptor.class})
    Observable<Response<String>> getVipActivityIssue(@Query("actType") String type);

    /**
     * Shares its path with getCoupons below; this variant sends only actType.
     */
    @GET("coupon/activity/issue")
    @ApiInterceptors(TokenInterceptor.class)
    Observable<Response<DrawCouponBean>> getCouponActivityIssue(@Query("actType") String type);

    ///广告
    @GET("game/promotion")
    @ApiInterceptors(DeviceUserInterceptor.class)
    Observable<Response<ResourcePosition>> getPromotion(@Query("position") String position
            , @Query("apkPkg") String apkPkg
            , @Query("isActive") int isActive
            , @Query("hasWx") int hasWx);

    //check whether show group qr code
    @POST("private/wx/groupcode/check")
    @ApiInterceptors(DeviceUserInterceptor.class)
    Observable<Response<ShowLuckyDrawBean>> checkGroupCode(@Body RequestBody body);


    /**
     * Every map entry becomes a form field, and a null value makes Retrofit throw
     * IllegalArgumentException when the request is built.
     */
    @FormUrlEncoded
    @POST("private/reportwxunionid")
    @ApiInterceptors(DeviceUserInterceptor.class)
    Observable<Response<String>> reportWxUnionId(@FieldMap Map<String, String> pramas);

    @GET("private/getwxrelationbydevice")
    @ApiInterceptors(DeviceUserInterceptor.class)
    Observable<Response<PrivateDomain>> getWxRelationByDevice();


    /**
     * 私域-设置签到提醒
     */
    @FormUrlEncoded
    @POST("private/setnotifybygamesign")
    @ApiInterceptors(TokenInterceptor.class)
    Observable<Response<RawContent>> setGameSignNotify(@Field("notifyDays") int notifyDays
            , @Field("notifyTime") String notifyTime);


    @POST("private/workwx/setcustomer")
    @FormUrlEncoded
    @ApiInterceptors(DeviceUserInterceptor.class)

    Observable<Response<String>> setWorkWxCustomer(@Field("pkg") String pkg, @Field("type") int type);

    /**
     * installed_list travels as a single String field that Retrofit form-encodes as given.
     */
    @FormUrlEncoded
    @POST("shop/discovery/list")
    @ApiInterceptors(TokenInterceptor.class)
    Observable<Response<String>> getDiscoveryList(@Field("page") String page, @Field("installed_list") String installed_list);

    /**
     * Unlike getDiscoveryList, this adds pageSize and idtype and leaves out installed_list.
     */
    @FormUrlEncoded
    @POST("shop/discovery/list/more")
    @ApiInterceptors(TokenInterceptor.class)
    Observable<Response<String>> getDiscoveryListMore(@Field("page") String page, @Field("pageSize") String pageSize, @Field("idtype") String idtype);

    /**
     * The invitedRid and invitedUqid arguments go out under the same names, and a null in either
     * one is dropped from the form.
     */
    @FormUrlEncoded
    @POST("invite/bind-invite-relation")
    @ApiInterceptors({DeviceUserInterceptor.class})
    Observable<Response<InviteBindInfo>> bindInviteRelation(@Field("invitedRid") String invitedRid, @Field("invitedUqid") String invitedUqid);

//领取奖励
    @FormUrlEncoded
    @POST("invite/invite-getaward")
    @ApiInterceptors(DeviceUserInterceptor.class)
    Observable<Response<InviteAward>> getInviteAward(@Field("rid") String mInviteRid, @Field("uqid") String mInviteUqid);

//领取成为邀请者或着被邀请者的vip奖励

    @GET("invite/be-invite-getvip")
    @ApiInterceptors(DeviceUserInterceptor.class)
    Observable<Response<InviteAward>> getInviteVip();

    /**
     * The rid argument is sent under rankId.
     */
    @FormUrlEncoded
    @POST("app/list/rank")
    @ApiInterceptors(TokenInterceptor.class)
    Observable<Response<ResponseList>> getRankList(@Field("rankId") String rid, @Field("page") String page, @Field("pageSize") String pageSize);

    //游戏
    @FormUrlEncoded
    @POST("shop/game/list/category")
    @ApiInterceptors(TokenInterceptor.class)
    Observable<Response<ResponseList>> getShopCategoryGames(@Field("page") String page
            , @Field("pageSize") String pageSize
            , @Field("id") String id);

    /**
     * Sends five string form fields, newlyPkgs among them, each as given; any null among them is
     * omitted.
     */
    @FormUrlEncoded
    @POST("app/gamer/ranking")
    @ApiInterceptors(DeviceUserInterceptor.class)
    Observable<Response<UserRankBean>> getGamerRanking(@Field("page") String page
            , @Field("pageSize") String pageSize
            , @Field("apkpkg") String apkpkg
            , @Field("isType") String isType
            , @Field("newlyPkgs") String newlyPkgs);

    /**
     * rid is an int query parameter, so rid 42 requests game/god?rid=42, relative to the base URL.
     */
    @GET("game/god")
    @ApiInterceptors({DeviceUserInterceptor.class, TokenInterceptor.class})
    Observable<Response<MasterGamerCardWrapper>> getMasterGamerCard(@Query("rid") int rid);


    /**
     * The int orderId goes out under orderid together with out_trade_no, both as form fields.
     */
    @FormUrlEncoded
    @POST("pay/getpayinfo")
    @ApiInterceptors(TokenInterceptor.class)
    Observable<Response<PayResultInfo>> getPayInfo(@Field("orderid") int orderId
            , @Field("out_trade_no") String out_trade_no);

    /**
     * Takes no arguments and lists both DeviceUserInterceptor and TokenInterceptor, like
     * getMasterGamerCard.
     */
    @GET("app/gamer/achieve")
    @ApiInterceptors({DeviceUserInterceptor.class, TokenInterceptor.class})
    Observable<Response<UserAchieve>> getGamerAchievements();

    /**
     * 查询游玩时长游戏包名
     */
    @FormUrlEncoded
    @POST("game/play/time")
    @ApiInterceptors({DeviceUserInterceptor.class, TokenInterceptor.class})
    Observable<Response<GamePlayedTimeBeanWrapper>> getGamePlayedTime(@Field("packageNames") String packageNames);

    /**
     * 热门标签更多列表
     */
    @FormUrlEncoded
    @POST("shop/hottag/list/more")
    @ApiInterceptors(TokenInterceptor.class)
    Observable<Response<ResponseList>> getHotTagListMore(@Field("page") String page
            , @Field("pageSize") String pageSize
            , @Field("id") String id);

    /**
     * ver is an int sent as decimal text, next to name and abiRuntime.
     */
    @FormUrlEncoded
    @POST("config/proxySoFile")
    @ApiInterceptors({DeviceUserInterceptor.class})
    Observable<Response<ProxyPluginLibInfo>> getProxySoFile(@Field("name") String name, @Field("ver") int ver, @Field("abiRuntime") String abiRuntime);

    /**
     * 检查优惠卷活动是否可领取
     */
    @GET("coupon/activity/condition")
    @ApiInterceptors(TokenInterceptor.class)
    Observable<Response<CheckCouponCondition>> checkCouponCondition(@Query("actType") String actType
            , @Query("pkgs") String pkgs);

    /**
     * The leading slash makes Retrofit resolve this path against the host of the base URL,
     * discarding any path the base URL has, unlike the relative paths above. The arguments go out
     * as email, phonenum and code.
     */
    @FormUrlEncoded
    @POST("/apiservice/user/info/download")
    @ApiInterceptors(TokenInterceptor.class)
    Observable<Response<String>> downloadUserInfo(@Field("email") String email,
                                         @Field("phonenum") String phoneNumber,
                                         @Field("code") String veriCode);
    /**
     * The leading slash also roots this GET at the host; it takes no parameters.
     */
    @GET("/apiservice/user/compensate-info")
    @ApiInterceptors({DeviceUserInterceptor.class, LoggingInterceptor.class})
    Observable<Response<VipNotice>> getVipCompensateInfo();

    /**
     * The md5 argument is sent under mkey, beside the int broadcastId.
     */
    @FormUrlEncoded
    @POST("config/broadcast-subscribe")
    @ApiInterceptors(DeviceUserInterceptor.class)
    Observable<Response<ServerBroadcastInfo>> subscribeBroadcast(@Field("broadcastId") int broadcastId,
                                                        @Field("mkey") String md5);

    /**
     * Posts the same fields as subscribeBroadcast to the unsubscribe path.
     */
    @FormUrlEncoded
    @POST("config/broadcast-unsubscribe")
    @ApiInterceptors(DeviceUserInterceptor.class)
    Observable<Response<ServerBroadcastInfo>> unsubscribeBroadcast(@Field("broadcastId") int broadcastId,
                                                          @Field("mkey") String md5);

    /**
     * Fetches by matchCode alone, without broadcastId or mkey.
     */
    @FormUrlEncoded
    @POST("config/get-broadcast")
    @ApiInterceptors(DeviceUserInterceptor.class)
    Observable<Response<ServerBroadcastInfo>> getBroadcast(@Field("matchCode") String matchCode);

    /**
     * The coupon issue of getCouponActivityIssue, telling the server whether the user came from
     * an AppsFlyer campaign and is a VIP (the congratulation dialog's request).
     */
    @GET("coupon/activity/issue")
    @ApiInterceptors(TokenInterceptor.class)
    Observable<Response<DrawCouponBean>> getCoupons(@Query("actType") String type, @Query("isAf") int isAf,
                                                    @Query("openVip") int openVip);

    /**
     * The signed-in user's VIP auto-renew contract (the auto-renew management page).
     */
    @GET("vip/auto-renew/info")
    @ApiInterceptors(TokenInterceptor.class)
    Observable<Response<VipAutoRenewInfo>> getVipAutoRenewInfo();

    /**
     * Ends the signed-in user's VIP auto-renew contract. Code 1 is success; 3, 4 and 5 carry a
     * message for the user.
     */
    @POST("vip/auto-renew/cancel")
    @ApiInterceptors(TokenInterceptor.class)
    Observable<Response<Object>> cancelAutoRenew();

    /**
     * The signed-in user's acceleration time earned by watching videos: each grant and when the
     * time runs out (the acceleration duration detail page).
     */
    @GET("acc/duration/detail")
    @ApiInterceptors(TokenInterceptor.class)
    Observable<Response<com.galtenor.kxqp.gs.ui.accelerate.featwatchvideo.AccDetailListBean>> getAccDurationDetail();

    /**
     * Tells the server that the rewarded video of this ad transaction played to its reward; the
     * answer says whether the acceleration time was granted and how many videos the user has
     * watched today (PluginRewardVideoActivity).
     */
    @FormUrlEncoded
    @POST("acc/video/report")
    @ApiInterceptors(TokenInterceptor.class)
    Observable<Response<com.galtenor.kxqp.gs.ui.accelerate.featwatchvideo.ReportWatchBean>> reportWatch(@Field("trans_id") String transId);
}
