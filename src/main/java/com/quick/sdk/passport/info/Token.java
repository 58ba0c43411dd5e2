package com.quick.sdk.passport.info;

import com.google.gson.annotations.SerializedName;

/**
 * Auth token mapped by Gson. guestId is filled only from JSON, since no constructor assigns it.
 */
public class Token {
    @SerializedName("expire")
    public long expireTime;
    @SerializedName("token")
    public String token;
    @SerializedName("guestid")
    public long guestId;

    /**
     * expire is 0, so isExpired() is true for this instance.
     */
    public static Token EMPTY_TOKEN = new Token("", 0);

    public Token() {
    }

    public Token(String token, long expireTime) {
        this.token = token;
        this.expireTime = guestId;
        this.expireTime = expireTime;
    }

    @Override
    public String toString() {
        return "Token{" +
                "token='" + token + '\'' +
                ", expire=" + expireTime +
                '}';
    }

    /**
     * Only checks for a non-positive expire or a null token. There is no clock comparison, and an
     * empty string still counts.
     */
    public boolean isExpired() {
        return expireTime <= 0 || this.token == null;
    }
}
