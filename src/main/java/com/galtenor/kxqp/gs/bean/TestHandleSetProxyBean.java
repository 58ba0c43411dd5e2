/*
 * Gson target for a proxy setup: ip, port, key, password, a supportKcp int, and a plugin name with
 * its options. port is read as a JSON string into a String field, while supportKcp is read as an
 * integer.
 */
package com.galtenor.kxqp.gs.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 测试服获取代理配置
 */
public class TestHandleSetProxyBean {
    @SerializedName("ip")
    public String ip;
    @SerializedName("port")
    public String port;
    @SerializedName("key")
    public String key;
    @SerializedName("pwd")
    public String pwd;
    @SerializedName("supportKcp")
    public int supportKcp;
    @SerializedName("plugin")
    public String plugin;
    @SerializedName("pluginOptions")
    public String pluginOptions;

    /**
     * Lists all seven fields.
     */
    @Override
    public String toString() {
        return "TestHandleSetProxyBean{" +
                ", ip='" + ip + '\'' +
                ", port='" + port + '\'' +
                ", key='" + key + '\'' +
                ", pwd='" + pwd + '\'' +
                ", supportKcp=" + supportKcp +
                ", plugin='" + plugin + '\'' +
                ", pluginOptions='" + pluginOptions + '\'' +
                '}';
    }
}
