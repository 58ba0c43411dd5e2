/*
 * Shared base for ad objects, holding an app id and bidding data: the upload flag, the bid string
 * and the source, which cloneBaseData copies from another instance. It also declares image-load
 * state codes and bidding-notification and show-action flags for subclasses.
 */
package com.galtenor.kxqp.avds;

public class BaseAvd {
    private String mAppId;
    public static final String AD_INFO_KEY = "ad_info_key";
    int ad_flag_upload = 0;
    String ad_bid;//竞价广告存储的信息
    /**
     * Stays -1 until a source is set or cloned in.
     */
    int ad_source = -1;

    public String getAppId() {
        return mAppId;
    }

    public void setAppId(String appId) {
        this.mAppId = appId;
    }

    public int getAd_source() {
        return ad_source;
    }

    public void setAd_source(int ad_source) {
        this.ad_source = ad_source;
    }

    public void setAd_flag_upload(int ad_flag_upload) {
        this.ad_flag_upload = ad_flag_upload;
    }

    public void setAd_bid(String ad_bid) {
        this.ad_bid = ad_bid;
    }

    public void sendLossNotification(int price, int lossReason,String adNetworkWin ) {}

    /**
     * Copies ad_bid, ad_flag_upload and ad_source from avd, but not mAppId or the other fields;
     * with a null avd it changes nothing and returns false.
     */
    public boolean cloneBaseData(BaseAvd avd) {
        boolean needClone = false;
        if (avd != null) {
            needClone = true;
            this.setAd_bid(avd.ad_bid);
            this.setAd_flag_upload(avd.ad_flag_upload);
            this.setAd_source(avd.ad_source);
        }
        return needClone;
    }

    @Override
    public String toString() {
        return "BaseAvd{" +
                "ad_flag_upload=" + ad_flag_upload +
                ", ad_bid='" + ad_bid + '\'' +
                ", ad_source=" + ad_source +
                ", hasSendBiddingNotification=" + hasSendBiddingNotification +
                ", mAppId='" + mAppId + '\'' +
                '}';
    }


    /**
     * Starts at -1, which differs from both LOAD_SUCCESS (1) and LOAD_FAILED (2).
     */
    protected int adImageLoadSuccess = -1;
    protected static final int LOAD_SUCCESS = 1;
    protected static final int LOAD_FAILED = 2;
    public boolean hasSendBiddingNotification = false;

    protected boolean showAdAction;
}
