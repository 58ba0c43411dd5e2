/*
 * This is the top of the whitelist policy tree: Gson maps the common and vip JSON objects to two
 * ACLInfos, and each of those holds special and game ACLBean lists.
 */
package com.galtenor.kxqp.gs.bean;

import com.google.gson.annotations.SerializedName;

/**
 *
 * 白名单策略
 *
 */
public class ACLConfig {

    @SerializedName("common")
    public ACLInfos aclCommon;
    @SerializedName("vip")
    public ACLInfos aclVip;

    @Override
    public String toString() {
        return "ACLConfig{" +
                "aclCommon=" + aclCommon +
                ", aclVip=" + aclVip +
                '}';
    }

}
