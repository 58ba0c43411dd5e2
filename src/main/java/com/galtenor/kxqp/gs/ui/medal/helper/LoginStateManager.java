/*
 * Singleton that publishes whether the user is signed in and, on login or logout, fans the change
 * out to other app-wide loaders and holders. The initial state comes from isRealNameVerified run
 * on an IO thread, so the LiveData has no value until that posts. onLogin and onLogout post the
 * new state first. They then restart the title and user data loaders, sync task state, update both
 * avatar holders, refresh medal reach data and flip the diamond flag. Login also checks the login
 * medal task, while logout signs out of IM and voice rooms.
 */
package com.galtenor.kxqp.gs.ui.medal.helper;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galtenor.kxqp.community.helper.TitleLoader;
import com.galtenor.kxqp.community.helper.UserDataLoader;
import com.galtenor.kxqp.gs.diamond.DiamondLiveDataHolder;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.im.VoiceRoomHelper2;
import com.tencent.qcloud.tuicore.util.IMHelper;

/**
 * Description: A global holder that marks the user's login state
 */
public class LoginStateManager {
    private static volatile LoginStateManager instance;
    private final MutableLiveData<Boolean> loginState = new MutableLiveData<>();
    private static volatile Application application;

    private LoginStateManager(Context context) {
        LoginStateManager.application = (Application) context;
        loadLoginState();
    }

    public static LoginStateManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LoginStateManager.class) {
                if (instance == null) {
                    instance = new LoginStateManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private void loadLoginState() {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // A true result also triggers the once-per-day login medal upload check.
                boolean state = UserInfoHelper.getInstance().isRealNameVerified(application);
                loginState.postValue(state);
                if (state) {
                    MedalTaskHelper.checkLoginTask(application);
                }
            }
        });
    }

    public void onLogin() {
        this.loginState.postValue(true);
        TitleLoader.getInstance(application).startLoad();
        UserDataLoader.getInstance(application).startLoad();
        TaskHelper.syncTaskState(application, true);
        // Both avatar holders read their stored URLs again for the newly signed-in user.
        AvatarManager.getInstance(application).refresh();
        AvatarStore.getInstance(application).refresh();
        MedalTaskHelper.checkLoginTask(application);
        MedalReachLoader.getInstance(application).refresh();
        DiamondLiveDataHolder.INSTANCE.getFlagLiveData().postValue(true);
    }

    public void onLogout() {
        this.loginState.postValue(false);
        TitleLoader.getInstance(application).startLoad();
        UserDataLoader.getInstance(application).startLoad();
        IMHelper.logout();
        VoiceRoomHelper2.onLogout();
        TaskHelper.syncTaskState(application, false);
        // Logout clears only the in-memory avatar values; the stored preferences are left as they
        // are.
        AvatarManager.getInstance(application).clear();
        AvatarStore.getInstance(application).clear();
        MedalReachLoader.getInstance(application).refresh();
        DiamondLiveDataHolder.INSTANCE.getFlagLiveData().postValue(false);
    }

    public LiveData<Boolean> getLoginState() {
        return loginState;
    }
}
