/*
 * Draws a row of rounded dots in which the checked dot is checkedWidth wide and the others are
 * normalWidth wide. While a page scrolls, the checked dot shrinks toward normalWidth and the next
 * dot grows toward checkedWidth, with colors blended by ArgbEvaluator using progress. When the
 * last dot is checked, the next page wraps to the first. In that case the first dot grows at the
 * left edge, the dots in between shift right, and the last dot shrinks at the right end.
 */
package com.galtenor.kxqp.community.widgets.banner.indicator.style;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.galtenor.kxqp.community.widgets.banner.indicator.BaseIndicatorView;

/**
 * <p> description：带有弹簧和颜色渐变效果的轮播图指示器类
 */
public class SpringAlphaIndicatorView extends BaseIndicatorView {
    private final ArgbEvaluator evaluator = new ArgbEvaluator();

    public SpringAlphaIndicatorView(Context context) {
        this(context, null);
    }

    public SpringAlphaIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpringAlphaIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawIndicator(Canvas canvas) {
        final int normalColor = style.normalColor;
        final int checkedColor = style.checkedColor;
        final int realNormalWidth = style.normalWidth;
        final int realCheckedWidth = style.checkedWidth;
        final int height = style.height;
        final int gap = style.gap;
        final int radius = style.radius;
        final int checkedPosition = style.checkedPosition;
        final float progress = style.progress;
        //最后选中的位置
        final int lastItem = style.count - 1;
        //选中最后一个时，滑回第一个
        final boolean scrollCircle = checkedPosition == lastItem;
        // These are reused across iterations. Each branch sets left itself before drawing.
        float left = 0;
        float right = 0;

        // Each index falls into one of three branches: before the checked dot, the checked dot
        // (which also draws the growing neighbour), or after it.
        for (int i = 0; i < style.count; i++) {
            if (i < checkedPosition) {
                paint.setColor(normalColor);
                /*
                 绘制普通正常圆 i:[0, count - 1]
                 [0, checkedPosition) 前半段为正常圆
                 如：count = 5, checkedPosition = 0, 则[0, -1) 不会走到，只会走中间及后半段代码
                 如：count = 5, checkedPosition = 1, 则[0, 0) 不会走到, 只会走中间及后半段代码
                 如：count = 5, checkedPosition = 2, 则[0, 1) 走到此处, i = 0, 绘制一个普通圆
                 如：count = 5, checkedPosition = 3, 则[0, 2) 走到此处, i = [0, 1], 绘制两个普通圆
                 如：count = 5, checkedPosition = 4, 则[0, 3) 走到此处, i = [0, 1, 2], 绘制三个普通圆
                 */
                if (scrollCircle) {
                    //普通圆的起始位置 + 滑动过程中的位移距离
                    left = i * realNormalWidth + i * gap + (realCheckedWidth - realNormalWidth) * progress;
                } else {
                    // Without wrapping, the dots before the checked one sit at fixed slots with a
                    // pitch of normalWidth + gap.
                    left = i * realNormalWidth + i * gap;
                }
                // In the wrap case, left was pushed right by (checkedWidth − normalWidth) ×
                // progress. With widths 16 and 8 at progress 0.5, each dot moves 4 px, which
                // matches the growth of the first dot.
                rect.set(left, 0, left + realNormalWidth, height);
                canvas.drawRoundRect(rect, radius, radius, paint);
            } else if (i == checkedPosition) {
                //绘制选中圆，并根据选中的位置，比较是否是最后一个位置选中的
                if (scrollCircle) {
                    //动画效果, 从选中圆逐渐过渡到普通圆，颜色也逐步过渡
                    paint.setColor((int) evaluator.evaluate(progress, checkedColor, normalColor));
                    // The right edge is anchored at the end of the row. With count 5, normalWidth
                    // 8, gap 2 and checkedWidth 16, it sits at 4 × 10 + 16 = 56.
                    left = lastItem * (realNormalWidth + gap) + realCheckedWidth;
                    // The left edge moves from 40 toward 48 as progress goes from 0 to 1, so the
                    // last dot shrinks from 16 to 8 wide.
                    rect.set(left - realCheckedWidth + (realCheckedWidth - realNormalWidth) * (progress), 0, left, height);
                    canvas.drawRoundRect(rect, radius, radius, paint);
                } else {
                    //动画效果, 从选中圆逐渐过渡到普通圆，颜色也逐步过渡
                    if (progress < 1) {
                        // The color blends from checked at progress 0 toward normal as the page
                        // leaves.
                        paint.setColor((int) evaluator.evaluate(progress, checkedColor, normalColor));
                        left = i * realNormalWidth + i * gap;
                        // The width is normalWidth + difference × (1 − progress), so 16 at rest,
                        // 12 at progress 0.5, and approaching 8.
                        rect.set(left, 0, left + realNormalWidth + (realCheckedWidth - realNormalWidth) * (1 - progress), height);
                        canvas.drawRoundRect(rect, radius, radius, paint);
                    }
                }
                if (scrollCircle) {
                    if (progress > 0) {
                        // The growing dot uses the reverse blend, 1 − progress, so it fades toward
                        // checkedColor as the shrinking dot fades away from it.
                        paint.setColor((int) evaluator.evaluate((1 - progress), checkedColor, normalColor));
                        left = 0;
                        right = left + realNormalWidth + (realCheckedWidth - realNormalWidth) * progress;
                        rect.set(left, 0, right, height);
                        canvas.drawRoundRect(rect, radius, radius, paint);
                    }
                } else {
                    if (progress > 0) {
                        paint.setColor((int) evaluator.evaluate((1 - progress), checkedColor, normalColor));
                        // The fixed right edge of the next dot: with i 1, normalWidth 8, gap 2 and
                        // checkedWidth 16, it is 10 + 8 + 2 + 16 = 36.
                        left = i * realNormalWidth + i * gap + realNormalWidth + (gap + realCheckedWidth);
                        // The left edge moves from 28 toward 20, so the dot grows leftward. At
                        // progress 0, 28 to 36 is the same box the normal branch would draw.
                        rect.set(left - realNormalWidth - (realCheckedWidth - realNormalWidth) * progress, 0, left, height);
                        canvas.drawRoundRect(rect, radius, radius, paint);

                    }
                }
            } else if (checkedPosition + 1 != i || progress == 0) {
                /*
                绘制普通正常圆 i:[checkedPosition + 1, count - 1]
                 未滑动时包含 checkedPosition + 1，滑动中它已作为过渡圆绘制
                 如：count = 5, checkedPosition = 0, 则[1, 4]为普通圆，绘制4个普通圆
                 如：count = 5, checkedPosition = 1, 则[2, 4]为普通圆，绘制3个普通圆
                 如：count = 5, checkedPosition = 2, 则[3, 4]为普通圆，绘制2个普通圆
                 如：count = 5, checkedPosition = 3, 则[4, 4]为普通圆，绘制1个普通圆
                 如：count = 5, checkedPosition = 4, 则[5, 4]不存在，不能走此处，走其他代码块
                 */
                paint.setColor(normalColor);
                //普通圆的起始位置 + 选中圆与普通圆的宽度差
                left = i * realNormalWidth + i * gap + (realCheckedWidth - realNormalWidth);
                // With normalWidth 8, checkedWidth 16 and gap 2, dot 3 starts at 30 + 8 = 38,
                // after the extra width of the checked dot.
                rect.set(left, 0, left + realNormalWidth, height);
                canvas.drawRoundRect(rect, radius, radius, paint);
            }
        }
    }
}
