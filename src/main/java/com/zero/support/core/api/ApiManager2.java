/*
 * Static holder of the Retrofit setup: setup builds an OkHttpClient with ApiInterceptor and a
 * Retrofit that uses ResponseConverterFactory and ObservableCallAdapterFactory. create hands out
 * one service instance per interface, cached until setBaseUrl rebuilds the client. setup or init
 * must run before create, since retrofit is null until then.
 */
package com.zero.support.core.api;

import com.galtenor.kxqp.gs.util.NetUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class ApiManager2 {
  private static OkHttpClient client;
  private static Retrofit retrofit;
  public static Gson gson = new Gson();
  /**
   * Copy-on-write, so interceptors can be added from any thread while ApiMeta.getInterceptors
   * copies the list for each request.
   */
  private static final List<Interceptor> globalInterceptors = new CopyOnWriteArrayList<>();
  private static ParamProvider provider;

  private static boolean verbose;

  /**
   * Retrofit.Builder.baseUrl throws IllegalArgumentException for a malformed base or one whose
   * path does not end in "/".
   */
  public static void setup(String base, Gson gson, ParamProvider provider, boolean verbose) {
    ApiManager2.client = NetUtils.newClientBuilder().addInterceptor(ApiInterceptor.INSTANCE)
        .build();
    ApiManager2.retrofit = new Retrofit.Builder()
        .baseUrl(base)
        .client(ApiManager2.client)
        .addConverterFactory(ResponseConverterFactory.getInstance())
        .addCallAdapterFactory(new ObservableCallAdapterFactory())
        .build();
    ApiManager2.gson = gson;
    ApiManager2.provider = provider;
    ApiManager2.verbose = verbose;
  }

  public static OkHttpClient getClient() {
    return client;
  }

  public static boolean isDebug() {
    return true;
  }

  /**
   * Constant false, so ApiMeta never adds a LoggingInterceptor.
   */
  public static boolean isLogEnabled() {
    return false;
  }

  public static boolean isStrictMode() {
    return false;
  }

  public static void addInterceptor2(Interceptor interceptor) {
    globalInterceptors.add(interceptor);
  }

  public static void init(String base) {
    // Takes a new Gson and verbose true but keeps the current provider, which is null unless setup
    // set one.
    ApiManager2.setup(base, new Gson(), ApiManager2.provider, true);
  }

  /**
   * Points later services at another base URL, keeping Gson, params and logging; services made
   * for the old base are dropped.
   */
  public static synchronized void setBaseUrl(String base) {
    ApiManager2.setup(base, ApiManager2.gson != null ? ApiManager2.gson : new Gson(), ApiManager2.provider,
        ApiManager2.verbose);
    serviceCache.clear();
  }

  static Map<Class<?>, Object> serviceCache = new HashMap<>();

  @SuppressWarnings("unchecked")
  public static synchronized <T> T create(Class<T> service) {
    // synchronized makes the check and put one step, so concurrent callers get the same instance.
    Object instance = serviceCache.get(service);
    if (instance == null) {
      instance = ApiManager2.retrofit.create(service);
      serviceCache.put(service, instance);
    }
    return (T) instance;
  }

  public static <T> void register(Class<T> service, T instance) {
    ApiSupport.register(service, instance);
  }

  static List<Interceptor> getGlobalInterceptors() {
    return globalInterceptors;
  }

  public static ParamProvider getProvider() {
    return provider;
  }

  public static Gson getGson() {
    return gson;
  }

  public static Gson gson() {
    return gson;
  }

  public interface ParamProvider {
    List<String> getParams();

    /**
     * The A/B state sent with device params: the same list as getParams.
     */
    default List<String> getAbInfo() {
      return getParams();
    }
  }
}
