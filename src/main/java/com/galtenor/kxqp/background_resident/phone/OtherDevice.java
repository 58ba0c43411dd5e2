/*
 * Singleton profile whose getModel and getManufacturer both return "other". getAppInfo answers
 * types 1 and 4 with a new AppInfo2 on each call and returns null for any other id, so at most
 * those two ids can map to an entry.
 */
package com.galtenor.kxqp.background_resident.phone;

public class OtherDevice extends DeviceProfile {
    private OtherDevice() {}

    private static class InstanceHolder {
        private static final OtherDevice INSTANCE = new OtherDevice();
    }
    public static OtherDevice getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public AppInfo2 getAppInfo(int type) {
        switch (type) {
            case 1: {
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
        return "other";
    }

    @Override
    public String getManufacturer() {
        return "other";
    }
}
