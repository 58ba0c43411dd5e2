/*
 * A loading placeholder drawable that fills its fixed width and height with a light gray
 * background and centers the bitmap named "img_loading" on it, looking the resource up by name on
 * every draw.
 */
package com.galtenor.kxqp.gs.view.other;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.galtenor.kxqp.gs.util.ResourceUtil2;

public class LoadingDrawable extends Drawable {
    private Context context;
    private int width;
    private int height;

    public LoadingDrawable(Context context, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
    }

    @Override
    public void draw(Canvas canvas) {
        // The same anti-aliased paint draws both the background fill and the bitmap.
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#F5F5F5"));
        paint.setAntiAlias(true);
        canvas.drawRect(new Rect(0, 0, width, height), paint);
        Resources resources = context.getResources();
        // The bitmap is decoded anew on each draw call and is not cached.
        int drawableId = ResourceUtil2.getDrawableIdByName(context, "img_loading");
        Bitmap bitmap = BitmapFactory.decodeResource(resources, drawableId);
        // If the resource cannot be decoded, only the background is drawn.
        if (bitmap == null) {
            return;
        }
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // The subtraction and halving are integer math before the float conversion, so an odd
        // remainder rounds down: width 301 with a 100-pixel bitmap gives 100, not 100.5.
        float startX = (width - bitmapWidth) / 2;
        float startY = (height - bitmapHeight) / 2;
        canvas.drawBitmap(bitmap, startX, startY, paint);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // Reported as translucent, so views behind it are still drawn.
        return PixelFormat.TRANSLUCENT;
    }
}
