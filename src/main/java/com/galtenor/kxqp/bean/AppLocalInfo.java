package com.galtenor.kxqp.bean;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One row of apps_local_info: the label of an app installed on the device.
 */
@Entity(tableName = "apps_local_info")
public class AppLocalInfo {

    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "package_name")
    public String packageName = "";

    @ColumnInfo(name = "app_name")
    public String appName;

    @Override
    public String toString() {
        return "AppLocalInfo{packageName='" + packageName + "', appName='" + appName + "'}";
    }
}
