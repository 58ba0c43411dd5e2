package com.mibelor.lysdk.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame of the SDK's pay-way dialog.
 */
public class LYAspectRatioLayout extends FrameLayout {

    public LYAspectRatioLayout(Context context) {
        super(context);
    }

    public LYAspectRatioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
