package com.galtenor.kxqp.bean;

/**
 * Texts of an "open VIP" prompt as the server sends them: the button text, the small label on the
 * button, and a day count flag.
 */
public class OpenVipContentBean {

    public String buttonText;
    public String subscriptText;
    public int flag;
}
