package com.galtenor.kxqp.avds.view;

import android.view.View;

/**
 * Gives the video view of a video ad to the view that renders the ad.
 */
public interface VideoViewProvider {
    View provideVideoView();
}
