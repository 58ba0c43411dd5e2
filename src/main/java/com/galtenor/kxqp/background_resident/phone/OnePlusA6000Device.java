/*
 * Singleton profile that DeviceProfile.getProfile returns for "oneplus a6000" and that
 * getProfilesByManufacturer lists second for "oneplus". getAppInfo answers type 4 only, so when
 * isAppInManufacturer requests ids 4, 1, 2, 3, the map for this model holds one entry.
 */
package com.galtenor.kxqp.background_resident.phone;

public class OnePlusA6000Device extends DeviceProfile {
    private OnePlusA6000Device() {}

    private static class InstanceHolder {
        private static final OnePlusA6000Device INSTANCE = new OnePlusA6000Device();
    }
    public static OnePlusA6000Device getInstance() {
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
        return "oneplus a6000";
    }

    @Override
    public String getManufacturer() {
        return "oneplus";
    }
}
