/*
 * Runs auto-play in a RecyclerView. Whenever scrolling stops, it measures what percentage of each
 * PlayableHolder child is on screen, starts the best one that is at least two thirds visible, and
 * pauses all the others. Ties between equally visible items are broken by the last scroll
 * direction, which onScrolled records and a new touch resets. A single shared runnable re-runs
 * this pass when posted, directly or after 1000 ms. Lifecycle events post a check on resume and
 * stop every playable child on pause.
 */
package com.galtenor.kxqp.community.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class VideoRecyclerView extends FixRecyclerView implements LifecycleEventObserver {

    public interface PlayableHolder {
        void startPlayback();
        void pausePlayback();
        void stopPlayback();
    }

    public interface AutoPlayHolder extends PlayableHolder {
        boolean canAutoPlay();
    }

    /**
     * 1, 0 or -1, taken from the sign of the last dy; 0 means no scroll since the last touch down.
     */
    private int scrollDirection = 1;
    private final Rect visibleRect = new Rect();
    /**
     * Reused for every pass instead of allocating a new map; entries follow the layout manager's
     * child order, and callers clear the map when they finish with it.
     */
    private final LinkedHashMap<PlayableHolder, Float> visibilityRatios = new LinkedHashMap<>();

    private final Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            playVisibleItem();
        }
    };

    public VideoRecyclerView(Context context) {
        this(context, null);
    }

    public VideoRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setItemAnimator(null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // A new touch resets the direction, so if the next idle pass comes without any scroll,
            // isBetterCandidate falls back to its default rule.
            scrollDirection = 0;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        // The local variable refers to the same shared map that calculateVisibility filled.
        LinkedHashMap<PlayableHolder, Float> visibilityRatios = calculateVisibility();
        playBestCandidate(visibilityRatios);
    }

    private LinkedHashMap<PlayableHolder, Float> calculateVisibility() {
        visibilityRatios.clear();
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager != null && layoutManager.getChildCount() > 0) {
            for (int i = 0, count = layoutManager.getChildCount(); i < count; i++) {
                View child = layoutManager.getChildAt(i);
                if (child == null) {
                    continue;
                }
                ViewHolder holder = findContainingViewHolder(child);
                if (!(holder instanceof PlayableHolder)) {
                    continue;
                }
                // getLocalVisibleRect returns false for a child entirely off screen, which records
                // 0. Otherwise the visible height is divided by the full height: 320 of 400 px
                // gives 80.
                if (holder.itemView.getLocalVisibleRect(visibleRect) && visibleRect.bottom >= 0) {
                    float visibility = (visibleRect.height() * 100f) / holder.itemView.getHeight();
                    visibilityRatios.put((PlayableHolder) holder, visibility);
                } else {
                    visibilityRatios.put((PlayableHolder) holder, 0f);
                }
            }
            return visibilityRatios;
        }
        // null when there is no layout manager or no children, and playBestCandidate treats that
        // as nothing to do.
        return null;
    }

    private void playBestCandidate(HashMap<PlayableHolder, Float> visibilityRatios) {
        if (visibilityRatios == null || visibilityRatios.isEmpty()) {
            return;
        }
        float bestVisibility = 0;
        PlayableHolder candidate = null;
        for (Map.Entry<PlayableHolder, Float> entry : visibilityRatios.entrySet()) {
            // Only children at least about 66.67 percent visible can play. A child with 80
            // qualifies, and one with 50 is paused.
            if (entry.getValue() >= 0.6666667F * 100f) {
                // Entries arrive in child order, so with direction 1 the >= test lets a later,
                // equally visible child win; with -1 the strict > keeps the earlier one.
                if (isBetterCandidate(scrollDirection, entry.getValue(), bestVisibility)) {
                    if (candidate != null) {
                        // The replaced candidate is paused, so at most one holder is started per
                        // pass.
                        candidate.pausePlayback();
                    }
                    bestVisibility = entry.getValue();
                    candidate = entry.getKey();
                } else {
                    entry.getKey().pausePlayback();
                }
            } else {
                entry.getKey().pausePlayback();
            }
        }
        if (candidate != null) {
            candidate.startPlayback();
        }
        visibilityRatios.clear();
    }

    private boolean isBetterCandidate(int scrollDirection, float visibility, float bestVisibility) {
        switch (scrollDirection) {
            case 1: return visibility >= bestVisibility;
            case -1: return visibility > bestVisibility;
            // With no recorded direction, a list that cannot scroll further down is treated as 1
            // and favours later items; otherwise it is treated as -1 and favours earlier ones.
            default: return isBetterCandidate(!canScrollVertically(1) ? 1 : -1, visibility, bestVisibility);
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        // Integer.compare turns any dy into -1, 0 or 1.
        scrollDirection = Integer.compare(dy, 0);
    }

    public void setPlaybackActive(boolean active) {
        if (active) {
            playVisibleItem();
        } else {
            pauseAll();
        }
    }

    public void postCheck() {
        post(checkTask);
    }

    public void postCheckDelayed() {
        // Each call posts the shared runnable again without removing earlier posts, so several
        // checks can be queued; pauseAll removes them.
        postDelayed(checkTask, 1000L);
    }

    public void schedulePlayCheck(boolean delayed) {
        if (delayed) {
            postDelayed(checkTask, 1000L);
        } else {
            post(checkTask);
        }
    }

    private void playVisibleItem() {
        // 0 equals SCROLL_STATE_IDLE, so this runs the same measure-and-pick pass as a real scroll
        // stop.
        onScrollStateChanged(0);
    }

    private void pauseAll() {
        // Queued checks are dropped first, so a pending pass cannot start playback again after
        // everything has been stopped.
        removeCallbacks(checkTask);
        HashMap<PlayableHolder, Float> visibilityRatios = calculateVisibility();
        if (visibilityRatios != null && !visibilityRatios.isEmpty()) {
            for (Map.Entry<PlayableHolder, Float> entry : visibilityRatios.entrySet()) {
                // Every playable child gets stopPlayback, whatever its visibility.
                entry.getKey().stopPlayback();
            }
            visibilityRatios.clear();
        }
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            // Posted rather than run directly, so the pass measures children after the view has
            // settled on resume.
            postCheck();
        } else if (event == Lifecycle.Event.ON_PAUSE) {
            setPlaybackActive(false);
        }
    }

    public boolean isFirstItemPlayable() {
        boolean playable = false;
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        // Only a LinearLayoutManager can report the first completely visible position; any other
        // layout manager gives false.
        if (layoutManager instanceof LinearLayoutManager && layoutManager.getChildCount() > 0) {
            int position = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
            // -1 means no item is fully visible, which also gives false.
            if (position >= 0) {
                RecyclerView.ViewHolder holder = findViewHolderForLayoutPosition(position);
                // Requires an AutoPlayHolder that agrees to auto-play; a plain PlayableHolder does
                // not count.
                playable = holder instanceof AutoPlayHolder && ((AutoPlayHolder) holder).canAutoPlay();
            }
        }
        return playable;
    }
}
