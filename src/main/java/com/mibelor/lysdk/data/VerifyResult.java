/*
 * Gson model for a verification reply; is_real maps to real, but toBundle returns an empty Bundle
 * without it.
 */
package com.mibelor.lysdk.data;

import android.os.Bundle;

import com.mibelor.lysdk.work.BundleConverter;
import com.google.gson.annotations.SerializedName;

public class VerifyResult implements BundleConverter{
    @SerializedName("is_real")
    public int real;

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        return bundle;
    }
}
