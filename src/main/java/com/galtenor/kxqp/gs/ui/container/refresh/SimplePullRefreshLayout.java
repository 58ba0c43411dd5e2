/*
 * Pull-to-refresh container that places a header above a scrolling child and drags both down
 * together. A drag starts when a refresh listener is set, the finger moves down past the touch
 * slop, and the child is scrolled to its top. From then on isDragging routes every touch to
 * handleTouchEvent, which sets the header height and the child's top margin to the pull distance
 * and picks the header state. Releasing past refreshDistance fires the listener and keeps the
 * header open until finishRefresh; a shorter pull animates back to zero. Upward nested scrolls
 * from the child during a drag also collapse the header.
 */
package com.galtenor.kxqp.gs.ui.container.refresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.NestedScrollingParent3;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;

import com.galtenor.kxqp.gs.util.DensityUtil;

/**
 * 以NestedScrollView为子View的下拉刷新布局
 */
public class SimplePullRefreshLayout extends FrameLayout implements NestedScrollingParent3 {
    /**
     * Pull distance at which a release triggers a refresh: 100dp, so 200px on a density-2 screen.
     */
    public int refreshDistance;
    /**
     * Cap on the header height, 1.2 times refreshDistance truncated to int: 200px gives 240px.
     */
    public int maxPullDistance;
    public int touchSlop;
    /**
     * Finger Y at the start of a gesture, shifted back by the header height when a new touch lands
     * on an open header, so the current Y minus downY matches the height the header already has.
     */
    public int downY;
    /**
     * True from the moment a pull is recognized until the header is back at zero through the
     * collapse animation or finishRefresh, including the whole refresh.
     */
    public boolean isDragging;
    public RefreshHeader header;
    public NestedScrollingParentHelper parentHelper = new NestedScrollingParentHelper(this);
    public OnRefreshListener refreshListener;
    /**
     * First NestedScrollView child added; while null the content counts as being at its top.
     */
    public View scrollChild;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public SimplePullRefreshLayout(@NonNull Context context) {
        this(context, null);
    }

    public SimplePullRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    private void setupViews(Context context) {
        // header must be assigned before the addView call below, since the overridden addView
        // compares each child with it to skip it.
        header = new RefreshHeader(context);

        refreshDistance = DensityUtil.dp2px(context, 100.0f);
        maxPullDistance = (int) (refreshDistance * 1.2f);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // 初始化头部视图
        addView(header, LayoutParams.MATCH_PARENT, 0);
        // The header was added with height 0, so it stays hidden until setPullOffset gives it a
        // height.
        header.setPullDownDistance(refreshDistance);
        header.bringToFront();
    }

