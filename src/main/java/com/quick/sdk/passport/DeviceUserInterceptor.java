/*
 * OkHttp interceptor that serializes a new DeviceParams to JSON with Gson, encodes it as Base64 on
 * one line and sends it as the device-user header.
 */
package com.quick.sdk.passport;

import android.util.Base64;

import com.google.gson.Gson;
import com.quick.sdk.passport.info.DeviceParams;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;

public class DeviceUserInterceptor implements Interceptor {
    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        String value = new String(Base64.encode(new Gson().toJson(new DeviceParams()).getBytes(), Base64.NO_WRAP));
        // Removing the header first leaves a single device-user value instead of a second one.
        builder.removeHeader("device-user");
        builder.addHeader("device-user", value);
        return chain.proceed(builder.build());
    }
}
