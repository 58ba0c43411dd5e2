/*
 * Singleton profile that DeviceProfile.getProfile returns for the model "gionee s10c" and that
 * getProfilesByManufacturer lists alone for "gionee". Its getAppInfo answers type 4 only; any
 * other id returns null, so getAppInfosByModel leaves that id out of the map.
 */
package com.galtenor.kxqp.background_resident.phone;

public class GioneeS10cDevice extends DeviceProfile {
    private GioneeS10cDevice() {}

    private static class InstanceHolder {
        private static final GioneeS10cDevice INSTANCE = new GioneeS10cDevice();
    }
    public static GioneeS10cDevice getInstance() {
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
        return "gionee s10c";
    }

    @Override
    public String getManufacturer() {
        return "gionee";
    }
}
