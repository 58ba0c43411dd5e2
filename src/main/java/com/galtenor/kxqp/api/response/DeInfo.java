/*
 * Holds one entry of the decrypted per-package list that GameAttrsResponse.rebuildData parses with
 * Gson. Entries are matched to PkgsBean items by pkgId, and their signCheckFail, attr, attr2,
 * gametype and accelerate values are then copied onto the matching item.
 */
package com.galtenor.kxqp.api.response;

import com.google.gson.annotations.SerializedName;

public class DeInfo {
    private String gametype;
    private String attr;
    private String attr2;
    private String signCheckFail;
    private int accelerate;
    /**
     * Read from the JSON key "pkgid" and used by rebuildData as its HashMap key, so when two
     * entries share an id the later one wins; an absent key leaves 0.
     */
    @SerializedName(value = "pkgid")
    private int pkgId;

    public String getGametype() {
        return gametype;
    }

    public String getAttr() {
        return attr;
    }

    public String getAttr2() {
        return attr2;
    }

    public void setAttr2(String attr2) {
        this.attr2 = attr2;
    }

    public String getSignCheckFail() {
        return signCheckFail;
    }

    public int getAccelerate() {
        return accelerate;
    }

    public int getPkgId() {
        return pkgId;
    }

    public void setPkgId(int pkgId) {
        this.pkgId = pkgId;
    }

    public void setGametype(String gametype) {
        this.gametype = gametype;
    }

    public void setAttr(String attr) {
        this.attr = attr;
    }

    public void setSignCheckFail(String signCheckFail) {
        this.signCheckFail = signCheckFail;
    }

    public void setAccelerate(int accelerate) {
        this.accelerate = accelerate;
    }

    /**
     * rebuildData logs each parsed entry through this string.
     */
    @Override
    public String toString() {
        return "DeInfo{" + "gametype='" + gametype + '\''
                + ", attr='" + attr + '\''
                + ", signCheckFail='" + signCheckFail + '\''
                + ", accelerate=" + accelerate
                + ", pkgId=" + pkgId + '}';
    }
}
