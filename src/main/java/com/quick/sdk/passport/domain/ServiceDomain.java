/*
 * Gson model of the service-domain file, whose "dm" field is the new backup-endpoint host.
 */
package com.quick.sdk.passport.domain;

import com.google.gson.annotations.SerializedName;

public class ServiceDomain {

    @SerializedName("dm")
    public String serviceDomain;

    @Override
    public String toString() {
        return "BackupServiceDomain{" +
                "dm='" + serviceDomain + '\'' +
                '}';
    }
}
