/*
 * Singleton profile returned by DeviceProfile.getProfile for "vivo x6a" and listed alone under
 * "vivo". getAppInfo answers types 4, 5 and 2 and returns null for any other id.
 */
package com.galtenor.kxqp.background_resident.phone;

public class VivoX6aDevice extends DeviceProfile {
    private VivoX6aDevice() {}

    private static class InstanceHolder {
        private static final VivoX6aDevice INSTANCE = new VivoX6aDevice();
    }
    public static VivoX6aDevice getInstance() {
        return InstanceHolder.INSTANCE;
    }
    @Override
    public AppInfo2 getAppInfo(int type) {
        switch (type) {
            case 4: {
                return new AppInfo2("", "",
                        "", "");
            }
            case 5: {
                return new AppInfo2("", "",
                        "", "");
            }
            // Of the ids 4, 1, 2, 3 that isAppInManufacturer requests, 4 and 2 give entries here.
            // Their activities are then checked in the HashMap's own order, not in the order of
            // the request.
            case 2: {
                return new AppInfo2("", "",
                        "", "");
            }
            default:
                return null;
        }
    }

    @Override
    public String getModel() {
        return "vivo x6a";
    }

    @Override
    public String getManufacturer() {
        return "vivo";
    }
}
