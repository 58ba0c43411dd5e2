package com.galtenor.kxqp.gs.ui.make_money.contract;

import com.galtenor.kxqp.gs.bean.InviteCardBean;

import java.util.List;

/**
 * The screen a list of invite cards is loaded for (PosterActivity): onBegin when the load starts,
 * then onSuccess with the cards or onFailed with a message, and onComplete at the end. The calls
 * come from the presenter's worker thread.
 */
public interface ReceiveView {

    void onBegin();

    void onSuccess(List<InviteCardBean> data, Object... objects);

    void onFailed(String error);

    void onComplete();
}
