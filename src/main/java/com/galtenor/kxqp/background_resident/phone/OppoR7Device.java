/*
 * Singleton profile returned by DeviceProfile.getProfile for "oppo r7" and listed first under
 * "oppo" by getProfilesByManufacturer. getAppInfo answers type 1 only, so of the ids 4, 1, 2, 3
 * requested by isAppInManufacturer, only 1 yields an entry.
 */
package com.galtenor.kxqp.background_resident.phone;

public class OppoR7Device extends DeviceProfile {
    private OppoR7Device() {}

    private static class InstanceHolder {
        private static final OppoR7Device INSTANCE = new OppoR7Device();
    }
    public static OppoR7Device getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public AppInfo2 getAppInfo(int type) {
        switch (type) {
            case 1: {
                return new AppInfo2("", "",
                        "", "");
            }
            default:
                return null;
        }
    }

    @Override
    public String getModel() {
        return "oppo r7";
    }

    @Override
    public String getManufacturer() {
        return "oppo";
    }
}
