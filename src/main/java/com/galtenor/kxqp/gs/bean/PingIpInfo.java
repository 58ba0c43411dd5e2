/*
 * Holds the ping state of one ip and port: per-packet start and end timestamps, a lost-packet
 * count, the resulting delay and availability, and an ip type string. Only ip, port, delayTime,
 * available and ipType cross a Parcel.
 */
package com.galtenor.kxqp.gs.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PingIpInfo implements Parcelable {
    /**
     * 测试包总数
     */
    public static final int PING_PACKET_COUNT = 5;

    public static final float DEFAULT_TIME_OUT_DELAY = 1000f;

    /**
     * ping 失败时的判定延时 1000*2
     */
    public static final float FAIL_TIME_OUT_DELAY = DEFAULT_TIME_OUT_DELAY * 2;

    public static final String IP_LOAD_TYPE_FLAG = "load";
    public static final String IP_PLOY_TYPE_FLAG = "ploy";

    public String ip;

    public String port;
    /**
     * 延时
     */
    public float delayTime = DEFAULT_TIME_OUT_DELAY;
    public boolean available;

    public int lostPingCount = 0;
    /**
     * Both arrays have PING_PACKET_COUNT (5) slots, one per packet, so valid indexes run from 0 to
     * 4 and index 5 throws ArrayIndexOutOfBoundsException.
     */
    public long[] pingTimeStart = new long[PING_PACKET_COUNT];
    public long[] pingTimeEnd = new long[PING_PACKET_COUNT];

    public String ipType;

    @Override
    public String toString() {
        return "PingIpInfo{" +
                "ip='" + ip + '\'' +
                ", port=" + port +
                ", delayTime=" + delayTime +
                ", available=" + available +
                ", ipType=" + ipType +
                '}';
    }

    /**
     * Parcel order is ip, port, delayTime, available, ipType, and the Parcel constructor reads in
     * the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ip);
        dest.writeString(this.port);
        dest.writeFloat(this.delayTime);
        dest.writeByte(this.available ? (byte) 1 : (byte) 0);
        dest.writeString(this.ipType);
    }

    public PingIpInfo() {
    }

    /**
     * Fields not in the parcel keep their initializers: lostPingCount is 0 and both timestamp
     * arrays are new and zeroed.
     */
    protected PingIpInfo(Parcel in) {
        this.ip = in.readString();
        this.port = in.readString();
        this.delayTime = in.readFloat();
        this.available = in.readByte() != 0;
        this.ipType = in.readString();
    }

    public static final Parcelable.Creator<PingIpInfo> CREATOR = new Parcelable.Creator<PingIpInfo>() {
        @Override
        public PingIpInfo createFromParcel(Parcel source) {
            return new PingIpInfo(source);
        }

        @Override
        public PingIpInfo[] newArray(int size) {
            return new PingIpInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
