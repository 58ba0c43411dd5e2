package com.galtenor.kxqp.gs.ui.accreceive.bean;

/**
 * The free Google account the user was given: sign-in data, names, when it was given, whether
 * its diamonds were claimed (statusReceive: 0 not yet, 1 claimed) and the support QQ group.
 */
public class MineFreeAccount {
    public String acc;
    public String pwd;
    public String email;
    public String created;
    public String last;
    public String first;
    public int statusReceive;
    public String qq;

    public String getAcc() {
        return acc;
    }

    public String getPwd() {
        return pwd;
    }

    public String getEmail() {
        return email;
    }

    public String getCreated() {
        return created;
    }

    public String getLast() {
        return last;
    }

    public String getFirst() {
        return first;
    }

    public int getStatusReceive() {
        return statusReceive;
    }

    @Override
    public String toString() {
        return "MineFreeAccount{acc='" + acc + "', email='" + email + "', created='" + created
                + "', statusReceive=" + statusReceive + ", qq=" + qq + '}';
    }
}
