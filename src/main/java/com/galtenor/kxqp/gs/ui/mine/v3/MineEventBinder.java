package com.galtenor.kxqp.gs.ui.mine.v3;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.galtenor.kxqp.community.helper.UserDataLoader;
import com.galtenor.kxqp.community.model.entity.UserInfo;

/**
 * Reloads the user card when the community user data arrives, and the community cards when asked.
 */
public class MineEventBinder {

    private final Fragment fragment;
    private final MineRefresher refresher;
    private final Observer<UserInfo> userInfoObserver = new Observer<UserInfo>() {
        @Override
        public void onChanged(UserInfo userInfo) {
            refresher.refreshCard("user-info");
        }
    };
    private boolean bound;

    public MineEventBinder(Fragment fragment, MineRefresher refresher) {
        this.fragment = fragment;
        this.refresher = refresher;
    }

    public void bind() {
        if (bound || fragment.getContext() == null) {
            return;
        }
        bound = true;
        UserDataLoader.getInstance(fragment.getContext()).getUserInfo().observeForever(userInfoObserver);
    }

    public void unbind() {
        if (!bound || fragment.getContext() == null) {
            return;
        }
        bound = false;
        UserDataLoader.getInstance(fragment.getContext()).getUserInfo().removeObserver(userInfoObserver);
    }

    public void refresh() {
        refresher.refreshCard("planet-service");
        refresher.refreshCard("manito-service");
    }
}
