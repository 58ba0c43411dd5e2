/*
 * Binds each Article to an item layout that holds a video player, author info, a like control and
 * an expandable comment panel. The adapter hands detach and recycle callbacks to its holders. Both
 * callbacks stop the player, and detach also drops the holder's observers on the shared detail
 * view model and clears its comment items. Playback is driven from outside through the
 * AutoPlayHolder methods and from inside by header taps and seek-bar releases, with playState
 * absorbing repeated start, pause or stop calls. Comments load only after the comment count is
 * first tapped: that selects the article's page in the detail view model, refreshes it, and
 * observes its state and items with the hosting activity as lifecycle owner.
 */
package com.galtenor.kxqp.community.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.player.ExoVideoPlayer;
import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter;
import com.galtenor.kxqp.community.adapter.base.OnRetryLoadMoreListener;
import com.galtenor.kxqp.community.helper.LikeStateManager;
import com.galtenor.kxqp.community.helper.LikeStateViewHelper;
import com.galtenor.kxqp.community.helper.LoadingStateHelper;
import com.galtenor.kxqp.community.helper.TextViewUtils;
import com.galtenor.kxqp.community.model.entity.Article;
import com.galtenor.kxqp.community.model.entity.ILikeState;
import com.galtenor.kxqp.community.vm.ArticleCommentViewModel;
import com.galtenor.kxqp.community.vm.ArticleDetailViewModel;
import com.galtenor.kxqp.community.widgets.ArticleVideoLayout;
import com.galtenor.kxqp.community.widgets.AvatarView;
import com.galtenor.kxqp.community.widgets.VideoPlayerViewController;
import com.galtenor.kxqp.community.widgets.VideoRecyclerView;
import com.galtenor.kxqp.community.widgets.ZmLikeStateView;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.ui.detail.comment.SpanTextView.ClickableSpanMovement;

import java.util.ArrayList;
import java.util.List;

/**
 * Both view models are passed in once and shared by every holder this adapter creates, so each
 * holder's comment requests and its resetState act on the same detail view model as all the
 * others.
 */
public class ArticleVideoAdapter extends LoadingStateAdapter {

    private final ArticleCommentViewModel commentViewModel;
    private final ArticleDetailViewModel detailViewModel;
    /**
     * Optional and may stay null; each use checks for null first.
     */
    private ArticleVideoListener listener;

    public void setListener(ArticleVideoListener listener) {
        this.listener = listener;
    }

    public ArticleVideoAdapter(ArticleCommentViewModel commentViewModel,ArticleDetailViewModel detailViewModel) {
        // Rows match as the same article when their ids are equal and count as unchanged only when
        // equals holds, so an edited article is diffed as a change to an existing row.
        super(new LoadingStateAdapter.PayloadItemCallback<Article>() {
            @Override
            public boolean areItemsTheSame(@NonNull Article oldItem, @NonNull Article newItem) {
                return oldItem.id == newItem.id;
            }

            @Override
            public boolean areContentsTheSame(@NonNull Article oldItem, @NonNull Article newItem) {
                return oldItem.equals(newItem);
            }
        });
        this.commentViewModel = commentViewModel;
        this.detailViewModel = detailViewModel;
    }


