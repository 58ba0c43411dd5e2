/*
 * Builds Retrofit AccountApi clients through a process-wide singleton reached by getInstance().
 * createApiService reads the main router's request parameters for the given context and wraps them
 * in an OkHttp client with the domain interceptor and the caller's timeouts. It then binds the
 * AccountApi interface to the given base URL with a Gson converter. Each call builds a new client
 * and service, and nothing is reused between calls.
 */
package com.galtenor.user.account.api2;

import android.content.Context;
import android.util.LruCache;

import com.galtenor.kxqp.gs.util.NetUtils;
import com.galtenor.user.account.api.AccountApi;
import com.galtenor.user.account.binding.DebugLog;
import com.galtenor.user.account.net.RequestParamsInterceptor;
import com.galtenor.user.account.router.main.MainRouterHolder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quick.sdk.passport.domain.DomainInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiManager2 {
   private LruCache<String, AccountApi> userCache = new LruCache<>(2);
   private Gson gson = new Gson();

   /**
    * The JVM creates the instance in ApiManagerHolder on first access of that class, so no locking
    * is needed here.
    */
   public static ApiManager2 getInstance() {
      return ApiManagerHolder.INSTANCE;
   }

   /**
    * Both timeouts are in milliseconds. split becomes the Retrofit base URL, which Retrofit
    * rejects unless it is a valid URL ending in a slash.
    */
   public AccountApi createApiService(Context context, long connectTimeout, long writeTimeout, String split) {
      JSONObject jsonObject = MainRouterHolder.mainRouter.getRequestParams(context);
      DebugLog.logDebug("ApiManager", "getApiServiceV1/jsonObject:" + jsonObject);
      // OkHttp runs application interceptors in the order they are added, so the request-parameter
      // interceptor runs before the domain interceptor on each outgoing request.
      OkHttpClient httpClient = NetUtils.newClientBuilder()
         .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
         .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
         .addInterceptor(new RequestParamsInterceptor(jsonObject))
         .addInterceptor(DomainInterceptor.INSTANCE)
         .build();
      AccountApi accountApi = new Retrofit.Builder()
         .baseUrl(split)
         .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()))
         .client(httpClient)
         .build().create(AccountApi.class);
      return accountApi;
   }

   private ApiManager2() {
   }

   static class ApiManagerHolder {
      private static final ApiManager2 INSTANCE = new ApiManager2();
   }
}
