/*
 * A circular progress view that draws inside the largest square fitting its bounds, and its look
 * depends on status. Statuses 2 to 6, when text is on, draw a ring with a white progress arc, a
 * percentage or remaining size, and a fixed label for the status. Status 1 draws the ring with a
 * play-style triangle, and -1 draws a translucent gray rounded square. Any other status, or 2 to 6
 * with text off, draws nothing. Setters store values, and most of them request a redraw.
 */
package com.galtenor.kxqp.gs.view.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.FileSizeUtil;

public class CircleProgressView extends View implements ProgressControl {
    Paint paint;
    RectF arcBounds;
    private int maxProgress = 100;
    private int progress = 0;//0~100
    private int strokeWidth = 4;
    private boolean showText = true;
    private boolean showResidual = false;//是否显示剩余量
    private long residualSize;//剩余量

    /**
     * Defaults to 2, so a fresh view shows the first labelled ring.
     */
    private int status = 2;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getStatus() {
        return status;
    }

    @Override
    public void setStatus(int status) {
        // Redraws only when the status actually changes.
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

        // Resets color, stroke and style each frame because the branches below change them.
        initPaint(width, height);

        if ((status == 6 ||
                status == 5 ||
                status == 3 ||
                status == 2 ||
                status == 4) && showText) {

            canvas.drawColor(Color.TRANSPARENT);

            //画背景圆弧
            canvas.drawArc(arcBounds, -90, 360, false, paint);
            paint.setColor(Color.WHITE);

            //画进度
            canvas.drawArc(arcBounds, -90, (float) progress / maxProgress * 360, false, paint);

            //画文字
            String text;
            if (status == 2) {
                text = "应用下载";
            } else if (status == 3) {
                text = "资源下载";
            } else if (status == 4) {
                text = "资源生成";
            } else if (status == 5) {
                text = "安装中";
            } else if (status == 6) {
                text = "检查资源";
            } else {
                text = "应用下载";
            }
            paint.setStrokeWidth(1);
            paint.setStyle(Paint.Style.FILL);
            int taxtHeight = 0;
            // Status 5 has no number line; taxtHeight stays 0, and that selects the label position
            // below.
            if (status != 5) {
                taxtHeight = height / 6;
                // Text is one sixth of the side: a 120-pixel view uses 20-pixel text, with the
                // number's baseline at 48.
                paint.setTextSize(taxtHeight); //设置文字大小

                if (showResidual) {
                    // In residual mode the remaining byte count, formatted as a size, replaces the
                    // percentage.
                    String str = FileSizeUtil.formatSizeInEnglish(getContext(), residualSize);
                    int textWidth = (int) paint.measureText(str, 0, str.length());
                    canvas.drawText(str, width / 2 - textWidth / 2, height * 2 / 5, paint);
                } else {
                    String str = progress + "%";
                    int textWidth = (int) paint.measureText(str, 0, str.length());
                    canvas.drawText(str, width / 2 - textWidth / 2, height * 2 / 5, paint);
                }
            }

            //绘制文字（下载等文字）
            paint.setTextSize(height / 6); //重新设置文字大小
            int textWidth = (int) paint.measureText(text, 0, text.length());
            int textHeight3;
            if (taxtHeight == 0) {
                Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                float fontTotalHeight = fontMetrics.bottom - fontMetrics.top;
                float offY = fontTotalHeight / 2 - fontMetrics.bottom;
                // With no number line, the label is placed near the middle using the paint's
                // descent and ascent.
                textHeight3 = (int) (height / 2 + paint.descent() / 2 - paint.ascent() / 3);
            } else {
                // Below the number: side 120 and text 20 put the baseline at 60 + 13 = 73.
                textHeight3 = height / 2 + taxtHeight * 2 / 3;
            }
            canvas.drawText(text, width / 2 - textWidth / 2, textHeight3, paint);

        } else if (status == 1) {
            canvas.drawColor(Color.TRANSPARENT);
            canvas.drawArc(arcBounds, -90, 360, false, paint);
            paint.setColor(Color.WHITE);
            canvas.drawArc(arcBounds, -90, (float) progress / maxProgress * 360, false, paint);
            // With FILL style, the stroke width of 20 makes the triangle's corners rounder and its
            // shape bigger.
            paint.setStrokeWidth(20);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(createArrowPath(width / 8, width / 4), paint);
        } else if (status == -1) {
            //灰色方形
            paint.setColor(Color.GRAY);
            paint.setStyle(Paint.Style.FILL);
            // Alpha 76 out of 255 makes the gray square about 30% opaque; it is inset 5dp with
            // 12dp corner radii.
            paint.setAlpha(76);
            int h1d2 = DensityUtil.dp2px(getContext(), 5);
            canvas.drawRoundRect(new RectF(h1d2, h1d2, width - h1d2, height - h1d2),
                    DensityUtil.dp2px(getContext(),12), DensityUtil.dp2px(getContext(),12),
                    paint);
        }
    }

    //创建一个向右的三角形path
    private Path createArrowPath(int wHalf, int hHalf) {
        Path path = new Path();
        path.moveTo(hHalf * 2 - wHalf * 3 / 2, hHalf);
        path.lineTo(hHalf * 2 - wHalf * 3 / 2, hHalf * 3);
        path.lineTo(hHalf * 2 + wHalf * 4 / 2, hHalf * 2);

        path.close();

        return path;
    }

    private void initPaint(int width, int height) {
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);// 抗锯齿
        }
        paint.setColor(Color.rgb(87, 135, 182));
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);

        // Bounds are computed only on the first draw, from that draw's square side, and inset by
        // half the stroke plus 8 pixels. For side 100 with stroke 4, the ring spans 10 to 90.
        if (arcBounds == null) {
            arcBounds = new RectF();
            arcBounds.left = strokeWidth / 2 + 8;
            arcBounds.top = strokeWidth / 2 + 8;
            arcBounds.right = width - strokeWidth / 2 - 8;
            arcBounds.bottom = height - strokeWidth / 2 - 8;
        }
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    /**
     * Does not redraw; the new maximum applies at the next draw.
     */
    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    @Override
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    public void setResidualSize(long residualSize) {
        // Negative sizes are clamped to zero before display.
        if (residualSize < 0) {
            residualSize = 0;
        }
        this.residualSize = residualSize;
        invalidate();
    }

    @Override
    public void setIndeterminate(boolean residual) {
        // Only switches between remaining size and percentage; it does not redraw by itself.
        this.showResidual = residual;
    }

    public void setProgressInNonUiThread(int progress) {
        this.progress = progress;
        // postInvalidate lets the redraw be requested from a thread other than the UI thread.
        postInvalidate();
    }

    public void setShowText(boolean show) {
        showText = show;
    }
}
