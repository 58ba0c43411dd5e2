package com.galtenor.kxqp.gs.bean;

/**
 * One search suggestion for the typed keyword.
 */
public class SearchKeyBean {
    public String title;
}
