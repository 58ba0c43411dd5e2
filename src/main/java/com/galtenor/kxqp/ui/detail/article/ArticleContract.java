package com.galtenor.kxqp.ui.detail.article;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.bean.ShareGameBean;
import com.galtenor.kxqp.gs.dialog.ShareDialog;
import com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.detail.RankingDetailInfo;

public class ArticleContract {

    /**
     * Operations the article detail screen asks of its presenter; load results come back through
     * ArticleView rather than return values.
     */
    interface Presenter extends BasePresenter {
        public void destroy();

        void share(FragmentActivity fragment, SocializeMedia socializeMedia, ShareGameBean shareGameBean);

        public void loadDetail(String id);

        public void loadShareInfo(String str, Context context, final SocializeMedia socializeMedia, final ShareDialog.OnShareGameListener shareGameListener);

        public void loadAppInfo(String pkg);
    }

    /**
     * Receives load results posted back from worker threads; a failed detail load calls
     * showRankingDetail with null instead of skipping it.
     */
    interface ArticleView {
        public void showRankingDetail(RankingDetailInfo detailInfo);
        void showAppInfo(GaltenorAppInfo appInfo);
    }
}
