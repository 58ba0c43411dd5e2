/*
 * Singleton profile that DeviceProfile.getProfile returns for the model "m1 metal". Its getAppInfo
 * answers types 5 and 4 and returns null for any other id. Of the ids 4, 1, 2, 3 that
 * isAppInManufacturer asks for, only 4 therefore yields an entry.
 */
package com.galtenor.kxqp.background_resident.phone;

public class MeizuM1MetalDevice extends DeviceProfile {
    private MeizuM1MetalDevice() {}

    private static class InstanceHolder {
        private static final MeizuM1MetalDevice INSTANCE = new MeizuM1MetalDevice();
    }
    public static MeizuM1MetalDevice getInstance() {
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
        return "m1 metal";
    }

    @Override
    public String getManufacturer() {
        return "";
    }
}
