/*
 * Renders a video banner ad. It binds the same optional title, description, button and icon views
 * as the image banner, but fills video_content_layout with a view taken from a VideoViewProvider.
 * setVideoProvider must be called before render. Success is reported to mRenderCallback as soon as
 * render finishes, right after adjustView, with no failure path.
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
import com.galtenor.kxqp.avds.view.IVideoView;
import com.galtenor.kxqp.avds.view.VideoViewProvider;
import com.galtenor.kxqp.callback.ImageLoadingListener;
import com.galtenor.kxqp.gs.util.GlideUtil;

public abstract class BaseVideoBannerRenderView extends BaseRenderView implements IVideoView {

    private static final String TAG = "BaseVideoBannerRV";

    protected Button mAdvBut;
    protected View mRendLayout;
    /**
     * Holds the view from the provider during render, so subclasses can reach it in adjustView.
     */
    protected View mVideoView;
    private VideoViewProvider mProvider;

    public BaseVideoBannerRenderView(Context context) {
        super(context);
    }

    public BaseVideoBannerRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseVideoBannerRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected abstract String getLayout();

    @Override
    public void setVideoProvider(VideoViewProvider provider) {
        // Must be called before render, because render calls the provider without a null check.
        mProvider = provider;
    }

    @Override
    public void render(RenderBean renderBean) {
        Log.d(TAG, "render: " + renderBean);
        Context context = getContext();
        LayoutInflater.from(context).inflate(ObtainData.idOfLayout(getLayout(), context), getContainer());
        mRendLayout = findViewById(ObtainData.idOfId("fl_root", context));
        FrameLayout videoLayout = findViewById(ObtainData.idOfId("video_content_layout", context));
        TextView title = findViewById(ObtainData.idOfId("own_render_ad_title", context));
        TextView desc = findViewById(ObtainData.idOfId("own_render_ad_desc", context));
        mAdvBut = findViewById(ObtainData.idOfId("adv_but_bottom", context));
        ImageView adIcon = findViewById(ObtainData.idOfId("own_render_ad_icon", context));

        if (title != null) {
            title.setText(renderBean.getTitle());
        }
        if (desc != null) {
            desc.setText(renderBean.getDescription());
        }
        if (mAdvBut != null) {
            // App ads get the download label and all other ads get the see label; with clickable
            // off, the button does not handle taps itself.
            String adButCtaText =  renderBean.isApp() ?
                    context.getString(ObtainData.idOfString("ad_click_download", context)) :
                    context.getString(ObtainData.idOfString("ad_click_see", context));
            mAdvBut.setText(adButCtaText);
            mAdvBut.setClickable(false);
        }
        if (adIcon != null) {
            // The icon result is only logged and does not affect the render callback.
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

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Saves the provided view in mVideoView and adds it at full size; this fails if no
        // provider was set or if the layout has no video_content_layout.
        videoLayout.addView(mVideoView = mProvider.provideVideoView(), lp);
        adjustView();
        // Success is reported right away because nothing is loaded asynchronously here, unlike the
        // image banner.
        if (mRenderCallback != null) {
            mRenderCallback.onRenderSuccess();
        }
    }

    @Override
    public View getRenderView() {
        return mRendLayout;
    }

    /**
     * Does nothing by default; it runs after the video view is added and before success is
     * reported.
     */
    protected void adjustView() {
    }

}
