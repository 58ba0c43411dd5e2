/*
 * Serializable record of a single media item: its ResourceType, naming and location data,
 * duration, pixel size and the MediaCategory it belongs to. All state is set through plain
 * setters, with nothing checked or derived. It pairs with MediaCategory, whose medias list can
 * hold these items.
 */
package com.galtenor.kxqp.gs.discover.model;

import java.io.Serializable;

public class MediaResource implements Serializable {

    /**
     * A fixed serialVersionUID keeps earlier serialized instances readable as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 7977438339065998756L;

    /**
     * 资源类型
     */
    private ResourceType resourceType;

    /**
     * 资源名
     */
    private String name;

    /**
     * 资源文件路径
     */
    private String localPath;

    /**
     * 缩略图路径
     */
    private String thumbUrl;

    /**
     * 音视频时长
     */
    private long duration;

    /**
     * 宽
     */
    private int width;

    /**
     * 高
     */
    private int height;

    /**
     * 所属分组
     */
    private MediaCategory mediaCategory;

    public long getDuration() {
        return duration;
    }

    public int getHeight() {
        return height;
    }

    public String getLocalPath() {
        return localPath;
    }

    public MediaCategory getMediaCategory() {
        return mediaCategory;
    }

    public String getName() {
        return name;
    }

    public ResourceType getResourceType() {
        return resourceType;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public int getWidth() {
        return width;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * Serializing a resource also serializes its category, and that category's medias list may
     * point back to this resource; Java serialization resolves such cycles through
     * back-references.
     */
    public void setMediaCategory(MediaCategory mediaCategory) {
        this.mediaCategory = mediaCategory;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setResourceType(ResourceType resourceType) {
        this.resourceType = resourceType;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Prints mediaCategory with Object's default toString, because MediaCategory does not override
     * it. As a result the output does not walk back into the category's media list.
     */
    @Override
    public String toString() {
        return "MediaResource{" +
                "resourceType=" + resourceType +
                ", name='" + name + '\'' +
                ", localPath='" + localPath + '\'' +
                ", thumbUrl='" + thumbUrl + '\'' +
                ", duration=" + duration +
                ", width=" + width +
                ", height=" + height +
                ", mediaCategory=" + mediaCategory +
                '}';
    }
}
