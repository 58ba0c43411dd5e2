/*
 * Holds the current login Token in a shared ValueHolder and decides how it is renewed. Loading the
 * class registers a listener for three per-app login broadcast actions and schedules a first
 * syncLoginState on a pool thread. Requests report 401 and 402 through handleAuthError, which acts
 * only for the token currently held: 401 calls refreshToken, and 402 either prompts an interactive
 * login or falls back to a guest login. Tokens from the server are saved through UserInfoStore and
 * then reloaded by syncLoginState. Entry points that change the account synchronize on the class.
 */
package com.quick.sdk.passport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.Observer;

import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.quick.sdk.passport.info.AppInfo2;
import com.quick.sdk.passport.info.Token;
import com.quick.sdk.passport.storage.UserInfoStore;
import com.zero.support.core.AppContext;
import com.zero.support.core.ThreadUtils;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.app.ActivityHolder;
import com.zero.support.core.app.ActivityResultEvent;
import com.zero.support.core.app.ActivityResultModel;
import com.zero.support.core.app.FragmentHost;
import com.zero.support.core.observable.EventDispatcher;
import com.zero.support.core.observable.EventObserver;
import com.zero.support.core.observable.ValueHolder;
import com.zero.support.core.task.Response;

import io.github.prototypez.appjoint.AppJoint;
import io.github.prototypez.service.account.IAccountRouter;
import io.github.prototypez.service.account.request.LoginRequest;

public class PassportManager {
    /**
     * Shared with TokenInterceptor, which reads the token from here for every request and compares
     * it on auth errors.
     */
    private static final ValueHolder<Token> userInfoLiveData = new ValueHolder<>();

    public static final EventDispatcher loginEvents;
    static {
        String pkg = AppContext.getApplication().getPackageName();
        // Action names are prefixed with the package name; the argument order is cancel, logout,
        // then login.
        loginEvents = new EventDispatcher(pkg + ".user_login_cancel", pkg + ".user_login_out", pkg + ".user_login_in");
        PassportManager.loginEvents.addObserver((new EventObserver<Intent>() {
            @Override
            public void onEvent(Intent value) {
                Log.e("passport", "passport: " + value.getAction());
                // Only the logout action triggers a re-sync. The login action and the cancel
                // action lead to no change here.
                if (!TextUtils.equals(value.getAction(), pkg + ".user_login_in")) {
                    if (TextUtils.equals(value.getAction(), pkg + ".user_login_out")) {
                        syncLoginState();
                    } else {
                        TextUtils.equals(value.getAction(), pkg + ".user_login_cancel");
                    }

                }
            }
        }));
        // The first sync runs on a pool thread, so the code that first touches this class does not
        // wait on storage.
        ThreadUtils.getPoolExecutor().execute(new Runnable() {
            @Override
            public void run() {
                syncLoginState();
            }
        });
    }

    private static void syncLoginState() {
        try {
            UserInfoStore.syncUser();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("passport", "init error " + e);
            // If UserInfoStore.syncUser throws, the holder still receives a Token: request id 0,
            // an empty token and expireTime 0.
            login(0, "", 0);
        }
    }

    public static ValueHolder<Token> getUserInfoLiveData() {
        return userInfoLiveData;
    }

    /**
     * Refreshes after a 401. When there is no network, it marks the user logged out without making
     * a call.
     */
    private static void fetchUserInfo(final Token token) {
        if (NetworkStateUtils.isNetworkConnected(AppContext.getApplication())) {
            ApiManager2.create(PassportApi.class).refreshToken().subscribe(new EventObserver<Response<Token>>() {
                @Override
                public void onEvent(Response<Token> value) {
                    if (value.isSuccessful()) {
                        Token token = value.getData();
                        // The refreshed token is stored as a guest token and then reloaded from
                        // storage.
                        updateAccount(token.guestId, token.token, token.expireTime);
                    } else if (value.getError() != null && value.getCode() == -1) {
                        userInfoLiveData.markLoggedOut();
                    } else {
                        // The token captured from the outer call is passed on, so the identity
                        // check in handleAuthError still matches the held value.
                        handleAuthError(402, token);
                    }
                }
            });
        } else {
            userInfoLiveData.markLoggedOut();
        }

    }

    public static synchronized void handleAuthError(int code, Token token) {
        // The check compares references. A failure reported with an older Token instance is
        // ignored, so only the token currently held starts a refresh. Codes other than 401 and 402
        // do nothing.
        if (userInfoLiveData.getValue() != token) {
            return;
        }
        if (code == 401) {
            userInfoLiveData.beginRefresh();
            fetchUserInfo(token);
        } else if (code == 402) {
            checkLoginState(token);
        }


    }

