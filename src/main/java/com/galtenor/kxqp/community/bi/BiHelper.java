package com.galtenor.kxqp.community.bi;

/**
 * The BI facts of one page: the page it belongs to and the user (rid) the page is about.
 */
public class BiHelper {
    private final BiPageProvider page;
    private int targetRid;

    public BiHelper(BiPageProvider page) {
        this.page = page;
    }

    public void setTargetRid(int targetRid) {
        this.targetRid = targetRid;
    }
}
