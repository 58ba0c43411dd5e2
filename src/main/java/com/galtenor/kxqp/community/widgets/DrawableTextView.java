/*
 * Text view that forces its compound drawables to a fixed pixel size taken from the drawableWidth
 * and drawableHeight attributes. The constructor resizes whatever start, top, end and bottom
 * drawables the superclass already loaded from XML. Both setEndDrawable overloads end in the
 * Drawable version, which applies the same size before replacing only the end slot.
 */
package com.galtenor.kxqp.community.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.mibelor.ggspace.main.R;

public class DrawableTextView extends AppCompatTextView {

    /**
     * Pixel width for compound drawables, or -1 when the attribute is absent; resizing happens
     * only when neither width nor height is -1.
     */
    private final int drawableWidth;
    private final int drawableHeight;

    public DrawableTextView(Context context) {
        this(context, null);
    }

    public DrawableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DrawableTextView);
        drawableWidth = typedArray.getDimensionPixelSize(R.styleable.DrawableTextView_drawableWidth, -1);
        drawableHeight = typedArray.getDimensionPixelSize(R.styleable.DrawableTextView_drawableHeight, -1);
        if (drawableWidth != -1 && drawableHeight != -1) {
            // The relative order is start, top, end, bottom. Bounds must be set before
            // setCompoundDrawablesRelative, because that call uses each drawable's existing bounds
            // rather than measuring it.
            Drawable[] drawables = getCompoundDrawablesRelative();
            for (Drawable drawable : drawables) {
                if (drawable != null) {
                    drawable.setBounds(0, 0, drawableWidth, drawableHeight);
                }
            }
            // Setting the same drawables again makes the view lay out with the new bounds.
            setCompoundDrawablesRelative(
                    drawables[0], drawables[1], drawables[2], drawables[3]);
        }
        typedArray.recycle();
    }

    public void setEndDrawable(@DrawableRes int drawableResId){
        // Loading with the context theme lets themed attributes inside the drawable resolve.
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), drawableResId, getContext().getTheme());
        setEndDrawable(drawable);
    }

    public void setEndDrawable(Drawable drawable){
        if (drawableWidth != -1 && drawableHeight != -1) {
            drawable.setBounds(0, 0, drawableWidth, drawableHeight);
        }
        // Keeps the start, top and bottom drawables and replaces only index 2, the end position,
        // which follows text direction.
        Drawable[] drawables = getCompoundDrawablesRelative();
        setCompoundDrawablesRelative(drawables[0], drawables[1], drawable, drawables[3]);
    }
}
