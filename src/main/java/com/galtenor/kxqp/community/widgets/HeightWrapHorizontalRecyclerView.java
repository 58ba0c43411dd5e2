/*
 * Horizontal recycler view that takes its full content height and shares touch handling with a
 * scrolling parent. Each down event blocks parent interception. The first move with motion on both
 * axes then decides whether the gesture is horizontal and whether the list can still scroll that
 * way, and the parent stays blocked only if both hold. lastX, lastY and isHorizontalScroll carry
 * this state between the events of one gesture.
 */
package com.galtenor.kxqp.community.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class HeightWrapHorizontalRecyclerView extends RecyclerView {

    private float lastX;
    private float lastY;
    /**
     * Set once a move is judged horizontal and scrollable; later moves skip the check until the
     * next down event.
     */
    private boolean isHorizontalScroll;

    public HeightWrapHorizontalRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public HeightWrapHorizontalRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeightWrapHorizontalRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a very large size lets the list take the full height of its items instead
        // of the parent's limit. The shifted value stays within a MeasureSpec's size bits, so the
        // mode bits are not disturbed.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }


    //这里实现个简单的外部拦截，嵌套页面为水平的Recyclerview
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                //开始滑动，用来确定是否水平滑动
                isHorizontalScroll = false;
                // Raw screen coordinates keep the deltas free of any movement of the view itself.
                lastX = e.getRawX();
                lastY = e.getRawY();
                //先禁止父布局拦截
                getParent().requestDisallowInterceptTouchEvent(true);
            } break;
            case MotionEvent.ACTION_MOVE: {
                float moveX = e.getRawX();
                float moveY = e.getRawY();
                if (! isHorizontalScroll) {
                    //水平滑动距离
                    float moveDX = moveX - lastX;
                    float dX = Math.abs(moveDX);
                    float dY = Math.abs(moveY - lastY);
                    // A move with no motion on one of the axes leaves the decision open, and the
                    // parent stays blocked.
                    if (dX > 0 && dY > 0) {
                        //水平滑动
                        if (Math.abs(moveDX) >= dY) {
                            //移动的方向和是否还能滑动
                            isHorizontalScroll = (moveDX < 0 && canScrollHorizontally(1)
                                    || (moveDX > 0 && canScrollHorizontally(-1)));
                        } else {
                            isHorizontalScroll = false;
                        }
                        // Releasing the block lets the parent take vertical drags and horizontal
                        // drags the list can no longer follow, such as a leftward swipe at the
                        // right end.
                        getParent().requestDisallowInterceptTouchEvent(isHorizontalScroll);
                    }
                }
                // Updated on every move, so each check compares against the previous step, not the
                // down point.
                lastX = moveX;
                lastY = moveY;
            } break;
            case MotionEvent.ACTION_UP:
                if (isHorizontalScroll) {
                    isHorizontalScroll = false;
                }
                break;
        }


        return super.dispatchTouchEvent(e);
    }
}
