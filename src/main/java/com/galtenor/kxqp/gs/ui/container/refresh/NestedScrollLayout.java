/*
 * Routes vertical nested scrolling between an outer RecyclerView, set with setRoot, and an inner
 * RecyclerView, set with setCurrentChild, that sits inside one of the outer's items. When the
 * outer scrolls, onNestedPreScroll measures where the inner's enclosing item sits. Once that item
 * is pinned at topHeight, the layout scrolls the inner itself and consumes the distance, falling
 * back to the outer or stopping the scroll. Scrolling and stopping are reported to ScrollListener,
 * and the outer's first fully visible item drives ScrollRefreshListener.
 */
package com.galtenor.kxqp.gs.ui.container.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.view.NestedScrollingChild2;
import androidx.core.view.NestedScrollingParent3;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class NestedScrollLayout extends FrameLayout implements NestedScrollingParent3 {

    private RecyclerView outRecycler;
    private RecyclerView innerRecycler;
    private ScrollListener scrollListener;
    /**
     * Top offset at which the inner list's enclosing item counts as pinned; when this is positive,
     * computeTop never reports less than it.
     */
    private int topHeight = 0;
    private ScrollRefreshListener refreshListener;
    /**
     * Nothing in this class sets this flag; while it is false, every layout pass calls
     * notifyScroll.
     */
    public boolean layoutDone = false;

    /**
     * Outer item heights keyed by adapter position, written by getScroll for whichever position is
     * first visible at each call.
     */
    private final SparseIntArray heights = new SparseIntArray();

    private int nestedScrollAxes;

    public interface ScrollListener {
        void onInnerScroll(RecyclerView recyclerView, int dx, int dy);

        /**
         * 滑动监听
         *
         * @param root  根视图
         * @param curr  当前激活的可滑动视图
         * @param state 状态, 0 : 停止滑动, 2: 手指松开，应该仍然在滑动过程中
         */
        void onScroll(ViewGroup root, ViewGroup curr, int state);

    }

    public interface ScrollRefreshListener {
        void onTop();

        void onNotTop();
    }

    public NestedScrollLayout(Context context) {
        this(context, null);
    }

    public NestedScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setTopHeight(int height) {
        topHeight = height;
    }

    public void setOnScrollListener(ScrollListener l) {
        scrollListener = l;
    }

    public void setScrollRefreshListener(ScrollRefreshListener listener) {
        refreshListener = listener;
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes, int type) {
        // Only a purely vertical scroll is accepted; a request that includes the horizontal axis
        // is declined.
        return (axes == ViewGroup.SCROLL_AXIS_VERTICAL);
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes, int type) {
        nestedScrollAxes = axes;
    }

    @Override
    public void onStopNestedScroll(View target, int type) {
        nestedScrollAxes = 0;
        if (ViewCompat.TYPE_TOUCH == type) {
            notifyScrollStopped();
        }
        if (ViewCompat.TYPE_NON_TOUCH == type) {
            notifyScrollStopped();
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, @NonNull int[] consumed) {

    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        // The child moved nothing vertically yet still had distance left, meaning it hit its
        // limit, so its nested scroll of that type is stopped.
        if (dyConsumed == 0 && dyUnconsumed != 0) {
            stopScroll(target, type);
        }
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
        if (innerRecycler == null) {
            return;
        }
        // Only scrolls whose target is the outer list are redirected; a computeTop result of
        // MAX_VALUE means there is no inner list, so nothing is consumed.
        if (target == outRecycler) {
            final int top = computeTop(outRecycler, innerRecycler);
            if (top != Integer.MAX_VALUE) {
                dispatchScroll(target, top, dy, consumed, type);
            }
        }
    }

    /**
     * Climbs from currentView through its parents to the direct child of parentView and returns
     * that child's top. With topHeight 100, a top of 40 comes back as 100, so any position at or
     * above the pinned line reads as exactly topHeight; with topHeight 0, only a top of exactly 0
     * matches.
     */
    private int computeTop(View parentView, View currentView) {
        if (currentView == null) {
            return Integer.MAX_VALUE;
        }
        if (currentView.getParent() == parentView) {
            if (topHeight > 0) {
                if (currentView.getTop() < topHeight) {
                    return topHeight;
                }
            }
            return currentView.getTop();
        } else {
            return computeTop(parentView, (View) currentView.getParent());
        }
    }

    private void dispatchScroll(View target, int outRecyclerTop, int dy, int[] outAvailableConsumed, int type) {
        // The pinned item has not reached topHeight, so nothing is consumed and the outer list
        // scrolls normally.
        if (outRecyclerTop != topHeight) {
            // 未滚动到顶处
            notifyScroll();
        } else if (dy > 0 && innerRecycler != null) {
            // 下滑
            if (innerRecycler.canScrollVertically(dy)) {
                scrollGroupBy(innerRecycler, dy);
                if (scrollListener != null) {
                    scrollListener.onInnerScroll(innerRecycler, 0, dy);
                }
                // Writing dy into consumed[1] tells the outer list that the whole distance is
                // used, so it does not scroll as well; once the inner is at its end, the outer
                // takes the distance through scrollBy instead.
                outAvailableConsumed[1] = dy;
            } else if (outRecycler.canScrollVertically(dy)) {
                scrollGroupBy(outRecycler, dy);
                outAvailableConsumed[1] = dy;
            } else {
                stopScroll(target, type);
            }
        } else if (dy < 0 && innerRecycler != null) {
            // 上滑
            if (innerRecycler.canScrollVertically(dy) || isInnerOverScrolled()) {
                outAvailableConsumed[1] = dy;
                scrollGroupBy(innerRecycler, dy);
                if (scrollListener != null) {
                    scrollListener.onInnerScroll(innerRecycler, 0, dy);
                }
            } else {
                stopScroll(target, type);
            }
        } else {
            // 暂停或其他情况
            stopScroll(target, type);
        }
    }

    /**
     * A NestedScrollingChild2 is stopped for the given type; any other view is stopped only for
     * flings, through ViewCompat.
     */
    private void stopScroll(View target, int type) {
        if (target instanceof NestedScrollingChild2) {
            NestedScrollingChild2 scrollingChild = (NestedScrollingChild2) target;
            scrollingChild.stopNestedScroll(type);
        } else if (type == ViewCompat.TYPE_NON_TOUCH) {
            ViewCompat.stopNestedScroll(target);
        }
    }

    /**
     * True when the inner's position-0 view is laid out with its top above the list's top; false
     * if position 0 is not laid out or there is no layout manager.
     */
    private boolean isInnerOverScrolled() {
        if (innerRecycler == null) {
            return false;
        }
        RecyclerView.LayoutManager lm = innerRecycler.getLayoutManager();
        if (lm == null) {
            return false;
        }

        View firstChild = lm.findViewByPosition(0);
        return firstChild != null && firstChild.getTop() < 0;
    }

    /**
     * A failing scrollBy is logged and swallowed, and the listeners then get no scrolling notice
     * for that step.
     */
    private void scrollGroupBy(ViewGroup viewGroup, int dy) {
        try {
            viewGroup.scrollBy(0, dy);
            notifyScrolling();
            notifyScroll();
        } catch (Exception e) {
            Log.d("NestedScrollLayout", "failed in scrollBy : " + e.getMessage());
        }
    }

    @Override
    public int getNestedScrollAxes() {
        return nestedScrollAxes;
    }

    public void setRoot(final RecyclerView view) {
        this.outRecycler = view;
        if (outRecycler == null) {
            return;
        }
        outRecycler.setOverScrollMode(View.OVER_SCROLL_NEVER);
        outRecycler.addOnScrollListener(rootScrollListener);
        // The listener below is added only if the outer already has a layout manager, so the
        // manager must be set before setRoot.
        RecyclerView.LayoutManager layoutManager = outRecycler.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        outRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Without a ScrollListener, the refresh listener is skipped too; onTop and
                // onNotTop fire only for a LinearLayoutManager, on every scroll step.
                if (scrollListener == null) {
                    return;
                }
                scrollListener.onInnerScroll(recyclerView, dx, dy);
                if (!(layoutManager instanceof LinearLayoutManager)) {
                    return;
                }
                if (refreshListener != null) {
                    int firstCompletelyPosition = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
                    if (firstCompletelyPosition == 0) {
                        refreshListener.onTop();
                    } else {
                        refreshListener.onNotTop();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

            }
        });
    }

    public void setCurrentChild(RecyclerView recyclerView) {
        this.innerRecycler = recyclerView;
        if (this.innerRecycler != null) {
            // Removing rootScrollListener from the new inner stops it reporting through the root
            // listener if the same list was earlier passed to setRoot.
            this.innerRecycler.removeOnScrollListener(rootScrollListener);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!layoutDone) {
            notifyScroll();
        }
    }

    public RecyclerView getOutView() {
        return outRecycler;
    }

    public RecyclerView getInnerView() {
        return innerRecycler;
    }

    private RecyclerView.OnScrollListener rootScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (0 != dy) {
                notifyScroll();
            }
        }
    };

    private void notifyScroll() {

    }

    private void notifyScrolling() {
        if (scrollListener != null) {
            scrollListener.onScroll(outRecycler, innerRecycler, 2);
        }
    }

    private void notifyScrollStopped() {
        if (scrollListener != null) {
            scrollListener.onScroll(outRecycler, innerRecycler, RecyclerView.SCROLL_STATE_IDLE);
        }
    }

    /**
     * Estimates the outer list's vertical offset from the first visible item's top and margin plus
     * the cached heights of all earlier positions; a position never cached adds 0. With positions
     * 0 and 1 cached at 300 and 200, and position 2 first visible with top -50, the result is 550.
     */
    public int getScroll() {
        final RecyclerView.LayoutManager layoutManager = outRecycler.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return 0;
        }
        final int firstChild = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        final View child = outRecycler.getLayoutManager().getChildAt(0);
        if (child == null) {
            return 0;
        }
        int top = -child.getTop();
        final ViewGroup.LayoutParams lp = child.getLayoutParams();
        int topMargin = 0;
        if (lp instanceof RecyclerView.LayoutParams) {
            topMargin = ((RecyclerView.LayoutParams) lp).topMargin;
        }

        // 第一项的顶部偏移量和总高度
        top += topMargin;
        int height = child.getHeight() + topMargin;
        heights.put(firstChild, height);

        // 将第 0 项至第一项的高度（不包括第一项）相加，计算总高度
        for (int i = 0; i < firstChild; i++) {
            top += heights.get(i);
        }
        return top;
    }

    /**
     * With more than one outer item, the list is at its top when item 0 is fully visible; with
     * exactly one, the answer comes from the inner list's first fully visible item instead.
     */
    public boolean isAtTop() {
        RecyclerView parent = outRecycler;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        int size = parent.getAdapter().getItemCount();
        if (!(layoutManager instanceof LinearLayoutManager) || size <= 0) {
            return false;
        }
        if (size > 1) {
            final int firstCompletelyPosition = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
            return firstCompletelyPosition == 0;
        }

        // 只有一项时，需要判断是否为嵌套
        RecyclerView child = innerRecycler;
        if (child == null || child.getAdapter() == null) {
            return false;
        }
        RecyclerView.LayoutManager childLayoutManager = child.getLayoutManager();
        int childSize = parent.getAdapter().getItemCount();
        if (!(childLayoutManager instanceof LinearLayoutManager) || childSize <= 0) {
            return false;
        }
        final int firstChildCompletelyPosition = ((LinearLayoutManager) childLayoutManager).findFirstCompletelyVisibleItemPosition();
        return firstChildCompletelyPosition == 0;
    }


}
