package com.galtenor.kxqp.gs.ui.view.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Builds a round icon filled with one colour and a short text centred on it, such as the first
 * letter of an account name.
 */
public class IconDrawableBuilder {
    private int width;
    private int height;
    private int color;
    private String text;
    private int textColor;
    private float textSize;

    public IconDrawableBuilder setWidth(int width) {
        this.width = width;
        return this;
    }

    public IconDrawableBuilder setHeight(int height) {
        this.height = height;
        return this;
    }

    public IconDrawableBuilder setColor(int color) {
        this.color = color;
        return this;
    }

    public IconDrawableBuilder setText(String text) {
        this.text = text;
        return this;
    }

    public IconDrawableBuilder setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public IconDrawableBuilder setTextSize(float textSize) {
        this.textSize = textSize;
        return this;
    }

    /**
     * A size that is not set (or not positive) counts as 1 px, so a drawable is always returned.
     */
    public Drawable build(Context context) {
        int w = Math.max(1, width);
        int h = Math.max(1, height);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        canvas.drawOval(0, 0, w, h, paint);
        if (text != null && !text.isEmpty()) {
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            float baseline = h / 2f - (metrics.ascent + metrics.descent) / 2f;
            canvas.drawText(text, w / 2f, baseline, paint);
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
