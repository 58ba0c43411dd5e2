/*
 * Singleton profile that DeviceProfile.getProfile returns for "redmi note 3", and for which
 * getModelFlags returns {true, false}. getAppInfo answers type 4 only and returns null otherwise,
 * so getAppInfosByModel maps just that id for this model.
 */
package com.galtenor.kxqp.background_resident.phone;

public class RedmiNote3Device extends DeviceProfile {
    private RedmiNote3Device() {}

    private static class InstanceHolder {
        private static final RedmiNote3Device INSTANCE = new RedmiNote3Device();
    }
    public static RedmiNote3Device getInstance() {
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
        return "redmi note 3";
    }

    @Override
    public String getManufacturer() {
        return "";
    }
}
