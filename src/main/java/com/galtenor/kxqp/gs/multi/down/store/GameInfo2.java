/*
 * Holds the identity (pkg, uid, type) and the serialized info string of one game_info row.
 * Subclasses override getInfo to produce their own info, which GameDao stores.
 */
package com.galtenor.kxqp.gs.multi.down.store;

public class GameInfo2 {

    public static String freeInstallType="freeInstall";

    public String pkg;
    public String uid = defaultUid;

    /**
     * The default uid "0"; the sole constructor always replaces the uid field's initial value.
     */
    public static String defaultUid = "0";
    private String type = "";
    protected String info="";

    public GameInfo2(String pkg, String uid, String type) {
        this.pkg = pkg;
        this.uid = uid;
        this.type = type;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "GameInfo{" +
                "pkg='" + pkg + '\'' +
                ", uid='" + uid + '\'' +
                ", type='" + type + '\'' +
                ", info='" + getInfo() + '\'' +
                '}';
    }
}
