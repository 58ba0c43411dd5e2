/*
 * Stand-in for ExoPlayer's VideoSize (com.google.android.exoplayer2.video.l): b width, c height,
 * e pixel width/height ratio.
 */
package com.google.android.exoplayer2.video;

public final class l {
    public final int b;
    public final int c;
    public final float e;

    public l(int width, int height, float pixelWidthHeightRatio) {
        b = width;
        c = height;
        e = pixelWidthHeightRatio;
    }
}
