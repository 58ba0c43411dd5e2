/*
 * Sends encrypted POST requests and turns the answers into ResponseData. execute makes the
 * blocking call and parses the answer; post wraps it on an I/O pool thread with the lifecycle
 * callbacks. A missing or undecodable answer becomes code -1 with the server-busy string.
 */
package com.galtenor.kxqp.gs.discover.repository;

import android.content.Context;

import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.callback2.ActionCallback;
import com.galtenor.kxqp.gs.discover.presenter.ResponseParser;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NetUtils;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.function.BooleanSupplier;

public class RepositoryExecutor {
    private Context appContext;
    private final String tag = "RepositoryExecutor";

    public RepositoryExecutor(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public <T> ResponseData<T>  execute(String request, String url, ResponseParser<T> responseParser) {
        // Uses 15000 ms for both timeouts and decrypts the answer.
        return execute(request,url,15000,15000,responseParser,true);
    }

    /**
     * Blocking; the parser's ResponseData is returned as it is, so its code depends on the parser
     * and the server.
     */
    public <T> ResponseData<T> execute(String request, String url,int timeOut,int readTimeOut, ResponseParser<T> responseParser,boolean decrypt){

        String resultStr = NetUtils.postEncrypted(url, request, timeOut, readTimeOut);
        ResponseData<T> responseData = new ResponseData<>();
        if (resultStr != null) {
            if(decrypt){
                // decryptInfo may return null, which is handled the same as no answer.
                resultStr = VipUtil.decryptInfo(resultStr);
            }
            LogUtil2.d(tag, "url: " + url +"  decrypt response:"+resultStr);
            if (resultStr != null) {
                responseData = responseParser.parse(resultStr);

            } else {
                responseData.code = -1;
                responseData.msg = SwipeResourceUtil.getString(appContext,"server_busy");
            }
        } else {
            responseData.code = -1;
            responseData.msg = SwipeResourceUtil.getString(appContext,"server_busy");
        }
        return responseData;
    }



    /**
     * Posts the user's API info plus the key/value pairs on a pool thread: onStart, then onResult
     * (code 1 with data) or onError with the server's message, then onFinish. Nothing is sent, and
     * no answer handed on, once {@code released} says so.
     */
    public static <T> void post(final Context context, final String url, final Object[] keyValues, final Type type,
                                final ActionCallback<T> callback, final BooleanSupplier released) {
        if (released.getAsBoolean()) {
            return;
        }
        callback.onStart();
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                ResponseData<T> data = null;
                try {
                    JSONObject params = VipUtil.getApiInfo(context);
                    // keyValues alternates String keys and their values; for example, {"page", 2,
                    // "size", 20} adds page=2 and size=20. With an odd length the last read runs
                    // past the array, the exception is caught, and the caller gets the busy
                    // message.
                    for (int i = 0; keyValues != null && i < keyValues.length; i += 2) {
                        params.put((String) keyValues[i], keyValues[i + 1]);
                    }
                    // The lambda parses the whole answer into ResponseData, so type must describe
                    // ResponseData of T, not T alone.
                    data = new RepositoryExecutor(context).execute(params.toString(), url, content -> new Gson().fromJson(content, type));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Checked again after the blocking call, since the owner may have been released
                // meanwhile; in that case no callback runs, not even onFinish.
                if (released.getAsBoolean()) {
                    return;
                }
                // Success here is code 1 with non-null data, unlike BasePresenter's default of 0.
                // onResult, onError and onFinish run on the pool thread, while onStart ran on the
                // caller's thread.
                if (data != null && data.code == 1 && data.data != null) {
                    callback.onResult(data.data);
                } else {
                    // An answer that can't be read says the server is busy, as execute does.
                    callback.onError(data == null || data.msg == null ? SwipeResourceUtil.getString(context, "server_busy") : data.msg);
                }
                callback.onFinish();
            }
        });
    }
}
