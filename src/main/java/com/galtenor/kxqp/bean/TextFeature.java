package com.galtenor.kxqp.bean;

/**
 * One feature line shown for a game while it starts: a title and its text.
 */
public class TextFeature {

    public String title;
    public String content;
}
