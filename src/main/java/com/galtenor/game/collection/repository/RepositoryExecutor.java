/*
 * Posts a request body to a URL through NetUtils.postEncrypted, optionally decrypts the reply
 * through the main router, and turns it into a ResponseData with the caller's ResponseParser. When
 * either step yields no text, a code -1 result with a fixed server-busy message is returned
 * instead.
 */
package com.galtenor.game.collection.repository;

import android.content.Context;

import com.android.app.util.log.AppLogger;
import com.galtenor.game.collection.router.main.MainRouterHolder;
import com.galtenor.kxqp.gs.util.NetUtils;

public class RepositoryExecutor {
    private final String TAG = "RepositoryExecutor";

    private Context appContext;

    public RepositoryExecutor(Context context) {
        appContext = context.getApplicationContext();
    }

    public <T> ResponseData<T> execute(String params, String url, ResponseParser<T> parser) {
        // Every repository call uses 15000 for both timeouts and always decrypts the reply.
        return executeRequest(params, url, 15000, 15000, parser, true);
    }

    public <T> ResponseData<T> executeRequest(String params, String url,
                                              int connectTimeout, int readTimeout, ResponseParser<T> parser, boolean decrypt) {
        String jsonString = NetUtils.postEncrypted(url, params, connectTimeout, readTimeout);

        ResponseData<T> responseData = new ResponseData<>();
        if (jsonString != null) {
            if (decrypt) {
                jsonString = MainRouterHolder.mainRouter.decrypt(jsonString);
            }
            AppLogger.d(TAG, "url: " + url + "  decrypt response:" + jsonString);
            if (jsonString != null) {
                // The parser's result replaces the default object entirely, and any exception the
                // parser throws reaches the caller.
                responseData = parser.parseResponse(jsonString);
            } else {
                responseData.code = -1;
                responseData.msg = "服务器繁忙";
            }
        } else {
            responseData.code = -1;
            responseData.msg = "服务器繁忙";
        }
        return responseData;
    }
}
