package com.galtenor.kxqp.gs.ui.accelerate;

/**
 * Measured result of one acceleration run: speed-up percentage, latency in milliseconds, packet
 * loss rate, and the time the run started.
 */
public class SpeedUpInfo {
    private int compSpeed;
    private float delay;
    private float dataLossRate;
    private long time;

    public int getCompSpeed() {
        return compSpeed;
    }

    public void setCompSpeed(int compSpeed) {
        this.compSpeed = compSpeed;
    }

    public float getDelay() {
        return delay;
    }

    public void setDelay(float delay) {
        this.delay = delay;
    }

    public float getDataLossRate() {
        return dataLossRate;
    }

    public void setDataLossRate(float dataLossRate) {
        this.dataLossRate = dataLossRate;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "SpeedUpInfo{compSpeed=" + compSpeed + ", delay=" + delay + ", dataLossRate=" + dataLossRate
                + ", time=" + time + '}';
    }
}
