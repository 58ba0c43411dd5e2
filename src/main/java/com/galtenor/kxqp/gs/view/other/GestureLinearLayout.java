/*
 * A LinearLayout that feeds its own touch events to a GestureDetector and reports single taps and
 * long presses to a TouchEventListener, passing itself and its current tag. onDown returns true so
 * the detector keeps receiving the rest of each gesture, and the touch listener returns the
 * detector's result. Taps are reported from onSingleTapUp, so they arrive as soon as the finger
 * lifts, without the double-tap wait.
 */
package com.galtenor.kxqp.gs.view.other;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class GestureLinearLayout extends LinearLayout {
    private static final String TAG = "BLACKCAT" + GestureLinearLayout.class.getName();
    private GestureDetector gestureDetector;

    public GestureLinearLayout(Context context) {
        super(context);
        initGesture(context);
    }

    public GestureLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGesture(context);
    }

    public GestureLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGesture(context);
    }

    private void initGesture(Context context) {
        gestureDetector = new GestureDetector(getContext(), gestureListener);
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return gestureDetector.onTouchEvent(motionEvent);
            }
        });
    }

    final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Log.d(TAG, "onSingleTapConfirmed: ");
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Log.d(TAG, "onSingleTapUp: ");
            // setOnTouchEventListener must be called before the first tap or long press, since
            // touchListener is used without a null check.
            touchListener.onSingleTap(GestureLinearLayout.this, getTag());
            return super.onSingleTapUp(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            touchListener.onLongPress2(GestureLinearLayout.this, getTag());
            Log.d(TAG, "onLongPress: ");
        }
    };

    private TouchEventListener touchListener;
    public void setOnTouchEventListener(TouchEventListener listener) {
        this.touchListener = listener;
    }
    interface TouchEventListener {
        void onSingleTap(View view, Object tag);
        void onLongPress2(View view, Object tag);

    }
}
