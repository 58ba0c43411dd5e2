/*
 * Reads the IndicatorView styleable attributes into an IndicatorStyle, with a fallback for each
 * color, size and gap value when an attribute is absent.
 */
package com.galtenor.kxqp.community.widgets.banner.indicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import com.mibelor.ggspace.main.R;

/**
 * <p> description：属性解析类
 */
public class IndicatorAttributes {

    /**
     * 初始化指示器属性
     */
    public static void applyAttributes(Context context, AttributeSet attrs, BaseIndicatorView.IndicatorStyle style) {
        // Without attrs (the one- and two-argument subclass constructors pass null) every value
        // takes its fallback below.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.IndicatorView);
        // The fallback colors are parsed from hex strings on each call.
        int normalColor = ta.getColor(R.styleable.IndicatorView_normal_color, Color.parseColor("#8C18171C"));
        int checkedColor = ta.getColor(R.styleable.IndicatorView_checked_color, Color.parseColor("#6C6D72"));
        // The fallback sizes go through getDimensionPixelSize unchanged, so they count as raw
        // pixels, not dp. A width of 8 is 8 px on every screen density.
        int normalWidth = ta.getDimensionPixelSize(R.styleable.IndicatorView_normal_width, 8);
        int checkedWidth = ta.getDimensionPixelSize(R.styleable.IndicatorView_checked_width, 8);
        int height = ta.getDimensionPixelSize(R.styleable.IndicatorView_height, 8);
        int gap = ta.getDimensionPixelSize(R.styleable.IndicatorView_gap, 2);
        int radius = ta.getDimensionPixelSize(R.styleable.IndicatorView_android_radius, 4);
        // Every value is read into a local before recycle, because the TypedArray must not be read
        // after it is recycled.
        ta.recycle();
        style.normalColor = normalColor;
        style.checkedColor = checkedColor;
        style.normalWidth = normalWidth;
        style.checkedWidth = checkedWidth;
        style.height = height;
        style.gap = gap;
        style.radius = radius;
    }
}
