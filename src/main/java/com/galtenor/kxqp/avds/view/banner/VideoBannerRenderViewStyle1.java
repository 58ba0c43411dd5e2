/*
 * Video banner variant that differs only in the layout name it gives the base class, which
 * inflates and binds that layout in render.
 */
package com.galtenor.kxqp.avds.view.banner;

import android.content.Context;
import android.util.AttributeSet;

public class VideoBannerRenderViewStyle1 extends BaseVideoBannerRenderView {

    public VideoBannerRenderViewStyle1(Context context) {
        super(context);
    }

    public VideoBannerRenderViewStyle1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoBannerRenderViewStyle1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected String getLayout() {
        // Matches the name used by BitmapBannerRenderViewStyle1, so both banner kinds share one
        // layout resource.
        return "layout_own_render_banner_vertical_common_1";
    }
}
