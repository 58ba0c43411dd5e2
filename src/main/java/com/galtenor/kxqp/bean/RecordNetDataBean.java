/*
 * Holds one record of network measurements, set through the constructor or the setters and read
 * through the getters.
 */
package com.galtenor.kxqp.bean;

/**
 * ttl 最大往返时间 ，delay 延时 ，packageLoseRate ：丢包率
 *
 * max_download 最大下载速度，ave_download 平均下载速度
 */

public class RecordNetDataBean {
    /**
     * The fields are package-private, so code in this package can read and write them without the
     * getters and setters.
     */
    float delay, packageLoseRate;
    long max_download;
    int ttl;
    float ave_download;

    /**
     * Sets only delay, ttl and packageLoseRate; max_download and ave_download stay 0 until their
     * setters run.
     */
    public RecordNetDataBean(float delay, int ttl, float packageLoseRate) {
        this.delay = delay;
        this.ttl = ttl;
        this.packageLoseRate = packageLoseRate;
    }

    public RecordNetDataBean() {
    }

    public float getDelay() {
        return delay;
    }

    public void setDelay(float delay) {
        this.delay = delay;
    }

    public int getTtl() {
        return ttl;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public float getPackageLoseRate() {
        return packageLoseRate;
    }

    public void setPackageLoseRate(float packageLoseRate) {
        this.packageLoseRate = packageLoseRate;
    }

    /**
     * The maximum is a long while the average is a float, so only the average can hold fractions.
     */
    public long getMaxDownload() {
        return max_download;
    }

    public void setMaxDownload(long max_download) {
        this.max_download = max_download;
    }

    public float getAveDownload() {
        return ave_download;
    }

    public void setAveDownload(float ave_download) {
        this.ave_download = ave_download;
    }
}
