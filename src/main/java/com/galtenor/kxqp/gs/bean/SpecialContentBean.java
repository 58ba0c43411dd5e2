package com.galtenor.kxqp.gs.bean;

/**
 * The special notice a search answer carries (its "special" block): the text, the jump button's
 * name and the page the button opens (jumptype 1 to 6).
 */
public class SpecialContentBean {
    public String notice;
    public String jumpname;
    public int jumptype;
}
