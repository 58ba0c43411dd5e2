/*
 * Binds an ArticleComment into a list row with a header, the body text, an image list and a
 * preview of replies, plus a "view all" link when the comment has more replies than the preview
 * holds. The image and reply adapters are created the first time a bind needs them and then reused
 * across rebinds. A tap on the row opens the comment detail screen, and a tap on the body hands
 * the comment to the activity-scoped ArticleCommentViewModel. A long press shows the action menu
 * through CommentActionHelper. currentComment, set by bind, is shared by the click, long-click and
 * tracking callbacks, which do nothing or clear params until a comment has been bound.
 */
package com.galtenor.kxqp.community.adapter.vh;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.galtenor.kxqp.community.adapter.ArticleCommentSimpleReplyAdapter;
import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.adapter.base.BaseMultiViewHolder;
import com.galtenor.kxqp.community.track.TrackReporter;
import com.galtenor.kxqp.community.helper.CommentTextBuilder;
import com.galtenor.kxqp.community.helper.CommentActionHelper;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.model.entity.ArticleComment;
import com.galtenor.kxqp.community.model.entity.ArticleCommentReply;
import com.galtenor.kxqp.community.ui.ArticleCommentDetailActivity;
import com.galtenor.kxqp.community.vm.ArticleCommentViewModel;
import com.galtenor.kxqp.community.widgets.ArticleCommentHeaderView;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;

import java.util.List;

public class ArticleCommentViewHolder extends BaseMultiViewHolder implements View.OnClickListener, Trackable {
    private final ArticleCommentHeaderView headerView;
    private final TextView contentView;
    private final View replyContainer;
    private final RecyclerView replyRecyclerView;
    private final TextView viewAllReplyView;
    private final RecyclerView imgRecyclerView;

    private ArticleCommentImgAdapter imgAdapter;
    private ArticleCommentSimpleReplyAdapter replyAdapter;

    private ArticleComment currentComment;
    private CommentActionHelper commentHelper;

    /**
     * Stays null when the item view's context does not resolve to a FragmentActivity, so onClick
     * checks it before use.
     */
    private ArticleCommentViewModel viewModel;

