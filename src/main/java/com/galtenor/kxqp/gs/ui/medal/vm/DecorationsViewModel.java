/*
 * Loads a user's avatar frame list and medal list on the ThreadPool IO executor and publishes them
 * through two LiveData fields that screens observe via the getters. Each load calls
 * MedalDecorationLoader and treats response code 1 as success. On success it posts the payload's
 * list, or null when the payload is empty. Any other code posts nothing and shows the server
 * message, or a fixed failure text, as a toast. For medals it also counts how many are worn before
 * posting.
 */
package com.galtenor.kxqp.gs.ui.medal.vm;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.medal.facade.MedalDecorationLoader;
import com.galtenor.kxqp.gs.ui.medal.model.DecorationsResult;
import com.galtenor.kxqp.gs.ui.medal.model.Medals;
import com.galtenor.kxqp.util.ToastUtil;

import java.util.List;

/**
 * 头像、头像框(装饰)
 */
public class DecorationsViewModel extends AndroidViewModel {
    /**
     * Package-private, so same-package code can post to it directly. After a successful load with
     * an empty payload it holds null, so observers must accept a null list.
     */
    MutableLiveData<List<DecorationsResult.AvatarFrameInfo>> avatarFrames;
    MutableLiveData<Medals> medals;
    private final MutableLiveData<String> message;

    public DecorationsViewModel(@NonNull Application application) {
        super(application);
        avatarFrames = new MutableLiveData<>();
        medals = new MutableLiveData<>();
        message = new MutableLiveData<>();
    }

    /**
     * 头像框列表
     */
    public LiveData<List<DecorationsResult.AvatarFrameInfo>> getAvatarFrames() {
        return avatarFrames;
    }

    /**
     * 勋章列表
     */
    public LiveData<Medals> getMedals() {
        return medals;
    }

    public void loadAvatarFrames() {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                ResponseData responseData = MedalDecorationLoader.getAvatarFrames(getApplication());
                // Code 1 marks success for this loader, and only this branch touches avatarFrames,
                // so a failed request leaves the last posted list in place.
                if (responseData.code == 1) {
                    if (responseData.data == null) {
                        avatarFrames.postValue(null);
                    } else {
                        avatarFrames.postValue(((DecorationsResult)responseData.data).avatarList);
                    }
                } else {
                    // Falls back to a fixed failure text when the server sends no message, so the
                    // toast is never blank.
                    String msg = TextUtils.isEmpty(responseData.msg) ? "获取数据失败" : responseData.msg;
                    ToastUtil.show(getApplication(), msg);
                }
            }
        });
    }


    /**
     * 加载勋章列表，并统计已佩戴的数量
     * @param userId 用户id
     */
    public void loadMedals(int userId, boolean refresh) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // The refresh flag goes through to the loader unchanged, and the user id is sent
                // as its decimal string.
                ResponseData responseData = MedalDecorationLoader.getMedals(getApplication(), String.valueOf(userId),
                    refresh);
                if (responseData.code == 1) {
                    if (responseData.data == null) {
                        medals.postValue(null);
                    } else {
                        // This local shadows the medals field, which is why the post below goes
                        // through DecorationsViewModel.this.
                        Medals medals = new Medals();
                        medals.medalList = ((DecorationsResult)responseData.data).medalList;
                        // Counts the entries whose isWear is exactly 1; for three medals with
                        // isWear 1, 0, 1 the count is 2. On an empty list the loop is skipped and
                        // wearCount keeps whatever value a new Medals starts with.
                        if (!((DecorationsResult) responseData.data).medalList.isEmpty()) {
                            int wearCount = 0;
                            for (DecorationsResult.MedalInfo medalInfo : ((DecorationsResult) responseData.data).medalList) {
                                if (medalInfo.isWear == 1) {
                                    wearCount++;
                                }
                            }
                            medals.wearCount = wearCount;
                        }
                        DecorationsViewModel.this.medals.postValue(medals);
                    }
                } else {
                    String msg = TextUtils.isEmpty(responseData.msg) ? "获取数据失败" : responseData.msg;
                    ToastUtil.show(getApplication(), msg);
                }
            }
        });
    }

}
