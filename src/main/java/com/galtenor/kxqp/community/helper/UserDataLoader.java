/*
 * Process-wide singleton that loads user info and then author info, in sequence, on the io pool,
 * publishes each through LiveData and reports BI preset parameters. An unverified user or a
 * missing user id posts null to both and reports nothing. A failed user-info fetch posts null but
 * still goes on to the author fetch. A failed author fetch posts null and reports default author
 * values. A signed-up author gets the display name from UserInfoHelper, and a positive comment
 * count marks a published comment in PublishStateStore.
 */
package com.galtenor.kxqp.community.helper;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.mibelor.bytedancebi.manager.BiManager;
import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.AuthorInfo;
import com.galtenor.kxqp.community.model.entity.UserInfo;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.UserInfoHelper;

/**
 * 异步加载用户信息与作者信息的单例
 */
public class UserDataLoader implements Runnable {

    private final Application application;
    /**
     * Unlike the author LiveData, this field is package-private and not final, so code in the same
     * package can reach it directly.
     */
    MutableLiveData<UserInfo> userInfoLiveData = new MutableLiveData<>();
    private final MutableLiveData<AuthorInfo> authorInfoLiveData =
            new MutableLiveData<>();

    private static volatile UserDataLoader INSTANCE;

    private UserDataLoader(Context application) {
        // The cast requires an Application context; getInstance supplies one, and creating the
        // instance starts the first load.
        this.application = (Application) application;
        startLoad();
    }

    public static UserDataLoader getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (UserDataLoader.class) {
                if (INSTANCE == null) {
                    INSTANCE = new UserDataLoader(context.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    public void startLoad() {
        ThreadPool.io(this);
    }

    public LiveData<UserInfo> getUserInfo() {
        return userInfoLiveData;
    }

    public LiveData<AuthorInfo> getAuthorInfo() {
        return authorInfoLiveData;
    }

    @Override
    public void run() {
        if (!UserInfoHelper.getInstance().isRealNameVerified(application)) {
            userInfoLiveData.postValue(null);
            authorInfoLiveData.postValue(null);
            return;
        }

        //获取userId
        String userId = UserInfoHelper.getInstance().getUserId(application);
        if (TextUtils.isEmpty(userId)) {
            userInfoLiveData.postValue(null);
            authorInfoLiveData.postValue(null);
            return;
        }

        ResponseData responseData = CommunitySource.fetchUserInfo(application, userId);

        UserInfo userInfo = null;
        // Only code 1 is accepted, and a null response leaves userInfo null, which is still
        // posted.
        if (responseData != null && responseData.code == 1) {
            UserInfo info = (UserInfo) responseData.data;
            userInfo = info;
        }
        userInfoLiveData.postValue(userInfo);

        //上报用户预置参数
        reportUserPresetParams(userInfo);

        //获取作者信息
        responseData = CommunitySource.fetchAuthorInfo(application);
        if (responseData == null || responseData.code != 1 || responseData.data == null) {
            authorInfoLiveData.postValue(null);
            reportAuthorPresetParams((AuthorInfo) null);
            return;
        }
        AuthorInfo info = (AuthorInfo) responseData.data;
        // The display name replaces nikeName before posting, so observers receive the replaced
        // name.
        if (info.hasSignup) {
            info.nikeName=UserInfoHelper.getInstance().getDisplayName(application);
        }
        authorInfoLiveData.postValue(info);
        // A publish mark is recorded only when the author has at least one comment; a count of 0
        // leaves PublishStateStore untouched.
        if (info.commentNum > 0) {
            PublishStateStore.getInstance(application).markPublishedComment();
        }

        //上报作者信息相关预置参数
        reportAuthorPresetParams(info);
    }

    //上报用户信息相关预置参数
    private void reportUserPresetParams(UserInfo userInfo) {
        if (userInfo == null) {
            BiManager.setUserPresetParam("be_followed_num", "0");
            BiManager.setUserPresetParam("follow_num", "0");
            BiManager.setUserPresetParam("game_currency", "0");
            BiManager.setUserPresetParam("game_level_certification", "未认证");
        } else {
            BiManager.setUserPresetParam("be_followed_num", userInfo.getFans());
            BiManager.setUserPresetParam("follow_num", userInfo.getIdol());
            BiManager.setUserPresetParam("game_currency", String.valueOf(userInfo.getCurrency()));
            BiManager.setUserPresetParam("game_level_certification", userInfo.getDnfManitoStatusName());
        }
    }

    //上报作者信息相关预置参数
    private void reportAuthorPresetParams(AuthorInfo authorInfo) {
        if (authorInfo == null) {
            BiManager.setUserPresetParam("game_evaluation_num", "0");
            BiManager.setUserPresetParam("is_connoisseur", "否");
        } else {
            BiManager.setUserPresetParam("game_evaluation_num",
                    String.valueOf(authorInfo.commentNum));
            BiManager.setUserPresetParam("is_connoisseur", authorInfo.hasSignup ? "是" : "否");
        }
    }
}
