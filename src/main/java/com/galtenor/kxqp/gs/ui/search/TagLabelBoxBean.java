package com.galtenor.kxqp.gs.ui.search;

/**
 * One label of a tag box: type 1 is a unit label, 2 a plain tag, 3 a hot tag; text is what it
 * shows.
 */
public class TagLabelBoxBean {
    public int type;
    public String text;
}
