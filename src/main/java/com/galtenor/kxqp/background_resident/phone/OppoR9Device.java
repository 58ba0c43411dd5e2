/*
 * Singleton profile returned by DeviceProfile.getProfile for "oppo r9" and listed after
 * OppoR7Device under "oppo". getAppInfo builds a new AppInfo2 on each call for types 1, 5 and 4,
 * and returns null for anything else.
 */
package com.galtenor.kxqp.background_resident.phone;

public class OppoR9Device extends DeviceProfile {
    private OppoR9Device() {}

    private static class InstanceHolder {
        private static final OppoR9Device INSTANCE = new OppoR9Device();
    }
    public static OppoR9Device getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public AppInfo2 getAppInfo(int type) {
        switch (type) {
            case 1: {
                return new AppInfo2("", "",
                        "", "");
            }
            // Type 5 is not among the ids isAppInManufacturer requests, so only a caller that
            // passes 5 itself gets this entry.
            case 5: {
                return new AppInfo2("", "",
                        "", "");
            }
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
        return "oppo r9";
    }

    @Override
    public String getManufacturer() {
        return "oppo";
    }
}
