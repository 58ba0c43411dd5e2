/*
 * RecyclerView that keeps its ancestors from taking horizontal drags. It asks its parent not to
 * intercept on touch-down and on mostly horizontal moves, and releases the parent on mostly
 * vertical moves. Then, on every event, it tells the nearest ancestor ViewPager not to intercept.
 */
package com.galtenor.kxqp.gs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

public class HorizontalRecyclerView extends RecyclerView {
    public HorizontalRecyclerView(@NonNull Context context) {
        super(context);
    }

    public HorizontalRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    int lastX = 0;

    int lastY = 0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        int x = (int) event.getRawX();

        int y = (int) event.getRawY();

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                this.getParent().requestDisallowInterceptTouchEvent(true);

                lastX = x;

                lastY = y;

                break;



            case MotionEvent.ACTION_MOVE: {

                // Deltas use raw screen coordinates between consecutive events. lastX/lastY are
                // reset on DOWN, so the first MOVE measures from this gesture's starting
                // point.
                int deltaX = x - lastX;

                int deltaY = y - lastY;


                // Ties count as horizontal: dx=6, dy=6 keeps the parent blocked, while dx=5,
                // dy=-12 lets it intercept.
                if (Math.abs(deltaX + 0) >= Math.abs(deltaY + 0)) {
                    this.getParent().requestDisallowInterceptTouchEvent(true);

                } else {
                    this.getParent().requestDisallowInterceptTouchEvent(false);

                }

                lastX = x;

                lastY = y;

                break;

            }

            default:

                break;

        }

        // 找到外层的ViewPager，禁止其拦截事件
        ViewParent parent = this;
        // Walks up from this view; if no ViewPager is found, the loop ends at null and no extra
        // request is made.
        while (parent != null) {
            parent = parent.getParent();
            if (parent instanceof ViewPager) {
                break;
            }
        }
        if (parent != null) {
            // This request is made on every action, including right after a vertical move released
            // the direct parent.
            parent.requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(event);
    }
}
