package com.galtenor.kxqp.gs.ui.flow;

/**
 * The share settings the task and rank pages share with: the landing page (shareUrl), the title
 * and description of the shared card, and the channel (zme) and source (zmi) marks appended to the
 * link. All are empty until set, so the pages fall back to their own texts.
 */
public class ShareConfig {
    public static final ShareConfig INSTANCE = new ShareConfig();

    public String shareUrl = "";
    public String shareTitle = "";
    public String shareDescription = "";
    public String shareChannel = "";
    public String shareSource = "";

    private ShareConfig() {
    }
}
