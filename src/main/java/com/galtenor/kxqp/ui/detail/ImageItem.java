package com.galtenor.kxqp.ui.detail;

/**
 * 图片尺寸
 */
public class ImageItem {
    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
