/*
 * Lists the two media kinds, each with a type name, a file suffix and an integer index, and maps
 * an index back to its name or suffix.
 */
package com.galtenor.kxqp.gs.discover.model;

public enum ResourceType {

    PIC_JPG("image", ".jpg",1), VIDEO_MP4("video", ".mp4",2);

    private String name;
    private String suffix;
    private int index;

    ResourceType(String name, String suffix,int index){
        this.name = name;
        this.suffix = suffix;
        this.index = index;
    }

    /**
     * Scans values() in order and returns the name of the first constant whose index matches. For
     * example, 2 gives "video", and an unknown index such as 0 gives null.
     */
    public static String getName(int index){
        ResourceType[] all = ResourceType.values();
        for (ResourceType resourceType:all) {
            if (resourceType.getIndex() == index){
                return resourceType.name;
            }
        }
        return null;
    }

    /**
     * Does the same scan for the suffix: 1 gives ".jpg", and any index other than 1 or 2 gives
     * null.
     */
    public static String getSuffix(int index){
        ResourceType[] all = ResourceType.values();
        for (ResourceType resourceType:all) {
            if (resourceType.getIndex() == index){
                return resourceType.suffix;
            }
        }
        return null;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getName() {
        return name;
    }

    public String getSuffix() {
        return suffix;
    }
}
