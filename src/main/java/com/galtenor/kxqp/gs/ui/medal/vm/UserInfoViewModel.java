/*
 * Fetches a user's profile through CommunitySource on the ThreadPool IO executor and publishes it
 * through one LiveData. A non-positive user id, a null response or any code other than 1 all end
 * with null posted. Observers therefore see null rather than an earlier profile.
 */
package com.galtenor.kxqp.gs.ui.medal.vm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.UserInfo;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;

public class UserInfoViewModel extends AndroidViewModel {
    MutableLiveData<UserInfo> userInfo;

    public UserInfoViewModel(@NonNull Application application) {
        super(application);
        userInfo = new MutableLiveData<>();
    }

    public LiveData<UserInfo> getUserInfo() {
        return userInfo;
    }

    /**
     * 获取用户信息
     * @param userId 用户id，不大于0时直接置空
     */
    public void loadUserInfo(int userId) {
        if (userId <= 0) {
            // setValue runs on the calling thread, and LiveData requires that to be the main
            // thread, so loadUserInfo must be called from the main thread. It also clears the
            // value at once, with no background round trip.
            userInfo.setValue(null);
            return;
        }
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                ResponseData responseData = CommunitySource.fetchUserInfo(getApplication(), String.valueOf(userId));
                // Success posts the payload through a raw cast with no type check, so it must
                // already be a UserInfo or null.
                if (responseData != null && responseData.code == 1) {
                    ((MutableLiveData) userInfo).postValue(responseData.data);
                } else {
                    userInfo.postValue(null);
                }
            }
        });
    }
}
