package com.galtenor.kxqp.photo_selector.bean;

/**
 * One image on the device.
 */
public class PhotoItem {
    public String path;
    public int width;
    public int height;
}