    public ArticleCommentViewHolder(@NonNull View itemView) {
        super(itemView);
        // Scoping the view model to the host activity lets every row and the screen that owns the
        // list share one instance.
        FragmentActivity activity = ActivityUtils.toFragmentActivity(itemView.getContext());
        if (activity != null) {
            viewModel = androidx.lifecycle.ViewModelProviders.of(activity).get(ArticleCommentViewModel.class);
        }

        headerView = itemView.findViewById(R.id.v_header);
        contentView = itemView.findViewById(R.id.tv_content);
        replyContainer = itemView.findViewById(R.id.v_comment_reply);
        replyRecyclerView = itemView.findViewById(R.id.rv_comment_reply);
        viewAllReplyView = itemView.findViewById(R.id.tv_view_all_reply);
        imgRecyclerView = itemView.findViewById(R.id.rv_comment_img);
        // Lets the image list's recycled view pool keep up to ten views of view type 0.
        imgRecyclerView.getRecycledViewPool().setMaxRecycledViews(0, 10);
        itemView.setOnClickListener(this);
        // longClickListener is a field initializer, so it is already assigned when the constructor
        // body reaches this line.
        itemView.setOnLongClickListener(longClickListener);
        // Tapping the reply preview opens the comment detail like a row tap, because the lift of
        // the finger is forwarded to the row. Returning false still lets the nested list handle
        // its own touch events.
        replyRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // 抬起时主动触发itemView的点击事件
                    itemView.performClick();
                }
                return false;
            }
        });
        contentView.setOnClickListener(this);
        ViewTracker.setParamsProvider(itemView, this);
        ViewTracker.observeDefault(itemView);
    }

    /**
     * Creates the helper on the first call and returns the same one afterwards, so the activity
     * passed on later calls is ignored.
     */
    public @NonNull
    CommentActionHelper getCommentHelper(FragmentActivity activity) {
        if (commentHelper == null) {
            commentHelper = new CommentActionHelper(activity);
        }
        return commentHelper;
    }

    @Override
    public void bind(int position, @Nullable AdapterItem item) {
        if (item instanceof ArticleComment) {
            final ArticleComment comment = (ArticleComment) item;
            currentComment = comment;
            final Context context = itemView.getContext();
            headerView.setData(comment);

            // The comment's author id and the view's extra line spacing are passed in so the
            // builder can format the body for this view.
            CharSequence text = CommentTextBuilder.buildCommentBody(comment.authorId, comment, contentView.getLineSpacingExtra());
            contentView.setText(text);
            // The body view is hidden when the built text is empty, for example a comment that
            // only has images.
            contentView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            List<String> imgList = comment.getImgList();

            // The adapter and layout manager are set up only once, on the first comment that has
            // images.
            if (imgList != null && !imgList.isEmpty()) {
                if (imgAdapter == null) {
                    imgAdapter = new ArticleCommentImgAdapter();
                    imgAdapter.setLongClickListener(longClickListener);
                    imgRecyclerView.setLayoutManager(new LinearLayoutManager(context));
                    imgRecyclerView.setAdapter(imgAdapter);
                }
                imgAdapter.setImageUrls(imgList);
            } else if (imgAdapter != null) {
                imgAdapter.setImageUrls(imgList);
            }

            List<ArticleCommentReply> replyList = comment.reply;
            if (replyList != null && !replyList.isEmpty()) {
                if (replyAdapter == null) {
                    replyAdapter = new ArticleCommentSimpleReplyAdapter();
                    replyRecyclerView.setLayoutManager(new LinearLayoutManager(context));
                    replyRecyclerView.setAdapter(replyAdapter);
                }
                // The comment's author id goes to the reply adapter along with the replies.
                replyAdapter.setViewerRid(comment.authorId);
                replyAdapter.setReplies(replyList);
                // The preview holds only some replies. With replyNum 12 and 3 replies in the list,
                // the link shows the formatted count 12. With replyNum 3 and 3 replies, the link
                // is hidden.
                if (comment.replyNum > replyList.size()) {
                    String str = context.getString(R.string.comment_item_view_all);
                    viewAllReplyView.setText(String.format(str, comment.replyNum));
                    viewAllReplyView.setVisibility(View.VISIBLE);
                } else {
                    viewAllReplyView.setVisibility(View.GONE);
                }
                replyContainer.setVisibility(View.VISIBLE);
            } else {
                replyContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // Clicks before any bind and repeated clicks that ClickGuard flags as too fast are
        // ignored.
        if (currentComment == null || ClickGuard.isFastClick(v)) {
            return;
        }
        // The row and the body text share this listener, and the clicked view decides the action:
        // the row opens the detail screen, and the body starts a reply through the view model.
        if (v == itemView) {
            ArticleCommentDetailActivity.start(v.getContext(), currentComment.id);
            ViewTracker.trackAppClickDefault(itemView);
        } else if (v == contentView) {
            if (viewModel != null) {
                viewModel.setComment(currentComment);
            }
            // Records the reply click, labelled with the comment's data type.
            ViewTracker.trackClickWithDesc(itemView, "回复按钮", "回复" + currentComment.getDataType());
        }
    }

    /**
     * Stops pending image loads when the holder is detached.
     */
    @Override
    public void onDetach() {
        if (imgAdapter != null) {
            imgAdapter.clearRequests();
        }
    }

    /**
     * Shared by the row and the image adapter. Returns true, consuming the long press, only when
     * an action menu was shown. Otherwise it returns false so default handling continues.
     */
    private final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (currentComment != null) {
                Activity activity = ActivityUtils.toActivity(itemView.getContext());
                if (activity instanceof FragmentActivity) {
                    getCommentHelper(((FragmentActivity) activity)).showActions(currentComment);
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Called by the tracker for this row. Params are cleared while nothing is bound, and otherwise
     * are filled from the comment and its current adapter position.
     */
    @Override
    public void trackParams(TrackParams params) {
        if (currentComment == null) {
            params.clear();
        } else {
            TrackReporter.fillContentParams(params, currentComment, getAdapterPosition());
        }
    }
}
