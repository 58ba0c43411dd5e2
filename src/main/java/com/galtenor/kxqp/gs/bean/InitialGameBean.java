package com.galtenor.kxqp.gs.bean;

/**
 * A game shared to this install: its package (lib), title, icon, download link, md5 and size.
 * isNull is true while no package is known.
 */
public class InitialGameBean {
    private String appTitle;
    private String lib;
    private String link;
    private String md5;
    private String pic;
    private long size;
    private boolean complete;
    private int type;

    public boolean isNull() {
        return lib == null || lib.isEmpty();
    }

    public String getAppTitle() {
        return appTitle;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    public String getLib() {
        return lib;
    }

    public void setLib(String lib) {
        this.lib = lib;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "InitialGameBean{appTitle=" + appTitle + ", lib=" + lib + ", link=" + link + ", md5=" + md5
                + ", size=" + size + ", complete=" + complete + ", type=" + type + "}";
    }
}