    /**
     * First logs the app user out through reflection. Then, on the main thread, it waits for a
     * live activity that has a FragmentHost, opens the login screen with request code 100 and
     * showTips set, and watches the result.
     */
    private static void promptLoginAfterLogout(String token) {
        //登出
        try {
            // Reflection failures are only logged, so the login prompt below still runs.
            Class<?> temp = Class.forName("com.galtenor.kxqp.gs.util.UserUtil");
            Object getInstance = temp.getMethod("getInstance").invoke(null);
            temp.getMethod("loginOut", Context.class).invoke(getInstance, AppContext.getApplication());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("passport", "exception when login out,e=" + e.getMessage());
        }
        ThreadUtils.getMainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {

                // observeForever keeps this observer across activity changes until it is removed
                // once a FragmentHost is found.
                ActivityHolder.getInstance().getActivityLiveData().observeForever(new Observer<Activity>() {

                    @Override
                    public void onChanged(Activity activity) {
                        handleActivity(activity);

                    }

                    public void handleActivity(Activity activity) {
                        // A null or finishing activity is skipped, and the observer waits for the
                        // next one.
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }

                        ActivityResultModel<Intent> taskHolder = new ActivityResultModel<>(new Intent());
                        taskHolder.setHandled(true);

                        FragmentHost fragmentHost = ActivityHolder.getFragmentHost(activity);
                        if (fragmentHost != null) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("showTips", true);
                            AppJoint.service(IAccountRouter.class)
                                    .invokeLogin(
                                            new LoginRequest.Builder(activity)
                                                    .setStartForResult(100, bundle)
                                                    .build()
                                    );
                            // Removing the observer before adding the task stops later activity
                            // changes from opening a second login screen.
                            ActivityHolder.getInstance().getActivityLiveData().removeObserver(this);
                            fragmentHost.addTask(taskHolder).getObservable().addObserver(new EventObserver<ActivityResultEvent>() {
                                @Override
                                public void onEvent(ActivityResultEvent value) {
                                    if (!value.isResultOk()) {
                                        Log.w("passport", "login cancel");
                                        // If the user cancels the login screen, the held value is
                                        // marked logged out.
                                        userInfoLiveData.markLoggedOut();

                                    } else {
                                        // If the stored token still equals the one that failed, no
                                        // new login was saved, so the held value is marked logged
                                        // out.
                                        if (TextUtils.equals(token, UserInfoStore.getToken())) {
                                            Log.e("passport", "login fail but impossible");
                                            userInfoLiveData.markLoggedOut();

                                        } else {
                                            Log.e("passport", "login success");
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Guest login fallback for 402. Success saves the new guest token; failure marks the user
     * logged out.
     */
    private static void refreshUserInfo() {
        ApiManager2.create(PassportApi.class).guestLogin().subscribe(new EventObserver<Response<Token>>() {
            @Override
            public void onEvent(Response<Token> event) {
                if (event.isSuccessful()) {
                    Token token = event.getData();

                    updateAccount(token.guestId, token.token, token.expireTime);
                } else {
                    userInfoLiveData.markLoggedOut();
                }
            }
        });
    }

    /**
     * Records the request id and puts a new Token into the holder; this is the point where the
     * value TokenInterceptor reads is replaced.
     */
    public static synchronized void login(long requestId, String token, long expireTime) {
        AppInfo2.getInstance().setRequestId(requestId);
        Token newToken = new Token(String.valueOf(token), expireTime);
        if (newToken.isExpired()) {
            userInfoLiveData.setValue(newToken);
        } else {
            userInfoLiveData.setValue(newToken);
        }
    }


    /**
     * Saving first and syncing second makes the held value follow what was just stored.
     */
    private static synchronized void updateAccount(long guestId, String token, long expireTime) {
        UserInfoStore.saveGuestToken(guestId, token, expireTime);
        syncLoginState();
    }

    /**
     * Stores a user (not guest) token and reloads it into the holder.
     */
    public static synchronized void setAccount(long userId, String token, long expireTime) {
        UserInfoStore.saveUserToken(userId, token, expireTime);
        syncLoginState();
    }

    /**
     * Saves the user token as 0, empty and 0, then re-syncs; the holder then reflects whatever
     * syncLoginState loads.
     */
    public static synchronized void clearAccount() {
        UserInfoStore.saveUserToken(0, "", 0);
        syncLoginState();
    }

    /**
     * beginRefresh is called before the lock is taken; the choice of path is made under the class
     * lock.
     */
    private static void checkLoginState(Token token) {
        userInfoLiveData.beginRefresh();
        boolean promptUser = false;
        synchronized (PassportManager.class) {

            promptUser = UserInfoStore.getGuestId() != 0;
            // A nonzero guest id or isS003Set leads to the interactive login prompt; otherwise a
            // silent guest login is tried.
            if (UserInfoStore.getInstance().isS003Set(AppContext.getApplication()) || promptUser) {
                promptLoginAfterLogout(token.token);
            } else {
                refreshUserInfo();
            }
        }

    }

}
