/*
 * A simpler circular progress ring that draws in the largest centered square of the view. It uses
 * a faint white track and an opaque white arc for the progress. Statuses 2 to 6 and 1 draw the
 * track and the arc, and -1 draws only the track. Any other status, including the initial 0, draws
 * nothing.
 */
package com.galtenor.kxqp.gs.view.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class CircleProgressViewV2 extends View {
    Paint paint;
    RectF arcBounds;
    private int maxProgress = 100;
    private int progress = 0;//0~100
    private int strokeWidth = 4;
    private boolean showText = true;

    /**
     * Starts at 0, which matches no branch in onDraw, so nothing is drawn until a status is set.
     */
    private int status;

    public CircleProgressViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        // Invalidates only when the status changes.
        if (status != this.status) {
            this.status = status;
            invalidate();
        }
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth(); // 获取当前View的宽度
        int height = getHeight(); // 获取当前View的高度

        if (width != height) { // 这里尝试使绘制的图形始终保持在中央，始终在长和宽的较小值的范围内绘制
            int min = Math.min(width, height); // 获取长宽中较小的值
            width = min;
            height = min;
        }

        initPaint(width, height);
        if ((status == 6 ||
                status == 5 ||
                status == 3 ||
                status == 2 ||
                status == 4) && showText) {

            canvas.drawColor(Color.TRANSPARENT);
            //画背景圆弧
            canvas.drawArc(arcBounds, -90, 360, false, paint);
            // The track is drawn at the faint alpha set in initPaint; raising alpha to full makes
            // the progress arc opaque.
            paint.setAlpha(255);

            //画进度
            canvas.drawArc(arcBounds, -90, (float) progress / maxProgress * 360, false, paint);

        } else if (status == 1) {
            canvas.drawColor(Color.TRANSPARENT);
            //画背景圆弧
            canvas.drawArc(arcBounds, -90, 360, false, paint);
            paint.setColor(Color.WHITE);
            paint.setAlpha(255);

            //画进度
            canvas.drawArc(arcBounds, -90, (float) progress / maxProgress * 360, false, paint);
        } else if (status == -1) {
            canvas.drawColor(Color.TRANSPARENT);
            //画背景圆弧
            canvas.drawArc(arcBounds, -90, 360, false, paint);
        }
    }

    private void initPaint(int width, int height) {
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);// 抗锯齿
        }
        // White at alpha 102 out of 255, about 40% opaque, is the track look; it is reset on every
        // frame because the draw branches raise the alpha.
        paint.setColor(Color.WHITE);
        paint.setAlpha(102);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);

        // Ring bounds are computed once, from the first draw's square side, inset by half the
        // stroke plus 8 pixels.
        if (arcBounds == null) {
            arcBounds = new RectF();
            arcBounds.left = strokeWidth / 2 + 8;
            arcBounds.top = strokeWidth / 2 + 8;
            arcBounds.right = width - strokeWidth / 2 - 8;
            arcBounds.bottom = height - strokeWidth / 2 - 8;
        }
    }

    /**
     * Each progress update is logged and triggers a redraw.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        Log.d("downloadProgress", "progress = " + progress);
        invalidate();
    }
}
