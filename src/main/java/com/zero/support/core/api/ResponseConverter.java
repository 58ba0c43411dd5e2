/*
 * Turns a raw response body into a task Response of the declared type, with ApiMeta available.
 */
package com.zero.support.core.api;

import com.zero.support.core.task.Response;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

public interface ResponseConverter<T> {
    Response<T> parseResponse(ApiMeta meta, Type actualType, ResponseBody responseBody) throws IOException;
}
