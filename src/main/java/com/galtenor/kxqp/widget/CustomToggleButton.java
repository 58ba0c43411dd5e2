/*
 * Draws a two-state switch as an "off" image, an "on" image over it whose alpha follows the knob
 * position, and a square knob that slides horizontally. Clicks and setToggle animate the knob
 * through Handler messages that move it one step per message and notify the listener at the end.
 * Drags move the knob directly and snap it to the nearer end on release, also notifying.
 * setToggleIndrect jumps without notifying. Sizes are only known after onLayout, so the first knob
 * position is applied there.
 */
package com.galtenor.kxqp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ListView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.swipe.util.ResourceHelper;

public class CustomToggleButton extends View implements View.OnClickListener, View.OnTouchListener{

    private static final String TAG = "CustomToggleButton";

    private Context context;
    private Bitmap onBitmap;
    private Bitmap offBitmap;
    private Bitmap sliderBitmap;
    /**
     * The source bitmaps keep the decoded images unscaled; onLayout scales fresh copies from them
     * into the drawn bitmaps on every layout.
     */
    private Bitmap onSource;
    private Bitmap offSource;
    private Bitmap sliderSource;
    private Paint bitmapPaint;
    private Paint onPaint;
    private int width;
    private int height;
    private int sliderSize;
    /**
     * Knob travel in pixels (width minus knob size); it stays 0 until the first layout.
     */
    private int maxOffset = 0;

    /**
     * Left edge of the knob in pixels; updateAlpha clamps it into 0..width-sliderSize.
     */
    private float sliderPosition;
    private boolean toggled;
    private int lastX;
    /**
     * Start of the current gesture; a move more than 5 px from here marks the gesture as a drag.
     */
    private int downX;
    private long lastClickTime;
    private boolean dragging;

    private OnSwitchListener switchListener;
    /**
     * Guards the one-time position sync in onLayout, because width is 0 before the first layout.
     */
    private boolean initialized = false;

    public CustomToggleButton(Context context) {
        this(context, null);
    }

