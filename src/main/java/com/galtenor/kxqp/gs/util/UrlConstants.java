package com.galtenor.kxqp.gs.util;

/**
 * The pages and requests the dialogs open, under the names DialogHelper uses; ServerUrls holds
 * the addresses.
 */
public class UrlConstants {
    /** The invitation page a shared link opens; the sharer's uqid goes in its query. */
    public static String SHARE_PAGE_URL = ServerUrls.inviteDownloadUrl;
    /** The app's own site, where its download is. */
    public static String DOWNLOAD_URL = ServerUrls.siteUrl;
    public static String RANKING_DETAIL_URL = ServerUrls.rankDetailUrl;
}
