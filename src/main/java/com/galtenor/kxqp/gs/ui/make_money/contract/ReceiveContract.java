package com.galtenor.kxqp.gs.ui.make_money.contract;

import android.graphics.Bitmap;

import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.bean.InviteCardBean;
import com.galtenor.kxqp.gs.callback2.ActionCallback;
import com.galtenor.kxqp.gs.ui.make_money.model.InviteMsg;

/**
 * Presenter of the poster share screen (PosterActivity): loads the user's invite cards and builds
 * the poster of one card.
 */
public interface ReceiveContract extends BasePresenter {

    /**
     * Builds the poster of the card at index. Result: the poster, with the share link and the
     * index as the two extra arguments.
     */
    void createPoster(InviteCardBean card, int index, InviteMsg msg, ActionCallback<Bitmap> callback);

    /** Loads at most count invite cards of the user into view. */
    void loadInviteApps(String userId, int count, ReceiveView view);

    boolean isAppInstalled(String packageName);

    void release();
}
