/*
 * Singleton profile that reports the manufacturer "samsung" and covers the same types as
 * SamsungDeviceA: getAppInfo answers 5 and 4 and returns null for other ids. Each getAppInfo call
 * constructs a new AppInfo2, so two calls never return the same object.
 */
package com.galtenor.kxqp.background_resident.phone;

public class SamsungDeviceB extends DeviceProfile {
    private SamsungDeviceB() {}

    private static class InstanceHolder {
        private static final SamsungDeviceB INSTANCE = new SamsungDeviceB();
    }
    public static SamsungDeviceB getInstance() {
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
