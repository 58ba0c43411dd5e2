package com.galtenor.kxqp.ui.detail;

import com.galtenor.kxqp.bean.GamerVideoBean;
import com.galtenor.kxqp.bitmap.model.GiftPackBean;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.List;

/**
 * 应用详情页：RankingDetailPresenter 在主线程回调 DetailView
 */
public interface DetailContract {

    interface DetailView {
        /** 详情加载完成，失败时 result 为 false */
        void onDetailLoaded(RankingDetailInfo detailInfo, boolean result);

        void onFollowResult(int percent, boolean isSubscribed);

        void onFixInfoLoaded(DownloadTaskManager data);

        void onSubscribeResult(boolean success);

        void onCommentStateLoaded(boolean success, int commentCount);

        void onGiftPacksLoaded(List<GiftPackBean> list);

        void onGiftPackReceived(String giftPackCode, int id);

        void onGamerVideosLoaded(List<GamerVideoBean> gamerVideoBeans);

        void onAppInfoListLoaded(List<GaltenorAppInfo> list);

        /** 页面类型 */
        int getType();

        /** The detail loaded so far; null before it came. */
        RankingDetailInfo getDetailInfo();
    }
}
