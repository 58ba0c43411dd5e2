/*
 * Binds an Article carrying a video into a feed row: header, title, brief, topic chips, preview
 * comments, like/share/reply counts, and an ExoVideoPlayer driven by a DefaultPlayerController.
 * The containing VideoRecyclerView drives playback through startPlayback, pausePlayback and
 * stopPlayback, and the holder records the outcome in playState so repeated calls are ignored.
 * Playback only starts on Wi-Fi; otherwise a play icon is shown instead. A tap anywhere on the
 * row, including on the comment list, stops playback and opens the detail screen with the best
 * known video size, and trackParams supplies article data to the view tracker.
 */
package com.galtenor.kxqp.community.adapter.vh;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.player.ExoVideoPlayer;
import com.mibelor.player.PlayerListener;
import com.mibelor.player.VideoSizeListener;
import com.mibelor.tracker.TrackParams;
import com.mibelor.tracker.Trackable;
import com.mibelor.tracker.ViewTracker;
import com.galtenor.kxqp.community.adapter.ArticleSimpleCommentAdapter;
import com.galtenor.kxqp.community.adapter.ArticleTopicAdapter;
import com.galtenor.kxqp.community.adapter.base.BaseMultiViewHolder;
import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.track.TrackReporter;
import com.galtenor.kxqp.community.helper.ArticleMuteSetting;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.LikeStateManager;
import com.galtenor.kxqp.community.helper.LikeStateViewHelper;
import com.galtenor.kxqp.community.helper.TextViewUtils;
import com.galtenor.kxqp.community.model.entity.Article;
import com.galtenor.kxqp.community.model.entity.ArticleComment;
import com.galtenor.kxqp.community.model.entity.ILikeState;
import com.galtenor.kxqp.community.model.entity.Topic;
import com.galtenor.kxqp.community.ui.ArticleDetailActivity;
import com.galtenor.kxqp.community.widgets.ArticleHeaderView;
import com.galtenor.kxqp.community.widgets.DefaultPlayerController;
import com.galtenor.kxqp.community.widgets.VideoRecyclerView;
import com.galtenor.kxqp.community.widgets.ZmLikeStateView;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.ui.detail.comment.SpanTextView;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.List;

public class ArticleVideoViewHolder extends BaseMultiViewHolder implements View.OnClickListener, Trackable, VideoRecyclerView.PlayableHolder {

    private final TextView topLabel;
    private final ArticleHeaderView headerView;
    private final TextView titleView;
    private final TextView contentView;
    private final ExoVideoPlayer videoPlayer;
    private final ZmLikeStateView likeStateView;
    private final TextView shareView;
    private final TextView replyCountView;
    private final RecyclerView topicsView;
    private final RecyclerView commentsView;
    private final ImageView wonderfulIcon;
    private final View playIcon;

    private final ArticleTopicAdapter<Topic> topicAdapter;
    private final ArticleSimpleCommentAdapter commentAdapter;
    private final DefaultPlayerController videoController;

    private Article article;
    /**
     * Last size reported by the player's VideoSizeListener; zero means no size is known yet, which
     * onClick treats as a cue to fall back to the article's own dimensions, and onDetach resets
     * both to zero.
     */
    private int videoWidth, videoHeight;
    // 1: playing, 2: paused, 3: released
    private int playState = 3;

