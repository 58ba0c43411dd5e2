/*
 * A ScrollView for the detail page that passes scroll offsets and non-top over-scrolls to optional
 * listeners. It lets an InterceptListener decide whether a mostly vertical drag past the touch
 * slop is taken from the children. It never calls the ScrollView's own interception, so without
 * that listener it never intercepts. It returns 0 from computeScrollDeltaToGetChildRectOnScreen,
 * so a child gaining focus does not scroll the view.
 */
package com.galtenor.kxqp.ui.detail;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * 详情页的scrollview
 */
public class MyScrollView extends ScrollView {
    private InterceptListener interceptListener;
    private OnScrollListener scrollListener;
    private OnScrollToBottomListener bottomListener;
    // 触发滑动事件的最小距离，使用ViewConfiguration获取默认值
    private int touchSlop;

    // 记录按下时的位置
    private float lastTouchX;
    private float lastTouchY;

    /**
     * touchSlop stays 0 with this constructor, so any vertical movement above zero passes the slop
     * check.
     */
    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        Log.d("MyScrollView", "onScrollChange: " + x + " scrollY" + y + " oldScrollX" + oldx + " oldScrollY" + oldy);
        if (scrollListener != null) {
            scrollListener.onScrollChanged2(x, y, oldx, oldy);
        }
    }

    // 竖直滑动超过阈值时由监听决定是否拦截事件
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = ev.getRawX();
                lastTouchY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Deltas are measured from the ACTION_DOWN point, not the previous move, so they
                // grow over the gesture. Down at y=800 and a move to y=770 gives deltaY 30. With a
                // slop of 24 and |deltaX| at most 30, that goes to the listener.
                float deltaX = lastTouchX - ev.getRawX();
                float deltaY = lastTouchY - ev.getRawY();
                if (Math.abs(deltaY) >= Math.abs(deltaX)) {
                    if (Math.abs(deltaY) > touchSlop) {
                        if (interceptListener != null) {
                            return interceptListener.onInterceptMove(deltaY);
                        }
                    }
                }
                break;
        }
        // Every other case, including horizontal-dominant or short drags, leaves the touch with
        // the children.
        return false;
    }

    public void setInterceptListener(InterceptListener interceptListener) {
        this.interceptListener = interceptListener;
    }

    public interface InterceptListener {
        /**
         * 滑动事件的统一入口，参数为竖直方向的偏移量
         * 其值大于零表示往上滑，小于零表示向下滑
         *
         * @param dy = 竖直方向的偏移量
         * @return 是否拦截事件
         */
        boolean onInterceptMove(float dy);
    }

    // 设置滚动监听
    public void setOnScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * ScrollView滚动监听接口
     */
    public interface OnScrollListener {
        void onScrollChanged2(int x, int y, int oldx, int oldy);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // A zero scrollY is the top edge, so only clamps away from the top are reported. clampedY
        // is true when the scroll was pinned at a bound, which here is the bottom.
        if (scrollY != 0) {
            if (bottomListener != null) {
                bottomListener.onBottomReached(clampedY);
            }
        }
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        return 0;
    }

    public void setOnScrollToBottomListener(OnScrollToBottomListener listener) {
        this.bottomListener = listener;
    }

    public interface OnScrollToBottomListener {
        void onBottomReached(boolean hasReachedBottom);
    }
}
