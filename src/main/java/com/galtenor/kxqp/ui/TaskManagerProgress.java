/*
 * Draws a rounded memory bar in three colours: up to the boundary set by setMyMemory the fill uses
 * progressColor, past it the fill uses myColor, and the rest of the width is a track in lastColor.
 * The owner sets the boundary first and then raises the progress; each onDraw turns the integer
 * boundary and the current progress into pixel positions within contentWidth, which onMeasure
 * sets. Sizes are given in dp and converted once when the fields are initialised. Colours are
 * looked up by resource name, with a "_blue" variant of the first one when the blue theme is
 * active and that resource exists.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;

import com.galtenor.kxqp.swipe.SwipeUtil;

/**
 * 类名：TaskManagerProgress
 * 功能描述：任务进度控件
 */
public class TaskManagerProgress extends ProgressBar {
    /**
     * Also overwritten as a side effect of every getResourceId call.
     */
    private int colorResId; //存放资源ID
    private Resources resources; //存放资源管理者
    private String packageName; //存放包名
    private RectF rect; //存放绘制区域
    protected int progressColor; //存放进度条的颜色
    protected int lastColor; //存放可用内存条的颜色
    protected int myColor; //存放我的内存条的颜色
    /** 进度条高度 */
    protected int barHeight = dpToPx(15);
    /** 进度条圆角半径 */
    protected float cornerRadius = dpToPx(9);
    /** 进度偏移量 */
    protected float tipOffset = dpToPx(18);
    /** 剩余条的高度 */
    protected int trackHeight = dpToPx(15);
    /** 内容宽度长度 */
    protected int contentWidth;
    protected Paint paint = new Paint();
    /**
     * Integer percentage; fractions are dropped, so 23.8 becomes 23.
     */
    private int myMemory;//存放我的内存占比
    /**
     * Recomputed on each draw from myMemory, the max and the width.
     */
    private float progressEnd;//存放进度结束的位置
    private Context context;

    /**
     * 描述：初始化各个绘图数据
     */
    public TaskManagerProgress(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.context = context;
        resources = context.getResources();
        packageName = context.getPackageName();
        colorResId = getResourceId("task_os_color", "color");
        // Keeps the base colour when no "_blue" variant exists (getIdentifier returns 0).
        if (SwipeUtil.isBlueTheme(context.getApplicationContext())) {
            int osColorResId = colorResId;
            int tmpColorResId = getResourceId("task_os_color" + "_blue", "color");
            colorResId = tmpColorResId != 0 ? tmpColorResId : osColorResId;
        }
        progressColor = resources.getColor(colorResId);
        colorResId = getResourceId("task_last_color", "color");
        lastColor = resources.getColor(colorResId);
        colorResId = getResourceId("task_my_color", "color");
        myColor = resources.getColor(colorResId);
        rect = new RectF();
        paint.setAntiAlias(true);
    }

    /**
     * 描述：初始化各个绘图数据
     */
    public TaskManagerProgress(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * 设置我的内存占比
     */
    public void setMyMemory(float myMemory) {
        this.myMemory = (int) myMemory; //赋值
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width always follows the spec; only the height is measured. contentWidth excludes
        // horizontal padding.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), measureHeight(heightMeasureSpec));
        contentWidth = getMeasuredWidth() - getPaddingRight() - getPaddingLeft();
    }

    /**
     * 测量执行的方法
     */
    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // EXACTLY keeps the spec size; AT_MOST caps the desired size at the spec; otherwise the
        // desired size is vertical padding plus the taller of bar and track.
        if (specMode != MeasureSpec.EXACTLY) {
            int desiredSize = getPaddingTop() + getPaddingBottom() + Math.max(barHeight, trackHeight);
            if (specMode == MeasureSpec.AT_MOST) {
                specSize = Math.min(desiredSize, specSize);
            } else {
                specSize = desiredSize;
            }
        }
        return specSize;
    }

    protected synchronized void onDraw(Canvas canvas) {
        canvas.save(); //保存画布
        // Example: myMemory 20, max 100, width 1000 px, tipOffset 54 px gives 20/100·1000 + 54 =
        // 254 px.
        progressEnd = ((1.0F * myMemory / getMax()) * contentWidth + tipOffset);
        // Moves down by (height − trackHeight) / 2 so the track sits centred vertically.
        canvas.translate(getPaddingLeft(), (getHeight() - trackHeight) / 2); //垂直移动到控件的中心
        // Current progress in whole pixels across contentWidth.
        float progress = (int) (1.0F * getProgress() / getMax() * contentWidth);
        if (progress > 0) {
            paint.setStrokeWidth(barHeight);
            if (progress < progressEnd) {
                paint.setColor(progressColor);
                rect.set(0, 0, progress, barHeight);
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
            }
            if ((progress > cornerRadius) && (progress <= progressEnd)) {
                canvas.drawLine(cornerRadius, barHeight / 2, progress, barHeight / 2, paint);
            }
            // Past the boundary, progressColor covers up to progressEnd and myColor fills from
            // there to progress.
            if (progress > progressEnd) {
                paint.setColor(progressColor);
                rect.set(0, 0, progressEnd, barHeight);
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
                canvas.drawLine(cornerRadius, barHeight / 2, progressEnd, barHeight / 2, paint);
                paint.setColor(myColor);
                canvas.drawLine(progressEnd, barHeight / 2, progress, barHeight / 2, paint);
            }
        }
        // The track starts tipOffset pixels before the fill's end; it is drawn afterwards, so it
        // paints over that part of the fill.
        float tipLength = progress - tipOffset;
        paint.setColor(lastColor);
        paint.setStrokeWidth(trackHeight);
        // With no progress the track spans the full width.
        if (progress == 0) {
            rect.set(progress, 0, contentWidth, barHeight);
        } else {
            canvas.drawLine(tipLength, barHeight / 2, contentWidth - cornerRadius, barHeight / 2, paint);
            rect.set(tipLength, 0, contentWidth, barHeight);
        }
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        canvas.restore(); //恢复画布
    }

    /**
     * 描述：dp单位转px单位
     */
    protected int dpToPx(int dp) {
        // The int cast drops the fraction of the pixel value.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) dp, getResources()
                .getDisplayMetrics());
    }

    /**
     * 描述：通过指定的名称和类型得到ID
     */
    private int getResourceId(String name, String type) {
        // Returns 0 when nothing matches, which the blue theme check relies on.
        return colorResId = resources.getIdentifier(name, type, packageName);
    }
}
