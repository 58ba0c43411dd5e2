/*
 * Contract for sharing. SharePresenter shares to a media, checks whether a mark may be shared,
 * dismisses sharing and checks for a new version. ShareCallback receives the new-version result as
 * a Bundle and the outcome of sharing a game.
 */
package com.galtenor.kxqp.gs.ui.setting;

import android.content.Context;
import android.os.Bundle;

import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.bean.ShareGameBean;
import com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia;

public interface ShareContract {

    interface SharePresenter extends BasePresenter {
        void shareWithMedia(String mark, Context context, SocializeMedia media);

        boolean isShareAllowed(String mark);

        void dismissShare();

        void checkNewVersion();

        void shareGame(SocializeMedia albumWeChat, ShareGameBean gameBean);

    }

    interface ShareCallback {
        void onNewVersionResult(Bundle bundle);

        void onShareGameResult(ShareGameBean clickGameBean, SocializeMedia media);
    }
}
