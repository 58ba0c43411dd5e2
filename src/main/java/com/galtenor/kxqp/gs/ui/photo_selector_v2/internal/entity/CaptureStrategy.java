/*
 * Holds the storage settings as plain public fields, with no validation.
 */
package com.galtenor.kxqp.gs.ui.photo_selector_v2.internal.entity;

public class CaptureStrategy {

    /**
     * 是否存储公共地址
     */
    public boolean isPublic;

    public String authority;

    /**
     * 存储文件路径
     */
    public String directory;
}
