/*
 * Answers every request with a fixed 200 response built from the given text and never calls
 * proceed, so later interceptors and the network are skipped.
 */
package com.zero.support.core.api;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

class MockResponseInterceptor implements MockableInterceptor {
    private final String mockBody;

    public MockResponseInterceptor(String mockBody) {
        this.mockBody = mockBody;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return ApiSupport.mockResponse(chain.request(), mockBody);
    }
}
