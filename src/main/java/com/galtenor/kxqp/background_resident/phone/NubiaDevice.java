/*
 * Singleton profile that DeviceProfile.getProfilesByManufacturer returns as the only entry for
 * "nubia". Its getAppInfo yields an entry for type 4 alone and null for any other id, so it
 * contributes at most one app to any map built from it.
 */
package com.galtenor.kxqp.background_resident.phone;

public class NubiaDevice extends DeviceProfile {
    private NubiaDevice() {}

    private static class InstanceHolder {
        private static final NubiaDevice INSTANCE = new NubiaDevice();
    }
    public static NubiaDevice getInstance() {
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
        return "";
    }

    @Override
    public String getManufacturer() {
        return "nubia";
    }
}
