/*
 * Singleton profile listed with MeizuM1MetalDevice in one getProfilesByManufacturer branch. Its
 * getAppInfo returns null for every type, so it never adds an entry to the maps DeviceProfile
 * builds.
 */
package com.galtenor.kxqp.background_resident.phone;

public class UnbrandedDeviceE extends DeviceProfile {
    private UnbrandedDeviceE() {}

    private static class InstanceHolder {
        private static final UnbrandedDeviceE INSTANCE = new UnbrandedDeviceE();
    }
    public static UnbrandedDeviceE getInstance() {
        return InstanceHolder.INSTANCE;
    }
    @Override
    public AppInfo2 getAppInfo(int type) {
        return null;
    }

    @Override
    public String getModel() {
        return "";
    }

    @Override
    public String getManufacturer() {
        return "";
    }
}
