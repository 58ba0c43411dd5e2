package com.galtenor.kxqp.bean;

/**
 * A device (brand and Build.DEVICE) that keeps obb files in the app's own folder; the server's
 * list is matched by ObbSavePositionControlHelper.
 */
public class SpecialDeviceInfo {
    public String brand;
    public String device;
}
