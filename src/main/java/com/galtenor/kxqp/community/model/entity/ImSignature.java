package com.galtenor.kxqp.community.model.entity;

/**
 * IM 登录签名
 */
public class ImSignature {
    private String sign;

    public String getSign() {
        return sign;
    }
}
