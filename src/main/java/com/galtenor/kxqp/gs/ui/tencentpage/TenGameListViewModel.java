/*
 * Holds the Tencent game page data as LiveData and loads it off the main thread. loadGameList and
 * loadBanners each queue one io-pool job that hands TencentRepository the matching LiveData
 * objects, so observers of the getters get whatever the repository sets there.
 */
package com.galtenor.kxqp.gs.ui.tencentpage;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galtenor.kxqp.bitmap.model.AppInfo;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.component.banner.bean.BannerItemBean;
import com.galtenor.kxqp.gs.ui.tencentpage.result.TencentGame;

import java.util.List;

public class TenGameListViewModel extends ViewModel {

    /**
     * Each LiveData is created once with the ViewModel, and the getters return that same object,
     * so observers can attach before any load runs.
     */
    private MutableLiveData<List<AppInfo>> gameListLiveData = new MutableLiveData<>();
    private MutableLiveData<List<AppInfo>> secondaryGameListLiveData = new MutableLiveData<>();
    private MutableLiveData<List<TencentGame.Banner>> bannerListLiveData = new MutableLiveData<>();

    private MutableLiveData<List<BannerItemBean>> bannerItemListLiveData = new MutableLiveData<>();

    public MutableLiveData<List<AppInfo>> getGameList() {
        return gameListLiveData;
    }

    public MutableLiveData<List<AppInfo>> getSecondaryGameList(){
        return secondaryGameListLiveData;
    }

    public MutableLiveData<List<TencentGame.Banner>> getBannerList() {
        return bannerListLiveData;
    }

    public MutableLiveData<List<BannerItemBean>> getBannerItemList() {
        return bannerItemListLiveData;
    }

    public void loadGameList(final Context context) {
        // Returns at once; results arrive only through the two game-list LiveData objects.
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                TencentRepository.getInstance().loadGames(context, gameListLiveData, secondaryGameListLiveData);
            }
        });
    }


    public void loadBanners(final Context context) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // Banners feed two lists: raw TencentGame.Banner entries and BannerItemBean
                // entries.
                TencentRepository.getInstance().loadBanners(context, bannerListLiveData, bannerItemListLiveData);
            }
        });
    }

}
