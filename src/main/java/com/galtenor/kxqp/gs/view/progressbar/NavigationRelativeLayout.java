/*
 * Forces its measured width to the full display width, whatever width the parent offers, and
 * passes the height constraint through unchanged.
 */
package com.galtenor.kxqp.gs.view.progressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class NavigationRelativeLayout extends RelativeLayout {

    public NavigationRelativeLayout(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's width spec is discarded for an EXACTLY spec of the screen width in pixels,
        // so on a 1080-pixel-wide screen the layout and its children measure against 1080 even
        // inside a narrower container.
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels,
                View.MeasureSpec.EXACTLY),
                heightMeasureSpec);
    }

    public NavigationRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigationRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
