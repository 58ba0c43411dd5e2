package com.galtenor.kxqp.gs.util;

/**
 * Pages of the app's own web host that screens link to.
 */
public class ConfigUrls {
    /** The app's official download page (the detail page's "official download" link). */
    public static final String OFFICIAL_DOWNLOAD_URL = ServerUrls.h5Host + "html/download/";
}
