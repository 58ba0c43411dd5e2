/*
 * Keeps one process-wide loader bound to the application context and, on request, posts the given
 * app id string as the form field "appids" to a game-config endpoint through a custom API client,
 * running the call with execute2.
 */
package com.galtenor.kxqp.gs.content;

import android.content.Context;

import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.api.ResponseCallExecutor;
import com.galtenor.kxqp.bean.GameAppConfigBean;

import java.util.HashMap;

import okhttp3.FormBody;

public class GameConfigLoader {
    private Context appContext;
    private static volatile GameConfigLoader instance;
    private static HashMap<Integer, GameAppConfigBean> configCache = new HashMap<>();

    /**
     * Double-checked locking: the volatile field lets callers skip the lock once the loader
     * exists, and the second check stops two racing threads from each creating one. Context
     * arguments on later calls are ignored.
     */
    public static GameConfigLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (GameConfigLoader.class) {
                if (instance == null) {
                    instance = new GameConfigLoader(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private GameConfigLoader(Context context) {
        this.appContext = context;
    }

    public void requestGameConfigs(String appIds) {
        FormBody body = new FormBody.Builder()
                .add("appids", appIds)
                .build();
        ResponseCallExecutor callExecutor = new ResponseCallExecutor<>(appContext);
        callExecutor.setCall(ApiManager.getInstance()
                .createCustomApi(appContext, 15000L, 15000L, "https://gapi.gamebox.example/").getGameConfigs(body));
        if (callExecutor.execute2().data != null) {

        }
    }
}
