/*
 * Turns a typed argument into a request body, with ApiMeta available to steer encoding.
 */
package com.zero.support.core.api;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.RequestBody;

public interface RequestBodyConverter<T> {
    RequestBody toRequestBody(ApiMeta meta, Type actualType, T value) throws IOException;
}
