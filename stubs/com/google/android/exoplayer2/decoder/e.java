/*
 * Stand-in for ExoPlayer's DecoderCounters (com.google.android.exoplayer2.decoder.e).
 */
package com.google.android.exoplayer2.decoder;

public final class e {
    public int renderedOutputBufferCount;
}
