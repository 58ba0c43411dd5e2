package com.galtenor.kxqp.gs.bean;

import java.io.Serializable;

/**
 * An image picked from the album: its file path and display name.
 */
public class ImageInformation implements Serializable {

    public String path;
    public String name;
}
