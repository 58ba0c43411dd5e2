/*
 * Retrofit CallAdapter.Factory that turns methods returning Observable<Response<T>> or
 * ApiCall<Response<T>> into a lazy ObservableCall. The first activation runs the call on the pool:
 * it publishes a fresh ApiMeta through ApiSupport for the interceptors and converters, executes
 * synchronously, and publishes the parsed Response, a failure built from the HTTP status, or an
 * error.
 */
package com.zero.support.core.api;

import com.zero.support.core.ThreadUtils;
import com.zero.support.core.observable.ApiCall;
import com.zero.support.core.observable.Observable;
import com.zero.support.core.task.Response;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;

public class ObservableCallAdapterFactory extends CallAdapter.Factory {
  @Override
  public CallAdapter<?, ?> get(Type originType, Annotation[] annotations,
      Retrofit retrofit) {
    // Returning null lets Retrofit try other adapter factories for other return types; an
    // ApiCall is served by the same lazy call.
    final Type type = getRawType(originType);
    if (type != Observable.class && type != ApiCall.class) {
      return null;
    }
    // For Observable<Response<User>>, resourceType is Response<User>; it becomes responseType, so
    // ResponseConverterFactory parses User. Observable<String> fails here.
    final Type resourceType = getParameterUpperBound(0, (ParameterizedType) originType);
    if (!(resourceType instanceof ParameterizedType)) {
      throw new IllegalArgumentException("resource must be parameterized");
    }

    return new ObservableAdapter<>(resourceType, annotations);
  }

  private static class ObservableAdapter<R> implements CallAdapter<Response<R>, ObservableCall<R>> {

    private final Type type;
    private final Annotation[] annotations;

    public ObservableAdapter(Type type, Annotation[] annotations) {
      this.type = type;
      this.annotations = annotations;
    }

    @Override
    public Type responseType() {
      return type;
    }

    @Override
    public ObservableCall<R> adapt(Call<Response<R>> call) {
      return new ObservableCall<>(call, annotations);
    }
  }

  private static class ObservableCall<T> extends ApiCall<Response<T>>
      implements Runnable {
    private final Call<Response<T>> call;
    private final Annotation[] annotations;
    private volatile boolean started;

    public ObservableCall(Call<Response<T>> call, Annotation[] annotations) {
      this.call = call;
      this.annotations = annotations;
    }

    @Override
    protected void onActivated() {
      super.onActivated();
      // The flag means later activations do not send the request again.
      if (started) {
        return;
      }
      started = true;
      ThreadUtils.getPoolExecutor().execute(this);
    }

    @Override
    public void run() {
      Response<T> response;
      try {
        ApiSupport.setCurrentConfig(new ApiMeta(annotations));
        retrofit2.Response<Response<T>> res = call.execute();
        if (res.isSuccessful()) {
          response = res.body();
        } else {
          // Non-2xx statuses become Response.failure with the HTTP code and message; thrown errors
          // become Response.error with code -1.
          response = Response.failure(res.code(), res.message(), new IOException(res.message()));
        }
      } catch (Throwable throwable) {
        throwable.printStackTrace();
        response = Response.error(-1, throwable);
      } finally {
        // Cleared in finally, so the ApiMeta does not outlive the call even when execute throws.
        ApiSupport.clearCurrentConfig();
      }
      publish(response);
    }
  }
}
