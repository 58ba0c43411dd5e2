/*
 * Builds Retrofit proxies of ApiService, each on a fresh OkHttpClient that has a connect and write
 * timeout and DomainInterceptor. The methods differ in base URL, extra interceptor, optional
 * HttpDnsResolver and the converter that turns responses into objects. Every factory method except
 * getCachedApi builds a new client and service on each call and keeps nothing. getCachedApi keeps
 * up to two services, keyed by base URL, in a shared LruCache and builds each one once under the
 * instance lock. The alias methods at the end only forward to createCustomApi or getCachedApi, so
 * a change to either of those reaches every caller of the aliases.
 */
package com.galtenor.kxqp.api;

import android.content.Context;
import android.util.LruCache;

import com.galtenor.kxqp.api.factory.DecryptConverterFactory;
import com.galtenor.kxqp.api.factory.LogConverterFactory;
import com.galtenor.kxqp.api.factory.PlainConverterFactory;
import com.galtenor.kxqp.api.interceptor.HeaderInterceptor;
import com.galtenor.kxqp.gs.util.NetUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quick.sdk.passport.DeviceUserInterceptor;
import com.quick.sdk.passport.domain.DomainInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * rx请求管理器
 */
public class ApiManager {

  /**
   * The JVM initialises this nested class, and so builds the single ApiManager, only when
   * getInstance first reads it. Class initialisation is thread-safe, so no explicit locking is
   * needed.
   */
  static class SingletonHolder{
    private static final ApiManager instance = new ApiManager();
  }
  /**
   * Private, so the holder's instance is the only ApiManager and the cache and Gson fields below
   * are shared by every caller.
   */
  private ApiManager(){}

  public static ApiManager getInstance() {
    return SingletonHolder.instance;
  }

  /**
   * Holds at most two services, keyed by base URL. Putting a third URL evicts the least recently
   * used one, which getCachedApi rebuilds the next time it is asked for. Android's LruCache throws
   * NullPointerException on a null key, so getCachedApi needs a non-null baseUrl.
   */
  private LruCache<String, ApiService> cache = new LruCache<>(2);

  /**
   * One Gson instance is shared by the decrypt, log and plain converter factories below, and Gson
   * instances are thread-safe. The methods that use GsonConverterFactory build their own Gson
   * through GsonBuilder instead.
   */
  private Gson gson = new Gson();

