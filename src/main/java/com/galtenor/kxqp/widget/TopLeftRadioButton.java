package com.galtenor.kxqp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * Radio button with an optional small label badge in its top-left corner, such as a discount tag
 * on a payment choice.
 */
public class TopLeftRadioButton extends AppCompatRadioButton {
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF badge = new RectF();
    private String topLeftText;
    private boolean showText = false;

    public TopLeftRadioButton(Context context) {
        this(context, null);
    }

    public TopLeftRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        badgePaint.setColor(Color.parseColor("#E53935"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(9 * density);
    }

    public void setTopLeftText(String text) {
        topLeftText = text;
        invalidate();
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showText || TextUtils.isEmpty(topLeftText)) {
            return;
        }
        float pad = textPaint.getTextSize() / 3;
        float textWidth = textPaint.measureText(topLeftText);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        badge.set(0, 0, textWidth + pad * 2, fm.descent - fm.ascent + pad);
        canvas.drawRoundRect(badge, pad, pad, badgePaint);
        canvas.drawText(topLeftText, pad, pad / 2 - fm.ascent, textPaint);
    }
}
