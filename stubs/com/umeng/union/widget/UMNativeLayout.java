/*
 * Stand-in for the Umeng ad SDK (U-Union, com.umeng.union), which no registry serves. Ads are not
 * available here: every ad request answers its listener with a failure and nothing is shown.
 */
package com.umeng.union.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class UMNativeLayout extends FrameLayout {
    public UMNativeLayout(Context context) {
        super(context);
    }

    public UMNativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
