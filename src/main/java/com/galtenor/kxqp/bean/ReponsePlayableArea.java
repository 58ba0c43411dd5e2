package com.galtenor.kxqp.bean;

/**
 * A cloud-play area, reached at api ("scheme://host:port").
 */
public class ReponsePlayableArea {
    public String api;
}
