/*
 * Draws a span of text as a tag: a rounded rectangle filled with backgroundColor, with the same
 * characters drawn over it in textColor. getSize reserves exactly the measured text width. draw
 * saves the paint's color, draws the background and text through outByText, then restores the
 * color so later text on the line keeps its own color. The vertical position is worked out from
 * the line bottom, the baseline and the font spacing, then adjusted by extraOffset and
 * baselineRatio.
 */
package com.galtenor.kxqp.community.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import com.galtenor.kxqp.community.helper.DisplayUtils;

/**
 * Function：带圆角背景的文字标签
 */
public class TagSpan extends ReplacementSpan {

    private final int textColor;
    private final int backgroundColor;
    private final int cornerRadius;
    private final int padding;
    private final float halfPadding;
    private final float baselineRatio;
    private float extraOffset;

    public TagSpan() {
        this(0xff10b8a1, 0x1a10b8a1);
    }

    public TagSpan(int textColor, int backgroundColor) {
        // Defaults are 3dp corners, an extra offset of 6dp already converted to pixels, and a
        // baseline ratio of 0.7.
        this(textColor, backgroundColor, 3, DisplayUtils.dpToPx(6.0F), 0.7f);
    }

    public TagSpan(int textColor, int backgroundColor, float extraOffset) {
        this(textColor, backgroundColor, 3, extraOffset, 0.7f);
    }

    public TagSpan(int textColor, int backgroundColor, int cornerRadius, float extraOffset, float baselineRatio) {

        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
        // cornerRadius arrives in dp and is converted here, while extraOffset is stored as passed,
        // in pixels.
        this.cornerRadius = DisplayUtils.dpToPx(cornerRadius);
        this.extraOffset = extraOffset;
        // Moves the ratio halfway toward 1: an input of 0.7 becomes 0.7 + 0.3 / 2 = 0.85.
        this.baselineRatio = baselineRatio + (1 - baselineRatio) / 2;

        padding = DisplayUtils.dpToPx(1.0F);
        halfPadding = padding / 2f;

    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // The font metrics are left unchanged, so the tag keeps the line height that the
        // surrounding text already has.
        return (int) paint.measureText(text, start, end);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {

        int nowColor = paint.getColor();
        float lineHeight = paint.getFontSpacing();

        outByText(canvas, text, start, end, x, y, bottom, paint, lineHeight);

        paint.setColor(nowColor);

    }

    private void outByText(Canvas canvas, CharSequence text, int start, int end, float x, int y, int bottom, Paint paint, float lineHeight) {

        // 行底部与基线相距较大时，背景额外上移 extraOffset
        float rectBottom = (int) (bottom - padding - (bottom - y > 20 ? extraOffset : 0.0F));
        float rectTop = (int) (rectBottom - lineHeight - padding - padding);
        // With lineHeight 40 and ratio 0.85, the text sits 40 * 0.15 = 6 px above the baseline,
        // then moves down by half a padding.
        float textY = y - lineHeight * (1.0F - baselineRatio) + halfPadding;

        float width = paint.measureText(text, start, end);
        paint.setColor(backgroundColor);
        // The rect spans exactly the measured width from x, so the tag has no horizontal padding
        // inside.
        RectF bgRect = new RectF(x, rectTop, (int) width + x, rectBottom);
        canvas.drawRoundRect(bgRect, cornerRadius, cornerRadius, paint);
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x, textY, paint);

    }

}
