/*
 * Hosts a header, a content panel and a scrollable area inside that panel, and lets the user drag
 * the panel between expanded and collapsed positions or animate it there. One progress value, the
 * fraction (1 expanded, 0 collapsed), drives every visual change through setFraction: header lift,
 * header bottom padding and content offset. Touch handling starts a drag only while the content is
 * visible, maps finger movement to a fraction, and on release snaps to one end with a single
 * shared ValueAnimator. Sizes are computed lazily by updateDimensions and reset on size change;
 * the state callback and PlayerController hear of expansion when it starts and of collapse when it
 * ends.
 */
package com.galtenor.kxqp.community.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.player.PlayerController;
import com.galtenor.kxqp.community.helper.ClickGuard;

/**
 * @des 文章视频布局，悬浮+拖拽
 */
public class ArticleVideoLayout extends ConstraintLayout implements View.OnClickListener {
    /**
     * Ids come from the v_header, v_content and v_scroll attributes and are -1 when the attribute
     * is missing; onFinishInflate resolves them to the child views.
     */
    private final int headerResId;
    private final int contentResId;
    private final int scrollResId;
    /**
     * Subtracted from the content height to get collapseDistance, so the collapsed offset stops
     * this many pixels short of the full height; 0 when the attribute is absent.
     */
    private final int initVisibleHeight;
    private View headerView;
    private View contentView;
    private View scrollView;

    //header迁移的距离
    private float headerTranslation;
    //内容隐藏的距离
    private float collapseDistance;
    //底部内边距
    private float bottomPadding;
    //滑动的阈值，超过该值不会弹回
    private float snapThreshold;

    /**
     * Obtained lazily on the first handled event and cleared on ACTION_UP; its velocity is only
     * logged, because the snap decision uses the content offset.
     */
    private VelocityTracker velocityTracker;
    /**
     * Id of the pointer whose Y drives the drag, -1 until the first ACTION_DOWN; lastTouchY holds
     * that pointer's Y in view coordinates at the last consumed step.
     */
    private int activePointerId = -1;
    private float lastTouchY;
    /**
     * Reused buffer for scrollView's screen position, filled on each move past the threshold.
     */
    private final int[] location = new int[2];

    /**
     * One animator serves expand, collapse and spring-back; while it runs, every new animation
     * request is ignored.
     */
    private ValueAnimator animator;

    private StateChangedCallback stateCallback;
    private HeaderClickListener headerClickListener;

