/*
 * Preset entry whose url is a fixed profile web page, opened by the inherited openUrl.
 */
package com.galtenor.kxqp.publicnumber;

public class BilibiliPublicNumber extends BasePublicNumber {

    public BilibiliPublicNumber() {
        this.url = "https://space.bilibili.com/123456789/";
    }
}
