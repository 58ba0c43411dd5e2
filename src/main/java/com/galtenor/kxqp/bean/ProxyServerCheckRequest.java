/*
 * Bundles the proxy addresses for one game package, serialized by Gson under the keys in the
 * SerializedName annotations. Each address group is an IpInfo, and the two deloy groups use
 * GpIpInfo, which adds a public-node flag. A null group means that group is not to be checked; the
 * four ToCheck methods test this for the special, game, download and login groups, and no such
 * method exists for the two deloy groups.
 */
package com.galtenor.kxqp.bean;

import com.google.gson.annotations.SerializedName;

public class ProxyServerCheckRequest {
    @SerializedName("gamePkg")
    public String gamePkg;
    @SerializedName("specialIpInfo")
    public IpInfo specialIpInfo;
    @SerializedName("gameIpInfo")
    public IpInfo gameIpInfo;
    @SerializedName("loginIpInfo")
    public IpInfo loginIpInfo;
    @SerializedName("downloadIpInfo")
    public IpInfo downloadIpInfo;
    @SerializedName("deloyLoginIpInfo")
    public GpIpInfo deloyLoginIpInfo;
    @SerializedName("deloyDownIpInfo")
    public GpIpInfo deloyDownIpInfo;
    @SerializedName("operatorIp")
    public String operatorIp;

    public static class IpInfo {
        //代理类型，取值见VIP_PROXY / COMMON_PROXY
        @SerializedName("isVipInfo")
        public int isVipInfo;

        @SerializedName("ip")
        public String ip;
        @SerializedName("port")
        public String port;
        @SerializedName("city")
        public String city;
        //vip代理
        public static final int VIP_PROXY = 1;
        //普通代理
        public static final int COMMON_PROXY = 2;

        @Override
        public String toString() {
            return "IpInfo{" +
                    "ip='" + ip + '\'' +
                    ", port='" + port + '\'' +
                    ", city='" + city + '\'' +
                    ", isVipInfo=" + isVipInfo +
                    '}';
        }
    }

    /**
     * Inherits every IpInfo field and key, so Gson writes isPublic beside ip, port, city and
     * isVipInfo; toString is IpInfo's, so isPublic does not appear in its output.
     */
    public static class GpIpInfo extends IpInfo {
        //是否为公共节点
        @SerializedName("isPublic")
        public int isPublic;
    }

    @Override
    public String toString() {
        return "ProxyServerCheckRequest{" +
                "gamePkg='" + gamePkg + '\'' +
                ", specialIpInfo=" + specialIpInfo +
                ", gameIpInfo=" + gameIpInfo +
                ", loginIpInfo=" + loginIpInfo +
                ", downloadIpInfo=" + downloadIpInfo +
                ", deloyLoginIpInfo=" + deloyLoginIpInfo +
                ", deloyDownIpInfo=" + deloyDownIpInfo +
                ", operatorIp='" + operatorIp + '\'' +
                '}';
    }

    /**
     * Each ToCheck method tests only for null, so a group that is present with an empty ip still
     * counts as one to check.
     */
    public boolean specialToCheck() {
        return specialIpInfo != null;
    }

    public boolean gameToCheck() {
        return gameIpInfo != null;
    }

    public boolean downloadToCheck() {
        return downloadIpInfo != null;
    }

    public boolean loginToCheck() {
        return loginIpInfo != null;
    }
}
