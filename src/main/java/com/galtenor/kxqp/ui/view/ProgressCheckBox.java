/*
 * A round progress indicator with three looks: a faint outlined circle when idle, a pie that fills
 * clockwise from the top while checking, and a completion icon once progress is 100. onMeasure
 * creates the paint and the inset drawing bounds, so drawing relies on a measure pass having run.
 * A click only reports and logs; it does not change the state.
 */
package com.galtenor.kxqp.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;

public class ProgressCheckBox extends View implements View.OnClickListener {
    private int maxProgress = 100;
    private int progress = 0;
    private int strokeWidth = 4;
    private int viewWidth;
    private int viewHeight;
    private boolean checking = false;
    private Paint paint;
    private Bitmap completeIcon;
    private RectF bounds;

    public ProgressCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        completeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_plugin_complete);
        setOnClickListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        if(viewWidth!=viewHeight){
            // Only the drawing bounds are made square by taking the smaller side; the measured
            // size that super set stays as it is.
            viewHeight = viewWidth = Math.min(viewWidth,viewHeight);
        }
        initBounds(viewWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This compares against the literal 100, so maxProgress and this check must agree.
        if (progress == 100) {
            paint.setAlpha(255);
            canvas.drawBitmap(completeIcon, null, bounds, paint);
        } else {
            if (checking) {
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setColor(getResources().getColor(R.color.new_main_color));
                paint.setAlpha(102);
                // A faint full disc at alpha 102 of 255 marks the whole track. A solid sector on
                // top sweeps from the top, at -90 degrees: a progress of 25 gives 25 / 100 * 360 =
                // 90 degrees.
                canvas.drawArc(bounds, -90, 360, true, paint);
                paint.setAlpha(255);
                canvas.drawArc(bounds, -90, progress / (float)maxProgress * 360, true, paint);
            } else {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.BLACK);
                paint.setAlpha(102);
                canvas.drawCircle(bounds.centerX(), bounds.centerY(), (bounds.right - bounds.left) / 2,
                        paint);
            }
        }
    }

    private void initBounds(int viewWidth, int viewHeight) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        bounds = new RectF();
        // Each side is inset by half the stroke plus 8 px, so the stroke stays inside the view: a
        // width of 100 gives a left of 10, a right of 90 and an 80 px circle.
        bounds.left = strokeWidth / (float)2 + 8;
        bounds.top = strokeWidth / (float)2 + 8;
        bounds.right = viewWidth - strokeWidth / (float)2 - 8;
        bounds.bottom = viewHeight - strokeWidth / (float)2 - 8;
    }

    public void setProgress(int progress){
        this.progress = progress;
        invalidate();
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        Log.d("ProgressCheckBox", "onClick: ");
    }

    public void setCheckingStatus(boolean status) {
        // There is no invalidate here, so the new status appears on the next redraw, for example
        // the one that setProgress triggers.
        this.checking = status;
    }
}