    public ArticleVideoViewHolder(View itemView) {
        super(itemView);
        topLabel = itemView.findViewById(R.id.tv_top);
        headerView = itemView.findViewById(R.id.v_header);
        titleView = itemView.findViewById(R.id.tv_title);
        contentView = itemView.findViewById(R.id.tv_content);
        videoPlayer = itemView.findViewById(R.id.v_video_player);
        likeStateView = itemView.findViewById(R.id.v_like_state);
        shareView = itemView.findViewById(R.id.tv_share);
        replyCountView = itemView.findViewById(R.id.tv_reply_count);
        topicsView = itemView.findViewById(R.id.rv_topics);
        commentsView = itemView.findViewById(R.id.rv_comment);
        wonderfulIcon = itemView.findViewById(R.id.iv_wonderful);
        playIcon = itemView.findViewById(R.id.iv_play);

        contentView.setMovementMethod(SpanTextView.ClickableSpanMovement.getInstance());
        TextViewUtils.disableClicks(contentView);

        // Sizes reported here persist across binds of this holder until onDetach clears them, and
        // onClick prefers them over the article's fields.
        videoPlayer.sizeListener = new VideoSizeListener() {
            @Override
            public void onVideoSizeChanged(int width, int height) {
                videoWidth = width;
                videoHeight = height;
            }
        };
        videoController = new DefaultPlayerController(itemView.getContext());
        // The mute preference lives in the shared ArticleMuteSetting singleton, so a change here
        // affects every video row: needsStartup true stores muted, and startPlayback later reads
        // it to choose volume 0 or the player's maximum.
        videoController.listener = new PlayerListener() {
            @Override
            public void onNeedsStartupChanged(boolean needsStartup) {
                ArticleMuteSetting.getInstance(itemView.getContext()).setMuted(needsStartup);
            }
        };
        // Clears any touch listener on the controller view before the controller is handed to the
        // player.
        videoController.setOnTouchListener(null);
        videoPlayer.setController(videoController);

        Context context = itemView.getContext();
        // Topic chips wrap across lines through Flexbox, and vertical scrolling is disabled so the
        // chip list never scrolls by itself inside the row.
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

        // Like taps go to the shared LikeStateManager with the holder's adapter position as read
        // at tap time, not at bind time.
        likeStateView.setOnClickCallback(new LikeStateViewHelper.OnLikeStateChangeListener() {
            @Override
            public void setLikeState(ILikeState data, int state) {
                LikeStateManager.getInstance(likeStateView.getContext()).like(data, state, getAdapterPosition());
            }
        });
        itemView.setOnClickListener(this);
        // Taps on the comment preview are forwarded to the row: on ACTION_UP the row's click runs,
        // and returning false still lets the comment list handle the event.
        commentsView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    itemView.performClick();
                }
                return false;
            }
        });

        ViewTracker.setParamsProvider(itemView, this);
        ViewTracker.observeDefault(itemView);
    }

    @Override
    public void bind(int position, AdapterItem data) {
        // Items of any other type are ignored, leaving the previous binding in place.
        if (data instanceof Article) {
            Article item = (Article) data;
            article = item;

            // findViewById returns null when the layout has no tv_top, so the pin label is
            // optional; it shows only when the item is pinned and also asks for the pin to be
            // shown.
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
            }
            // Cover and source are set on every bind; whether anything actually plays is decided
            // later by startPlayback.
            videoController.setCover(item.cover, item.video);
            videoController.setVideoSource(item.video);

            likeStateView.setData(item);
            shareView.setText(String.valueOf(item.shareNum));
            // A count of zero or below shows the fixed prompt text instead of a number, e.g.
            // commentNum 0 gives the prompt and 12 gives "12".
            replyCountView.setText(item.commentNum <= 0 ? "抢首评" : String.valueOf(item.commentNum));
            wonderfulIcon.setVisibility(item.wonderful ? View.VISIBLE : View.GONE);

            List<Topic> topics = item.topics;
            // With no topics the view is hidden, but the adapter keeps whatever list it last held.
            if (topics != null && !topics.isEmpty()) {
                topicAdapter.submitList(topics);
                topicsView.setVisibility(View.VISIBLE);
            } else {
                topicsView.setVisibility(View.GONE);
            }

            List<ArticleComment> comments = item.comments;
            // The list is submitted even when null or empty, so the adapter always follows this
            // article's comments.
            commentsView.setVisibility(comments != null && !comments.isEmpty() ? View.VISIBLE : View.GONE);
            commentAdapter.submitList(comments);
        }
    }

    /**
     * Attaching clears any earlier playState; stopPlayback returns at once when the holder is
     * already released.
     */
    @Override
    public void onAttach() {
        stopPlayback();
    }

    /**
     * Besides stopping, ends the controller's speed-up, forgets the measured video size and hides
     * the play icon, so the next attach starts from a clean state.
     */
    @Override
    public void onDetach() {
        stopPlayback();
        videoController.stopSpeedUp();
        videoWidth = videoHeight = 0;
        playIcon.setVisibility(View.GONE);
    }

    /**
     * A repeat call while playing returns at once. Off Wi-Fi only the play icon is shown and
     * playState is left unchanged, so a later call tries again; on Wi-Fi the state becomes
     * playing, the volume follows the shared mute setting, and the controller schedules its
     * long-press check.
     */
    @Override
    public void startPlayback() {
        if (playState == 1) return;
        Log.e("APlayerController", "play: ");
        if (NetworkStateUtils.isWifiConnected(itemView.getContext())) {
            playIcon.setVisibility(View.GONE);
            playState = 1;
            videoPlayer.setVolume(ArticleMuteSetting.getInstance(itemView.getContext()).isMuted() ? 0 : videoPlayer.getMaxVolume());
            videoController.postLongPressCheck();
        } else {
            playIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Acts only from the playing state; paused or released holders are left as they are, and the
     * pending long-press check is cancelled.
     */
    @Override
    public void pausePlayback() {
        if (playState == 1) {
            Log.e("APlayerController", "pause: ");
            playState = 2;
            videoController.cancelLongPressCheck();
        }
    }

    /**
     * Returns at once when already released; otherwise the state becomes released before the
     * controller is told to restartPlayback.
     */
    @Override
    public void stopPlayback() {
        if (playState == 3) return;
        Log.e("APlayerController", "release: ");
        playState = 3;
        videoController.restartPlayback();
    }

    /**
     * Click tracking runs first, even when the click is then dropped for a missing article or a
     * fast repeat.
     */
    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if (article == null) return;
        if (ClickGuard.isFastClick(v)) return;
        Context context = v.getContext();
        // Playback is stopped before leaving for the detail screen.
        stopPlayback();
        // A measured size wins when positive; e.g. after onDetach both fields are 0, so
        // article.getVideoHeight() and getVideoWidth() are passed instead. The height argument
        // comes before the width.
        ArticleDetailActivity.startWithVideoSize(context, article.id,
                videoHeight <= 0 ? article.getVideoHeight() : videoHeight,
                videoWidth <= 0 ? article.getVideoWidth() : videoWidth);
        ViewTracker.trackAppClickDefault(v);
    }

    /**
     * Without a bound article the params are cleared so nothing stale is reported; otherwise they
     * are filled from the article and its current adapter position.
     */
    @Override
    public void trackParams(TrackParams p) {
        if (article == null) {
            p.clear();
        } else {
            TrackReporter.fillContentParams(p, article, getAdapterPosition());
        }
    }
}
