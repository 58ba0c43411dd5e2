/*
 * Per-request record built from a service method's annotations: it indexes them by type, resolves
 * the mock provider, the method interceptors and the response converter, and collects params while
 * Retrofit converts arguments to strings. ObservableCallAdapterFactory makes one per call and
 * publishes it through ApiSupport. Interceptors and converters then read it, getInterceptors
 * assembles the list ApiInterceptor runs, and a tagged body may still supply the converter.
 */
package com.zero.support.core.api;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;

/**
 * 功能：每次请求过程保存的变量信息
 */
public class ApiMeta {
  Map<Class<?>, Annotation> annotationMap = null;
  ResponseConverter<?> responseConverter;
  MockableInterceptor mockProvider;
  boolean isFormUrlEncoded;
  Map<Type, FormParam> params = new HashMap<>();
  List<Interceptor> interceptors = Collections.emptyList();

  public static class FormParam {
    Annotation[] annotations;
    Type type;
    Object value;
    Field field;
    FieldMap fieldMap;

    public FormParam(Type type, Annotation[] annotations, Object value) {
      this.type = type;
      this.annotations = annotations;
      this.value = value;
      // Only the first @Field or @FieldMap is kept; a param with neither, such as a @Query value,
      // leaves both null and is skipped by JsonFormInterceptor.
      for (Annotation annotation : annotations) {
        if (annotation.annotationType() == Field.class) {
          field = (Field) annotation;
          break;
        }
        if (annotation.annotationType() == FieldMap.class) {
          fieldMap = (FieldMap) annotation;
          break;
        }
      }
    }

    public boolean isFieldMap() {
      return fieldMap != null;
    }

    public Object getValue() {
      return value;
    }

    public boolean isField() {
      return field != null;
    }
  }

  public ApiMeta(Annotation[] annotations) {
    annotationMap = new HashMap<>(annotations.length);
    ApiMock apiMock = null;
    ApiInterceptors apiInterceptors = null;
    for (Annotation annotation : annotations) {
      annotationMap.put(annotation.annotationType(), annotation);
      if (ApiManager2.isDebug() && annotation.annotationType() == ApiMock.class) {
        apiMock = (ApiMock) annotation;
      } else if (annotation.annotationType() == ApiInterceptors.class) {
        apiInterceptors = (ApiInterceptors) annotation;
      } else if (annotation.annotationType() == ApiFormUrlEncoded.class) {
        isFormUrlEncoded = true;
      } else if (annotation.annotationType() == ApiResponseBodyConvertor.class) {
        ApiResponseBodyConvertor convertor = (ApiResponseBodyConvertor) annotation;
        // Once this sets a converter, a ResponseConverter body tag later makes
        // setResponseConverter throw.
        responseConverter = ApiSupport.getOrCreate(convertor.value());
      }
    }
    if (apiMock != null && apiMock.enable()) {
      Class<?> mockClass = apiMock.provider();
      // A custom provider class is built with newInstance and needs an accessible no-arg
      // constructor; a failure is printed and leaves no mock. With the default provider, a
      // non-empty value builds a MockResponseInterceptor and an empty one means no mock.
      if (mockClass != MockableInterceptor.class) {
        try {
          mockProvider = (MockableInterceptor) mockClass.newInstance();
        } catch (Throwable throwable) {
          throwable.printStackTrace();
        }
      } else if (!TextUtils.isEmpty(apiMock.value())) {
        mockProvider = new MockResponseInterceptor(apiMock.value());
      }
    }
    if (apiInterceptors != null) {
      interceptors = new ArrayList<>(apiInterceptors.value().length);
      Class<?>[] temp = apiInterceptors.value();
      for (Class<?> clazz : temp) {
        Interceptor interceptor = (Interceptor) ApiSupport.getOrCreate(clazz);
        // Classes that getOrCreate cannot build are logged and skipped, so the list may be shorter
        // than the annotation.
        if (interceptor != null) {
          interceptors.add(interceptor);
        } else {
          Log.e("meta", "ApiMeta: create fail for " + clazz.getName());
        }
      }
    }
  }

  public List<Interceptor> getInterceptors() {
    // Order: method interceptors, JsonFormInterceptor for @ApiJSON, UrlRewriteInterceptor, the
    // global ones, logging, then the mock provider last, right before the client's own chain; the
    // size is only a starting capacity.
    int size = interceptors.size() + (mockProvider != null ? 1 : 0);
    List<Interceptor> temp = new ArrayList<>(size);
    temp.addAll(interceptors);
    ApiLog logAnnotation = getAnnotation(ApiLog.class);
    ApiJSON jsonAnnotation = getAnnotation(ApiJSON.class);
    if (jsonAnnotation != null) {
      temp.add(JsonFormInterceptor.INSTANCE);
    }
    temp.add(UrlRewriteInterceptor.INSTANCE);
    temp.addAll(ApiManager2.getGlobalInterceptors());
    if (ApiManager2.isLogEnabled() && (logAnnotation == null || logAnnotation.value())) {
      temp.add(new LoggingInterceptor());
    }
    if (mockProvider != null) {
      temp.add(mockProvider);
    }
    return temp;
  }

  /**
   * One converter per request: a second one, from the annotation or a body tag, throws
   * IOException.
   */
  void setResponseConverter(ResponseConverter<?> responseConverter1) throws IOException {
    if (responseConverter != null) {
      throw new IOException("response body convertor already exists old: " + responseConverter
          + " new: " + responseConverter1);
    }
    responseConverter = responseConverter1;
  }

  @SuppressWarnings("unchecked")
  public <T> ResponseConverter<T> getResponseConverter() {
    return (ResponseConverter<T>) responseConverter;
  }

  @SuppressWarnings("unchecked")
  public <T extends Annotation> T getAnnotation(Class<T> clazz) {
    return (T) annotationMap.get(clazz);
  }

  public void addParam(Type type, Annotation[] annotations, Object value) {
    FormParam param = new FormParam(type, annotations, value);
    // A repeated type gets its own key so that every parameter is kept.
    params.put(params.containsKey(type) ? new Type() { } : type, param);
  }
}
