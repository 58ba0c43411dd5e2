/*
 * Retrofit converter factory wired in by ApiManager2.setup. It parses only Response<T> return
 * types, claims every request body, and sends every string-converted argument through
 * ToStringConverter so the value is also recorded in the request's ApiMeta. Each converter picks
 * its strategy from that ApiMeta and falls back to the JSON converters when nothing else applies
 * or a custom converter returns null.
 */
package com.zero.support.core.api;

import com.zero.support.core.task.Response;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class ResponseConverterFactory extends Converter.Factory {
  /**
   * Builds a new factory on each call.
   */
  public static ResponseConverterFactory getInstance() {
    return new ResponseConverterFactory();
  }

  private ResponseConverterFactory() {

  }

  @Override
  public Converter<ResponseBody, ?> responseBodyConverter(
      Type type, Annotation[] annotations, Retrofit retrofit) {
    // Other return types get null, which leaves them to any later converter factory.
    if (getRawType(type) == Response.class) {
      Type respType = getParameterUpperBound(0, (ParameterizedType) type);
      return new ResponseBodyConverter<>(respType);
    }
    return null;
  }

  @Override
  public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
    return new RequestBodyConverter<>(type);
  }

  @Override
  public Converter<?, String> stringConverter(Type type,
      Annotation[] annotations, Retrofit retrofit) {
    return new ToStringConverter(type, annotations);
  }

  static final class ResponseBodyConverter<T> implements
      Converter<ResponseBody, Response<T>> {
    private final Type type;

    ResponseBodyConverter(Type type) {
      this.type = type;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public Response<T> convert(ResponseBody responseBody) throws IOException {
      responseBody.contentType();
      // Order of choice: a LocalResponseBody taken for this response, then the ApiMeta's
      // converter, then JsonResponseConverter.
      ApiMeta config = ApiSupport.getCurrentConfig();
      ResponseConverter converter = config.getResponseConverter();
      LocalResponseBody localResponseBody = LocalResponseBody.take();
      if (localResponseBody != null) {
        converter = localResponseBody.getConverter();
      }
      if (converter == null) {
        converter = JsonResponseConverter.INSTANCE;
      }
      try {
        Response<T> response = converter.parseResponse(config, type, responseBody);
        if (response == null) {
          response = (Response) JsonResponseConverter.INSTANCE.parseResponse(config, type, responseBody);
        }
        return response;
      } finally {
        responseBody.close();
      }
    }
  }

  static final class RequestBodyConverter<T> implements
      Converter<T, RequestBody> {
    private final Type type;

    RequestBodyConverter(Type type) {
      this.type = type;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public RequestBody convert(T value) throws IOException {
      ApiMeta config = ApiSupport.getCurrentConfig();
      // Order of choice: the method's @ApiRequestBodyConvertor, or the value itself when it
      // implements RequestBodyConverter, then JSON.
      ApiRequestBodyConvertor convertor = config.getAnnotation(ApiRequestBodyConvertor.class);
      com.zero.support.core.api.RequestBodyConverter converter = null;
      if (convertor != null) {
        Class<?> converterClass = convertor.value();
        converter = (com.zero.support.core.api.RequestBodyConverter) ApiSupport.getOrCreate(converterClass);
      }
      if (value instanceof com.zero.support.core.api.RequestBodyConverter) {
        if (converter != null) {
          throw new IOException("multi covertor");
        }
        converter = (com.zero.support.core.api.RequestBodyConverter) value;
      }
      if (converter == null) {
        converter = JsonRequestBodyConverter.INSTANCE;
      }
      // A non-null result is wrapped with the original value as its tag, which ApiInterceptor
      // inspects; a value that also implements ResponseConverter thus becomes the response parser.
      // A null result falls back to an untagged JSON body.
      RequestBody requestBody = converter.toRequestBody(config, type, value);
      if (requestBody == null) {
        requestBody = JsonRequestBodyConverter.INSTANCE.toRequestBody(config, type, value);
      } else {
        requestBody = new TaggedRequestBody(requestBody, value);
      }
      return requestBody;
    }
  }

  /**
   * 表单参数用到
   */
  private static class ToStringConverter implements Converter<Object, String> {
    private final Type type;
    private final Annotation[] annotations;

    public ToStringConverter(Type type, Annotation[] annotations) {
      this.type = type;
      this.annotations = annotations;
    }

    @Override
    public String convert(Object value) throws IOException {
      // Recording first means the ApiMeta holds every string-converted argument, @Field or not,
      // before the OkHttp chain runs; JsonFormInterceptor rebuilds JSON from these.
      ApiSupport.getCurrentConfig().addParam(type, annotations, value);
      return value.toString();
    }
  }
}
