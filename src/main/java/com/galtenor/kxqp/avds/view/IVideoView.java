package com.galtenor.kxqp.avds.view;

/**
 * A rendered ad view that shows a video; the provider must be set before rendering.
 */
public interface IVideoView {
    void setVideoProvider(VideoViewProvider provider);
}
