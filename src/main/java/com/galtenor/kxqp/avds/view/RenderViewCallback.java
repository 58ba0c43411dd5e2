package com.galtenor.kxqp.avds.view;

/**
 * Result of rendering a self-rendered ad view.
 */
public interface RenderViewCallback {
    void onRenderSuccess();

    void onAdError(String msg);
}
