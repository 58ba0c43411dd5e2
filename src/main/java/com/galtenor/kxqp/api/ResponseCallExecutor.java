/*
 * Runs a stored Retrofit call synchronously and turns every outcome into a ResponseData, using -1,
 * -2 or a 5xx code plus a message to tell failure kinds apart. The default message comes from
 * getErrorMessage, which picks a string resource by whether a network connection exists. The
 * failure branches overwrite that message, so it survives only when no call was set or a
 * successful reply had an empty body.
 */
package com.galtenor.kxqp.api;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 执行网络请求并得到结果的执行者
 */
public class ResponseCallExecutor<R> {
    private final String tag = "CallExecutor";

    private Call<ResponseData<R>> call;
    private Context context;

    public ResponseCallExecutor(Context context) {
        if (context.getApplicationContext() == null) {
            this.context = context;
        } else {
            this.context = context.getApplicationContext();
        }
    }

    public void setCall(Call<ResponseData<R>> call) {
        this.call = call;
    }

    /**
     * Uses the resource named net_unusable when NetworkStateUtils reports no connection, and
     * server_wrong otherwise, resolved by name through SwipeResourceUtil.
     */
    public String getErrorMessage() {
        String errorString = "server_wrong";
        if (!NetworkStateUtils.isNetworkConnected(context)) {
            errorString = "net_unusable";
        }
        return SwipeResourceUtil.getString(context, errorString);
    }

    /**
     * 同步执行call并返回结果
     */
    public ResponseData<R> execute2() {
        ResponseData<R> result = new ResponseData<>();
        result.code = -1;
        result.msg = getErrorMessage();
        if (call == null) {
            Log.i(tag, "CallExecutor/execute() called with: thread = ["
                    + Thread.currentThread() + "] call is null");
            return result;
        }
        Log.i(tag, "CallExecutor/execute() called with: thread = ["
                + Thread.currentThread() + "], call = [" + call + "]" + "url:" + call.request().url());

        try {
            LogUtil2.d(tag, "CallExecutor/execute url:" + call.request().url());
            Response<ResponseData<R>> response = call.execute();
            LogUtil2.d(tag, "CallExecutor/execute code:" + response.code() + "url:" + call.request().url());
            if (response.isSuccessful()) {
                // A parsed body replaces the default wholesale, so the -1 code and message are
                // not kept. An empty body keeps the default.
                if (response.body() != null) {
                    result = response.body();
                }
            } else {
                // Only server errors keep their HTTP code: a 503 returns code 503, while a 404
                // stays at -1. Both get the reason phrase as msg.
                if (response.code() >= 500) {
                    result.code = response.code();
                }
                result.msg = response.message();
            }
        } catch (UnknownHostException | SocketTimeoutException | ConnectException netException) {
            result.code = -2;
            netException.printStackTrace();
            Log.e(tag, "CallExecutor/netException,execute:" + netException.toString());
            result.msg = netException.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(tag, "CallExecutor/execute:" + e.toString());
            result.msg = e.toString();
        }
        return result;
    }
}
