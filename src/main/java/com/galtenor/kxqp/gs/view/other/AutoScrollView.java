/*
 * A NestedScrollView that can cap its scroll offset and report when a tracked card crosses a line
 * under the action bar. Once setMaxScrollY has set a cap, scrollTo, onOverScrolled and nested
 * pre-scrolls clamp to maxScrollY, and scrolls from nested children are taken by this view until
 * it reaches the cap. After a size change, a delayed task finds the action bar, card and app list
 * views in the root view and may replace the cap with the gap between the action bar and the app
 * list plus 9dp. Every scroll change first computes the anchor line if needed, then checks the
 * card against it to fire DistanceListener, then notifies each ScrollListener.
 */
package com.galtenor.kxqp.gs.view.other;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.core.widget.NestedScrollView;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.view.ScrollListener;

import java.util.List;

/**
 * 自动滑动
 */
public final class AutoScrollView extends NestedScrollView {

    /**
     * 1 means the card was last seen at or below the anchor, 2 means above it. The state flips on
     * each crossing, so a listener fires once per crossing, not on every scroll.
     */
    private int attentState = 1;
    /**
     * Screen Y of the action bar's bottom edge, or -1 until it can be computed. Once computed it
     * is never reset.
     */
    private int anchorY = -1;
    /**
     * Only index 1 is used; it holds the card's previous screen Y and starts at 0.
     */
    private int[] lastAttentLocation = new int[2];
    private Context context;
    private DistanceListener distanceListener;
    private int appListY = -1;
    private View actionBarView;
    private View cardView;
    private View appListView;
    /**
     * -1 means no cap.
     */
    private int maxScrollY = -1;
    /**
     * Remembers the value passed to setMaxScrollY. While maxScrollY still equals it, initAppListRv
     * may recompute the cap.
     */
    private int defaultMaxScrollY = -1;
    private List<ScrollListener> scrollListeners;

    public interface DistanceListener {
        /**
         * 是否向上滑动
         */
        void onDirectionChanged(boolean upDirection);
    }

    public boolean isMaxScrollSet() {
        return maxScrollY != -1;
    }

    public AutoScrollView(Context context) {
        super(context);
        setContext(context);
    }