  /**
   * Fixed base URL with 10-second connect and write timeouts. DecryptConverterFactory decodes
   * responses using request parameters built from this context. A new client and service are made
   * on every call.
   */
  public ApiService createDefaultApi(Context context) {
    OkHttpClient okHttpClient = NetUtils.newClientBuilder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS).addInterceptor(DomainInterceptor.INSTANCE)
        .build();
    // 获取retrofit的实例
    Retrofit retrofit = new Retrofit.Builder()
        .baseUrl("https://api.service.example/")
        .addConverterFactory(new DecryptConverterFactory(gson,
                RequestParams.create(context))) // 设置数据解析器
        .client(okHttpClient)
        .build();
    //这里采用的是Java的动态代理模式
    return retrofit.create(ApiService.class);
  }

  /**
   * Same client as createDefaultApi; only the converter differs, LogConverterFactory instead of
   * DecryptConverterFactory.
   */
  public ApiService createAuthJsonApi(Context context) {
    OkHttpClient okHttpClient = NetUtils.newClientBuilder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS).addInterceptor(DomainInterceptor.INSTANCE)
        .build();
    // 获取retrofit的实例
    Retrofit retrofit = new Retrofit.Builder()
        .baseUrl("https://api.service.example/")
        .addConverterFactory(new LogConverterFactory(gson,
                RequestParams.create(context))) // 设置数据解析器
        .client(okHttpClient)
        .build();
    //这里采用的是Java的动态代理模式
    return retrofit.create(ApiService.class);
  }

  /**
   * These timeouts are in milliseconds, unlike the seconds used above: passing 10 gives 10 ms, and
   * 10_000 gives ten seconds. Host lookups go through HttpDnsResolver instead of OkHttp's default
   * system lookup.
   */
  public ApiService createApiWithTimeouts(Context context, long connectTimeout, long writeTimeout) {
    OkHttpClient okHttpClient = NetUtils.newClientBuilder()
        .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
        .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
        .dns(new HttpDnsResolver(5000))
        .addInterceptor(DomainInterceptor.INSTANCE)
        .build();
    // 获取retrofit的实例
    Retrofit retrofit = new Retrofit.Builder()
        .baseUrl("https://api.service.example/")
        .addConverterFactory(new LogConverterFactory(gson,
            RequestParams.create(context))) // 设置数据解析器
        .client(okHttpClient)
        .build();
    //这里采用的是Java的动态代理模式
    return retrofit.create(ApiService.class);
  }

  /**
   * 自定义api接口
   */
  public ApiService createCustomApi(Context context, long connectTimeout, long writeTimeout, String baseUrl) {
    OkHttpClient okHttpClient = NetUtils.newClientBuilder()
        .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
        .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
            .dns(new HttpDnsResolver(5000))
        .addInterceptor(new HeaderInterceptor(RequestParams.createDefault(context)))
        .addInterceptor(DomainInterceptor.INSTANCE)
        .build();
    // 获取retrofit的实例
    //这里采用的是Java的动态代理模式
    Retrofit retrofit = new Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(new GsonBuilder().create()))
        .client(okHttpClient)
        .build();
    return retrofit.create(ApiService.class);
  }

  /**
   * 自定义api接口
   */
  public ApiService createJsonObjectApi(Context context, long connectTimeout, long writeTimeout, String baseUrl) {
    // Same client as createCustomApi. Responses go through PlainConverterFactory, built with the
    // shared Gson and a new empty JSONObject, instead of GsonConverterFactory.
    OkHttpClient okHttpClient = NetUtils.newClientBuilder()
            .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
            .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
            .dns(new HttpDnsResolver(5000))
            .addInterceptor(new HeaderInterceptor(RequestParams.createDefault(context)))
            .addInterceptor(DomainInterceptor.INSTANCE)
            .build();
    // 获取retrofit的实例
    //这里采用的是Java的动态代理模式
    Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(new PlainConverterFactory((gson),
                    new JSONObject())) // 设置数据解析器
            .client(okHttpClient)
            .build();
    return retrofit.create(ApiService.class);
  }

  /**
   * Synchronized so that the check, build and put run as one step, and two threads asking for the
   * same new URL get the same service. The context is only read when a URL's service is first
   * built, so later callers share the HeaderInterceptor made from the first caller's context. This
   * is the only factory here that adds RxJava2CallAdapterFactory, so ApiService methods returning
   * Single work only on services obtained from it.
   */
  public synchronized ApiService getCachedApi(Context context, String baseUrl) {
    if (cache.get(baseUrl) == null) {
      OkHttpClient okHttpClient = NetUtils.newClientBuilder()
          .connectTimeout(15_000, TimeUnit.MILLISECONDS)
          .writeTimeout(15_000, TimeUnit.MILLISECONDS)
              .addInterceptor(new HeaderInterceptor(RequestParams.createDefault(context)))
              .addInterceptor(DomainInterceptor.INSTANCE)
              .build();
      // 获取retrofit的实例
      //这里采用的是Java的动态代理模式
      Retrofit retrofit = new Retrofit.Builder()
          .baseUrl(baseUrl)
          .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(new GsonBuilder().create()))
          .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
          .client(okHttpClient)
          .build();
      // Once two URLs are held, this put evicts the least recently used other entry.
      cache.put(baseUrl, retrofit.create(ApiService.class));
    }
    // The entry just put is the most recent one, and the cache has room for two, so this second
    // get finds it.
    return cache.get(baseUrl);
  }

  /**
   * Like createCustomApi, but DeviceUserInterceptor takes the place of HeaderInterceptor and
   * DecryptConverterFactory decodes responses; timeouts are in milliseconds.
   */
  public ApiService createPassportApi(Context context, long connectTimeout, long writeTimeout, String baseUrl) {
    OkHttpClient okHttpClient = NetUtils.newClientBuilder()
        .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
        .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
            .dns(new HttpDnsResolver(5000))
        .addInterceptor(new DeviceUserInterceptor())
        .addInterceptor(DomainInterceptor.INSTANCE)
        .build();
    // 获取retrofit的实例
    //这里采用的是Java的动态代理模式
    Retrofit retrofit = new Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(new DecryptConverterFactory(gson,
            RequestParams.create(context))) // 设置数据解析器
        .client(okHttpClient)
        .build();
    return retrofit.create(ApiService.class);
  }

  /**
   * Same timeouts and interceptors as getCachedApi (15 s, no custom DNS), but it returns a new
   * uncached service on each call and has no RxJava2 adapter. Calling a Single-returning method on
   * this service therefore throws IllegalArgumentException.
   */
  public ApiService createShortTimeoutApi(Context context, String baseUrl) {
    OkHttpClient okHttpClient = NetUtils.newClientBuilder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
            .addInterceptor(new HeaderInterceptor(RequestParams.createDefault(context)))
            .addInterceptor(DomainInterceptor.INSTANCE)
            .build();
    // 获取retrofit的实例
    //这里采用的是Java的动态代理模式
    Retrofit retrofit = new Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()))
        .client(okHttpClient)
        .build();
    return retrofit.create(ApiService.class);
  }

  // Other names the callers use: with timeouts (ms) and a base URL a new custom service, with a
  // base URL alone the cached one.

  public ApiService getApiServiceV1(Context context, long connectTimeout, long writeTimeout, String baseUrl) {
    return createCustomApi(context, connectTimeout, writeTimeout, baseUrl);
  }

  public ApiService getApiService(Context context, long connectTimeout, long writeTimeout, String baseUrl) {
    return createCustomApi(context, connectTimeout, writeTimeout, baseUrl);
  }

  public ApiService createService(Context context, long connectTimeout, long writeTimeout, String baseUrl) {
    return createCustomApi(context, connectTimeout, writeTimeout, baseUrl);
  }

  public ApiService createApi(Context context, long connectTimeout, long writeTimeout, String baseUrl) {
    return createCustomApi(context, connectTimeout, writeTimeout, baseUrl);
  }

  public ApiService createGameApi(Context context, long connectTimeout, long writeTimeout, String baseUrl) {
    return createCustomApi(context, connectTimeout, writeTimeout, baseUrl);
  }

  /**
   * These two-argument aliases share the same two-entry cache, so a URL fetched through any of
   * them counts toward the same eviction order as getCachedApi.
   */
  public ApiService getApiServiceV1(Context context, String baseUrl) {
    return getCachedApi(context, baseUrl);
  }

  public ApiService getApiService(Context context, String baseUrl) {
    return getCachedApi(context, baseUrl);
  }

  public ApiService getService(Context context, String baseUrl) {
    return getCachedApi(context, baseUrl);
  }
}
