/*
 * Runs a stored Retrofit call synchronously on the calling thread and folds every outcome into one
 * ApiResponse: the parsed body on HTTP success, otherwise a response with code -1 and a message
 * taken from the HTTP status or the thrown exception.
 */
package com.galtenor.kxqp.api;

import android.content.Context;
import android.util.Log;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 执行网络请求并得到结果的执行者
 */
public class CommonCallExecutor<R> {
    private final String tag = "CommonCallExecutor";

    private Call<ApiResponse<R>> call;
    private Context context;

    public CommonCallExecutor(Context context) {
        if (context.getApplicationContext() == null) {
            this.context = context;
        } else {
            this.context = context.getApplicationContext();
        }
    }

    public void setCall(Call<ApiResponse<R>> call) {
        this.call = call;
    }

    /**
     * 同步执行call并返回结果
     */
    public ApiResponse<R> execute() {
        Log.d(tag, "CommonCallExecutor/execute() called with: thread = ["
                + Thread.currentThread() + "], call = [" + call + "]");
        ApiResponse<R> result = new ApiResponse<>();
        // The -1 survives both failure paths, so a non-2xx reply such as HTTP 404 comes back as
        // code -1 with the reason phrase as msg.
        result.code = -1;
        try {
            // A Retrofit Call can run only once, so a second execute() on the same stored call
            // throws IllegalStateException and comes back as a -1 result.
            Response<ApiResponse<R>> response = call.execute();
            Log.d(tag, String.format("CommonCallExecutor/execute:thread(%s) response(%s)", Thread.currentThread().getName(), response));
            if (response.isSuccessful()) {
                result = response.body();
            } else {
                result.msg = response.message();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(tag, "CallExecutor/execute:" + e.toString());
            result.msg = e.toString();
        }
        Log.d(tag, String.format("CommonCallExecutor/execute:thread(%s) result(%s)", Thread.currentThread().getName(), result));
        return result;
    }
}
