/*
 * Shows a flat list of app comments, without their replies, in a RecyclerView backed by the
 * adapter's own list. setComments replaces that list and redraws every row. Each bind first fills
 * a missing package name from pkgName, then hands the comment to the row's AppCommentView, then
 * reports exposure when the inherited exposureTracker is set. Every holder relays the comment
 * view's actions to the one clickCallback, and a tap on the row itself is sent on as a content
 * click.
 */
package com.galtenor.kxqp.community.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.adapter.base.AbstractExposureAdapter;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.model.entity.AppComment;
import com.galtenor.kxqp.community.widgets.AppCommentView;

import java.util.ArrayList;
import java.util.List;

/**
 * Des 精简的评论适配器
 */
public class SimpleAppCommentAdapter extends AbstractExposureAdapter {


    /**
     * Adapter-owned list: setComments copies the caller's references into it. The AppComment
     * objects themselves are shared, so fillPkgName's edits reach the caller's objects too.
     */
    private final List<AppComment> comments = new ArrayList<>();
    /**
     * May be null; every relay in the holder checks it and drops the action when it is unset.
     */
    private AppCommentView.OnCommentActionListener clickCallback;

    /**
     * 评论缺少包名时填入的app包名
     */
    private String pkgName;

    public SimpleAppCommentAdapter() {

    }

    public void setClickCallback(AppCommentView.OnCommentActionListener clickCallback) {
        this.clickCallback = clickCallback;
    }


    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    /**
     * Edits the comment in place and only when its package name is null or empty. If pkgName is
     * still null, the comment stays empty and is tried again on its next bind.
     */
    private void fillPkgName(AppComment comment) {
        if (comment == null) {
            return;
        }
        if (TextUtils.isEmpty(comment.getPkgName())) {
            comment.setPkgName(this.pkgName);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_app_comment_without_reply, parent, false);
        return new SimpleAppCommentHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates this holder type.
        SimpleAppCommentHolder vh = (SimpleAppCommentHolder) holder;
        vh.bind(position);
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    /**
     * Null or empty input leaves the list empty. notifyDataSetChanged redraws all rows with no
     * diffing, so there are no item animations.
     */
    public void setComments(List<AppComment> comments) {
        this.comments.clear();
        if (comments != null && !comments.isEmpty()) {
            this.comments.addAll(comments);
        }
        notifyDataSetChanged();
    }

    //======================================ViewHolder========================================

    public class SimpleAppCommentHolder extends RecyclerView.ViewHolder implements View.OnClickListener, AppCommentView.OnCommentActionListener {
        private final AppCommentView commentView;

        public SimpleAppCommentHolder(View itemView) {
            super(itemView);
            // The comment view gets this holder as its callback, so its actions go holder, then
            // adapter clickCallback; taps on the row itself go to onClick.
            commentView = itemView.findViewById(R.id.v_comment);
            commentView.setOnClickCallback(this);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            // position must be below comments.size(), which holds for positions RecyclerView
            // passes after a notify.
            AppComment comment = comments.get(position);
            fillPkgName(comment);
            commentView.setData(comment);
            // The tracker comes from AbstractExposureAdapter; while it is null, bound rows report
            // no exposure.
            if (exposureTracker != null) {
                exposureTracker.exposeComment(commentView, comment, position);
            }
        }

        //================================Comment Action===================================

        @Override
        public void onLikeOperate(AppComment appComment, int pos) {
            if (clickCallback != null) {
                clickCallback.onLikeOperate(appComment, pos);
            }
        }

        @Override
        public void onAvatarClick(AppComment appComment) {
            if (clickCallback != null) {
                clickCallback.onAvatarClick(appComment);
            }
        }

        @Override
        public void onOperateClick(AppComment appComment) {
            if (clickCallback != null) {
                clickCallback.onOperateClick(appComment);
            }
        }

        @Override
        public void onReplyCountClick(AppComment appComment) {
            if (clickCallback != null) {
                clickCallback.onReplyCountClick(appComment);
            }
        }

        @Override
        public void onContentClick(AppComment appComment) {
            if (clickCallback != null) {
                clickCallback.onContentClick(appComment);
            }
        }

        @Override
        public void onClick(View view) {
            // Logged before the guards, so ignored taps are still recorded by Tracker.
            Tracker.onClick(view);
            if (clickCallback == null || ClickGuard.isFastClick(view)) {
                return;
            }
            // getAdapterPosition returns -1 while the holder has no position, for example after
            // removal or during a pending layout. The range check also covers a list replaced
            // since the last bind.
            int pos = getAdapterPosition();
            if (pos < 0 || pos >= comments.size()) {
                return;
            }
            // A tap on the row is treated the same as a tap on the comment text.
            clickCallback.onContentClick(comments.get(pos));
        }
    }
}
