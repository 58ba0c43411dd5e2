/*
 * OkHttp application interceptor that runs a per-method interceptor list inside the client's
 * chain. It reads the request's ApiMeta from ApiSupport and wraps the rest of the chain in an
 * InterceptorChain over config.getInterceptors(). A tagged request body gets a say: an Interceptor
 * tag runs ahead of that list, and a ResponseConverter tag becomes the request's response
 * converter. Without an ApiMeta the request passes straight through.
 */
package com.zero.support.core.api;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 功能：变参注解支持
 */
class ApiInterceptor implements Interceptor {
  public final static ApiInterceptor INSTANCE = new ApiInterceptor();

  @Override
  public Response intercept(Chain chain) throws IOException {
    RequestBody body = chain.request().body();
    ApiMeta config = ApiSupport.getCurrentConfig();
    if (config == null) {
      return chain.proceed(chain.request());
    }
    // chain2 starts at index 0, so a tag's interceptor sees the whole list still to run.
    InterceptorChain chain2 = new InterceptorChain(chain, 0, config.getInterceptors(), chain.request());
    if (body instanceof TaggedRequestBody) {
      //获取RequestBody中标记，处理对应类的拦截处理
      Object tag = ((TaggedRequestBody) body).getTag();
      Response response = null;
      if (tag instanceof Interceptor) {
        response = ((Interceptor) tag).intercept(chain2);
      } else {
        response = chain2.proceed(chain2.request());
      }
      if (response != null) {
        // Retrofit parses the body only after the OkHttp chain returns, so the converter set here
        // still applies; setResponseConverter throws if one is already set, and the response is
        // closed before rethrowing.
        if (tag instanceof ResponseConverter) {
          try {
            config.setResponseConverter((ResponseConverter<?>) tag);
          } catch (Throwable e) {
            response.close();
            throw e;
          }
        }
        return response;
      }
    }
    // Reached for untagged bodies and when the tag's interceptor returned null.
    return chain2.proceed(chain2.request());
  }

  private static class InterceptorChain implements Interceptor.Chain {
    private final Chain upstream;
    private final List<Interceptor> interceptors;
    private final int index;
    private final Request request;

    public InterceptorChain(Chain upstream, int index, List<Interceptor> interceptors, Request request) {
      this.upstream = upstream;
      this.interceptors = interceptors;
      this.index = index;
      this.request = request;
    }

    @Override
    public Request request() {
      return request;
    }

    @Override
    public Response proceed(Request request) throws IOException {
      // Each proceed hands the next interceptor a chain one index further on: with [A, B], index 0
      // calls A, A's proceed calls B, and B's proceed hits index 2 == size and continues the
      // client's chain with B's request.
      if (index == interceptors.size()) {
        return upstream.proceed(request);
      } else {
        // If there's another interceptor, let it handle the call.
        Interceptor interceptor = interceptors.get(index);
        return interceptor.intercept(new InterceptorChain(upstream, index + 1, interceptors, request));
      }
    }

    @Override
    public Connection connection() {
      return upstream.connection();
    }

    @Override
    public Call call() {
      return upstream.call();
    }

    @Override
    public int connectTimeoutMillis() {
      return upstream.connectTimeoutMillis();
    }

    @Override
    public Chain withConnectTimeout(int i, TimeUnit timeUnit) {
      // The timeout variants keep the index, so the call resumes at the same position.
      return new InterceptorChain(upstream.withConnectTimeout(i, timeUnit), index, interceptors, request);
    }

    @Override
    public int readTimeoutMillis() {
      return upstream.readTimeoutMillis();
    }

    @Override
    public Chain withReadTimeout(int i, TimeUnit timeUnit) {
      return new InterceptorChain(upstream.withReadTimeout(i, timeUnit), index, interceptors, request);
    }

    @Override
    public int writeTimeoutMillis() {
      return upstream.writeTimeoutMillis();
    }

    @Override
    public Chain withWriteTimeout(int i, TimeUnit timeUnit) {
      return new InterceptorChain(upstream.withWriteTimeout(i, timeUnit), index, interceptors, request);
    }
  }
}
