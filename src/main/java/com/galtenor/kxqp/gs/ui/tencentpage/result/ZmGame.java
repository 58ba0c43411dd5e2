package com.galtenor.kxqp.gs.ui.tencentpage.result;

/**
 * Answer of the online check: list holds the queried packages that are available.
 */
public class ZmGame {
    public String list;
}
