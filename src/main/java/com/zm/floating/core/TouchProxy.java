package com.zm.floating.core;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Turns a view's touch events into drag steps in screen pixels: a press, each move past the touch
 * slop with the step since the last one, and the release of a drag. A touch that never moved past the slop
 * is left to the view, so it still clicks.
 */
public class TouchProxy {

    public interface DragCallback {
        void onDown(int x, int y);

        void onMove(int x, int y, int dx, int dy);

        void onUp(int x, int y);
    }

    private final DragCallback callback;
    private int lastX;
    private int lastY;
    private int downX;
    private int downY;
    private boolean dragging;

    public TouchProxy(DragCallback callback) {
        this.callback = callback;
    }

    public boolean onTouchEvent(View v, MotionEvent event) {
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                callback.onDown(x, y);
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                    if (Math.abs(x - downX) < slop && Math.abs(y - downY) < slop) {
                        return false;
                    }
                    dragging = true;
                    v.setPressed(false);
                }
                callback.onMove(x, y, x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                callback.onUp(x, y);
                return true;
            default:
                return dragging;
        }
    }
}
