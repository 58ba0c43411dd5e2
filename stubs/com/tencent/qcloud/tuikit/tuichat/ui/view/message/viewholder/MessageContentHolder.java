/*
 * Stand-in for part of TUIKit TUIChat (com.tencent.qcloud.tuikit.tuichat), the IM chat UI kit that no
 * registry serves: the base of the rows that show a message in a bubble.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.view.View;

import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

/**
 * A bubble row: the send time (from MessageBaseHolder), then the bubble msg_area, whose content
 * the subclass lays out in layoutVariableViews.
 */
public abstract class MessageContentHolder extends MessageBaseHolder {
    public View msgArea;

    public MessageContentHolder(View itemView, boolean isFloating) {
        super(itemView, isFloating);
        msgArea = itemView.findViewById(R.id.msg_area);
    }

    @Override
    public void layoutViews(TUIMessageBean msg, int position) {
        super.layoutViews(msg, position);
        layoutVariableViews(msg, position);
    }

    /** Fills the bubble with the message. */
    public abstract void layoutVariableViews(TUIMessageBean msg, int position);
}
