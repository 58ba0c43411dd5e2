/*
 * Singleton profile that DeviceProfile.getProfile returns for "oneplus a3000". For "oneplus",
 * getProfilesByManufacturer lists it ahead of OnePlusA6000Device, but getAppInfosByManufacturer
 * moves the current model's profile to the front. getAppInfo answers type 4 only.
 */
package com.galtenor.kxqp.background_resident.phone;

public class OnePlusA3000Device extends DeviceProfile {
    private OnePlusA3000Device() {}

    private static class InstanceHolder {
        private static final OnePlusA3000Device INSTANCE = new OnePlusA3000Device();
    }
    public static OnePlusA3000Device getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public AppInfo2 getAppInfo(int type) {
        switch (type) {
            case 4: {
                return new AppInfo2("", "",
                        "", "");
            }
            default:
                return null;
        }
    }

    @Override
    public String getModel() {
        return "oneplus a3000";
    }

    @Override
    public String getManufacturer() {
        return "oneplus";
    }
}