    @NonNull
    @Override
    protected LoadingStateAdapter.LoadingStateViewHolder onCreateDataViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_article_video,
                parent, false);
        return new ArticleVideoViewHolder2(layout);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        // The cast assumes every holder comes from the base adapter; only video holders react, and
        // any other holder type passes through untouched.
        detachHolder((LoadingStateAdapter.LoadingStateViewHolder) holder);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        recycleHolder((LoadingStateAdapter.LoadingStateViewHolder) holder);
    }

    /**
     * Public so an owner can run the same teardown by hand, for example on holders it stops using
     * outside the normal recycling path.
     */
    public void detachHolder(LoadingStateAdapter.LoadingStateViewHolder holder) {
        if (holder instanceof ArticleVideoViewHolder2) {
            ((ArticleVideoViewHolder2) holder).onDetached();
        }
    }

    public void recycleHolder(LoadingStateAdapter.LoadingStateViewHolder holder) {
        if (holder instanceof ArticleVideoViewHolder2) {
            ((ArticleVideoViewHolder2) holder).onRecycled();
        }
    }

    /**
     * onArticleBound fires at the end of each bind that finds a non-null article; onArticleStarted
     * fires on every startPlayback call and receives the last bound article, which is null if the
     * last bind found no item.
     */
    public interface ArticleVideoListener {
        void onArticleStarted(Article article);
        void onArticleBound(Article article);
    }


    /**
     * Implements AutoPlayHolder so a VideoRecyclerView can drive its playback. Clicks on the
     * comment count, the close button and the bottom bar all route to onClick.
     */
    class ArticleVideoViewHolder2 extends LoadingStateAdapter.LoadingStateViewHolder implements View.OnClickListener,
            VideoRecyclerView.AutoPlayHolder {

        private final ArticleVideoLayout videoLayout;
        private final ExoVideoPlayer player;
        private final View infoView;
        private final TextView gameNameText;
        private final AvatarView avatarView;
        private final TextView usernameText;
        private final TextView titleText;
        private final TextView contentText;
        private final ZmLikeStateView likeStateView;
        private final TextView commentText;
        private final View closeView;
        private final RecyclerView commentRecycler;
        private final ArticleCommentAdapter commentAdapter;
        private final View operateView;
        private final View bottomView;
        private final View playControllerView;
        private final VideoPlayerViewController playController;
        private final View followView;

        /**
         * 是否已请求评论
         */
        private boolean commentRequested;
        /**
         * 正在加载评论内容
         */
        private boolean loadingComments;
        /**
         * ListAdapter.submitList ignores a list that is the same instance it already holds, so
         * copying makes every change the view model posts reach the comment diff; null empties the
         * comment list.
         */
        private final Observer<List<AdapterItem>> commentsObserver = new Observer<List<AdapterItem>>() {
            @Override
            public void onChanged(@Nullable List<AdapterItem> adapterItems) {
                commentAdapter.submitList(adapterItems == null ? null : new ArrayList<>(adapterItems));
            }
        };
        /**
         * Receives the detail view model's page state. A non-null state is applied to the comment
         * adapter, the comment list is shown, and the loading flag set by retryComments is
         * cleared.
         */
        private final Observer<Integer> positionObserver = new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer state) {
                if (state != null) {
                    LoadingStateHelper.updateAdapterState(commentAdapter, state);
                    commentRecycler.setVisibility(View.VISIBLE);
                    loadingComments = false;
                }
            }
        };
        /**
         * 视频播放状态：1 播放，2 暂停，3 停止
         */
        private int playState = 3;
        /**
         * Last bound article, kept so startPlayback can pass it to the listener.
         */
        private Article article;

        /**
         * The item root must itself be an ArticleVideoLayout. The comment adapter, play controller
         * and listeners created here are built once and live as long as the holder.
         */
        public ArticleVideoViewHolder2(@NonNull View itemView) {
            super(itemView);
            videoLayout = (ArticleVideoLayout) itemView;
            player = itemView.findViewById(R.id.v_video);
            infoView = itemView.findViewById(R.id.v_info);
            gameNameText = itemView.findViewById(R.id.tv_game);
            avatarView = itemView.findViewById(R.id.v_avatar);
            usernameText = itemView.findViewById(R.id.tv_username);
            followView = itemView.findViewById(R.id.v_follow);
            titleText = itemView.findViewById(R.id.tv_title);
            contentText = itemView.findViewById(R.id.tv_content);
            operateView = itemView.findViewById(R.id.v_operate);
            likeStateView = itemView.findViewById(R.id.v_like_state);
            commentText = itemView.findViewById(R.id.tv_comment);
            closeView = itemView.findViewById(R.id.v_close);
            commentRecycler = itemView.findViewById(R.id.rv_comment);
            contentText.setMovementMethod(ClickableSpanMovement.getInstance());
            TextViewUtils.disableClicks(contentText);
            commentRecycler.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            commentAdapter = new ArticleCommentAdapter();
            commentAdapter.setRetryLoadMoreListener(new OnRetryLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    loadMoreComments();
                }

                @Override
                public void onRetry() {
                    retryComments();
                }
            });
            commentRecycler.setAdapter(commentAdapter);
            bottomView = itemView.findViewById(R.id.v_bottom);
            playControllerView = itemView.findViewById(R.id.v_play_controller);
            playController = new VideoPlayerViewController(itemView.getContext(), playControllerView);
            playController.setSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    Tracker.onStopTrackingTouch(seekBar);
                    // Progress is read as a percentage, so releasing the bar at 25 seeks to 0.25
                    // of the video.
                    player.seekToFraction(seekBar.getProgress() / 100F);
                    // After a seek a paused video resumes and a playing one keeps playing.
                    if (playController.isPaused()) {
                        togglePlayback();
                    }
                }
            });
            playController.setOnTouchListener(null);
            player.setController(playController);
            // Tapping the header area toggles between pause and resume.
            videoLayout.setHeaderClickListener(new ArticleVideoLayout.HeaderClickListener() {
                @Override
                public void onHeaderClick() {
                    togglePlayback();
                }
            });
            videoLayout.setStateChangedCallback(new ArticleVideoLayout.StateChangedCallback() {
                @Override
                public void onStateChanged(boolean isCollapsed) {
                    // Collapsing fades the operate bar and controller to 0 and expanding brings
                    // them back to 1. The info view follows only while playing, because pausing
                    // has already faded it out in togglePlayback.
                    float alpha = isCollapsed ? 0 : 1;
                    operateView.animate().alpha(alpha).start();
                    playControllerView.animate().alpha(alpha).start();
                    if (!playController.isPaused()) {
                        infoView.animate().alpha(alpha).setStartDelay(50).start();
                    }
                }
            });
            likeStateView.setOnClickCallback(new LikeStateViewHelper.OnLikeStateChangeListener() {

                @Override
                public void setLikeState(ILikeState likeState, int newState) {
                    // Likes go through the LikeStateManager singleton together with the holder's
                    // current adapter position.
                    LikeStateManager.getInstance(likeStateView.getContext())
                            .like(likeState, newState, getAdapterPosition());
                }

            });
            commentText.setOnClickListener(this);
            closeView.setOnClickListener(this);
            bottomView.setOnClickListener(this);
        }

        @Override
        protected void bindData(int position) {
            // The stored article is replaced before the null check, so a missing item also clears
            // it.
            Article article = (Article) getItem(position);
            this.article = article;
            if (article == null) {
                return;
            }
            gameNameText.setText(article.communityName);
            avatarView.setAvatarWithFrame(article.getAvatar(), article.getAvatarFrame());
            usernameText.setText(article.getNickname());
            if (TextUtils.isEmpty(article.title)) {
                titleText.setVisibility(View.GONE);
            } else {
                titleText.setText(article.getTitle());
                titleText.setVisibility(View.VISIBLE);
            }
            if (article.isBriefEmpty()) {
                contentText.setVisibility(View.GONE);
            } else {
                contentText.setText(article.getContent());
                contentText.setVisibility(View.VISIBLE);
            }
            likeStateView.setData(article);
            // A count of zero or less shows a fixed text label instead of the number.
            commentText.setText(article.commentNum <= 0 ? "\u62a2\u9996\u8bc4" : String.valueOf(article.commentNum));
            commentAdapter.setAuthorId(article.getUserId());
            commentAdapter.setCommunityId(article.communityId);
            // With no cover, the video source itself is used for the still image.
            playController.setImage(TextUtils.isEmpty(article.cover) ? article.video : article.cover);
            playController.setVideoSource(article.video);
            if(listener != null) listener.onArticleBound(article);
        }

        /**
         * Because resetState clears commentRequested, a holder that scrolls back into view needs
         * another comment tap to load its comments again.
         */
        protected void onDetached() {
            stopPlayback();
            resetState();
        }

        /**
         * Recycling only ends playback and any speed-up; the comment state is reset in onDetached.
         */
        protected void onRecycled() {
            stopPlayback();
            playController.stopSpeedUp();
        }


        /**
         * Does nothing while the controller is inactive. When paused, it hides the pause overlay,
         * starts playback and fades the info back in; otherwise it fades the info out, shows the
         * overlay and pauses.
         */
        private void togglePlayback() {
            if (!playController.isActive()) {
                return;
            }
            if (playController.isPaused()) {
                playController.hidePauseView();
                startPlayback();
                infoView.animate().alpha(1).start();
            } else {
                infoView.animate().alpha(0).start();
                playController.showPauseView();
                pausePlayback();
            }
        }

        @Override
        public void startPlayback() {
            // State moves to 1 only from pause or stop and only on Wi-Fi; the volume is set to the
            // player's maximum and the long-press check is posted.
            if (playState != 1
                    && NetworkStateUtils.isWifiConnected(itemView.getContext())) {
                playState = 1;
                player.setVolume(player.getMaxVolume());
                playController.postLongPressCheck();
            }
            // The listener is notified on every call, including calls that changed nothing.
            if(listener != null) {
                listener.onArticleStarted(article);
            }
        }

        @Override
        public void pausePlayback() {
            // Only a playing video can move to paused; pausing also cancels the pending long-press
            // check.
            if (playState == 1) {
                playState = 2;
                playController.cancelLongPressCheck();
            }
        }

        @Override
        public void stopPlayback() {
            // The player is released once; further stops while already in state 3 do nothing.
            if (playState != 3) {
                playState = 3;
                player.release();
            }
        }

        @Override
        public boolean canAutoPlay() {
            // The decision comes entirely from what the layout's collapseIfExpanded returns.
            return videoLayout.collapseIfExpanded();
        }

        private void resetState() {
            commentRequested = false;
            loadingComments = false;
            // Observers are removed first, and then the list object held by the shared detail view
            // model is cleared in place, without posting a new value.
            detailViewModel.getPageState().removeObserver(positionObserver);
            detailViewModel.getItems().removeObserver(commentsObserver);
            List items = (List) detailViewModel.getItems().getValue();
            if (items != null) {
                items.clear();
            }
            commentRecycler.setVisibility(View.GONE);
        }

        public void retryComments() {
            // The flag makes repeated retry taps produce a single refresh until positionObserver
            // receives the next state.
            if (!loadingComments) {
                loadingComments = true;
                commentAdapter.showContent();
                detailViewModel.refresh();
            }
        }

        public void loadMoreComments() {
            // Skipped while a retry is pending. This method does not set the flag itself.
            if (!loadingComments) {
                commentAdapter.showLoadMore();
                detailViewModel.loadMore();
            }
        }

        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            // The item is re-read at the current adapter position rather than taken from the
            // stored article, and clicks are ignored while the holder has no position.
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            Article article = (Article) getItem(pos);
            if (article == null) {
                return;
            }
            if (v == commentText) {
                videoLayout.expand();
                // The first tap after an attach selects the article's page, refreshes it, and
                // subscribes both observers for the activity's lifecycle; later taps only expand.
                // If the context does not resolve to a LifecycleOwner activity, the request still
                // runs but no result is observed.
                if (!commentRequested) {
                    commentRequested = true;
                    detailViewModel.selectPage(article.id);
                    detailViewModel.refresh();
                    Activity activity = ActivityUtils.toActivity(itemView.getContext());
                    if (activity instanceof LifecycleOwner) {
                        detailViewModel.getPageState().observe((LifecycleOwner) activity, positionObserver);
                        detailViewModel.getItems().observe((LifecycleOwner) activity, commentsObserver);
                    }
                }
            } else if (v == closeView) {
                videoLayout.collapse();
            } else if (v == bottomView) {
                // The bottom bar hands the clicked article to the comment view model.
                commentViewModel.setArticle(article);
            }
        }
    }

}
