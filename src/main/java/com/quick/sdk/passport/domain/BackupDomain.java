/*
 * Gson model of the backup-domain answer: a host and a flag.
 */
package com.quick.sdk.passport.domain;

import com.google.gson.annotations.SerializedName;

public class BackupDomain {
    @SerializedName("backup_domain")
    public String backupDomain;

    @SerializedName("flag")
    public int flag;

    /**
     * Only flag 1 counts; 0, which is the default when the field is absent, and any other value
     * mean disabled.
     */
    public boolean isEnabled() {
        return flag == 1;
    }

    @Override
    public String toString() {
        return "BackupDomain{" +
                "domain='" + backupDomain + '\'' +
                ", flag=" + flag +
                '}';
    }
}
