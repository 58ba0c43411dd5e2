package com.galtenor.kxqp.community.vm;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galtenor.kxqp.community.model.entity.AppRecommend;
import com.galtenor.kxqp.community.repository.AppRecommendRepository;
import com.galtenor.kxqp.gs.thpool.ThreadPool;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用推荐列表：分页加载，刷新时替换列表，加载更多时追加
 */
public class AppRecommendsViewModel extends AndroidViewModel {

    private final MutableLiveData<List<AppRecommend>> recommends = new MutableLiveData<>();
    private final MutableLiveData<Integer> loadState = new MutableLiveData<>();
    private final AppRecommendRepository repository;

    public AppRecommendsViewModel(Application application) {
        super(application);
        repository = new AppRecommendRepository(application);
    }

    public LiveData<List<AppRecommend>> getRecommends() {
        return recommends;
    }

    public LiveData<Integer> getLoadState() {
        return loadState;
    }

    /**
     * The number of recommendations loaded so far.
     */
    public int getLoadedCount() {
        List<AppRecommend> list = recommends.getValue();
        return list == null ? 0 : list.size();
    }

    /** Takes one recommendation out of the list shown (the user is not interested in it). */
    public void removeRecommend(AppRecommend item) {
        List<AppRecommend> current = recommends.getValue();
        if (current == null || !current.contains(item)) {
            return;
        }
        List<AppRecommend> list = new ArrayList<>(current);
        list.remove(item);
        recommends.setValue(list);
    }

    public void loadRecommends(final boolean refresh) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                List<AppRecommend> result = repository.getRecommends(refresh, "");
                if (result == null) {
                    loadState.postValue(repository.buildLoadState(refresh, false, -1));
                    return;
                }
                List<AppRecommend> list = new ArrayList<>();
                List<AppRecommend> current = recommends.getValue();
                if (!refresh && current != null) {
                    list.addAll(current);
                }
                list.addAll(result);
                recommends.postValue(list);
                loadState.postValue(repository.buildLoadState(refresh, true, result.size()));
            }
        });
    }
}
