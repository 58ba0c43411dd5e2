/*
 * A two-state switch drawn from three bitmaps: an off background, an on background laid over it
 * when checked, and a slider. Its state is read from SharedPreferences at construction and written
 * back every time refreshSlider runs. A tap goes through View's own touch handling to onClick,
 * which flips the state. A drag moves the slider with the finger, and on release it snaps to
 * whichever end is nearer. Each layout pass rescales the bitmaps to the measured size, and the
 * first pass moves the slider to match the loaded state.
 */
package com.galtenor.kxqp.ui.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.swipe.util.ResourceHelper;

public class MyToggleButton extends View implements View.OnClickListener, View.OnTouchListener {

    private Context context;

    private Bitmap offBitmap;

    private Bitmap onBitmap;

    private Bitmap sliderBitmap;

    /**
     * The unscaled decoded bitmaps, kept so that each layout can rescale them from the original
     * rather than from an already scaled copy.
     */
    private Bitmap offSource, onSource, sliderSource;

    /**
     * Left edge of the slider in pixels, kept between 0 and viewWidth - sliderWidth by
     * refreshSlider.
     */
    private float sliderX;

    /**
     * X of the finger at ACTION_DOWN; it is used only to decide whether the gesture became a drag.
     */
    private int downX;

    /**
     * X at the previous touch event, so each ACTION_MOVE shifts the slider by the distance moved
     * since then.
     */
    private int lastX;

    private Paint paint;

    private boolean checked = false;

    /**
     * 标记控件的大小是否初始化
     */
    private boolean sizeInitialized = false;

    private int viewHeight, viewWidth, sliderWidth;

    /**
     * Set once a touch drifts more than 5 px from its down point; it stops that gesture from also
     * counting as a click.
     */
    private boolean moved;

    private SharedPreferences prefs;
    public MyToggleButton(Context context) {
        this(context, null);
    }

    public MyToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOnTouchListener(this);

        // On API 11 and above, the multi-process mode makes the preferences be re-read when
        // another process has changed them.
        prefs = context.getSharedPreferences("private_toggle", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);

        // The stored value is 1 for on and 0 for off, and -1 when nothing has been saved, so a
        // first run starts unchecked.
        checked = loadSavedState() == 1;

