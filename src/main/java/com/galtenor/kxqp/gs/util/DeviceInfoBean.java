package com.galtenor.kxqp.gs.util;

/**
 * A device identity: the real one (first four values) and the one shown to games inside the space
 * (brand, device, model, name), which GoogleServiceViewModel stores in "sp_fake_device_info".
 */
public class DeviceInfoBean {
    public final String realBrand;
    public final String realDevice;
    public final String realModel;
    public final String realName;
    public final String brand;
    public final String device;
    public final String model;
    public final String name;

    public DeviceInfoBean(String realBrand, String realDevice, String realModel, String realName,
                          String brand, String device, String model, String name) {
        this.realBrand = realBrand;
        this.realDevice = realDevice;
        this.realModel = realModel;
        this.realName = realName;
        this.brand = brand;
        this.device = device;
        this.model = model;
        this.name = name;
    }
}
