/*
 * Gson-mapped holder of three URL sets read from JSON, exposed through raw-typed getters and a
 * debug string.
 */
package com.galtenor.kxqp.gs.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Set;

public class GameInterceptedUrlsInfo {
    /**
     * The serialized names are the JSON keys; a key absent from the input leaves its set null, so
     * these getters can return null.
     */
    @SerializedName("broz2")
    private Set<String> urlsInternal;

    @SerializedName("brozsys")
    private Set<String> urlsSystem;

    @SerializedName("broznoacc")
    private Set<String> urlsNotAccelerated;

    public Set getUrlsBrowserInternal() {
        return urlsInternal;
    }

    public Set getUrlsBrowserSystem() {
        return urlsSystem;
    }

    public Set getUrlsBrowserNotAccelerated() {
        return urlsNotAccelerated;
    }

    @Override
    public String toString() {
        return "GameInterceptedUrlsInfo{" +
                "urlsInternal='" + urlsInternal + '\'' +
                ", urlsSystem='" + urlsSystem + '\'' +
                ", urlsNotAccelerated='" + urlsNotAccelerated + '\'' +
                '}';
    }
}