        initBitmaps();
    }

    private void initBitmaps() {
        int offBitmapResId = ResourceHelper.getIdOfDrawable(
                context, "switch_off");
        // Each image is looked up by drawable name and decoded once. The displayed bitmap starts
        // as the source itself until onLayout replaces it with a scaled copy.
        this.offBitmap = offSource = BitmapFactory.decodeResource(
                context.getResources(), offBitmapResId);
        int onBitmapResId = ResourceHelper.getIdOfDrawable(
                context, "switch_on");
        this.onBitmap = onSource = BitmapFactory.decodeResource(
                context.getResources(), onBitmapResId);
        int sliderBitmapResId = ResourceHelper.getIdOfDrawable(
                context, "switch_slider");
        this.sliderBitmap = sliderSource = BitmapFactory.decodeResource(
                context.getResources(), sliderBitmapResId);

        paint = new Paint();
        paint.setAntiAlias(true);
        setOnClickListener(this);
        // The size is still zero here, so the slider ends at x 0; the first onLayout places it
        // again.
        updateSliderPosition();
    }


    public boolean isChecked() {
        return checked;
    }

    public int loadSavedState() {
        return prefs.getInt("is_on", -1);
    }

    public boolean saveState(boolean isOn) {
        boolean result = false;
        // Writes only when the stored value differs, and returns true only in that case; commit
        // writes synchronously.
        if (prefs.getInt("is_on", -1) != (isOn ? 1 : 0)) {
            prefs.edit().putInt("is_on", (isOn ? 1 : 0)).commit();
            result = true;
        }
        return result;
    }

    /**
     * Flips the state from code, with no drag check; the new state is saved through refreshSlider.
     */
    public void toggle() {
        checked = !checked;
        updateSliderPosition();
    }

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        // A tap at the end of a drag is ignored, because onTouch has already set the state from
        // the slider's position.
        if (!moved) {
            checked = !checked;
            updateSliderPosition();
        }
    }

    private void updateSliderPosition() {
        if (checked) {
            // Checked puts the slider flush with the right edge.
            sliderX = viewWidth - sliderWidth;
        } else {
            sliderX = 0;
        }
        refreshSlider();
    }

    /**
     * 修正sliderX的有效范围
     */
    private void refreshSlider() {
        //滑块移动的最大和最小范围。
        int minSliderX = 0;
        // With the view 99 px wide and the slider 66 px wide, the slider can travel from 0 to 33,
        // so an x of 50 becomes 33 and -10 becomes 0. Before layout both widths are 0 and the
        // slider is held at 0.
        int maxSliderX = viewWidth - sliderWidth;
        sliderX = sliderX > minSliderX ? sliderX : minSliderX;
        sliderX = sliderX < maxSliderX ? sliderX : maxSliderX;
        invalidate(); //强制重绘控件
        // This runs on every drag step, but saveState writes only when the checked value has
        // changed.
        saveState(checked);
    }

    public boolean isDragging() {
        return moved;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // With wrap_content (AT_MOST) and 800 x 100 available, the switch measures 800 / 8 = 100
        // wide and 100 / 5 * 3 = 60 tall. Exact or unspecified sizes are used as given.
        int height = heightSize / 5 * 3;
        int width = widthSize / 8;
        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(width,height);
        } else if (widthMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(width,heightSize);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSize,height);
        } else {
            setMeasuredDimension(widthSize,heightSize);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
        // The slider takes two thirds of the width, in integer steps: 100 / 3 * 2 = 66.
        sliderWidth = getMeasuredWidth()/3*2;
        // Bitmap.createScaledBitmap rejects zero sizes, so scaling waits until the view has a real
        // size. A positive sliderWidth implies that viewWidth is at least 3.
        if (sliderWidth > 0 && viewHeight > 0) {
            offBitmap = Bitmap.createScaledBitmap(offSource, viewWidth, viewHeight, true);
            onBitmap = Bitmap.createScaledBitmap(onSource, viewWidth, viewHeight, true);
            sliderBitmap = Bitmap.createScaledBitmap(sliderSource, sliderWidth, viewHeight, true);
        }

        // Runs once: the saved checked state can only be shown at the right end after the widths
        // are known.
        if (!this.sizeInitialized) {
            this.sizeInitialized = true;
            updateSliderPosition();
        }
    }

    /**
     * 重写绘图方法
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // The off image is always drawn, and the on image covers it when checked, so one
        // background is visible at a time.
        canvas.drawBitmap(offBitmap, 0, 0, paint);
        if (checked) {
            canvas.drawBitmap(onBitmap, 0, 0, paint);
        }
        canvas.drawBitmap(sliderBitmap, sliderX, 0, paint);
    }

    /**
     * 重写触摸事件。
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = (int) event.getX();
                moved = false;
                // Passing DOWN to View.onTouchEvent starts its press tracking, which a later
                // non-drag UP needs in order to fire onClick.
                return super.onTouchEvent(event);

            case MotionEvent.ACTION_MOVE:
                // The 5 px threshold is measured from the down point, not from the last event.
                if (Math.abs(event.getX() - downX) > 5) {
                    moved = true;
                }
                int currentSlide = (int) (event.getX() - lastX);
                lastX = (int) event.getX();
                sliderX += currentSlide;
                break;

            case MotionEvent.ACTION_UP:

                if (!moved) {
                    // A tap goes back to View's handling, which performs the click and leads to
                    // onClick.
                    return super.onTouchEvent(event);
                }


                int centerLine = viewWidth - sliderWidth;
                // The slider flips to checked once past half its travel: with a travel of 33, x 17
                // is checked and x 16 is not.
                if (sliderX > centerLine / 2) {
                    checked = true;
                } else {
                    checked = false;
                }
                updateSliderPosition();
                moved = false;
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture returns the slider to the end for the current state instead
                // of leaving it mid-drag.
                updateSliderPosition();
                moved = false;
                break;

            default:
                break;
        }
        // Clamps the slider after any drag step, redraws it and saves the state; returning true
        // consumes the event.
        refreshSlider();
        return true;
    }

}
