package com.galtenor.kxqp.ui.comment.detail;

import com.galtenor.kxqp.gs.discover.presenter.BasePresenter;

public class CommentDetailPresenter extends BasePresenter implements CommentDetailView {
    /**
     * Passes null to BasePresenter; initData does nothing.
     */
    protected CommentDetailPresenter() {
        super(null);
    }

    @Override
    public void initData() {

    }
}
