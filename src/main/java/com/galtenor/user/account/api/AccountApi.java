/*
 * Declares the Retrofit HTTP endpoints for account work: SIM card info, password-free login, phone
 * and telecom login, WeChat register, check and bind, SMS code checks and config lookup by key.
 * The first two methods return a plain Retrofit Call, and the rest return the support library's
 * Observable wrapping a Response. ApiInterceptors names the interceptor classes to attach to each
 * request, which here are DeviceUserInterceptor, TokenInterceptor or LoggingInterceptor. Methods
 * marked FormUrlEncoded send their arguments as named form fields, while the others send the
 * single argument as the request body.
 */
package com.galtenor.user.account.api;

import com.galtenor.user.account.data.PhoneCard;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.user.account.bean.request.AccountInfo;
import com.galtenor.user.account.model.SwitchConfig;
import com.quick.sdk.passport.DeviceUserInterceptor;
import com.quick.sdk.passport.TokenInterceptor;
import com.quick.sdk.passport.user.UserInfo2;
import com.zero.support.core.api.ApiFormUrlEncoded;
import com.zero.support.core.api.ApiInterceptors;
import com.zero.support.core.api.LoggingInterceptor;
import com.zero.support.core.api.PostBodyInterceptor;
import com.zero.support.core.api.RawContent;
import com.zero.support.core.observable.Observable;
import com.zero.support.core.task.Response;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 账号相关api
 */
public interface AccountApi {

    /**
     * 获取用户SIM卡信息
     * @see PhoneCard
     */
    @POST("apiservice/user/getsimmsg")
    Call<ResponseData<PhoneCard>> getSimCardMessage(@Body RequestBody requestBody);

    /**
     * 免密登录
     */
    @POST("user/freeloginbt")
    Call<ResponseData<String>> freeLogin();

    /**
     * 登录
     * @return 登录结果
     */
    @ApiInterceptors({DeviceUserInterceptor.class})
    @POST("user/login")
    Observable<Response<String>> login(@Body RequestBody requestBody);

    /**
     * 电信登录
     * @return 登录结果
     */
    @ApiInterceptors({DeviceUserInterceptor.class})
    @POST("user/telecomlogin")
    Observable<Response<String>> telecomLogin(@Body RequestBody requestBody);

    /**
     * 微信登录
     * @return 登录结果
     * @see UserInfo2
     */
    @ApiFormUrlEncoded
    @ApiInterceptors({TokenInterceptor.class})
    @POST("user/wxregister")
    Observable<Response<UserInfo2>> registerWechat(@Body AccountInfo info);

    /**
     * 调用简单服务
     *
     * @return result of api
     */
    @ApiInterceptors({DeviceUserInterceptor.class, LoggingInterceptor.class})
    @POST("simple/service")
    Observable<Response<String>> callSimpleService(@Body PostBodyInterceptor postBodyInterceptor);

    /**
     * check bind weixin
     *
     * @param accessCode 调用微信登录之后获得的accessCode
     */
    @ApiInterceptors({TokenInterceptor.class})
    @FormUrlEncoded
    @POST("user/checkwxinfobycode")
    Observable<Response<RawContent>> checkWechatInfo(@Field("code") String accessCode);

    /**
     * bind weixin
     *
     * @param code    accessToken
     * @param unionid 微信id
     */
    @ApiInterceptors({TokenInterceptor.class})
    @FormUrlEncoded
    @POST("user/bindwx")
    Observable<Response<RawContent>> bindWechat(@Field("type") int type, @Field("code") String code, @Field("unionid") String unionid);


    /**
     * Sends phone, code and type as form fields. The response is typed as Object, so the caller
     * receives no specific model and must inspect the result itself.
     */
    @ApiInterceptors({DeviceUserInterceptor.class})
    @FormUrlEncoded
    @POST("user/verifysmscode")
    Observable<Response<Object>> verifySmsCode(@Field("phone") String phoneNumber, @Field("code") String verifyCode,
                                      @Field("type") int configType);


    /**
     * Sends the key in the query string of a GET. Giving one interceptor class without braces is
     * the same as a one-element array under Java annotation rules.
     */
    @ApiInterceptors(TokenInterceptor.class)
    @GET("config/getjsoninfofromkey")
    Observable<Response<SwitchConfig>> getConfigByKey(@Query("key") String key);



}
