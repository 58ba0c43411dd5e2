/*
 * Stand-in for part of TUIKit TUICore (com.tencent.qcloud.tuicore), the IM UI kit that no registry
 * serves. Only the members the app calls; IM work is handed on to the served IM SDK (V2TIMManager).
 */
package com.tencent.qcloud.tuicore;

import android.content.Context;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.qcloud.tuicore.interfaces.TUICallback;
import com.tencent.qcloud.tuicore.interfaces.TUILoginListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TUILogin {
    private static final List<TUILoginListener> listeners = new CopyOnWriteArrayList<>();
    private static Context appContext;
    private static int sdkAppId;
    private static String userId;
    private static boolean initialized;

    private static final V2TIMSDKListener sdkListener = new V2TIMSDKListener() {
        @Override
        public void onConnecting() {
            for (TUILoginListener l : listeners) l.onConnecting();
        }

        @Override
        public void onConnectSuccess() {
            for (TUILoginListener l : listeners) l.onConnectSuccess();
        }

        @Override
        public void onConnectFailed(int code, String error) {
            for (TUILoginListener l : listeners) l.onConnectFailed(code, error);
        }

        @Override
        public void onKickedOffline() {
            for (TUILoginListener l : listeners) l.onKickedOffline();
        }

        @Override
        public void onUserSigExpired() {
            for (TUILoginListener l : listeners) l.onUserSigExpired();
        }
    };

    public static void login(Context context, int appId, String user, String userSig, TUICallback callback) {
        appContext = context.getApplicationContext();
        if (!initialized || sdkAppId != appId) {
            initialized = V2TIMManager.getInstance().initSDK(appContext, appId, new V2TIMSDKConfig(), sdkListener);
            sdkAppId = appId;
        }
        V2TIMManager.getInstance().login(user, userSig, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                userId = user;
                TUICallback.onSuccess(callback);
            }

            @Override
            public void onError(int code, String desc) {
                TUICallback.onError(callback, code, desc);
            }
        });
    }

    public static void logout(TUICallback callback) {
        V2TIMManager.getInstance().logout(new V2TIMCallback() {
            @Override
            public void onSuccess() {
                userId = null;
                TUICallback.onSuccess(callback);
            }

            @Override
            public void onError(int code, String desc) {
                TUICallback.onError(callback, code, desc);
            }
        });
    }

    public static void addLoginListener(TUILoginListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static String getUserId() {
        return userId;
    }

    public static String getLoginUser() {
        return initialized ? V2TIMManager.getInstance().getLoginUser() : null;
    }

    public static boolean isUserLogined() {
        return initialized && V2TIMManager.getInstance().getLoginStatus() == V2TIMManager.V2TIM_STATUS_LOGINED;
    }

    public static Context getAppContext() {
        return appContext;
    }
}