    public AutoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }

    public AutoScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setContext(context);
    }

    private void setContext(Context context) {
        this.context = context;
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes, int type) {
        // With a cap set, nested scrolling from a child is accepted only while this view is at or
        // below the cap.
        if (isMaxScrollSet()) {
            //ab 小于maxScrollY 滑动
            return getScrollY() <= maxScrollY;
        } else {
            return super.onStartNestedScroll(child, target, axes, type);
        }
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
        super.onNestedPreScroll(target, dx, dy, consumed, type);

        // This view scrolls by the whole dy before the child and marks it consumed. With scrollY
        // 100, cap 300 and dy 50 it moves to 150 and the child gets nothing. At the cap (dy > 0)
        // or at the top (dy < 0) it returns, and the child scrolls instead.
        if (isMaxScrollSet()) {
            if ((dy > 0 && getScrollY() >= maxScrollY)
                    || (dy < 0 && getScrollY() == 0)) {
                return;
            }
            scrollBy(0, dy);
            consumed[1] = dy;
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        if (isMaxScrollSet()) {
            // Only the upper bound is clamped here; the lower bound is left to the superclass.
            if (y > maxScrollY) {
                y = maxScrollY;
            }
        }
        super.scrollTo(x, y);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        if (isMaxScrollSet()) {
            if (scrollY > maxScrollY) {
                scrollY = maxScrollY;
            }
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        Log.d("AutoScrollView", "requestChildFocus: "
                + " child = " + child.getClass().getSimpleName() +
                ", focus = " + focused.getClass().getSimpleName());
        super.requestChildFocus(child, focused);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        computeAnchorY(context);
        updateAttentPosition(context);
        if (!ListUtil.isEmpty(scrollListeners)) {
            for (ScrollListener listener : scrollListeners) {
                if (listener != null) {
                    listener.onScroll();
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted with a 100 ms delay so the view lookups and the screen positions read in
        // initAppListRv happen after the size change has been laid out, not during it.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                View rootView = getRootView();
                if (actionBarView == null) {
                    actionBarView = rootView.findViewById(ResourceUtil2.getId(context, "action_bar"));
                }
                // Fallback order: the accelerate card, but only if it is found and visible.
                // Otherwise the switch-country layout, and if that is missing, the app list area.
                if (cardView == null) {
                    cardView = rootView.findViewById(R.id.op_accelerate_card);
                    if (cardView == null || cardView.getVisibility() != View.VISIBLE) {
                        cardView = rootView.findViewById(ResourceUtil2.getId(context, "switch_country_layout"));
                    }
                    if (cardView == null) {
                        cardView = rootView.findViewById(ResourceUtil2.getId(context, "area_app_list2"));
                    }
                }
                // force is false, so the cap is recomputed only while it still equals the value
                // from setMaxScrollY.
                initAppListRv(rootView, false);
            }
        }, 100);
    }

    /**
     * A card not yet found means no direction events.
     */
    private void updateAttentPosition(Context context) {
        if (cardView == null) {
            return;
        }
        int[] location = new int[2];
        cardView.getLocationOnScreen(location);
        int newYPosition = location[1];
        if (attentState == 2) {
            // Example with anchor 200: in state 1, a previous Y of 250 and a new Y of 180 report
            // upward and switch to state 2. In state 2, a move back from 180 to 230 reports
            // downward and switches to state 1.
            if (lastAttentLocation[1] <= anchorY && newYPosition > anchorY) {
                //下滑
                Log.d("AutoScrollView", "computeAttentViewPosition: 下滑 ");
                if (distanceListener != null) {
                    distanceListener.onDirectionChanged(false);
                }
                attentState = 1;
            }
        } else if (attentState == 1) {
            if (lastAttentLocation[1] >= anchorY && newYPosition < anchorY) {
                //上划
                Log.d("AutoScrollView", "computeAttentViewPosition: 上划 ");
                if (distanceListener != null) {
                    distanceListener.onDirectionChanged(true);
                }
                attentState = 2;
            }
        }
        // Recorded on every call, even when no crossing happened, so the next call compares
        // against the latest position.
        lastAttentLocation[1] = newYPosition;
    }

    private void computeAnchorY(Context context) {
        // If the action bar has not been found yet, the anchor stays -1 and is retried on the next
        // call.
        if (anchorY != -1) {
            return;
        }

        if (actionBarView != null) {
            int[] location = new int[2];
            actionBarView.getLocationOnScreen(location);
            int height = actionBarView.getMeasuredHeight();
            anchorY = location[1] + height;
        }
    }

    private void initAppListRv(View rootView, boolean force) {
        if (!isMaxScrollSet()) {
            return;
        }

        computeAnchorY(context);
        if (appListView == null) {
            appListView = rootView.findViewById(R.id.area_app_list2);
        }
        // Example: the action bar sits at screen Y 0 with height 150 and the app list top is at
        // 900, so the distance is 750. Adding 9dp at density 3 (27px) gives a cap of 777. After
        // this change maxScrollY no longer equals the default, so later non-forced calls skip
        // recomputing.
        if (maxScrollY == defaultMaxScrollY || force) {
            int distance = getViewDistance(actionBarView, appListView);
            // A distance of 0 means a view was missing; in that case, or when the sum is 0, the
            // current cap is kept.
            if (distance != 0 && distance + DensityUtil.dip2px(context, 9f) != 0) {
                maxScrollY = distance + DensityUtil.dip2px(context, 9f);
            }
            LogUtil2.i("AutoScrollView", "initABAPAppListRv: maxScrollY "
                    + " " + maxScrollY + "  appListRVYPosition "
                    + " " + appListY + " archorYPosition " + anchorY);
        }
    }

    /**
     * Gap between view1's bottom edge and view2's top edge in screen coordinates. It is negative
     * if they overlap, and 0 if either view is null.
     */
    private int getViewDistance(View view1, View view2) {
        if (view1 != null && view2 != null) {
            int[] location1 = new int[2];
            int[] location2 = new int[2];
            view1.getLocationOnScreen(location1);
            view2.getLocationOnScreen(location2);
            return location2[1] - location1[1] - view1.getHeight();
        }
        return 0;
    }

    public final void setDistanceListener(DistanceListener distanceListener) {
        this.distanceListener = distanceListener;
    }

    /**
     * 设置滑动的最高高度
     */
    public void setMaxScrollY(int maxScroll) {
        // Passing 0 is ignored and leaves any existing cap in place. A nonzero value also becomes
        // the new default that initAppListRv may later replace.
        if (maxScroll != 0) {
            maxScrollY = maxScroll;
            defaultMaxScrollY = maxScroll;
        }
    }
}
