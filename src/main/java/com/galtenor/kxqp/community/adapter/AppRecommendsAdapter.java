/*
 * Lists recommended apps, each row showing rank, score, name and description over a video player
 * whose playback is driven from outside through the PlayableHolder methods. Each row tracks its
 * own play state, while the mute choice is one adapter field shared by every row, so unmuting one
 * video carries over to the next one started. RecyclerView detach and recycle callbacks are routed
 * to each row, so the player is destroyed when a row leaves the window and image requests are
 * released when it is reused. Exposure tracking and the operate menu use helpers held by the
 * adapter.
 */
package com.galtenor.kxqp.community.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus;
import com.mibelor.ggspace.main.R;
import com.mibelor.player.PlayerListener;
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter;
import com.galtenor.kxqp.community.helper.DetailHelper;
import com.galtenor.kxqp.community.helper.ExposureTracker;
import com.galtenor.kxqp.community.model.entity.AppRecommend;
import com.galtenor.kxqp.community.ui.AppDetailActivity;
import com.galtenor.kxqp.community.vm.AppRecommendsViewModel;
import com.galtenor.kxqp.community.widgets.AppRecommendPlayerController;
import com.galtenor.kxqp.community.widgets.VideoRecyclerView;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.widget.video.NiceVideoPlayer;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Locale;

public class AppRecommendsAdapter extends LoadingStateAdapter {

    private final AppRecommendsViewModel viewModel;
    /**
     * Starts muted and is read whenever a row starts playback.
     */
    private boolean muted = true;

