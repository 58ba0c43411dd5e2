/*
 * Retrofit service for passport calls, created through ApiManager2 in PassportManager. Each method
 * returns an ApiCall of Response: refreshToken goes through TokenInterceptor with logging off,
 * guestLogin through DeviceUserInterceptor, and queryChannelInfo sends five query parameters.
 */
package com.quick.sdk.passport;

import com.quick.sdk.passport.info.Token;
import com.zero.support.core.api.ApiInterceptors;
import com.zero.support.core.api.ApiLog;
import com.zero.support.core.api.RawContent;
import com.zero.support.core.observable.ApiCall;
import com.zero.support.core.task.Response;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface PassportApi {

    @ApiLog(false)
    @POST("user/refreshtoken")
    @ApiInterceptors(TokenInterceptor.class)
    ApiCall<Response<Token>> refreshToken();

    @POST("user/guestlogin")
    @ApiInterceptors(DeviceUserInterceptor.class)
    ApiCall<Response<Token>> guestLogin();

    @GET("http://channel.example/ggsgenuser.php")
    ApiCall<Response<RawContent>> queryChannelInfo(@Query("chid") long appId, @Query("subchid") long subChannelId, @Query("vc") long apkVer, @Query("type") int reqType, @Query("data") String data);
}
