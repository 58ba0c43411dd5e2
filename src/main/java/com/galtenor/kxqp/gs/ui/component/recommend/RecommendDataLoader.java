/*
 * Loads today's recommended apps on an IO thread and hands the list to a callback on the main
 * thread. The fetch uses the context given to the constructor, and RankingRepository converts the
 * response's list into GaltenorAppInfo objects.
 */
package com.galtenor.kxqp.gs.ui.component.recommend;

import android.content.Context;

import com.galtenor.kxqp.bitmap.ui.imp.RankingRepository;
import com.galtenor.kxqp.gs.bean.TodayRecommend;
import com.galtenor.kxqp.gs.content.TodayRecommendManager;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class RecommendDataLoader {

    private Context context;

    public RecommendDataLoader(Context context) {
        this.context = context;
    }

    public void loadRecommend(Context context, LoadCallback callback) {
        Observable.create(new ObservableOnSubscribe<List<GaltenorAppInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<GaltenorAppInfo>> emitter) throws Exception {
                List<GaltenorAppInfo> appInfos = fetchRecommendApps();
                emitter.onNext(appInfos);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        onResult((List<GaltenorAppInfo>) o);
                    }

                    public void onResult(List<GaltenorAppInfo> appInfos) throws Exception {
                        deliverResult(appInfos, callback);
                    }
                });
    }

    private List<GaltenorAppInfo> fetchRecommendApps() {
        ResponseData<TodayRecommend> response = TodayRecommendManager.getInstance().fetchTodayRecommend(context);
        // A missing response or missing data becomes an empty list, which RecommendCard treats as
        // a reason to hide itself.
        if (response == null || response.data == null) return new ArrayList<>();
        TodayRecommend recommend = response.data;
        RankingRepository helper = RankingRepository.getInstance(context);
        return helper.convertAppInfos(recommend.list);
    }

    private void deliverResult(List<GaltenorAppInfo> apps, LoadCallback callback) {
        // A null callback drops the result.
        if (callback == null) return;
        callback.onLoaded(apps);
    }

    /**
     * Called on the main thread with the loaded apps, which may be an empty list.
     */
    public interface LoadCallback {
        void onLoaded(List<GaltenorAppInfo> apps);
    }

}
