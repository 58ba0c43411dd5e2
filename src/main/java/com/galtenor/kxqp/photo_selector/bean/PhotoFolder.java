package com.galtenor.kxqp.photo_selector.bean;

import java.util.ArrayList;

/**
 * The images of one folder; cover is the newest.
 */
public class PhotoFolder {
    public String name;
    public String path;
    public PhotoItem cover;
    public ArrayList<PhotoItem> photos = new ArrayList<>();
}