    public CustomToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOnTouchListener(this);
        setOnClickListener(this);
        toggled = false;
        loadBitmaps();
    }

    private void loadBitmaps() {
        int switchOff = ResourceHelper.getIdOfDrawable(context,"switch_off");
        offBitmap = offSource = BitmapFactory.decodeResource(context.getResources(), switchOff);
        int switchOn = ResourceHelper.getIdOfDrawable(context,"switch_on");
        onBitmap = onSource = BitmapFactory.decodeResource(context.getResources(), switchOn);
        int slider = ResourceHelper.getIdOfDrawable(context,"switch_slider");
        sliderBitmap = sliderSource = BitmapFactory.decodeResource(context.getResources(), slider);
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        onPaint = new Paint();
        onPaint.setAntiAlias(true);
    }

    // 100 slides the knob towards "on", 101 towards "off", one step per message
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    // Steps are 10 px while more than 10 px remain, then 1 px: with 60 px of
                    // travel the knob goes 0, 10 … 50, then 51 … 60.
                    if ((int) (maxOffset - sliderPosition) > 10) {
                        sliderPosition += 10;
                    } else {
                        sliderPosition += 1;
                    }
                    updateAlpha();
                    // updateAlpha has already clamped the position to the travel, so this end test
                    // is met exactly.
                    if (sliderPosition >= maxOffset) {
                        handler.removeMessages(100);
                        notifyListener();
                        return;
                    }
                    handler.sendEmptyMessageDelayed(100, 0);
                    break;
                case 101:
                    if (sliderPosition > 10) {
                        sliderPosition -= 10;
                    } else {
                        sliderPosition -= 1;
                    }
                    updateAlpha();
                    if (sliderPosition <= 0) {
                        handler.removeMessages(101);
                        notifyListener();
                        return;
                    }
                    handler.sendEmptyMessageDelayed(101, 0);
                    break;
            }
        }
    };

    /**
     * Does nothing when the state is unchanged; otherwise the listener is called when the
     * animation finishes.
     */
    public void setToggle(boolean toggle) {
        if (toggle != toggled) {
            toggled = toggle;
            startAnimation();
        }
    }

    /**
     * Pending animation steps are cancelled first so they cannot drag the knob away from the
     * position set here.
     */
    public void setToggleIndrect(boolean toggle) {
        if (toggle != toggled) {
            toggled = toggle;
            handler.removeMessages(101);
            handler.removeMessages(100);
            syncPosition();
        }
    }

    /**
     * Also reverses an animation that is still running, because startAnimation drops its pending
     * messages.
     */
    public void toggle() {
        toggled = !toggled;
        startAnimation();
    }

    private void startAnimation() {
        // Both message kinds are removed so two opposite animations never run at once.
        handler.removeMessages(101);
        handler.removeMessages(100);
        if (toggled) {
            handler.sendEmptyMessageDelayed(100, 0);
        } else {
            handler.sendEmptyMessageDelayed(101, 0);
        }
    }

    private void syncPosition() {
        if (toggled) {
            // After layout this equals maxOffset, the right end of the travel.
            sliderPosition = width - sliderSize;
        } else {
            sliderPosition = 0;
        }
        updateAlpha();
    }

    private void updateAlpha() {
        int finalWidth = width;
        int finalSwitchWidth = sliderSize;
        int maxLeft = finalWidth - finalSwitchWidth;
        float sl = sliderPosition > 0 ? sliderPosition : 0;
        sl = sl < maxLeft ? sl : maxLeft;
        sliderPosition = sl;
        int dex = Integer.parseInt("FF", 16);
        Log.d(TAG, "maxLeft = " + maxLeft + ", finalWidth = " + finalWidth + " ,finalSwitchWidth = " + finalSwitchWidth);
        // Alpha grows linearly with the position: with 60 px of travel, position 30 gives 30 ×
        // 4.25 ≈ 127.
        float diff = (float) (dex * 1.0 / maxLeft);
        Log.d(TAG, "dex = " + dex + ", diff = " + diff);
        int alpha = (int) (sliderPosition * diff);
        onPaint.setAlpha(alpha);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int mode1 = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // With wrap_content, the height becomes two fifths of the available height and the width
        // one ninth of the available width: 500 px gives 200 and 900 px gives 100. When neither
        // mode is AT_MOST, the size from super stands.
        int customHeight = height / 5 * 2;
        int customWidth = width / 9;
        Log.d(TAG, "mode = " + (mode == MeasureSpec.AT_MOST));
        Log.d(TAG, "mode1 = " + (mode1 == MeasureSpec.AT_MOST));
        if (mode == MeasureSpec.AT_MOST && mode1 == MeasureSpec.AT_MOST) {
            setMeasuredDimension(customWidth, customHeight);
        } else if (mode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(customWidth, height);
        } else if (mode1 == MeasureSpec.AT_MOST) {
            setMeasuredDimension(width, customHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        height = getMeasuredHeight();
        width = getMeasuredWidth();
        // The knob is a square as tall as the view, so the view must be wider than it is tall to
        // leave any travel.
        sliderSize = height;
        maxOffset = width - sliderSize;
        Log.d(TAG, "height = " + height + ", width = " + sliderSize + ", switch = " + sliderSize + ", open = " + maxOffset);

        if (width > 0 && height > 0) {
            offBitmap = Bitmap.createScaledBitmap(offSource, width, height, true);
            onBitmap = Bitmap.createScaledBitmap(onSource, width, height, true);
            sliderBitmap = Bitmap.createScaledBitmap(sliderSource, sliderSize, sliderSize, true);
        }
        if (!initialized) {
            initialized = true;
            // Places the knob for any state set before the view had a size.
            syncPosition();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int offset = height / 8;
        // The "on" image is blended over the "off" image by onPaint's alpha, so the colour fades
        // in step with the knob.
        canvas.drawBitmap(offBitmap, 0, 0, bitmapPaint);
        canvas.drawBitmap(onBitmap, 0, 0, onPaint);
        canvas.drawBitmap(sliderBitmap, sliderPosition, 0, bitmapPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                lastX = downX;
                dragging = false;
                // Walks up three levels; if that ancestor is a ListView, it is told not to
                // intercept, so horizontal drags are not taken as list scrolls.
                ViewParent pv = getParent();
                if (pv != null) {
                    pv = pv.getParent();
                    if (pv != null) {
                        pv = pv.getParent();
                        if (pv != null && pv instanceof ListView) {
                            ((ListView) pv).requestDisallowInterceptTouchEvent(true);
                        }
                    }
                }
                // The down event still goes to View's own handling so that a tap without a drag
                // can end as a click.
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - this.downX) > 5) {
                    dragging = true;
                }
                int offsetX = (int) (event.getX() - lastX);
                lastX = (int) event.getX();
                // The knob follows the finger by the change since the last event; the updateAlpha
                // call below clamps it to the travel.
                sliderPosition += offsetX;
                Log.d(TAG, "onTouch move left_margin = " + sliderPosition);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture changes nothing: the slider goes back to the current state.
                dragging = false;
                syncPosition();
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_UP:
                // A tap is left to View's own handling, which raises onClick; it returns before
                // the updateAlpha call below.
                if (!dragging) {
                    return super.onTouchEvent(event);
                }
                int finalWidth = width;
                int finalSwitchWidth = sliderSize;
                int checkMod = finalWidth - finalSwitchWidth;
                // The knob snaps to the nearer end: with 60 px of travel, 31 turns it on and 30
                // turns it off.
                if (sliderPosition > checkMod / 2) {
                    toggled = true;
                } else {
                    toggled = false;
                }
                syncPosition();
                dragging = false;
                notifyListener();
                break;
        }
        updateAlpha();
        // Move and drag-release events are consumed without reaching View's own handling, so
        // releasing a drag never also fires a click.
        return true;
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // Clicks less than 300 ms after the last accepted click are ignored; only accepted clicks
        // reset the timer.
        if ((System.currentTimeMillis() - lastClickTime) < 300) {
            return;
        }
        toggle();
        lastClickTime = System.currentTimeMillis();
    }

    public interface OnSwitchListener {
        void onSwitch(CustomToggleButton button, boolean open);
    }

    public void setOnSwitchButtonClickListener(OnSwitchListener listener) {
        switchListener = listener;
    }

    /**
     * Reports the state held at call time: the end state of an animation or the result of a drag.
     */
    private void notifyListener() {
        if (switchListener != null) {
            switchListener.onSwitch(this, toggled);
        }
    }
}
