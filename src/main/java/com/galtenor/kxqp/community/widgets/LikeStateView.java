/*
 * Shows a like count with like and dislike buttons whose selected state mirrors the bound
 * comment's likeStatus. setData stores the comment and sets the count and selection. A tap turns
 * the current selection into an operation code for OnLikeClickListener. The view does not change
 * its own selection on tap, so a new state appears only when setData runs again.
 */
package com.galtenor.kxqp.community.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.model.entity.AppComment;

/**
 * 支持 赞/踩 两个图标的状态切换
 */
public class LikeStateView extends FrameLayout implements View.OnClickListener {
    private TextView likeView;
    private TextView dislikeView;
    /**
     * Last comment given to setData, including null or DELETED; onClick reads it.
     */
    private AppComment comment;

    private OnLikeClickListener clickCallback;

    public LikeStateView(@NonNull Context context) {
        this(context, null);
    }

    public LikeStateView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LikeStateView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_like_state, this, true);
        likeView = view.findViewById(R.id.tv_like);
        dislikeView = view.findViewById(R.id.tv_dis);

        likeView.setOnClickListener(this);
        dislikeView.setOnClickListener(this);
    }

    public void setData(AppComment comment) {
        this.comment = comment;
        // For null or DELETED the count and selection keep their previous values, although the
        // comment is still stored.
        if (comment == null || comment == AppComment.DELETED) {
            return;
        }

        // Only the like view gets a number; the dislike view's text is not set here.
        likeView.setText(String.valueOf(comment.likeNum));
        // 1 已赞，2 已踩
        switch (comment.likeStatus) {
            case 1:
                dislikeView.setSelected(false);
                likeView.setSelected(true);
                break;
            case 2:
                likeView.setSelected(false);
                dislikeView.setSelected(true);
                break;
            default:
                likeView.setSelected(false);
                dislikeView.setSelected(false);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // Tracker.onClick runs before this filter, so it also records taps that are dropped.
        if (comment == null || clickCallback == null || ClickGuard.isFastClick(v)) {
            return;
        }
        // 操作类型：1 赞、2 踩、3 取消赞、4 取消踩
        if (v == likeView) {
            //已经赞过了，再次点击取消赞，否则执行赞操作
            clickCallback.onLikeOperate(comment, likeView.isSelected() ? 3 : 1);
        } else if (v == dislikeView) {
            // Example: with dislike selected (likeStatus 2) a tap sends 4, otherwise it sends 2.
            clickCallback.onLikeOperate(comment, dislikeView.isSelected() ? 4 : 2);
        }
    }

    public void setOnClickCallback(OnLikeClickListener callback) {
        clickCallback = callback;
    }

    public interface OnLikeClickListener {
        void onLikeOperate(AppComment comment, int operateType);
    }

    /**
     * Declares no members or retention, and nothing in this class applies it.
     */
    @interface OperateLike {
    }
}
