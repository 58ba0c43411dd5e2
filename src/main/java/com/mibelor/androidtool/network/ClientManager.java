/*
 * Builds a Retrofit proxy for CommonService against a base URL the caller passes in. Requests go
 * through an OkHttp client with 15-second connect and write timeouts and a BasicParamInterceptor
 * built from the config JSON. The manager holds no state and is reached only through getInstance.
 */
package com.mibelor.androidtool.network;

import android.content.Context;

import com.galtenor.kxqp.api.interceptor.BasicParamInterceptor;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ClientManager {


    public static ClientManager getInstance(){
        return ClientManager.InstanceHolder.instance;
    }

    private ClientManager(){}

    /**
     * Each call builds a new OkHttpClient and Retrofit. Nothing is cached, so callers that want
     * one client should keep the returned service.
     */
    public CommonService getApiServiceWithBaseUrl(Context context, String url, JSONObject configJson){
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15L, TimeUnit.SECONDS)
                .writeTimeout(15L, TimeUnit.SECONDS)
                .addInterceptor(new BasicParamInterceptor(configJson))
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()))
                .client(client)
                .build();

        return retrofit.create(CommonService.class);
    }

    /**
     * The JVM initializes this holder once, on the first getInstance call, and that creates the
     * single instance.
     */
    static class InstanceHolder{
        private static final ClientManager instance = new ClientManager();
    }
}
