/*
 * Renders an image banner ad. The subclass supplies a layout name, and render inflates that layout
 * into the container, fills the optional title, description, call-to-action button and icon views,
 * and then puts a full-size image view into the video_content_layout slot. Success or failure goes
 * to mRenderCallback only when the main image load finishes; the icon result is only logged. After
 * render, getRenderView returns the inflated fl_root view.
 */
package com.galtenor.kxqp.avds.view.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.kxqp.avds.ObtainData;
import com.galtenor.kxqp.avds.data.RenderBean;
import com.galtenor.kxqp.avds.view.BaseRenderView;
import com.galtenor.kxqp.callback.ImageLoadingListener;
import com.galtenor.kxqp.gs.util.GlideUtil;

public abstract class BaseBitmapBannerRenderView extends BaseRenderView {

    private static final String TAG = "BaseBitmapBannerRV";

    /**
     * Set only in render, so it is null before render runs or when the layout has no
     * adv_but_bottom view.
     */
    protected Button mAdvBut;
    protected View mRendLayout;

    public BaseBitmapBannerRenderView(Context context) {
        super(context);
    }

    public BaseBitmapBannerRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseBitmapBannerRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns a layout resource name that ObtainData.idOfLayout turns into an id when render runs.
     */
    protected abstract String getLayout();

    @Override
    public void render(RenderBean renderBean) {
        Log.d(TAG, "render:");
        Context context = getContext();
        // Because a container is passed as the parent, the inflated views are attached to it, and
        // the findViewById lookups below can find them.
        LayoutInflater.from(context).inflate(ObtainData.idOfLayout(getLayout(), context), getContainer());
        mRendLayout = findViewById(ObtainData.idOfId("fl_root", context));
        FrameLayout videoLayout = findViewById(ObtainData.idOfId("video_content_layout", context));
        TextView title = findViewById(ObtainData.idOfId("own_render_ad_title", context));
        TextView desc = findViewById(ObtainData.idOfId("own_render_ad_desc", context));
        mAdvBut = findViewById(ObtainData.idOfId("adv_but_bottom", context));
        ImageView adIcon = findViewById(ObtainData.idOfId("own_render_ad_icon", context));

        // Title, description, button and icon are optional in a layout; each one is filled only if
        // it is found.
        if (title != null) {
            title.setText(renderBean.getTitle());
        }
        if (desc != null) {
            desc.setText(renderBean.getDescription());
        }
        if (mAdvBut != null) {
            // App ads get the download label and all other ads get the see label.
            String adButCtaText =  renderBean.isApp() ?
                    context.getString(ObtainData.idOfString("ad_click_download", context)) :
                    context.getString(ObtainData.idOfString("ad_click_see", context));
            mAdvBut.setText(adButCtaText);
            // With clickable off, the button does not handle taps itself.
            mAdvBut.setClickable(false);
        }
        if (adIcon != null) {
            Log.d(TAG, "render: loadIcon:" + (renderBean.getAdIconUrl()));
            // The icon outcome is only logged and never changes whether the render counts as a
            // success.
            GlideUtil.setImageDrawable(context, renderBean.getAdIconUrl(), adIcon, new ImageLoadingListener() {
                @Override
                public void onLoadingComplete(Bitmap loadedBitmap) {
                    Log.d(TAG, "icon load success");
                }

                @Override
                public void onLoadingFailed() {
                    Log.d(TAG, "icon load fail");
                }
            });
        }
        Log.d(TAG, "render: load imageUrl:" + (renderBean.getImageUrl()));
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // There is no null check on videoLayout, so every layout used here must contain
        // video_content_layout.
        videoLayout.addView(imageView, lp);

        // The render callback fires from MyImageLoadLister, so the result is reported when this
        // load ends, not when render returns.
        GlideUtil.setImageDrawable(context, renderBean.getImageUrl(), imageView, new MyImageLoadLister());
        // This hook runs after all views are bound and after the main image load has started.
        adjustView();
    }

    @Override
    public View getRenderView() {
        return mRendLayout;
    }

    /**
     * Does nothing by default; subclasses can override it to adjust the bound views.
     */
    protected void adjustView() {
    }

    /**
     * Turns the main image load result into a render result: success on completion, an ad error on
     * failure, and nothing if no callback is set.
     */
    private class MyImageLoadLister implements ImageLoadingListener {

        @Override
        public void onLoadingComplete(Bitmap loadedBitmap) {
            Log.d(TAG, "onLoadingComplete: ");
            if (mRenderCallback != null) {
                mRenderCallback.onRenderSuccess();
            }
        }

        @Override
        public void onLoadingFailed() {
            if (mRenderCallback != null) {
                mRenderCallback.onAdError("image loading failed");
            }
        }
    }
}
