package com.galtenor.kxqp.info;

import com.android.app.util.device.DeviceInfoUtil;

/**
 * Adds nothing to DeviceInfoUtil and only gives this package its own type.
 */
public class ApkInfo extends DeviceInfoUtil {
}
