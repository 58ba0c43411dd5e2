/*
 * Acts as a nested-scroll parent that lets itself be scrolled to a positive scrollX past the
 * child's end. Once the offset reaches loadMoreThreshold it vibrates briefly and fires a load-more
 * callback. Horizontal deltas are taken in onNestedPreScroll when the child cannot scroll further
 * or the layout is already offset, and leftovers are taken in onNestedScroll; rightward deltas in
 * both are damped. When a gesture of the type that started the scroll stops, an OverScroller pulls
 * the offset back to exposedThreshold, driven by computeScroll. scrollTo clamps at 0 and checks
 * for load more only when the touch began with an offset.
 */
package com.galtenor.kxqp.community.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.NestedScrollingParent3;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.ViewCompat;

import com.mibelor.ggspace.main.R;

/**
 * 水平滑动的，加载更多布局
 */
public class LoadMoreLayout extends LinearLayout implements NestedScrollingParent3 {
    /**
     * Pixel offsets from XML, all default 0: the offset kept after release, the offset that fires
     * load more, and the offset at which a non-touch scroll is stopped.
     */
    private final int exposedThreshold;
    private final int loadMoreThreshold;
    private final float springBackThreshold;
    private final OverScroller scroller;
    private final NestedScrollingParentHelper scrollParentHelper;

    private OnLoadMoreListener loadMoreListener;
    // 用户是否滑动了加载更多
    private boolean loadingMore;
    /**
     * True when the current touch scroll began with the layout already offset (scrollX > 0).
     */
    private boolean scrolledFromStart;
    /**
     * Type of the last nested scroll started; onStopNestedScroll springs back only when a scroll
     * of that same type stops.
     */
    private int nestedScrollType;
    private final int touchSlop;

    public LoadMoreLayout(@NonNull Context context) {
        this(context, null);
    }

