/*
 * Holder for a video path, its cover image path and its width and height. toString prints all four
 * fields.
 */
package com.galtenor.kxqp.community.model.entity;

public class VideoInfo {

    public String path;
    public String coverPath;

    public int width;
    public int height;

    @Override
    public String toString() {
        return "VideoInfo{" +
                "path='" + path + '\'' +
                ", coverPath='" + coverPath + '\'' +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
