/*
 * This is the middle level of the whitelist tree: Gson maps the special and game JSON objects to
 * two ACLBean entries, and toString nests their output inside its own.
 */
package com.galtenor.kxqp.gs.bean;

import com.google.gson.annotations.SerializedName;

/**
 *
 * 访问控制白名单：aclSpecial和aclGame
 *
 */
public class ACLInfos {

    @SerializedName("special")
    public ACLBean aclSpecial;
    @SerializedName("game")
    public ACLBean aclGame;

    @Override
    public String toString() {
        return "ACLInfos{" +
                "aclSpecial=" + aclSpecial +
                ", aclGame=" + aclGame +
                '}';
    }
}