    private ExposureTracker exposureHelper;
    private DetailHelper detailHelper;

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        // The cast assumes every holder is a LoadingStateViewHolder; detachHolder ignores any row
        // that is not a recommendation row.
        detachHolder((LoadingStateViewHolder) holder);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        recycleHolder((LoadingStateViewHolder) holder);
    }

    /**
     * The tracker is created on the first call, and later calls reconfigure the same instance;
     * until this is called, bindData records no exposure.
     */
    public void bindExposure(PageDes pageDes, boolean needReport, ViewTrackerRxBus bus, CompositeDisposable compositeDisposable) {
        if (exposureHelper == null) {
            exposureHelper = new ExposureTracker(pageDes, needReport, bus, compositeDisposable);
        } else {
            exposureHelper.setup(pageDes, needReport, bus, compositeDisposable);
        }
    }

    public AppRecommendsAdapter(AppRecommendsViewModel viewModel) {
        // Rows match by id, and a matched row is rebound only when equals reports a change.
        super(new PayloadItemCallback<AppRecommend>() {
            @Override
            public boolean areItemsTheSame(AppRecommend oldItem, AppRecommend newItem) {
                return oldItem.id == newItem.id;
            }

            @Override
            public boolean areContentsTheSame(AppRecommend oldItem, AppRecommend newItem) {
                return oldItem.equals(newItem);
            }
        });
        this.viewModel = viewModel;
    }

    @Override
    protected LoadingStateViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_recommend, parent, false);
        return new RecommendViewHolder(view);
    }

    @Override
    protected int getEmptyLayoutRes() {
        return R.layout.view_load_empty_content;
    }

    /**
     * Only recommendation rows hold a player, so loading, empty or other rows pass through
     * untouched.
     */
    public void detachHolder(@NonNull LoadingStateViewHolder holder) {
        if (holder instanceof RecommendViewHolder) {
            ((RecommendViewHolder) holder).onDetached();
        }
    }

    public void recycleHolder(@NonNull LoadingStateViewHolder holder) {
        if (holder instanceof RecommendViewHolder) {
            ((RecommendViewHolder) holder).onRecycled();
        }
    }

    class RecommendViewHolder extends LoadingStateViewHolder implements View.OnClickListener, VideoRecyclerView.PlayableHolder {

        private final NiceVideoPlayer videoPlayer;
        private final AppRecommendPlayerController controller;
        private final TextView rankingView;
        private final TextView scoreView;
        private final TextView nameView;
        private final TextView descView;
        private final View operateView;

        // 1 = playing, 2 = paused, 3 = released
        private int playState = 3;

        public RecommendViewHolder(View itemView) {
            super(itemView);
            videoPlayer = itemView.findViewById(R.id.v_video);
            rankingView = itemView.findViewById(R.id.tv_ranking);
            scoreView = itemView.findViewById(R.id.tv_score);
            nameView = itemView.findViewById(R.id.tv_name);
            descView = itemView.findViewById(R.id.tv_desc);
            operateView = itemView.findViewById(R.id.v_operate);

            controller = new AppRecommendPlayerController(itemView.getContext());
            // The listener writes the adapter-level muted flag, which is how a mute change in one
            // row reaches every other row.
            controller.listener = new PlayerListener() {
                @Override
                public void onMuteChanged(boolean isMuted) {
                    muted = isMuted;
                }
            };
            videoPlayer.setController(controller);

            operateView.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        protected void bindData(int position) {
            AppRecommend item = (AppRecommend) getItem(position);
            if (item == null) {
                return;
            }
            AppRecommend.Rank rank = item.ranking;
            // The rank label appears only when a rank exists with a non-empty category name and a
            // positive order. For example, category "Puzzle" with order 3 shows "Puzzle #3", while
            // order 0 hides the label.
            if (rank == null || TextUtils.isEmpty(rank.cateName) || rank.orderNum <= 0) {
                rankingView.setVisibility(View.GONE);
            } else {
                rankingView.setText(String.format(Locale.CHINA, "%s #%d", rank.cateName, rank.orderNum));
                rankingView.setVisibility(View.VISIBLE);
            }
            scoreView.setText(String.valueOf(item.star));
            nameView.setText(item.name);
            descView.setText(item.desc);
            // When there is no picture, the video address is used as the image source instead.
            controller.setImage(TextUtils.isEmpty(item.picture) ? item.video: item.picture);
            controller.setVideoSource(item.video);
            if (exposureHelper != null) {
                exposureHelper.trackExposure(itemView, item, position);
            }
        }

        protected void onDetached() {
            stopPlayback();
        }

        protected void onRecycled() {
            // A row that is recycled while not released is set back to released before the
            // controller's restartPlayback is called. The image request is released in every case.
            if (playState != 3) {
                LogUtil2.e("ARPlayerController", "onRecycled: ");
                playState = 3;
                controller.restartPlayback();
            }
            controller.releaseImageRequest();
        }

        @Override
        public void startPlayback() {
            if (playState == 1) {
                return;
            }
            // Playback begins only when postLongPressCheck returns true and Wi-Fi is connected.
            // Otherwise playState stays unchanged, so a later call can try again. The volume is 0
            // while muted and the player's maximum otherwise.
            boolean isLikelyLongPressed = controller.postLongPressCheck();
            if (isLikelyLongPressed && NetworkStateUtils.isWifiConnected(itemView.getContext())) {
                LogUtil2.d("ARPlayerController", "play: ");
                playState = 1;
                videoPlayer.setVolume(muted ? 0: videoPlayer.getMaxVolume());
                controller.cancelLongPressCheck();
            }
        }

        @Override
        public void pausePlayback() {
            // Only a playing row can pause; calls made in the paused or released state do nothing.
            if (playState == 1) {
                LogUtil2.d("ARPlayerController", "pause: ");
                playState = 2;
                controller.startSpeedUp();
            }
        }

        @Override
        public void stopPlayback() {
            // The player is destroyed once, on the first move from playing or paused to released,
            // and repeated calls do nothing; detaching the row also leads here.
            if (playState != 3) {
                LogUtil2.d("ARPlayerController", "release: ");
                playState = 3;
                videoPlayer.destroy();
            }
        }

        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            // A row that has been removed reports NO_POSITION, and the click is dropped rather
            // than reading the wrong item.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            AppRecommend item = (AppRecommend) getItem(position);
            if (item == null) {
                return;
            }
            // Tapping the row opens the app detail page for the item's package and reports its
            // exposure. Tapping the operate view opens the operate menu anchored to that view.
            if (v == itemView) {
                AppDetailActivity.start(v.getContext(), item.pkg, "other");
                ExposureTracker.reportExposure(item);
            } else if (v == operateView) {
                getDetailHelper(this).showOperateMenu(item, operateView);
            }
        }
    }

    /**
     * The helper is created once, from the activity of the first row that asks for it, and is
     * reused by every later click.
     */
    private DetailHelper getDetailHelper(RecommendViewHolder holder) {
        if (detailHelper == null) {
            detailHelper = new DetailHelper(ActivityUtils.toActivity(holder.itemView.getContext()), viewModel);
        }
        return detailHelper;
    }
}
