/*
 * An ImageView that discards the parent's measure specs and always measures itself as a square,
 * with its side taken from the screen width cached when the view is built.
 */
package com.galtenor.kxqp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

public class AutoImageView extends ImageView {
    public AutoImageView(Context context) {
        super(context);
        init(context);
    }

    public AutoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AutoImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private Context context;
    private int screenWidth, screenHeight;

    /**
     * Every constructor calls this, so the pixel width is read once and is not refreshed later for
     * this instance.
     */
    private void init(Context context){
        this.context = context;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square view sized to a seventh of the screen width
        int size = screenWidth / 7;
        // EXACTLY makes the superclass take this size as final; for example, a 1080-pixel-wide
        // screen gives 1080 / 7 = 154 pixels, with the remainder dropped by integer division.
        int newWidth = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
        int newHeight = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
        super.onMeasure(newWidth, newHeight);
    }

}
