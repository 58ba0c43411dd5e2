/*
 * Logs the current user into the IM SDK through TUILogin, keeping the user signature cached in a
 * per-user SPUtils store named "sp_im_" plus the rid. login reads the rid from
 * DataProvider.fetchRid and returns early when the SDK already reports that user as logged in and
 * a signature is cached. Otherwise it runs a Runnable on ThreadHelper.INST that gets the signature
 * through fetchSig and calls TUILogin.login. A rejected signature (in login's error branch) or an
 * expiry reported to loginListener clears the cache through clearLocalSig and then calls login
 * again. logout only forwards the SDK result to the caller's callback.
 */
package com.tencent.qcloud.tuicore.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.floating.datasource.DataProvider;
import com.tencent.qcloud.tuicore.interfaces.TUICallback;
import com.tencent.qcloud.tuicore.interfaces.TUILoginListener;

public class IMHelper {
    private static final String KEY_IM_SIG = "key_sig";
    public static final String SP_IM = "sp_im_";
    private static final String TAG = "IMHelper";
    /**
     * App id passed to every TUILogin.login call made here.
     */
    public static final int SDK_APP_ID = 1400771891;
    /**
     * Error code reported when the stored rid is 0, meaning there is no user to log in.
     */
    public static final int ERROR_LOGIN_OP = -99;

    /**
     * Shared listener that login registers before each attempt; apart from logging, only signature
     * expiry is handled.
     */
    private static final TUILoginListener loginListener = new TUILoginListener() {
        @Override
        public void onConnecting() {
            Log.e(TAG, "onConnecting: ");
        }

        @Override
        public void onConnectSuccess() {
            Log.e(TAG, "onConnectSuccess: ");
        }

        @Override
        public void onConnectFailed(int code, String error) {
            Log.e(TAG, "onConnectFailed: " + code + "-" + error);
        }

        @Override
        public void onKickedOffline() {
            Log.e(TAG, "onKickedOffline: ");
        }

        @Override
        public void onUserSigExpired() {
            Log.e(TAG, "onUserSigExpired: ");
            // Clearing first makes hasSigCache false, so the following login cannot return early
            // and has to fetch a new signature; that retry has no callback.
            clearLocalSig();
            login(TUILogin.getAppContext());
        }

    };

    public static void login(final Context context) {
        login(context, null);
    }

    public static void login(final Context context, final TUICallback callback) {
        if (context == null) {
            Log.e(TAG, "login: context == null.");
            TUICallback.onError(callback, -1, "login failed");
            return;
        }
        // fetchRid returns an int, so userId is never empty; a rid of 0 becomes "0" and is
        // rejected just below.
        final String userId = String.valueOf(DataProvider.fetchRid(context));
        if (TextUtils.isEmpty(userId) || TextUtils.equals("0", userId)) {
            TUICallback.onError(callback, ERROR_LOGIN_OP, "do not login op");
            return;
        }
        TUILogin.addLoginListener(loginListener);
        // All three checks are needed: even when the SDK reports the same user, a cleared
        // signature cache sends control on to a fresh login.
        boolean loginSuc = TextUtils.equals(userId, TUILogin.getLoginUser()) && TUILogin.isUserLogined()
                && hasSigCache();
        if (loginSuc) {
            Log.e(TAG, "login: already login");
            TUICallback.onSuccess(callback);
            return;
        }
        // Both the signature lookup and the SDK login run in this Runnable, so the callback may be
        // invoked from the executor rather than from the caller's thread.
        ThreadHelper.INST.execute(new Runnable() {
            @Override
            public void run() {
                // 登录
                String sig = fetchSig(context, userId);
                if (TextUtils.isEmpty(sig)) {
                    TUICallback.onError(callback, -1, "login failed");
                    return;
                }
                TUILogin.login(context, SDK_APP_ID, userId, sig, new TUICallback() {
                    @Override
                    public void onSuccess() {
                        Log.e(TAG, "onSuccess internal: ");
                        TUICallback.onSuccess(callback);
                    }

                    @Override
                    public void onError(int i, String s) {
                        Log.e(TAG, "onError internal: " + i + "-" + s);
                        if (i == 6206) {
                            // drop the cached signature and log in again with a fresh one
                            clearLocalSig();
                            // The retry passes the same callback, so the caller is told only the
                            // outcome of the last attempt.
                            login(context, callback);
                        } else {
                            TUICallback.onError(callback, i, s);
                        }
                    }
                });
            }
        });
    }

    public static void logout() {
        logout(null);
    }

    public static void logout(final TUICallback callback) {
        TUILogin.logout(new TUICallback() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: logout");
                TUICallback.onSuccess(callback);
            }

            @Override
            public void onError(int code, String error) {
                Log.e(TAG, "onError logout: " + code + " - " + error);
                TUICallback.onError(callback, code, error);
            }
        });
    }

    /**
     * Returns the signature cached under "key_sig" in the store for this rid; for rid "123" that
     * store is "sp_im_123". When the cache is empty or the store is null, it asks
     * DataProvider.fetchSignature and writes the result back whenever the store exists, even if
     * the result is empty.
     */
    private static String fetchSig(final Context context, String rid) {
        if (TextUtils.isEmpty(rid)) {
            return "";
        }
        String key = KEY_IM_SIG;
        String value;
        SPUtils spUtils = SPUtils.getInstance(SP_IM + rid);
        if (spUtils != null) {
            value = spUtils.getString(key);
        } else {
            value = "";
        }
        if (TextUtils.isEmpty(value)) {
            value = DataProvider.fetchSignature(context);
            if (spUtils != null) {
                spUtils.put(key, value);
            }
        }
        return value;
    }

    /**
     * Removes the cached signature for the current rid; a rid of zero or less leaves storage
     * untouched.
     */
    private static void clearLocalSig() {
        int rid = DataProvider.fetchRid(TUILogin.getAppContext());
        if (rid > 0) {
            SPUtils spUtils = SPUtils.getInstance(SP_IM + rid);
            if (spUtils != null) {
                spUtils.remove(KEY_IM_SIG);
            }
        }
    }

    /**
     * True only when the rid is positive, its store exists, and the stored signature is non-empty.
     */
    private static boolean hasSigCache() {
        int rid = DataProvider.fetchRid(TUILogin.getAppContext());
        if (rid > 0) {
            SPUtils spUtils = SPUtils.getInstance(SP_IM + rid);
            if (spUtils != null) {
                return !TextUtils.isEmpty(spUtils.getString(KEY_IM_SIG));
            }
        }
        return false;
    }
}
