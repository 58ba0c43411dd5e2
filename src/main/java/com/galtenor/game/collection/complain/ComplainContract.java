/*
 * Links the complaint screen and its presenter: the presenter loads reasons and submits reports,
 * and answers only through showReasons and onSubmitResult.
 */
package com.galtenor.game.collection.complain;

import com.galtenor.game.collection.base.BasePresenter;

import java.util.List;

public interface ComplainContract {
    interface ComplainView {
        void showReasons(List<String> reasonTypes);
        void onSubmitResult(boolean success);
    }

    interface ComplainPresenter extends BasePresenter {
        void loadReasons();
        void submitComplaint(long ccid, long cid, String reason, String extra);
    }

}
