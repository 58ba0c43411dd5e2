/*
 * Singleton profile that DeviceProfile.getProfilesByManufacturer returns as the sole entry for
 * "samsung". getAppInfo answers types 5 and 4 and returns null for other ids, so a request for ids
 * 4, 1, 2, 3 against it yields only type 4.
 */
package com.galtenor.kxqp.background_resident.phone;

public class SamsungDeviceA extends DeviceProfile {
    private SamsungDeviceA() {}

    private static class InstanceHolder {
        private static final SamsungDeviceA INSTANCE = new SamsungDeviceA();
    }
    public static SamsungDeviceA getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public AppInfo2 getAppInfo(int type) {
        switch (type) {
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
        return "";
    }

    @Override
    public String getManufacturer() {
        return "samsung";
    }
}
