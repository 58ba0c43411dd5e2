/*
 * Gson maps the JSON keys gp, game, download and login onto four TestHandleSetProxyBean fields.
 */
package com.galtenor.kxqp.gs.bean;

import com.google.gson.annotations.SerializedName;

public class TestFeedbackProxyBean {
    @SerializedName("gp")
    public TestHandleSetProxyBean mGpBean;

    @SerializedName("game")
    public TestHandleSetProxyBean mGameBean;

    @SerializedName("download")
    public TestHandleSetProxyBean mDownloadBean;

    @SerializedName("login")
    public TestHandleSetProxyBean mLoginBean;
}
