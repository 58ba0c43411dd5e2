/*
 * Shows hot app comments through a ListAdapter, so new lists go in through the inherited
 * submitList and DiffUtil decides which rows change. Rows match by comment id and are redrawn when
 * equals reports a change. Each bind sets the comment on a HomeAppCommentHotView and, once
 * bindExposure has created the tracker, reports two exposures: one for the hidden detail part and
 * one for the comment part. Holder click events are relayed to clickCallback when it is set.
 */
package com.galtenor.kxqp.community.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.helper.CommentExposureTracker;
import com.galtenor.kxqp.community.model.entity.AppComment;
import com.galtenor.kxqp.community.widgets.AppInfoView;
import com.galtenor.kxqp.community.widgets.HomeAppCommentHotView;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Des 精简的评论适配器
 */
public class SimpleAppCommentHotAdapter extends ListAdapter<AppComment, SimpleAppCommentHotAdapter.SimpleAppCommentHolder> {


    private HomeAppCommentHotView.OnCommentClickListener clickCallback;

    private AppInfoView.DownloadClickListener downloadClickListener;

    /**
     * Stays null until the first bindExposure call; until then, binds report no exposure.
     */
    private CommentExposureTracker exposureTracker;

    /**
     * The first call creates the tracker. Later calls reconfigure the same instance with the new
     * page, flag, bus and disposables instead of replacing it.
     */
    public void bindExposure(PageDes pageDes, boolean canExposure, ViewTrackerRxBus viewTracker, CompositeDisposable compositeDisposable) {
        if (exposureTracker == null) {
            exposureTracker = new CommentExposureTracker(pageDes, canExposure, viewTracker, compositeDisposable);
        } else {
            exposureTracker.setup(pageDes, canExposure, viewTracker, compositeDisposable);
        }
    }

    public SimpleAppCommentHotAdapter() {
        super(new DiffUtil.ItemCallback<AppComment>() {
            @Override
            public boolean areItemsTheSame(@NonNull AppComment oldItem, @NonNull AppComment newItem) {
                // The same id means the same row, so a comment whose text or counts changed is
                // updated in place rather than removed and inserted again.
                return oldItem.id == newItem.id;
            }

            @Override
            public boolean areContentsTheSame(@NonNull AppComment oldItem, @NonNull AppComment newItem) {
                // Runs only for matched ids; when equals returns false, the row is rebound.
                return oldItem.equals(newItem);
            }
        });
    }

    public void setClickCallback(HomeAppCommentHotView.OnCommentClickListener clickCallback) {
        this.clickCallback = clickCallback;
    }

    @NonNull
    @Override
    public SimpleAppCommentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_simple_app_comment_hot, parent, false);
        return new SimpleAppCommentHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SimpleAppCommentHolder holder, int position) {
        holder.bind(position);
    }

    //======================================ViewHolder========================================

    public class SimpleAppCommentHolder extends RecyclerView.ViewHolder implements HomeAppCommentHotView.OnCommentClickListener {
        private final HomeAppCommentHotView commentView;

        public SimpleAppCommentHolder(@NonNull View itemView) {
            super(itemView);
            commentView = itemView.findViewById(R.id.v_comment);
            commentView.setDownLoadWrapperClickListener(downloadClickListener);
            commentView.setOnClickCallback(this);
        }

        public void bind(int position) {
            // getItem reads the list ListAdapter currently shows; the null check skips a row
            // without touching its views.
            AppComment comment = getItem(position);
            if (comment == null) {
                return;
            }
            commentView.setData(comment);
            if (exposureTracker != null) {
                // Both parts of one row are reported with the same comment and position: first the
                // detail view through the hidden variant, then the comment view.
                exposureTracker.exposeCommentHidden(commentView.detailView, comment, position);
                exposureTracker.exposeComment(commentView.commentView, comment, position);
            }
        }

        @Override
        public void onAppInfoClick(AppComment appComment) {
            // Relays the app-info tap; it is dropped when no callback is set, as are the two
            // relays below.
            if (clickCallback != null) {
                clickCallback.onAppInfoClick(appComment);
            }
        }

        @Override
        public void onContentClick(AppComment appComment) {
            if (clickCallback != null) {
                clickCallback.onContentClick(appComment);
            }
        }

        @Override
        public void onUserClick(AppComment appComment) {
            if (clickCallback != null) {
                clickCallback.onUserClick(appComment);
            }
        }
    }
}
