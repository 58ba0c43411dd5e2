/*
 * Singleton profile listed with RedmiNote3Device in one getProfilesByManufacturer branch.
 * getAppInfo returns null for every type, so any getAppInfosByModel call served by it returns an
 * empty map, which getAppInfosByManufacturer skips.
 */
package com.galtenor.kxqp.background_resident.phone;

public class UnbrandedDeviceF extends DeviceProfile {
    private UnbrandedDeviceF() {}

    private static class InstanceHolder {
        private static final UnbrandedDeviceF INSTANCE = new UnbrandedDeviceF();
    }
    public static UnbrandedDeviceF getInstance() {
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
