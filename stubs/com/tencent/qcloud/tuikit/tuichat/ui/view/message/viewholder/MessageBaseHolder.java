/*
 * Stand-in for part of TUIKit TUIChat (com.tencent.qcloud.tuikit.tuichat), the IM chat UI kit that no
 * registry serves: the base of the chat list's message rows, with the members the app's rows use.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

/**
 * A message row. The list inflates the row's layout (getVariableLayout) and hands it in as
 * itemView; the row's send time shows in the view message_top_time_tv of that layout.
 */
public abstract class MessageBaseHolder extends RecyclerView.ViewHolder {
    /** The row is shown in the floating chat window, not in the chat page. */
    protected final boolean isFloating;
    public TextView chatTimeText;

    public MessageBaseHolder(View itemView, boolean isFloating) {
        super(itemView);
        this.isFloating = isFloating;
        chatTimeText = itemView.findViewById(R.id.message_top_time_tv);
    }

    /** The layout of this kind of row. */
    public abstract int getVariableLayout();

    /** Shows the message's send time above the row. */
    public void layoutViews(TUIMessageBean msg, int position) {
        long millis = msg.getMessageTime() * 1000L;
        if (millis <= 0) {
            chatTimeText.setVisibility(View.GONE);
            return;
        }
        int flags = DateUtils.isToday(millis) ? DateUtils.FORMAT_SHOW_TIME
                : DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME;
        chatTimeText.setText(DateUtils.formatDateTime(itemView.getContext(), millis, flags));
        chatTimeText.setVisibility(View.VISIBLE);
    }
}
