package com.galtenor.kxqp.gs.ui.make_money;

import android.graphics.Bitmap;

import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.bean.InviteCardBean;
import com.galtenor.kxqp.gs.callback2.ActionCallback;
import com.galtenor.kxqp.gs.ui.make_money.model.InviteMsg;

/**
 * Contract between MakeMoneyFragmentV2 and MakeMoneyPresenter.
 */
public interface MakeMoneyContract {

    interface Presenter extends BasePresenter {

        void requestInviteCode(ActionCallback<String> callback);

        void requestInviteMsg(ActionCallback<InviteMsg> callback);

        /**
         * Result: the QR bitmap, with the encoded share link as the first extra argument.
         */
        void createQrCode(InviteCardBean card, InviteMsg msg, ActionCallback<Bitmap> callback);

        boolean isAppInstalled(String packageName);

        void release();
    }
}
