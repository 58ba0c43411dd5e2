/*
 * Binds an Article with optional images into a feed row: header through ArticleDataSetter, title,
 * brief, image grid, like/share/reply counts, topic chips and comment previews. Row touches go
 * through a GestureDetector rather than a click listener: a confirmed single tap opens the detail
 * screen and a double tap likes the article. Taps that end on the comment preview are forwarded to
 * the same onClick, and onDetach clears the image grid. trackParams gives the view tracker the
 * article and its position.
 */
package com.galtenor.kxqp.community.adapter.vh;

import android.content.Context;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.tracker.TrackParams;
import com.mibelor.tracker.Trackable;
import com.mibelor.tracker.ViewTracker;
import com.galtenor.kxqp.community.adapter.ArticleSimpleCommentAdapter;
import com.galtenor.kxqp.community.adapter.ArticleTopicAdapter;
import com.galtenor.kxqp.community.adapter.base.BaseMultiViewHolder;
import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.track.TrackReporter;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.LikeStateManager;
import com.galtenor.kxqp.community.helper.LikeStateViewHelper;
import com.galtenor.kxqp.community.helper.TextViewUtils;
import com.galtenor.kxqp.community.helper.UserPreferenceHelper;
import com.galtenor.kxqp.community.listerner.ArticleDataSetter;
import com.galtenor.kxqp.community.model.entity.AppScreenshot;
import com.galtenor.kxqp.community.model.entity.Article;
import com.galtenor.kxqp.community.model.entity.ArticleComment;
import com.galtenor.kxqp.community.model.entity.ILikeState;
import com.galtenor.kxqp.community.model.entity.Topic;
import com.galtenor.kxqp.community.ui.ArticleDetailActivity;
import com.galtenor.kxqp.community.widgets.ArticleImgView;
import com.galtenor.kxqp.community.widgets.ZmLikeStateView;
import com.galtenor.kxqp.ui.detail.comment.SpanTextView;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.List;

public class ArticleViewHolder extends BaseMultiViewHolder implements View.OnClickListener, Trackable {

    private final TextView topLabel;
    /**
     * Typed as the ArticleDataSetter interface, so the v_header view in the layout must implement
     * it, or the cast below throws ClassCastException.
     */
    private final ArticleDataSetter headerView;
    private final TextView titleView;
    private final TextView contentView;

    private final ArticleImgView imgView;
    private final ZmLikeStateView likeStateView;

    private final TextView shareView;
    private final TextView replyCountView;
    private final RecyclerView topicsView;
    private final RecyclerView commentsView;
    private final ImageView wonderfulIcon;

    private final ArticleTopicAdapter<Topic> topicAdapter;
    private final ArticleSimpleCommentAdapter commentAdapter;

    /**
     * Interprets raw touches on the whole row; the listener below sets the single-tap and
     * double-tap rules.
     */
    private final GestureDetector gestureDetector;
    private Article article;

