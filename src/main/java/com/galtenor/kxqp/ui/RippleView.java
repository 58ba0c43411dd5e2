/*
 * Custom view that draws one filled circle whose radius grows from a set centre until it reaches
 * the screen diagonal, and shrinks back to zero on request. A Handler ticks every 50 ms: message 0
 * adds one expand step per tick and message 1 removes one shrink step, and each tick calls
 * invalidate so onDraw repaints the circle. The animationStopped flag and the removal of pending
 * messages keep the two loops from running together. An optional RippleViewStartListener hears
 * when growth has begun and when shrinking has finished.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.ui.impl.RippleViewStartListener;
import com.galtenor.kxqp.util.DensityUtil;

public class RippleView extends View {
    //当前半径
    private float radius = 0;
    //画笔
    private Paint paint;

    /**
     * Screen diagonal in pixels, computed once in the constructor; later rotation does not update
     * it.
     */
    private int maxRadius;
    /**
     * Both coordinates default to 0, so until setCenter is called the circle grows from the view's
     * top-left corner.
     */
    private int centerX;
    private int centerY;

    private int halfWidth;
    private int halfHeight;

    /**
     * The constructor overwrites both steps with DensityUtil.dip2px(context, 45); the values here
     * are only initial defaults.
     */
    private int expandStep = 50;
    private int shrinkStep = 100;
    private Context context;

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        expandStep = DensityUtil.dip2px(context, 45);
        shrinkStep = DensityUtil.dip2px(context, 45);
        initPaint();
    }

    private boolean animationStopped = false;
    /**
     * Created with no looper argument, so it runs on the thread that builds the view, normally the
     * UI thread.
     */
    Handler animationHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    // The check comes before the expansion, so animationStart fires on the second
                    // tick, once the first step has been drawn and the radius equals one step.
                    if(radius == expandStep){
                        if(startAnimationListener != null){
                            startAnimationListener.animationStart();
                        }
                    }
                    expandRadius();
                    // Reschedules only while the radius is below maxRadius and the animation is
                    // not stopped. Removing pending ticks first stops two queued ticks from
                    // doubling the speed. For example, with 135 px steps and a 2202 px diagonal,
                    // growth takes 17 ticks, about 850 ms.
                    if(radius < maxRadius && !animationStopped){
                        animationHandler.removeMessages(0);
                        animationHandler.sendEmptyMessageDelayed(0,50);
                    }
                    break;
                case 1:
                    shrinkRadius();
                    // At zero it reports animationEnd and clears the stop flag.
                    if(radius > 0){
                        animationHandler.removeMessages(1);
                        animationHandler.sendEmptyMessageDelayed(1,50);
                    }else{
                        if(startAnimationListener != null){
                            startAnimationListener.animationEnd();
                        }
                        animationStopped = false;
                    }
                    break;
            }
        }
    };

    private void initPaint() {
        radius = 0;
        //初始化画笔
        paint = new Paint();
        //设置抗锯齿
        paint.setAntiAlias(true);
        //设置画笔颜色
        paint.setColor(SwipeResourceUtil.getcolor(context,"ripple_launcher_color"));
        //设置画笔风格,封闭空间填充
        paint.setStyle(Paint.Style.FILL);
        //设置透明度
        paint.setAlpha(255);

        maxRadius = getMax();
    }

    private RippleViewStartListener startAnimationListener;
    public void setStartAnimationLister(RippleViewStartListener listener){
        startAnimationListener = listener;
    }

    public void setCenter(int x, int y) {
        centerX = x;
        centerY = y;
    }

    /** Grows the ripple from (x, y) until it covers the screen. */
    public void startAnimal(int x, int y) {
        setCenter(x, y);
        startRipple();
    }

    /** Grows the ripple from the current centre until it covers the screen. */
    public void startRipple() {
        // Removes a pending shrink tick, so a running shrink is cut off and growth restarts from
        // zero.
        animationStopped = false;
        animationHandler.removeMessages(1);
        radius = 0;
        animationHandler.sendEmptyMessage(0);
    }

    /** Stops growing and shrinks the ripple away; the listener hears animationEnd at the end. */
    public void stopAnimal() {
        // The flag also keeps an expand tick that is already being handled from rescheduling
        // itself.
        animationStopped = true;
        animationHandler.removeMessages(0);
        animationHandler.sendEmptyMessage(1);
    }

    private void shrinkRadius() {
        radius -= shrinkStep;
        if(radius < 0){
            radius = 0;
        }
        invalidate();
    }

    private void expandRadius() {
        radius += expandStep;
        if(radius > maxRadius){
            radius = maxRadius;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centerX, centerY, radius, paint);
    }

    /**
     * Returns the diagonal, sqrt(h² + w²), so a circle of that radius covers the screen from any
     * centre on it; for example, 1080 by 1920 gives sqrt(4852800) ≈ 2202. It also records half the
     * width and height.
     */
    private int getMax() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        int deviceHeight = dm.heightPixels;
        int deviceWidth = dm.widthPixels;


        halfWidth = deviceWidth/2;
        halfHeight = deviceHeight/2;
        //最大半径
        return (int) Math.sqrt(Math.abs(Math.pow(deviceHeight, 2) + Math.pow(deviceWidth, 2)));
    }
}
