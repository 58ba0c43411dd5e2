/*
 * Wraps one scrollable child inside a ViewPager2 and decides, gesture by gesture, whether the
 * pager may take over the touches. On each intercept pass it finds the nearest ViewPager2 ancestor
 * if it has none yet, records the down point, and on move compares the drag with the touch slop
 * and the pager's orientation. It then asks its parent to keep out while the child can still
 * scroll that way, and lets the parent intercept once the child is at its edge or the drag runs
 * across the pager's axis.
 */
package com.galtenor.kxqp.community.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

public class NestedScrollableHost extends FrameLayout {

    private ViewPager2 viewPager;
    /**
     * First child after inflation; null when the host is empty, in which case every scroll check
     * returns false and the host never acts.
     */
    private View childView;

    /**
     * Platform touch slop in pixels; a move must exceed it on a scaled axis before any decision is
     * made.
     */
    private final int touchSlop;

    public NestedScrollableHost(@NonNull Context context) {
        this(context, null);
    }

    public NestedScrollableHost(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedScrollableHost(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public NestedScrollableHost(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        childView = getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
        if (!disallowIntercept) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Called only for its effect on the parent; the host keeps FrameLayout's default
        // interception result.
        handleInterceptTouch(ev);
        return super.onInterceptTouchEvent(ev);
    }

    private float downX;
    private float downY;

    // 目的：在滑动到尽头时，让ViewPager2滑动
    private void handleInterceptTouch(MotionEvent ev) {
        // The search runs on first use because the parent chain exists only once the view is
        // attached; if no pager is found, it is tried again on the next event.
        if (viewPager == null) {
            findViewPager();
        }

        if (viewPager == null) return;

        int orientation = viewPager.getOrientation();

        // Early return if child can't scroll in same direction as parent
        if (!canScrollInOrientation(orientation, -1f)
                && !canScrollInOrientation(orientation, 1f)) {
            return;
        }

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            // On down, the gesture is claimed for the child until its direction is known.
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - downX;
            float dy = ev.getY() - downY;
            boolean isVpHorizontal = orientation == ViewPager2.ORIENTATION_HORIZONTAL;
            // 确定横向还是纵向滑动
            float scaledDx = Math.abs(dx) * (isVpHorizontal ? 0.5f : 1f);
            float scaledDy = Math.abs(dy) * (isVpHorizontal ? 1f : 0.5f);
            // The pager's own axis counts half, so for a horizontal pager dx=30, dy=20 scores 15
            // against 20 and counts as running across the pager; the along-axis branch runs only
            // when |dx| is at least twice |dy|.
            if (scaledDx > touchSlop || scaledDy > touchSlop) {
                if (isVpHorizontal == scaledDy > scaledDx) {
                    // 手势与ViewPager2方向垂直，允许父视图拦截
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    // Get the delta in the direction of the scroll
                    float delta = isVpHorizontal ? dx : dy;
                    // Horizontal example: dx=-60 gives delta -60, which becomes direction 1; while
                    // the child can scroll that way the parent is held off, and at the edge the
                    // result is false so the pager may take the swipe.
                    getParent().requestDisallowInterceptTouchEvent(canScrollInOrientation(orientation, delta));
                }
            }
        }
    }

    private void findViewPager() {
        ViewParent viewParent = getParent();
        while (viewParent != null && (viewParent instanceof ViewPager2) == false) {
            viewParent = viewParent.getParent();
        }

        if (viewParent != null) {
            viewPager = (ViewPager2) viewParent;
        }
    }

    private boolean canScrollInOrientation(int orientation, float delta) {
        if (childView == null) {
            return false;
        }
        // Delta is negated because a finger moving toward negative coordinates scrolls content
        // toward its positive end; zero delta gives direction 0.
        int direction = signOf(-delta);
        switch (orientation) {
            case ViewPager2.ORIENTATION_HORIZONTAL:
                return childView.canScrollHorizontally(direction);
            case ViewPager2.ORIENTATION_VERTICAL:
                return childView.canScrollVertically(direction);
            default:
                return false;
        }
    }

    public static int signOf(float value) {
        if (value < 0f) {
            return -1;
        } else if (value > 0f) {
            return 1;
        } else {
            return 0;
        }
    }
}
