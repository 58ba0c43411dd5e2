package com.galtenor.kxqp.community.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.galtenor.kxqp.community.model.entity.AppComment;
import com.mibelor.ggspace.main.R;

/**
 * 评论下方的简要回复区：最多显示两条 "昵称: 内容"，回复更多时显示查看全部；没有回复时隐藏
 */
public class SimpleAppCommentReplyView extends LinearLayout {
    private static final int MAX_SHOWN = 2;
    private AppCommentView.OnCommentActionListener callback;
    private AppComment comment;

    public SimpleAppCommentReplyView(Context context) {
        this(context, null);
    }

    public SimpleAppCommentReplyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnClickCallback(AppCommentView.OnCommentActionListener callback) {
        this.callback = callback;
    }

    public void setData(AppComment comment) {
        this.comment = comment;
        removeAllViews();
        if (comment == null || comment.reply == null || comment.reply.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        int shown = Math.min(MAX_SHOWN, comment.reply.size());
        for (int i = 0; i < shown; i++) {
            AppComment.AppCommentReply reply = comment.reply.get(i);
            TextView line = createLine(0xFF333333);
            line.setMaxLines(2);
            line.setEllipsize(TextUtils.TruncateAt.END);
            line.setText(reply.nickname + ": " + reply.content);
            line.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onContentClick(SimpleAppCommentReplyView.this.comment);
                    }
                }
            });
            addView(line);
        }
        int total = Math.max(comment.replyNum, comment.reply.size());
        if (total > shown) {
            TextView more = createLine(0xFF10B8A1);
            more.setText(getContext().getString(R.string.view_all_replies, total));
            more.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onReplyCountClick(SimpleAppCommentReplyView.this.comment);
                    }
                }
            });
            addView(more);
        }
    }

    private TextView createLine(int color) {
        TextView line = new TextView(getContext());
        line.setTextColor(color);
        line.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        line.setPadding(0, padding, 0, padding);
        return line;
    }
}
