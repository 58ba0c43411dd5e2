package com.galtenor.user.account.manager;

import com.galtenor.kxqp.gs.appstore.model.ResponseData;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Account calls whose data comes back encrypted as a string.
 */
public interface ApiServiceV1 {

    @POST("user/login")
    Call<ResponseData<String>> login(@Body RequestBody requestBody);

    @POST("user/freeloginbt")
    Call<ResponseData<String>> getFreePwdLoginStatus();
}