    /**
     * Feeds each animated value straight into setFraction, so animations and finger drags share
     * the same layout code.
     */
    private final ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(@NonNull ValueAnimator animation) {
            setFraction((Float) animation.getAnimatedValue());
        }
    };
    /**
     * Makes the content visible as soon as expansion begins, which enables touch handling for the
     * whole animation, and reports the shown state.
     */
    private final Animator.AnimatorListener expandListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(@NonNull Animator animation) {
            contentView.setVisibility(View.VISIBLE);
            if (stateCallback != null) {
                stateCallback.onStateChanged(true);
            }
        }
    };
    /**
     * Content is hidden only once collapse finishes; the hidden state is then reported, and
     * PlayerController is told 40 ms later through a post on this view.
     */
    private final Animator.AnimatorListener collapseListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(@NonNull Animator animation) {
            contentView.setVisibility(View.INVISIBLE);
            if (stateCallback != null) {
                stateCallback.onStateChanged(false);
            }
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    PlayerController.onLayoutCollapsed(getContext());
                }
            }, 40);
        }
    };

    public interface StateChangedCallback {
        void onStateChanged(boolean shown);
    }

    public interface HeaderClickListener {
        void onHeaderClick();
    }

    public ArticleVideoLayout(Context context) {
        this(context, null);
    }

    public ArticleVideoLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArticleVideoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ArticleVideoLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // Reads the three child ids and init_visible_height; the array is recycled right after, so
        // every value must be copied into the final fields here.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ArticleVideoLayout);
        headerResId = typedArray.getResourceId(R.styleable.ArticleVideoLayout_v_header, -1);
        contentResId = typedArray.getResourceId(R.styleable.ArticleVideoLayout_v_content, -1);
        scrollResId = typedArray.getResourceId(R.styleable.ArticleVideoLayout_v_scroll, -1);
        initVisibleHeight = typedArray.getDimensionPixelOffset(R.styleable.ArticleVideoLayout_init_visible_height, 0);
        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (headerResId != -1) {
            headerView = findViewById(headerResId);
        }
        if (contentResId != -1) {
            contentView = findViewById(contentResId);
        }
        if (scrollResId != -1) {
            scrollView = findViewById(scrollResId);
        }
        // Both header and content ids must resolve, because these views are used without null
        // checks here and in every touch method.
        headerView.setOnClickListener(this);
        contentView.setOnClickListener(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //内容展开时，禁止父布局拦截触摸事件
        if (contentView.getVisibility() == VISIBLE && ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Asks the ancestors not to intercept for the whole gesture that starts here, so this
            // view's own intercept logic decides on the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While collapsed, the layout behaves like a plain ConstraintLayout and never starts a
        // drag.
        if (contentView.getVisibility() != VISIBLE) {
            return super.onInterceptTouchEvent(event);
        }
        if (null == velocityTracker) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        int action = event.getActionMasked();
        int dataChangedIndex = event.getActionIndex();

        // Raw screen coordinates of the first pointer, compared below with scrollView's on-screen
        // rectangle.
        float x = event.getRawX();
        float y = event.getRawY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Log.e("Ant", "onInterceptTouchEvent: down");
                // lastTouchY is stored in view coordinates; raw coordinates are used only for the
                // hit test.
                activePointerId = event.getPointerId(0);
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                activePointerId = event.getPointerId(dataChangedIndex);
                lastTouchY = event.getY(dataChangedIndex);
                break;
            case MotionEvent.ACTION_MOVE:
                // The active pointer may have left the event; returning false then leaves the
                // gesture to the children.
                int pointerIndex = event.findPointerIndex(activePointerId);
                if (pointerIndex < 0) {
                    return false;
                }
                float y2 = event.getY(pointerIndex);
                float offsetY = y2 - lastTouchY;
                // Movement adds up until it exceeds 2 px; only then can an intercept start.
                if (Math.abs(offsetY) > 2) {
                    lastTouchY = y2;
                    scrollView.getLocationOnScreen(location);
                    // The hit test is strict on every edge, so a touch exactly on the border
                    // counts as outside and is intercepted.
                    boolean inRect = x > location[0] && x < location[0] + scrollView.getWidth() &&
                            y > location[1] && y < location[1] + scrollView.getHeight();
                    //在滚动区域外，或向下拖动且滚动区域已到顶时拦截
                    if (!inRect || (offsetY > 0 && !scrollView.canScrollVertically(-1))) {
                        Log.e("Ant", "onInterceptTouchEvent: intercepted");
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                updatePointer(event);
                break;
            case MotionEvent.ACTION_UP:
                Log.e("Ant", "onInterceptTouchEvent: up");
                // Resets the tracker for the next gesture; the pointer id is overwritten on the
                // next ACTION_DOWN.
                velocityTracker.clear();
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (contentView.getVisibility() != VISIBLE) {
            return super.onTouchEvent(event);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        int action = event.getActionMasked();
        int dataChangedIndex = event.getActionIndex();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Sets the active pointer and its Y for a gesture that is delivered to
                // onTouchEvent from its first event.
                activePointerId = event.getPointerId(dataChangedIndex);
                lastTouchY = event.getY(0);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                activePointerId = event.getPointerId(dataChangedIndex);
                lastTouchY = event.getY(dataChangedIndex);
                break;
            case MotionEvent.ACTION_MOVE:
                int pointerIndex = event.findPointerIndex(activePointerId);
                if (pointerIndex < 0) {
                    return false;
                }
                float y = event.getY(pointerIndex);
                updateDimensions();
                float offsetY = y - lastTouchY;
                // Clamps the new offset into [0, collapseDistance]. Example: with collapseDistance
                // 480, offset 0 and a 120 px downward move give 120, so fraction 0.75; a further
                // 500 px move is capped at 480, giving fraction 0.
                float minCollapse = Math.min(collapseDistance, Math.max(0, contentView.getTranslationY() + offsetY));
                lastTouchY = y;
                // collapseDistance comes from updateDimensions, refreshed above before the drag
                // uses it.
                float fraction = 1 - minCollapse / collapseDistance;
                setFraction(fraction);
                // Every move is consumed while the content is visible, so children get no MOVE
                // events during the drag.
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                updatePointer(event);
                break;
            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000);
                Log.e("Ant", "onTouchEvent: " + velocityTracker.getYVelocity(activePointerId));
                // Snap rule: with collapseDistance 480, snapThreshold is 80, so releasing at an
                // offset of 80 or more collapses and anything less springs back to expanded.
                float translationY = contentView.getTranslationY();
                animateToggle(translationY >= snapThreshold);
                velocityTracker.clear();
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Handles a lifted pointer. If it was the active one, the drag switches to index 1 when index
     * 0 lifted, otherwise to index 0, and resumes from that pointer's Y so the drag does not jump.
     */
    private void updatePointer(MotionEvent event) {
        int dataChangedIndex = event.getActionIndex();
        int activePointerIndex = event.getPointerId(dataChangedIndex);
        if (activePointerIndex == activePointerId) {
            int newIndex = dataChangedIndex == 0 ? 1 : 0;
            activePointerId = event.getPointerId(newIndex);
            lastTouchY = event.getY(newIndex);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Zero is the marker that updateDimensions checks, so this forces all four sizes to be
        // recomputed.
        bottomPadding = 0;
        //尺寸在下次动画开始前重新计算
    }

    /**
     * Example: content height 600 and initVisibleHeight 120 give bottomPadding 300,
     * headerTranslation -150, collapseDistance 480 and snapThreshold 80. While the content height
     * is still 0 the padding stays 0, so the values are computed again on the next call.
     */
    private void updateDimensions() {
        if (bottomPadding == 0) {
            int height = contentView.getHeight();
            bottomPadding = height / 2f;
            headerTranslation = -bottomPadding / 2;
            collapseDistance = height - initVisibleHeight;
            snapThreshold = collapseDistance / 6;
        }
    }

    /**
     * true animates to 0 and false to 1, with the duration scaled by the distance left: collapsing
     * from fraction 0.75 takes 150 ms, while fraction 0.3 would give 60 ms and is raised to 100 ms
     * by clampDuration.
     */
    private void animateToggle(boolean collapse) {
        if (animator != null && animator.isRunning()) {
            return;
        }
        if (contentView.getVisibility() != VISIBLE) {
            return;
        }
        ValueAnimator animator = getAnimator();
        float fraction = getFraction();
        if (collapse) {
            animator.setDuration(clampDuration((long) (200 * fraction)));
            animator.setFloatValues(fraction, 0);
            animator.addListener(collapseListener);
        } else {
            animator.setDuration(clampDuration((long) (200 * (1 - fraction))));
            animator.setFloatValues(fraction, 1);
            animator.addListener(expandListener);
            // Unlike collapse, which notifies PlayerController from its end listener, expansion
            // notifies it here before the animation starts.
            PlayerController.onLayoutExpanded(getContext());
        }
        animator.addUpdateListener(updateListener);
        animator.start();
    }

    public void expand() {
        if (animator != null && animator.isRunning()) {
            return;
        }
        if (contentView.getVisibility() == VISIBLE) {
            return;
        }
        // Places the content at the collapsed offset computed so far, before it becomes visible;
        // the update listener then moves it with the fraction.
        contentView.setTranslationY(collapseDistance);
        ValueAnimator animator = getAnimator();
        animator.setDuration(200);
        animator.setFloatValues(0, 1);
        animator.addUpdateListener(updateListener);
        animator.addListener(expandListener);
        animator.start();
        PlayerController.onLayoutExpanded(getContext());
    }

    public void collapse() {
        if (animator != null && animator.isRunning()) {
            return;
        }
        if (contentView.getVisibility() != VISIBLE) {
            return;
        }
        ValueAnimator animator = getAnimator();
        float fraction = getFraction();
        // At fraction 0 the content is hidden at once, with the same state callback and
        // PlayerController notice as after an animated collapse.
        if (fraction > 0) {
            animator.setDuration(clampDuration((long) (200 * fraction)));
            animator.setFloatValues(fraction, 0);
            animator.addUpdateListener(updateListener);
            animator.addListener(collapseListener);
            animator.start();
        } else {
            collapseListener.onAnimationEnd(animator);
        }
    }

    /**
     * Reads progress back from the content offset, clamped to [0, collapseDistance]: an offset of
     * 120 of 480 gives 0.75, and any offset below 0 gives 1.
     */
    private float getFraction() {
        float collapse = Math.min(collapseDistance, Math.max(0, contentView.getTranslationY()));
        return 1 - collapse / collapseDistance;
    }

    private long clampDuration(long duration) {
        return Math.max(duration, 100);
    }

    /**
     * Values outside [0, 1] are dropped, not clamped. At 1 the header is lifted by
     * headerTranslation with bottomPadding below it and the content sits at 0; at 0 the header is
     * in place without padding and the content is pushed down by collapseDistance.
     */
    private void setFraction(float fraction) {
        if (fraction < 0 || fraction > 1) {
            return;
        }
        headerView.setTranslationY(headerTranslation * fraction);
        headerView.setPadding(0, 0, 0, Math.round(bottomPadding * fraction));
        contentView.setTranslationY((1 - fraction) * collapseDistance);
    }

    /**
     * Refreshes the sizes and strips earlier listeners, so a reused animator never fires an older
     * expand or collapse listener again.
     */
    private ValueAnimator getAnimator() {
        if (animator == null) {
            animator = new ValueAnimator();
        }
        updateDimensions();
        animator.removeAllUpdateListeners();
        animator.removeAllListeners();
        return animator;
    }

    /**
     * Only header taps act: they collapse the panel when it is expanded and otherwise go to
     * headerClickListener, while content taps are only tracked; fast repeats are filtered by
     * ClickGuard after tracking.
     */
    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if (ClickGuard.isFastDoubleClick(v)) {
            return;
        }
        if (v == headerView) {
            if (contentView.getVisibility() == VISIBLE) {
                collapse();
            } else {
                if (headerClickListener != null) {
                    headerClickListener.onHeaderClick();
                }
            }
        }
    }

    /**
     * 若已展开则收起视频
     *
     * @return true:已展开
     */
    public boolean collapseIfExpanded() {
        // Returns true whenever the content is visible, even when collapse() returns early because
        // an animation is running.
        if (contentView.getVisibility() == VISIBLE) {
            collapse();
            return true;
        }
        return false;
    }


    public void setHeaderClickListener(HeaderClickListener headerClickListener) {
        this.headerClickListener = headerClickListener;
    }

    public void setStateChangedCallback(StateChangedCallback stateCallback) {
        this.stateCallback = stateCallback;
    }
}
