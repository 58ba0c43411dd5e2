package com.galtenor.kxqp.api.request;

import java.util.List;

/**
 * Asks which of the listed package names are native apps to lead with.
 */
public class NativeAppRequest {
    private List<String> appList;

    public void setAppList(List<String> appList) {
        this.appList = appList;
    }
}
