/*
 * OkHttp interceptor that adds a device-user header, unless skipDeviceUserHeader returns true, and
 * a token header, then retries once after an auth error. Paths ending in the refresh or
 * guest-login paths send the held token only if one exists; all other paths use requireValue. On
 * 401 or 402 it calls PassportManager.handleAuthError, reads the held token again and, if that
 * token is not expired, resends the request with it.
 */
package com.quick.sdk.passport;

import android.util.Base64;

import com.google.gson.Gson;
import com.quick.sdk.passport.info.DeviceParams;
import com.quick.sdk.passport.info.Token;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.Request;

public class TokenInterceptor implements Interceptor {

    /**
     * Path suffixes that may be sent without a token. The set is public and can be changed after
     * construction.
     */
    public Set<String> tokenFreePaths = new HashSet<>();

    public TokenInterceptor() {
        tokenFreePaths.add("/user/refreshtoken");
        tokenFreePaths.add("/user/guestlogin");
    }

    public boolean isTokenFreePath(String paths) {
        for (String path : tokenFreePaths) {
            // Matches by suffix: for example, "/api/user/guestlogin" ends with "/user/guestlogin"
            // and counts as token-free.
            if (paths.endsWith(path)) {
                return true;
            }
        }
        return tokenFreePaths.contains(paths);
    }

    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        String path = chain.request().url().encodedPath();
        if (!skipDeviceUserHeader(builder)) {
            String value = new String(Base64.encode(new Gson().toJson(new DeviceParams()).getBytes(), Base64.NO_WRAP));
            builder.removeHeader("device-user");
            builder.addHeader("device-user", value);
        }
        Token token;
        if (!isTokenFreePath(path)) {
            token = PassportManager.getUserInfoLiveData().requireValue();

            builder.addHeader("token", token.token);
        } else {
            token = PassportManager.getUserInfoLiveData().getValue();
            if (token != null&&token.token!=null) {
                builder.addHeader("token", token.token);
            }
        }

        okhttp3.Response response = chain.proceed(builder.build());
        if (!response.isSuccessful()) {
            int code = response.code();
            if (isAuthError(code)) {
                // The token that was sent is passed on, so PassportManager acts only if it is
                // still the held value.
                PassportManager.handleAuthError(code, token);
                token = PassportManager.getUserInfoLiveData().requireValue();
                if (!token.isExpired()) {
                    builder.removeHeader("token");
                    builder.addHeader("token", token.token);

                    // The failed response is closed before the request is sent again, which
                    // releases its body.
                    response.close();
                    // Only one retry is made, and its response is returned even if it fails too.
                    response = chain.proceed(builder.build());
                } else {
                    // If the token read again is expired, the original failed response is returned
                    // unchanged.
                    return response;

                }
            }
        }
        return response;

    }

    public boolean isAuthError(int code) {
        return code == 401 || code == 402;
    }

    /**
     * A hook for subclasses; returning true leaves out the device-user header.
     */
    protected boolean skipDeviceUserHeader(Request.Builder builder) throws IOException {

        return false;
    }

}
