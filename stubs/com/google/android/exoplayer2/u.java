/*
 * Stand-in for ExoPlayer's MediaItem (com.google.android.exoplayer2.MediaItem, shrunk name u).
 */
package com.google.android.exoplayer2;

public final class u {
    final String uri;

    private u(String uri) {
        this.uri = uri;
    }

    /** A media item for the given uri. */
    public static u a(String uri) {
        return new u(uri);
    }
}
