/*
 * Binds a like/dislike pair of views to an ILikeState and turns clicks into one of four operate
 * codes for a listener. bindLikeState puts the count in the like view when it is a TextView and
 * sets which view is selected. onClick reads that selection to choose between setting and
 * cancelling. The same object supplies tracking parameters for both views.
 */
package com.galtenor.kxqp.community.helper;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IntDef;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.tracker.TrackParams;
import com.mibelor.tracker.Trackable;
import com.mibelor.tracker.ViewTracker;
import com.galtenor.kxqp.community.track.TrackReporter;
import com.galtenor.kxqp.community.model.entity.ILikeState;

public class LikeStateViewHelper implements View.OnClickListener, Trackable {

    private final View likeView;
    private final View dislikeView;
    private OnLikeStateChangeListener listener;
    private ILikeState likeState;

    private String trackLabel;

    /**
     * Either view may be null; only the non-null views get the click listener and the tracking
     * provider.
     */
    public LikeStateViewHelper(View likeView, View dislikeView) {
        this.likeView = likeView;
        this.dislikeView = dislikeView;
        if (likeView != null) {
            this.likeView.setOnClickListener(this);
            ViewTracker.setParamsProvider(likeView, this);
        }
        if (dislikeView != null) {
            this.dislikeView.setOnClickListener(this);
            ViewTracker.setParamsProvider(dislikeView, this);
        }
    }

    /**
     * The state is stored even when it is null or deleted; in those cases the views keep their
     * previous text and selection.
     */
    public void bindLikeState(ILikeState viewLikeState) {
        this.likeState = viewLikeState;
        if (viewLikeState == null || viewLikeState.isDeleted()) {
            return;
        }
        if (likeView instanceof TextView) {
            ((TextView) likeView).setText(String.valueOf(viewLikeState.getLikeCount()));
        }
        // Like state 1 selects only the like view, 2 selects only the dislike view, and any other
        // value clears both.
        switch (viewLikeState.getLikeState()) {
            case 1:
                if (dislikeView != null) {
                    dislikeView.setSelected(false);
                }
                if (likeView != null) {
                    likeView.setSelected(true);
                }
                break;
            case 2:
                if (likeView != null) {
                    likeView.setSelected(false);
                }
                if (dislikeView != null) {
                    dislikeView.setSelected(true);
                }
                break;
            default:
                if (likeView != null) {
                    likeView.setSelected(false);
                }
                if (dislikeView != null) {
                    dislikeView.setSelected(false);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Tracking runs before the guards, so clicks that are ignored below are still reported.
        Tracker.onClick(v);
        // Clicks do nothing until both a state and a listener are set; fast repeated clicks are
        // dropped by ClickGuard.
        if (likeState == null
                || listener == null
                || ClickGuard.isFastClick(v)) {
            return;
        }
        // When ensureLoggedIn returns false, the click stops here.
        if (!UserPreferenceHelper.ensureLoggedIn(v.getContext())) {
            return;
        }
        // The code comes from the view's current selection, not from the bound state: a selected
        // like view sends 3 and an unselected one sends 1. The selection itself only changes on
        // the next bindLikeState.
        if (v == likeView) {
            // 1：点赞，3：取消点赞
            final int operateLike = likeView.isSelected() ?
                    3 : 1;
            listener.setLikeState(likeState, operateLike);
            TrackReporter.trackActionButton(v, operateLike);
        } else if (v == dislikeView) {
            // 2：点踩，4：取消点踩
            final int operateDislike = dislikeView.isSelected() ?
                    4 : 2;
            listener.setLikeState(likeState, operateDislike);
            TrackReporter.trackActionButton(v, operateDislike);
        }
    }

    public void setLikeStateListener(OnLikeStateChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Restricts the listener's operate argument to the four codes onClick produces.
     */
    @IntDef({1, 2, 3, 4})
    @interface OperateLike {}

    public void setTrackLabel(String trackLabel) {
        this.trackLabel = trackLabel;
    }

    @Override
    public void trackParams(TrackParams params) {
        if (likeState != null) {
            params.setDataType(likeState.getDataType());
            params.setContentId(likeState.getBiContentId());
            params.setContentType(likeState.getContentType());
        }
        if (!TextUtils.isEmpty(trackLabel)) {
            params.setDataType(trackLabel);
        }
    }

    public interface OnLikeStateChangeListener {

        void setLikeState(ILikeState viewLikeState, @OperateLike int operate);
    }
}
