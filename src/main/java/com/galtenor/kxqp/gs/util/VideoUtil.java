package com.galtenor.kxqp.gs.util;

import android.media.MediaMetadataRetriever;

/**
 * Reads a local video's length and size from its metadata, as the record share dialog needs them.
 */
public class VideoUtil {

    /**
     * @return the video's duration in milliseconds, 0 when the file has none
     */
    public static long getDuration(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            return NumberUtil.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } finally {
            try {
                retriever.release();
            } catch (java.io.IOException ignored) {
            }
        }
    }

    /**
     * @return {width, height} as the video is shown, i.e. swapped when it is rotated
     */
    public static int[] getVideoSize(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            int width = NumberUtil.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = NumberUtil.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int degrees = NumberUtil.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            return degrees % 180 == 0 ? new int[]{width, height} : new int[]{height, width};
        } finally {
            try {
                retriever.release();
            } catch (java.io.IOException ignored) {
            }
        }
    }
}
