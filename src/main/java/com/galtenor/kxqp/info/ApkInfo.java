package com.galtenor.kxqp.info;

import com.android.app.util.apkinfo.BaseApkInfo;

/**
 * Adds nothing to BaseApkInfo and only gives this package its own type.
 */
public class ApkInfo extends BaseApkInfo {
}