    public ArticleViewHolder(View itemView) {
        super(itemView);
        topLabel = itemView.findViewById(R.id.tv_top);
        headerView = (ArticleDataSetter) itemView.findViewById(R.id.v_header);
        titleView = itemView.findViewById(R.id.tv_title);
        contentView = itemView.findViewById(R.id.tv_content);
        imgView = itemView.findViewById(R.id.vg_img);
        likeStateView = itemView.findViewById(R.id.v_like_state);

        shareView = itemView.findViewById(R.id.tv_share);
        replyCountView = itemView.findViewById(R.id.tv_reply_count);
        topicsView = itemView.findViewById(R.id.rv_topics);
        commentsView = itemView.findViewById(R.id.rv_comment);
        wonderfulIcon = itemView.findViewById(R.id.iv_wonderful);

        contentView.setMovementMethod(SpanTextView.ClickableSpanMovement.getInstance());
        TextViewUtils.disableClicks(contentView);

        Context context = itemView.getContext();
        topicsView.setLayoutManager(new FlexboxLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        topicAdapter = new ArticleTopicAdapter<>();
        topicsView.setAdapter(topicAdapter);

        commentAdapter = new ArticleSimpleCommentAdapter();
        commentsView.setLayoutManager(new LinearLayoutManager(context));
        commentsView.setAdapter(commentAdapter);

        likeStateView.setOnClickCallback(new LikeStateViewHelper.OnLikeStateChangeListener() {
            @Override
            public void setLikeState(ILikeState data, int state) {
                LikeStateManager.getInstance(likeStateView.getContext()).like(data, state, getAdapterPosition());
            }
        });
        // On ACTION_UP the row's onClick runs directly with itemView as the view; returning false
        // leaves the event to the comment list as well.
        commentsView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    ArticleViewHolder.this.onClick(itemView);
                }
                return false;
            }
        });

        // onSingleTapConfirmed fires only after the detector has ruled out a double tap, so a
        // double tap does not also open the detail screen.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onClick(itemView);
                return true;
            }

            // Consumes the double tap in every case; the like, with state 1 and the current
            // adapter position, is sent and tracked only when an article is bound, its like state
            // is not already 1, and ensureLoggedIn returns true.
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // double tap likes the article once the user is logged in
                if (article != null && article.getLikeState() != 1
                        && UserPreferenceHelper.ensureLoggedIn(context)) {
                    LikeStateManager.getInstance(context).like(article, 1, getAdapterPosition());
                    TrackReporter.trackActionButton(itemView, 1);
                }
                return true;
            }

            // Returning true on down keeps the detector receiving the rest of the gesture, because
            // the row's touch listener returns the detector's result.
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
        });
        // The detector's return value becomes the listener's, so the row consumes every touch the
        // detector claims.
        itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        ViewTracker.setParamsProvider(itemView, this);
        ViewTracker.observeDefault(itemView);
    }

    @Override
    public void bind(int position, AdapterItem data) {
        if (data instanceof Article) {
            Article item = (Article) data;
            article = item;

            // findViewById returns null when the layout has no tv_top; the label shows only for a
            // pinned item that asks for the pin to be shown.
            if (topLabel != null) {
                topLabel.setVisibility(item.needShowTop && item.isTop ? View.VISIBLE : View.GONE);
            }
            headerView.setData(item);

            // Visibility is decided from the raw title field, while the displayed text comes from
            // getTitle().
            if (TextUtils.isEmpty(item.title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(item.getTitle());
                titleView.setVisibility(View.VISIBLE);
            }
            if (item.isBriefEmpty()) {
                contentView.setVisibility(View.GONE);
            } else {
                contentView.setText(item.getContent());
                contentView.setVisibility(View.VISIBLE);
                // Briefs get fewer lines next to images: 2 when getImgCount() is above zero, 4
                // otherwise.
                contentView.setMaxLines(item.getImgCount() > 0 ? 2 : 4);
            }
            // The grid is hidden for a null or empty list, but setImages is still called with it
            // and getImgCount(), so the grid's contents follow the current article.
            List<AppScreenshot> imgList = item.getImgList();
            imgView.setVisibility(imgList == null || imgList.isEmpty() ? View.GONE : View.VISIBLE);
            imgView.setImages(imgList, item.getImgCount());

            likeStateView.setData(item);
            shareView.setText(String.valueOf(item.shareNum));
            // A count of zero or below shows the fixed prompt text instead of a number; 7 would
            // show "7".
            replyCountView.setText(item.commentNum <= 0 ? "抢首评" : String.valueOf(item.commentNum));
            wonderfulIcon.setVisibility(item.wonderful ? View.VISIBLE : View.GONE);

            List<Topic> topics = item.topics;
            // With no topics the view is hidden, but the adapter keeps its previous list.
            if (topics != null && !topics.isEmpty()) {
                topicAdapter.submitList(topics);
                topicsView.setVisibility(View.VISIBLE);
            } else {
                topicsView.setVisibility(View.GONE);
            }

            List<ArticleComment> comments = item.comments;
            // Comments are submitted even when null or empty; only visibility depends on the list
            // having entries.
            commentsView.setVisibility(comments != null && !comments.isEmpty() ? View.VISIBLE : View.GONE);
            commentAdapter.submitList(comments);
            commentAdapter.setArticleId(position);
        }
    }

    /**
     * Clears the grid's images when the row detaches; the next bind loads them again through
     * setImages.
     */
    @Override
    public void onDetach() {
        imgView.clearImages();
    }

    /**
     * Tracker.onClick runs before the null and fast-click guards, so every call is counted there;
     * only clicks that pass open the detail screen by article id and are reported to ViewTracker.
     */
    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if (article == null || ClickGuard.isFastClick(v)) return;
        ArticleDetailActivity.start(v.getContext(), article.id);
        ViewTracker.trackAppClickDefault(v);
    }

    /**
     * The field is read once into a local so the null check and the fill see the same reference.
     */
    @Override
    public void trackParams(TrackParams p) {
        Article article = this.article;
        if (article == null) {
            p.clear();
        } else {
            TrackReporter.fillContentParams(p, article, getAdapterPosition());
        }
    }
}
