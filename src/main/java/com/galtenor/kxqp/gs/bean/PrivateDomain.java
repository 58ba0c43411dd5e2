/*
 * Maps the four JSON keys unionid, is_work_user, last_work_time and userid onto private fields
 * through Gson, and exposes them with plain getters and setters.
 */
package com.galtenor.kxqp.gs.bean;

import com.google.gson.annotations.SerializedName;

/**
 * @Description: 私域
 */

public class PrivateDomain {
    @SerializedName("unionid")
    private String unionid;
    /**
     * is_work_user stays the int that was sent; nothing here reads it as a boolean.
     */
    @SerializedName("is_work_user")
    private int is_work_user;
    /**
     * last_work_time is kept as the raw string; nothing here parses it into a time.
     */
    @SerializedName("last_work_time")
    private String last_work_time;
    @SerializedName("userid")
    private String userid;

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public int getIs_work_user() {
        return is_work_user;
    }

    public void setIs_work_user(int is_work_user) {
        this.is_work_user = is_work_user;
    }

    public String getLast_work_time() {
        return last_work_time;
    }

    public void setLast_work_time(String last_work_time) {
        this.last_work_time = last_work_time;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    @Override
    public String toString() {
        return "PrivateDomain{" +
                "unionid='" + unionid + '\'' +
                ", is_work_user=" + is_work_user +
                ", last_work_time='" + last_work_time + '\'' +
                ", userid='" + userid + '\'' +
                '}';
    }
}
