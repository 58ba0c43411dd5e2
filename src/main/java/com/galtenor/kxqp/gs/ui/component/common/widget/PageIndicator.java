/*
 * Draws one indicator per ViewPager2 page, centered horizontally, with the current page in the
 * main color and the others in light grey. setIndicatorStyle chooses circles or rounded bars and
 * converts their sizes to pixels. setPageCount and setCurrentIndex redraw only when their value
 * changes. setup follows page selection, while the page count must be supplied separately. The
 * view hides itself with GONE when there is at most one page, and setDisable suppresses drawing
 * altogether.
 */
package com.galtenor.kxqp.gs.ui.component.common.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.ui.component.common.AssetJsonReader;

public class PageIndicator extends View {
    private int pageCount;
    private int currentIndex;
    /**
     * dotRadius, dotWidth and dotSpacing are in pixels and are written only by setIndicatorStyle;
     * onMeasure also takes the view height from dotRadius.
     */
    private int dotRadius;
    private int dotWidth;
    private int dotSpacing;
    private Paint selectedPaint = new Paint();
    private Paint unselectedPaint = new Paint();

    private static final int selectedColorRes = R.color.new_main_color;
    private static final int unselectedColorRes = R.color.color_CCCCCC;
    /**
     * Checked only in onDraw; setDisable does not invalidate, so a change shows on the next
     * redraw.
     */
    private boolean disabled;

    // 指示器样式常量
    private static final int STYLE_CIRCLE = 1;
    private static final int STYLE_ROUND_RECT = 2;
    /**
     * The constructor applies this default through initPaints, so sizes are set before the first
     * measure.
     */
    private int indicatorStyle = STYLE_CIRCLE;

    public PageIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public void setDisable(boolean disable) {
        this.disabled = disable;
    }

    /**
     * 设置指示器样式
     * @param style 样式类型，STYLE_CIRCLE(1)实心圆 或 STYLE_ROUND_RECT(2)圆角矩形
     */
    public void setIndicatorStyle(int style) {
        // An unrecognized style value leaves the previous sizes in place, and onDraw then draws
        // nothing, because its switch has no matching case.
        indicatorStyle = style;
        Context context = getContext();
        switch (indicatorStyle) {
            case STYLE_CIRCLE:
                // 实心圆样式：半径3dp，间距6dp
                dotRadius = AssetJsonReader.dpToPx(context, 3f);
                dotWidth = dotRadius * 2;
                dotSpacing = AssetJsonReader.dpToPx(context, 6f);
                break;
            case STYLE_ROUND_RECT:
                // 圆角矩形样式：宽12dp，间距8dp，圆角1dp
                dotWidth = AssetJsonReader.dpToPx(context, 12f);
                dotSpacing = AssetJsonReader.dpToPx(context, 8f);
                // For bars, dotRadius is both the corner radius and half the bar height, so each
                // bar is 12dp wide and 2dp tall.
                dotRadius = AssetJsonReader.dpToPx(context, 1f);
                break;
        }
    }

    private void initPaints() {
        Resources resources = getContext().getResources();
        selectedPaint.setColor(resources.getColor(selectedColorRes));
        unselectedPaint.setColor(resources.getColor(unselectedColorRes));
        setIndicatorStyle(STYLE_CIRCLE);
    }

    /**
     * There is no bounds check: an index outside 0..pageCount-1 leaves every indicator unselected.
     */
    public void setCurrentIndex(int position) {
        if (position != currentIndex) {
            currentIndex = position;
            invalidate();
        }
    }

    public void setPageCount(int pageCount) {
        if (this.pageCount != pageCount) {
            this.pageCount = pageCount;
            invalidate();
        }
        // The visibility check runs on every call, even when the count is unchanged.
        int visibility = pageCount > 1 ? View.VISIBLE : View.GONE;
        if (getVisibility() != visibility) {
            setVisibility(visibility);
        }
    }

    public int getPageCount() {
        return pageCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (disabled) {
            return;
        }
        if (pageCount <= 1) {
            return;
        }
        
        switch (indicatorStyle) {
            case STYLE_CIRCLE:
                drawDots(canvas, dotRadius, dotWidth, dotSpacing);
                break;
            case STYLE_ROUND_RECT:
                // 绘制圆角矩形
                drawDots(canvas, dotRadius, dotWidth, dotSpacing);
                break;
        }
    }

    /**
     * 绘制指示器
     * @param canvas 画布
     * @param dotRadius 实心圆：半径；圆角矩形：圆角半径
     * @param dotWidth 实心圆：直径；圆角矩形：宽度
     * @param dotSpacing 间距
     */
    private void drawDots(Canvas canvas, int dotRadius, int dotWidth, int dotSpacing) {
        // Total width is n × dotWidth + (n − 1) × dotSpacing, centered in the view. For example,
        // at density 2 with circles (width 6, spacing 12) and 3 pages: 18 + 24 = 42; in a 300px
        // view startX = 129, and the dots start at 129, 147 and 165.
        float startX = (getWidth() - (dotWidth * pageCount + dotSpacing * (pageCount - 1))) / 2f;
        
        for (int i = 0; i < pageCount; i++) {
            float left = startX + i * (dotWidth + dotSpacing);
            // Each indicator is vertically centered and 2 × dotRadius tall.
            float top = getHeight() / 2f - dotRadius;
            float right = left + dotWidth;
            float bottom = getHeight() / 2f + dotRadius;
            
            // 选中状态用主色，未选中用浅灰色
            Paint paint = i == currentIndex ? selectedPaint : unselectedPaint;
            if (indicatorStyle == STYLE_CIRCLE) {
                canvas.drawOval(left, top, right, bottom, paint);
            } else {
                RectF rect = new RectF(left, top, right, bottom);
                canvas.drawRoundRect(rect, (float)dotRadius, (float)dotRadius, paint);
            }
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height ignores the parent's spec and is always 2 × dotRadius; the width takes the
        // spec's size.
        int height = dotRadius * 2;
        setMeasuredDimension(width, height);
    }

    public void setup(ViewPager2 viewPager2) {
        if (viewPager2 == null) return;
        // Only page selection is observed, so scrolling between pages does not move the highlight
        // until a page is selected.
        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                setCurrentIndex(position);
            }
        });
    }
}
