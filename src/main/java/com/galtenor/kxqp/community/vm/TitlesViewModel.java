/*
 * Loads a user's titles on the IO pool and publishes them through LiveData; a second entry point
 * fetches the same list and publishes only the name of the first title marked as worn. Both
 * methods call CommunitySource.fetchTitles with the user id as a string and the refresh flag, then
 * post results from the background thread. On a failed response loadTitles shows a toast and keeps
 * the previous list, while loadWornTitle posts null.
 */
package com.galtenor.kxqp.community.vm;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.TitlesResult;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.medal.model.DecorationsResult;
import com.galtenor.kxqp.util.ToastUtil;

import java.util.List;

public class TitlesViewModel extends AndroidViewModel {

    /**
     * Package-visible rather than private, so same-package code can reach the mutable holder;
     * getTitles exposes it only as LiveData.
     */
    MutableLiveData<List<DecorationsResult.MedalInfo>> titles = new MutableLiveData<>();
    private final MutableLiveData<String> wornTitle = new MutableLiveData<>();

    public TitlesViewModel(Application application) {
        super(application);
    }

    public LiveData<List<DecorationsResult.MedalInfo>> getTitles() {
        return titles;
    }

    public LiveData<String> getWornTitle() {
        return wornTitle;
    }

    public void loadTitles(final int userId, final boolean refresh) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                ResponseData<TitlesResult> data = CommunitySource.fetchTitles(getApplication(), String.valueOf(userId), refresh);
                // Only code 1 counts as success; a successful response with a null payload posts
                // null and clears the list, while a failure leaves the old list and shows the
                // server message or a fixed fallback text.
                if (data.code == 1) {
                    titles.postValue(data.data == null ? null : data.data.titleList);
                } else {
                    ToastUtil.showToast(getApplication(), TextUtils.isEmpty(data.msg) ? "获取数据失败" : data.msg);
                }
            }
        });
    }

    public void loadWornTitle(final int userId, final boolean refresh) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                ResponseData<TitlesResult> data = CommunitySource.fetchTitles(getApplication(), String.valueOf(userId), refresh);
                // A failed response and a null payload both yield a null list, so worn stays null.
                List<DecorationsResult.MedalInfo> titleList = data.code == 1 ? (
                        data.data == null ? null : data.data.titleList
                ) : null;
                String worn = null;
                if (titleList != null && !titleList.isEmpty()) {
                    // The first worn entry wins; for [A not worn, B worn, C worn] the posted name
                    // is B's.
                    for (int i = 0, size = titleList.size(); i < size; i++) {
                        DecorationsResult.MedalInfo t = titleList.get(i);
                        if (t.isWear()) {
                            worn = t.name;
                            break;
                        }
                    }
                }
                // Posts even when nothing matched, so a null here clears any previously shown worn
                // title.
                wornTitle.postValue(worn);
            }
        });
    }
}
