/*
 * Gson-mapped holder for one is_real int flag; its toBundle returns a new Bundle with no entries.
 */
package com.mibelor.lysdk.data;

import android.os.Bundle;

import com.mibelor.lysdk.base.Bundleable;
import com.google.gson.annotations.SerializedName;

public class RealNameInfo2 implements Bundleable {
    @SerializedName("is_real")
    public int real;

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        return bundle;
    }
}
