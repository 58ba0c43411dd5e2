package com.galtenor.kxqp.pay.device;

import android.content.Context;
import android.text.TextUtils;

import com.android.app.util.device.DeviceInfoUtil;

/**
 * Tells whether the device's IMEI can be read (the register screen needs it where it is required).
 */
public class ImeiChecker {
    private static final ImeiChecker INSTANCE = new ImeiChecker();

    private ImeiChecker() {
    }

    public static ImeiChecker getInstance() {
        return INSTANCE;
    }

    public boolean hasImei(Context context) {
        return !TextUtils.isEmpty(DeviceInfoUtil.getImei(context));
    }
}
