/*
 * Singleton profile that getProfilesByManufacturer lists ahead of UnbrandedDeviceA in the same
 * branch, with the same type coverage: getAppInfo answers 3, 5 and 4 and returns null otherwise.
 * Only the type 3 entry is built with a key, so getKeyOfNoProp is non-null for that entry alone.
 */
package com.galtenor.kxqp.background_resident.phone;

public class UnbrandedDeviceB extends DeviceProfile {

    private static class InstanceHolder {
        private static final UnbrandedDeviceB INSTANCE = new UnbrandedDeviceB();
    }
    public static UnbrandedDeviceB getInstance() {
        return InstanceHolder.INSTANCE;
    }
    @Override
    public AppInfo2 getAppInfo(int type) {
        switch (type) {
            case 3:
                return new AppInfo2("", "",
                        "", "", "");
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
        return "";
    }
}
