/*
 * Runs a Retrofit call synchronously and turns the outcome into a ResponseData. The constructor
 * stores a context, setCall supplies the request, and execute starts from a failure result (code
 * -1, message chosen by network state). Only a successful response replaces that result, with its
 * parsed body; HTTP errors and exceptions overwrite just the message.
 */
package com.galtenor.kxqp.api;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.swipe.util.ResourceHelper;

import retrofit2.Call;
import retrofit2.Response;

/**
 * @desc 请求执行器
 */
public class CallExecutor<R> {
    private final String TAG = "CallExecutor";
    private Context mContext;
    private Call<ResponseData<R>> call;

    public CallExecutor(Context context) {
        // Falls back to the given context only when getApplicationContext returns null.
        if(context.getApplicationContext()==null){
            mContext = context;
        }else{
            mContext = context.getApplicationContext();
        }
    }

    public void setCall(Call<ResponseData<R>> call) {
        this.call = call;
    }

    public String getErrorMessage(){
        String errorMsg;
        // Chooses a resource key from network state (net_unusable or server_wrong) and resolves it
        // to text through ResourceHelper.
        if (!NetworkStateUtils.ifNetUsable(mContext)) {
            errorMsg="net_unusable";
        } else {
            errorMsg="server_wrong";
        }
        return ResourceHelper.getString(mContext,errorMsg);
    }

    public ResponseData<R> execute() {
        ResponseData<R> result = new ResponseData<>();
        // Callers get this preset failure when call is null or the request fails.
        result.code = -1;
        result.msg = getErrorMessage();
        if (call == null) {
            Log.i(TAG, "CallExecutor/execute() called with: thread = [" + Thread.currentThread() + "] call is null");
            return result;
        }
        Log.i(TAG, "CallExecutor/execute() called with: thread = [" + Thread.currentThread() + "], call = [" + call+"]url:" + call.request().url());
        try {
            LogUtil.d(TAG, "CallExecutor/execute url:" + call.request().url());
            // Blocks the current thread until the response arrives, and a Retrofit Call can be
            // executed only once.
            Response<ResponseData<R>> response = call.execute();
            LogUtil.d(TAG, "CallExecutor/execute code:" + response.code() + "url:" + call.request().url());
            if (response.isSuccessful()) {
                result = response.body();
            } else {
                // On a non-2xx status, code stays -1 and msg takes the HTTP reason phrase.
                result.msg = response.message();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "CallExecutor/execute:" + e.toString());
            // Any exception, including a repeated execute, is reported through msg with code still
            // -1.
            result.msg = e.toString();
        }
        return result;
    }

}
