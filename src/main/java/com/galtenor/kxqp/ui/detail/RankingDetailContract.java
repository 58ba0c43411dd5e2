/*
 * Defines the callbacks a ranking detail screen receives: loading, detail rendering, fix
 * subscription, gift pack status, question answers, follow results and gamer videos, while its
 * presenter adds nothing to BasePresenter.
 */
package com.galtenor.kxqp.ui.detail;

import com.galtenor.kxqp.bean.GamerVideoBean;
import com.galtenor.kxqp.bitmap.model.GiftPackBean;
import com.galtenor.kxqp.gs.base.BasePresenter;

import java.util.List;

public interface RankingDetailContract {

    interface View {

        //显示加载动画
        void showLoading(String msg);

        //请求排行榜信息回来，显示
        void renderDetail(RankingDetailInfo info, boolean data);

        //显示攻略修复订阅信息
        void showFixSubscribeInfo(DownloadTaskManager info);

        //订阅游戏修复信息，告知View结果
        void onSubscribeFixResult(boolean ret);

        //重新显示所有游戏礼包领取状态
        void refreshAllGiftPack(List<GiftPackBean> packList);

        /**
         * Updates one gift pack by package name, whereas refreshAllGiftPack replaces the whole
         * list.
         */
        void refreshSingleGiftPack(String packageName, int status);

        void onHasAnswerQuestion(boolean ret, int appId);

        void followResponse(int gameId, boolean success);

        void refreshGamerVideoList(List<GamerVideoBean> videoList);
    }

    interface Presenter extends BasePresenter {

    }
}
