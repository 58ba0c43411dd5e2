package com.galtenor.kxqp.gs.ui.novice;

import android.content.Context;

import com.galtenor.kxqp.bitmap.ui.imp.RankingRepository;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.bean.TodayRecommend;
import com.galtenor.kxqp.gs.content.TodayRecommendManager;
import com.galtenor.kxqp.gs.ui.banner.AppListsData;
import com.galtenor.kxqp.gs.ui.banner.InterestAppModel;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Where the novice label step gets its choices: the store's today recommendation (the list the
 * home tab's recommend card shows), split into games and apps.
 */
public class NoviceLabelSource {

    /**
     * Blocking network call; run it off the main thread. An unanswered request gives two empty lists.
     */
    public AppListsData loadAppLists(Context context) {
        AppListsData data = new AppListsData();
        ResponseData<TodayRecommend> response = TodayRecommendManager.getInstance().fetchTodayRecommend(context);
        if (response == null || response.data == null) {
            return data;
        }
        List<GaltenorAppInfo> apps = RankingRepository.getInstance(context).convertAppInfos(response.data.list);
        if (apps != null) {
            for (GaltenorAppInfo app : apps) {
                if (app == null) {
                    continue;
                }
                if (app.isGame()) {
                    data.games.add(app);
                } else {
                    data.apps.add(app);
                }
            }
        }
        return data;
    }

    /**
     * The picked games and apps, in the order picked, become the interest apps.
     */
    public InterestAppModel toInterestApps(List gameItems, List appItems) {
        InterestAppModel model = new InterestAppModel();
        model.games = copyApps(gameItems);
        model.apps = copyApps(appItems);
        return model;
    }

    private static List<GaltenorAppInfo> copyApps(List items) {
        List<GaltenorAppInfo> list = new ArrayList<>();
        if (items != null) {
            for (Object item : items) {
                if (item instanceof GaltenorAppInfo) {
                    list.add((GaltenorAppInfo) item);
                }
            }
        }
        return list;
    }
}
