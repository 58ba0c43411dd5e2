/*
 * Serializable group of media items, holding a name, a path and a list of MediaResource set from
 * outside.
 */
package com.galtenor.kxqp.gs.discover.model;

import java.io.Serializable;
import java.util.List;

public class MediaCategory implements Serializable {

    private static final long serialVersionUID = 1436809929651361037L;

    /**
     * 分组名
     */
    private String name;

    /**
     * 分组路径
     */
    private String path;

    /**
     * Stays null until setMedias is called, because the constructor does not create a list.
     */
    private List<MediaResource> medias;

    /**
     * Sets only name and path; medias is left null.
     */
    public MediaCategory(int id, String name, String path){
        this.name = name;
        this.path = path;
    }

    public List<MediaResource> getMedias() {
        return medias;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public void setMedias(List<MediaResource> medias) {
        this.medias = medias;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
