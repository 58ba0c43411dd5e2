/*
 * Stand-in for the video transcoding library com.hw.videoprocessor (VideoProcessor, in the shrunk
 * form the app calls), which no registry serves. No encoder is driven here: a transcode fails with
 * an exception, and the app then uploads the video as it is.
 */
package com.hw.videoprocessor.a;

/**
 * Transcode progress, from 0 to 1.
 */
public interface i {
    void a(float progress);
}