    // 添加view，指定view
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // ViewGroup routes its other addView overloads here, so inflated children pass through
        // too; only the first NestedScrollView other than the header is kept, and its overscroll
        // effect is turned off while it is pulled.
        super.addView(child, index, params);
        if (child != header && scrollChild == null) {
            if (child instanceof NestedScrollView) {
                scrollChild = child;
                child.setOverScrollMode(OVER_SCROLL_NEVER);
            }
        }
    }

    // 事件处理分块
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While isDragging is true this returns true for every event, so the child receives
        // nothing until the header closes.
        if (shouldInterceptTouch(event)) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isDragging) {
            return handleTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    public final boolean shouldInterceptTouch(MotionEvent event) {
        // Without a listener no pull ever starts; once dragging, keep intercepting.
        if (refreshListener == null || isDragging) return isDragging;

        int moveY = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = moveY;
                break;
            case MotionEvent.ACTION_MOVE:
                int dy = moveY - downY;
                // Only a downward move larger than touchSlop counts: with a slop of 16px, a finger
                // going from y=300 to y=320 gives dy=20 and starts a drag if the child is at its
                // top, while 300 to 310 does not.
                if (dy > touchSlop && dy > 0) {
                    if (isScrollAtTop()) {
                        isDragging = true;
                        return true;
                    }
                }
                break;
        }
        return false;
    }

    public final boolean handleTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch while the header is open goes on from the header's current height.
                downY = (int) event.getY() - header.getLayoutParams().height;
                break;
            case MotionEvent.ACTION_MOVE:
                // With downY=300 and refreshDistance 200: y=480 gives 180, PULL_TO_REFRESH; y=520
                // gives 220, RELEASE_TO_REFRESH; y=600 gives 300, still RELEASE but height capped
                // at 240. Moves above the start clamp to 0.
                int moveDis = (int) event.getY() - downY;
                if (moveDis < 0) moveDis = 0;
                // Stops ancestor views from taking over the gesture; the collapse animation and
                // finishRefresh release this again.
                if (isDragging) getParent().requestDisallowInterceptTouchEvent(true);
                // 设置状态
                if (moveDis < refreshDistance) {
                    header.setRefreshState(RefreshHeader.RefreshState.PULL_TO_REFRESH);
                } else {
                    header.setRefreshState(RefreshHeader.RefreshState.RELEASE_TO_REFRESH);
                }
                // 限制最大下拉距离
                if (moveDis > maxPullDistance) {
                    moveDis = maxPullDistance;
                }
                setPullOffset(moveDis);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    // 完成逻辑
                    if (header.getRefreshState() == RefreshHeader.RefreshState.RELEASE_TO_REFRESH) {
                        // The header stays open in REFRESHING and isDragging stays true, so the
                        // layout keeps intercepting until finishRefresh or a collapse resets it.
                        header.setRefreshState(RefreshHeader.RefreshState.REFRESHING);
                        if (refreshListener != null) {
                            refreshListener.onRefresh();
                        } else {
                            animateCollapse();
                        }
                    } else {
                        animateCollapse();
                    }
                }
                break;
        }
        // Returning isDragging keeps the rest of the gesture coming to this layout while a pull is
        // in progress.
        return isDragging;
    }

    public final boolean isScrollAtTop() {
        if (scrollChild == null) return true;

        if (scrollChild instanceof NestedScrollView) {
            return ((NestedScrollView) scrollChild).getScrollY() == 0;
        } else {
            return !scrollChild.canScrollVertically(-1);
        }
    }

    public final void setPullOffset(int offset) {
        // Header height and child top margin get the same value so the content moves down exactly
        // as far as the header grows; the margin is only set when the child has FrameLayout
        // params.
        header.getLayoutParams().height = offset;
        header.setPullOffset(offset);
        header.requestLayout();

        if (scrollChild != null) {
            ViewGroup.LayoutParams params = scrollChild.getLayoutParams();
            if (params instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams frameParams = (LayoutParams) params;
                frameParams.topMargin = offset; // 直接设置顶部间距
            }
            scrollChild.requestLayout();
        }
    }

    public void animateCollapse() {
        // Animates from the header's current height rather than the finger position, so a collapse
        // during a refresh starts where the header stopped.
        if (!isDragging) return;
        ValueAnimator animator = ValueAnimator.ofInt(header.getLayoutParams().height, 0);
        // 300 ms from the current height to 0, with each frame applied through setPullOffset.
        animator.setDuration(300);
        animator.addUpdateListener(anim -> {
            onCollapseAnimationUpdate(anim);
        });
        animator.start();
    }

    private void onCollapseAnimationUpdate(ValueAnimator animator) {
        int height = (int) animator.getAnimatedValue();
        setPullOffset(height);

        // isDragging stays true during the animation, so touches still go to handleTouchEvent
        // until the frame that reaches 0 resets state and lets ancestors intercept again.
        if (height <= 0) {
            header.setRefreshState(RefreshHeader.RefreshState.NONE);
            isDragging = false;
            if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
        }
    }

    // 设置刷新完成
    public void finishRefresh() {
        // Unlike animateCollapse this snaps the header to 0 at once, and does nothing when no pull
        // is active.
        if (isDragging) {
            isDragging = false;
            header.setRefreshState(RefreshHeader.RefreshState.NONE);
            setPullOffset(0);
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
    }

    public void setLoadingColor(int color) {
        if (header != null) {
            header.setLoadingColor(color);
        }
    }

    public void setOnPullRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * Does nothing, so distances the child scrolled never move the header.
     */
    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, @NonNull int[] consumed) {
    }

    /**
     * The overloads without a type argument forward to the typed versions with TYPE_TOUCH.
     */
    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        onNestedScrollAccepted(child, target, axes, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        return onStartNestedScroll(child, target, axes, ViewCompat.TYPE_TOUCH);
    }


    @Override
    public void onStopNestedScroll(View target) {
        onStopNestedScroll(target, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        onNestedPreScroll(target, dx, dy, consumed, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, ViewCompat.TYPE_TOUCH, new int[2]);
    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed,
                               int dxUnconsumed, int dyUnconsumed,
                               int type) {
    }

    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes, int type) {
        parentHelper.onNestedScrollAccepted(child, target, axes, type);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes, int type) {
        // Accepts any nested scroll that includes the vertical axis, which is what lets
        // onNestedPreScroll reach this layout.
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        // A positive dy means the child is about to scroll its content upward; during a pull or
        // refresh that collapses the header, and nothing is written to consumed, so the child
        // still scrolls.
        if (dy > 0 && isDragging) {
            animateCollapse();
        }
    }

    @Override
    public void onStopNestedScroll(@NonNull View target, int type) {
        parentHelper.onStopNestedScroll(target, type);
    }

    @Override
    public int getNestedScrollAxes() {
        return parentHelper.getNestedScrollAxes();
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return false;
    }
}
