/*
 * Binds one comment in a comment detail list: a header, optional text, an optional vertical list
 * of images, and a like control. A tap on the reply view passes the comment to the activity-scoped
 * ArticleCommentViewModel. Like taps go through LikeStateManager and are reported against the item
 * view. The constructor registers the holder as the tracking params provider, and trackParams
 * reads content params from whichever comment was bound last.
 */
package com.galtenor.kxqp.community.adapter.vh;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.tracker.Trackable;
import com.mibelor.tracker.TrackParams;
import com.mibelor.tracker.ViewTracker;
import com.galtenor.kxqp.community.adapter.ArticleCommentImgAdapter;
import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.adapter.base.BaseMultiViewHolder;
import com.galtenor.kxqp.community.track.TrackReporter;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.LikeStateManager;
import com.galtenor.kxqp.community.helper.LikeStateViewHelper;
import com.galtenor.kxqp.community.model.entity.ArticleComment;
import com.galtenor.kxqp.community.model.entity.ILikeState;
import com.galtenor.kxqp.community.vm.ArticleCommentViewModel;
import com.galtenor.kxqp.community.widgets.ArticleHeaderView;
import com.galtenor.kxqp.community.widgets.ZmLikeStateView;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;

import java.util.List;

/**
 * @name ArticleCommentDetailViewHolder
 * description 评论详情
 */
public class ArticleCommentDetailViewHolder extends BaseMultiViewHolder implements View.OnClickListener, Trackable {

    /**
     * Shared through the activity; stays null when the context is not a FragmentActivity, and a
     * reply tap then only records tracking.
     */
    private ArticleCommentViewModel commentViewModel;

    private final ArticleHeaderView headerView;
    private final TextView contentView; // 内容
    private final ZmLikeStateView likeStateView; // 点赞
    private final TextView replyView; // 回复
    private final RecyclerView imgListView;

    private ArticleComment comment; // 评论对象
    //图片的适配器
    private ArticleCommentImgAdapter imgAdapter;

    public ArticleCommentDetailViewHolder(View view) {
        super(view);

        FragmentActivity activity = ActivityUtils.toFragmentActivity(view.getContext());
        if (activity != null) {
            commentViewModel = ViewModelProviders.of(activity).get(ArticleCommentViewModel.class);
        }

        headerView = view.findViewById(R.id.v_header);
        contentView = view.findViewById(R.id.tv_content);
        likeStateView = view.findViewById(R.id.v_like_state);
        replyView = view.findViewById(R.id.tv_reply);
        imgListView = view.findViewById(R.id.rv_comment_img);
        // Lets the image list keep up to ten recycled views of view type 0, where the pool's
        // default is five.
        imgListView.getRecycledViewPool().setMaxRecycledViews(0, 10);

        likeStateView.setOnClickCallback(new LikeStateViewHelper.OnLikeStateChangeListener() {
            @Override
            public void setLikeState(ILikeState iLikeState, int position) {
                // Passes the like state, the view's position value and the holder's current
                // adapter position, as the article footer does.
                LikeStateManager.getInstance(likeStateView.getContext()).like(iLikeState, position, getAdapterPosition());
                // Reports the like tap against the whole item view, not just the like control.
                TrackReporter.trackActionButton(view, position);
            }
        });
        replyView.setOnClickListener(this);
        // Registers this holder as the params source for the item view, so reports on it consult
        // trackParams.
        ViewTracker.setParamsProvider(view, this);
        ViewTracker.observeDefault(view);
    }

    @Override
    public void bind(int position, AdapterItem adapterItem) {
        if (adapterItem instanceof ArticleComment) {
            comment = ((ArticleComment) adapterItem);

            headerView.setData(comment);

            // Only a null content hides the text; an empty string keeps the view visible with no
            // text.
            if (comment.getContent() == null) {
                contentView.setVisibility(View.GONE);
            } else {
                contentView.setText(comment.getContent());
                contentView.setVisibility(View.VISIBLE);
            }

            List<String> imgList = comment.getImgList();
            if (imgList != null && !imgList.isEmpty()) {
                // The adapter and its linear layout manager are created on the first bind that has
                // images and are reused on later binds of this holder.
                if (imgAdapter == null) {
                    imgAdapter = new ArticleCommentImgAdapter();
                    imgListView.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
                    imgListView.setAdapter(imgAdapter);
                }
                imgAdapter.setImageUrls(imgList);
            } else {
                // With no images and an existing adapter, the null or empty list is still handed
                // over, so the adapter receives this comment's list instead of the previous
                // comment's. With no adapter yet, nothing is set up.
                if (imgAdapter != null) {
                    imgAdapter.setImageUrls(imgList);
                }
            }
            likeStateView.setData(comment);


        }
    }

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        if (comment != null && !ClickGuard.isFastClick(view)) {
            if (view == replyView) {
                if (commentViewModel != null) {
                    // Sets the comment on the shared view model, while the article footer sets the
                    // article, so the reply action in the view model targets this comment.
                    commentViewModel.setComment(comment);
                }
                ViewTracker.trackClickWithDesc(itemView, "回复按钮", "回复" + comment.getDataType());
            }
        }
    }

    @Override
    public void trackParams(TrackParams params) {
        // Tracking is skipped until a comment has been bound.
        if (comment == null) {
            params.skip();
            return;
        }
        TrackReporter.fillContentParams(params, comment, getAdapterPosition());
    }
}
