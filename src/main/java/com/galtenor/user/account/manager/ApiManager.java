package com.galtenor.user.account.manager;

import android.content.Context;

import com.galtenor.kxqp.gs.util.NetUtils;
import com.galtenor.user.account.net.RequestParamsInterceptor;
import com.galtenor.user.account.router.main.MainRouterHolder;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds ApiServiceV1 clients: the common request params are added to every call, the timeouts
 * and the base url are the caller's.
 */
public class ApiManager {

    private static final ApiManager INSTANCE = new ApiManager();

    public static ApiManager getInstance() {
        return INSTANCE;
    }

    public ApiServiceV1 getApiServiceV1(Context context, long connectTimeout, long readTimeout, String baseUrl) {
        OkHttpClient client = NetUtils.newClientBuilder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .addInterceptor(new RequestParamsInterceptor(MainRouterHolder.mainRouter.getRequestParams(context)))
                .build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()))
                .client(client)
                .build()
                .create(ApiServiceV1.class);
    }
}
