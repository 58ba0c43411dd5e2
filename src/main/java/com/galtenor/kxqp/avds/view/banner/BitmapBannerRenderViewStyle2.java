/*
 * Image banner variant that differs only in the layout name it gives the base class, which
 * inflates and binds that layout in render.
 */
package com.galtenor.kxqp.avds.view.banner;

import android.content.Context;
import android.util.AttributeSet;

public class BitmapBannerRenderViewStyle2 extends BaseBitmapBannerRenderView {

    public BitmapBannerRenderViewStyle2(Context context) {
        super(context);
    }

    public BitmapBannerRenderViewStyle2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BitmapBannerRenderViewStyle2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected String getLayout() {
        // Matches the name used by VideoBannerRenderViewStyle2, so both banner kinds share one
        // layout resource.
        return "layout_own_render_banner_vertical_common_2";
    }
}
