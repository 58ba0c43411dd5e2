/*
 * ImageView that routes its touches through a GestureDetector and consumes only vertical flings of
 * more than 20 pixels; all other gesture callbacks do nothing and return false.
 */
package com.galtenor.kxqp.ui.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class GestureImageView extends ImageView implements View.OnTouchListener, GestureDetector.OnGestureListener {

    /**
     * Built with the view itself as listener; the single-argument constructor binds the detector
     * to the looper of the thread that constructs the view.
     */
    public GestureDetector gestureDetector = new GestureDetector(this);

    public GestureImageView(Context context) {
        this(context, null);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnTouchListener(this);
        // onDown returns false, so the detector does not claim the down event; being
        // long-clickable makes the view's own onTouchEvent claim it, so the later move and up
        // events still arrive and a fling can be detected.
        setLongClickable(true);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector's result decides the outcome, so only a consumed fling stops the view's own
        // touch handling.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Consume vertical flings longer than 20px in either direction
        if (e1.getY() - e2.getY() > 20) {
            return true;
        } else if (e2.getY() - e1.getY() > 20) {
            return true;
        }
        return false;
    }
}
