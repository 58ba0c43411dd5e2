package com.galtenor.kxqp.gs.ui.accreceive.bean;

/**
 * How many boosts the user got in the queue by sharing, reading and downloading.
 */
public class RankNum {
    public int share;
    public int read;
    public int down;
}