    public LoadMoreLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public LoadMoreLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LoadMoreLayout);
        exposedThreshold = ta.getDimensionPixelOffset(R.styleable.LoadMoreLayout_exposed_threshold, 0);
        loadMoreThreshold = ta.getDimensionPixelOffset(R.styleable.LoadMoreLayout_load_more_threshold, 0);
        springBackThreshold = ta.getDimensionPixelOffset(R.styleable.LoadMoreLayout_spring_back_threshold, 0);
        ta.recycle();
        scrollParentHelper = new NestedScrollingParentHelper(this);
        scroller = new OverScroller(context);
        // Half the system touch slop; a non-touch scroll whose damped step is below it is stopped.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() / 2;
    }

    /**
     * 设置加载更多的监听
     */
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /**
     * 子视图未消费的水平滑动由本布局消费并滚动
     */
    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, @NonNull int[] consumed) {
        // The whole leftover dx is reported as consumed even when damping moves the layout by
        // less.
        if (dxUnconsumed != 0) {
            consumed[0] = dxUnconsumed;
            int realDx = computeDamping(dxUnconsumed, getScrollX());
            scrollBy(realDx, 0);
        }
    }

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes) {
        Log.e("LoadMoreLayout", "onStartNestedScroll: ");
        return super.onStartNestedScroll(child, target, axes);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes, int type) {
        nestedScrollType = type;
        if (type == ViewCompat.TYPE_TOUCH) {
            // A new touch cancels a running spring-back but keeps loadingMore; loadingMore is
            // reset only when the scroller is already idle.
            if (scroller.isFinished()) {
                loadingMore = false;
            } else {
                scroller.abortAnimation();
            }

            scrolledFromStart = getScrollX() > 0;
        }
        // Accepts every nested scroll, on any axis.
        return true;
    }


    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes) {
        Log.e("LoadMoreLayout", "onNestedScrollAccepted: ");
        super.onNestedScrollAccepted(child, target, axes);
    }

    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes, int type) {
        scrollParentHelper.onNestedScrollAccepted(child, target, axes, type);
    }

    @Override
    public void onStopNestedScroll(@NonNull View target) {
        Log.e("LoadMoreLayout", "onStopNestedScroll: ");
        super.onStopNestedScroll(target);
    }

    @Override
    public void onStopNestedScroll(@NonNull View target, int type) {
        scrollParentHelper.onStopNestedScroll(target, type);
        if (nestedScrollType == type) {
            int scrollX = getScrollX();
            // Only offsets past exposedThreshold spring back; e.g. scrollX 300 with
            // exposedThreshold 120 animates by -180 to 120, while smaller offsets stay where they
            // are.
            if (scrollX > exposedThreshold) {
                scroller.startScroll(scrollX, 0, exposedThreshold - scrollX, 0);
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        Log.e("LoadMoreLayout", "onNestedScroll: ");
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    /**
     * Left empty; leftover deltas are handled by the overload that also takes the consumed array.
     */
    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {

    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed) {
        Log.e("LoadMoreLayout", "onNestedPreScroll: ");
        super.onNestedPreScroll(target, dx, dy, consumed);
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        int scrollX = getScrollX();
        // The layout takes dx when it is already offset, or when the child cannot scroll further
        // in dx's direction; otherwise the child scrolls as usual.
        if (dx != 0 && (scrollX != 0 || !target.canScrollHorizontally(dx < 0 ? -1 : 1))) {
            consumed[0] = dx;

            int realDx = computeDamping(dx, scrollX);
            // A non-touch scroll is stopped instead of moving the layout when the damped step is
            // below touchSlop (any negative step counts), when the offset has reached
            // springBackThreshold, or when a drag begun at zero offset has reached
            // loadMoreThreshold.
            if (type == ViewCompat.TYPE_NON_TOUCH && (realDx < touchSlop || (scrollX >= springBackThreshold) || (!scrolledFromStart && scrollX >= loadMoreThreshold))) {
                long now = SystemClock.uptimeMillis();
                // The dx is still marked consumed, and an ACTION_CANCEL event is passed to the
                // child's onTouchEvent in place of scrolling.
                MotionEvent cancelEvent = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
                target.onTouchEvent(cancelEvent);
                cancelEvent.recycle();
                return;
            }

            scrollBy(realDx, 0);
        }
    }

    @Override
    public boolean onNestedFling(@NonNull View target, float velocityX, float velocityY, boolean consumed) {
        return super.onNestedFling(target, velocityX, velocityY, consumed);
    }

    @Override
    public boolean onNestedPreFling(@NonNull View target, float velocityX, float velocityY) {
        return super.onNestedPreFling(target, velocityX, velocityY);
    }

    @Override
    public void scrollTo(int x, int y) {
        // Targets at or below 0 are clamped to 0, and the call is skipped when the offset is
        // already 0.
        if (x <= 0) {
            if (getScrollX() > 0) {
                super.scrollTo(0, y);
            }
        } else {
            super.scrollTo(x, y);
            // Load more is checked only when the touch began with an offset; spring-back steps
            // also come through here.
            if (scrolledFromStart) {
                checkLoadMore();
            }
        }
    }

    @Override
    public void computeScroll() {
        // Returns at once when no spring-back is running.
        if (scroller.isFinished()) {
            return;
        }

        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    private void checkLoadMore() {
        if (!loadingMore && getScrollX() >= loadMoreThreshold) {
            loadingMore = true;
            vibrateOnLoad();
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }
        }
    }

    private void vibrateOnLoad() {
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // With repeat -1 the pattern plays once: a 100 ms pause, then 100 ms of vibration.
        long[] pattern = new long[]{100, 100};
        vibrator.vibrate(pattern, -1);
    }

    /**
     * 平滑优化
     */
    private int computeDamping(int dx, int scrollX) {
        if (dx > 0) {
            // Rightward steps shrink as the offset grows. At scrollX 0 a step passes unchanged; at
            // scrollX 200, dx 40 becomes 0.75 * 40 * (1 - 0.4) = 18. At 500 the step is 0, and
            // past 500 it turns negative. Leftward steps pass unchanged.
            return scrollX == 0 ? dx : (int) (0.75 * dx * (1f - scrollX / 500f));
        }
        return dx;
    }

    /**
     * 加载更多接口
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
