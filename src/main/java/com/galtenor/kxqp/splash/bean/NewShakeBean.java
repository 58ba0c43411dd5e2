/*
 * Holds a list of integers in con and a list of ShakeBean entries in info, exposed through plain
 * getters and setters and printed together by toString.
 */
package com.galtenor.kxqp.splash.bean;

import java.util.List;

public class NewShakeBean {
    List<Integer> con;
    List<ShakeBean> info;

    public List<Integer> getCon() {
        return con;
    }

    public void setCon(List<Integer> con) {
        this.con = con;
    }

    public List<ShakeBean> getInfo() {
        return info;
    }

    public void setInfo(List<ShakeBean> info) {
        this.info = info;
    }

    @Override
    public String toString() {
        return "NewShakeBean{" +
                "con=" + con +
                ", info=" + info +
                '}';
    }
}
