package com.galtenor.kxqp.community.helper;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.galtenor.kxqp.community.vm.AppDetailViewModel;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.detail.RankingDetailInfo;

public class AppInfoHelper {

    /**
     * The app that the activity's detail page shows, read from the activity-scoped
     * AppDetailViewModel that the page's fragments share. Null before the detail has loaded.
     */
    public static GaltenorAppInfo getAppInfo(FragmentActivity activity) {
        RankingDetailInfo info = ViewModelProviders.of(activity).get(AppDetailViewModel.class)
                .getRankingDetail().getValue();
        return info == null ? null : info.getAppInfo();
    }
}
