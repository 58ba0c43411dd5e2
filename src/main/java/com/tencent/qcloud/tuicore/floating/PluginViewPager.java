/*
 * ViewPager subclass that adds no behavior. Its code-only and XML constructors forward to
 * ViewPager unchanged.
 */
package com.tencent.qcloud.tuicore.floating;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class PluginViewPager extends ViewPager {

    public PluginViewPager(@NonNull Context context) {
        super(context);
    }

    public PluginViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
