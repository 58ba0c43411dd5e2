/*
 * Draws every dot at a fixed slot in the normal color, then paints one checked-color dot on top.
 * Its position slides from the checked slot toward the next one in proportion to progress.
 */
package com.galtenor.kxqp.community.widgets.banner.indicator.style;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.galtenor.kxqp.community.widgets.banner.indicator.BaseIndicatorView;

/**
 * <p> description：带有平移动画效果的轮播图指示器类
 */
public class TranslationIndicatorView extends BaseIndicatorView {

    public TranslationIndicatorView(Context context) {
        this(context, null);
    }

    public TranslationIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TranslationIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawIndicator(Canvas canvas) {
        final int gap = style.gap;
        final int radius = style.radius;
        final int realNormalWidth = style.normalWidth;
        final int realCheckedWidth = style.checkedWidth;
        final int height = style.height;
        final int  differWidth = (realCheckedWidth - realNormalWidth);
        float left = 0;
        //绘制所有普通圆
        paint.setColor(style.normalColor);
        for (int i = 0; i < style.count; i++) {
            // The slot pitch is checkedWidth + gap, and each normal dot is right-aligned in its
            // slot by differWidth. With normalWidth 8, checkedWidth 16 and gap 2, dot 2 starts at
            // 36 + 8 = 44.
            left = i * realCheckedWidth + i * gap + differWidth;
            rect.set(left, 0, left + realNormalWidth, height);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
        final int checkedPosition = style.checkedPosition;
        final float progress = style.progress;
        paint.setColor(style.checkedColor);
        // With checkedPosition 1, checkedWidth 16, gap 2 and progress 0.5, left = 18 + 9 = 27,
        // halfway between slot 1 at 18 and slot 2 at 36.
        left = checkedPosition * realCheckedWidth + checkedPosition * gap + (gap + realCheckedWidth) * progress;
        rect.set(left, 0, left + realCheckedWidth, height);
        // It is drawn after the loop, so the checked dot covers the normal dot beneath it.
        canvas.drawRoundRect(rect, radius, radius, paint);
    }


}
