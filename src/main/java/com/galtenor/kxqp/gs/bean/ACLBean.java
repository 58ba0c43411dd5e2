/*
 * Holds three whitelist string lists that Gson fills from the JSON keys bypass_list, si_list and
 * dl_list. A key that is absent from the JSON leaves its list null, and toString prints all three
 * lists.
 */
package com.galtenor.kxqp.gs.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 *
 * 访问控制白名单：aclBypass和aclLogin
 *
 */
public class ACLBean {

    @SerializedName("bypass_list")
    public List<String> bypassList;
    @SerializedName("si_list")
    public List<String> loginList;
    @SerializedName("dl_list")
    public List<String> downloadList;

    @Override
    public String toString() {
        return "ACLBean{" +
                "bypassList=" + bypassList +
                ", loginList=" + loginList +
                ", downloadList=" + downloadList +
                '}';
    }
}
