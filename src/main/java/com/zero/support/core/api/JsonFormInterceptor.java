/*
 * For methods marked @ApiJSON, swaps a form body for a JSON body built from the @Field and
 * @FieldMap values recorded in the request's ApiMeta; any other body passes unchanged.
 */
package com.zero.support.core.api;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class JsonFormInterceptor implements Interceptor {
  public static final JsonFormInterceptor INSTANCE = new JsonFormInterceptor();

  @SuppressWarnings("unchecked")
  @Override
  public okhttp3.Response intercept(Chain chain) throws IOException {
    RequestBody requestBody = chain.request().body();
    ApiMeta config = ApiSupport.getCurrentConfig();
    if (requestBody instanceof FormBody) {
      //表单提交且标记ApiJSON时，全部转成json
      Map<Object, Object> jsonMap = new HashMap<>(config.params.size());
      // Null values and null map entries are dropped; params come from a HashMap, so when two
      // share a key, the one kept depends on iteration order.
      for (ApiMeta.FormParam param : config.params.values()) {
        if (param.getValue() == null) {
          continue;
        }
        if (param.isFieldMap()) {
          Map<Object, Object> oldMap = (Map<Object, Object>) param.getValue();
          for (Map.Entry<Object, Object> entry : oldMap.entrySet()) {
            Object value = entry.getValue();
            if (value == null) {
              continue;
            }
            // Each value is put as is, so a string reaches the body without extra quotes.
            jsonMap.put(entry.getKey(), value);
          }
        } else if (param.isField()) {
          jsonMap.put(param.field.value(), param.getValue());
        }
      }
      RequestBody jsonBody = new ResponseConverterFactory.RequestBodyConverter<>(JSONObject.class).convert(jsonMap);
      // post() also sets the method to POST along with the new JSON body.
      return chain.proceed(chain.request().newBuilder().post(jsonBody).build());
    }
    return chain.proceed(chain.request());
  }
}
