package com.galtenor.kxqp.gs.bean;

/**
 * One pending repair install as RepairInstallManager stores it: the fields joined by '&'
 * ("pkg&apkPath&flag&saveInGameSpace"); delForInstall reads the fourth field back.
 */
public class RepairBean {
    private final String pkgName;
    private final String apkPath;
    private final boolean flag;
    private final boolean saveInGameSpace;

    public RepairBean(String pkgName, String apkPath, boolean flag, boolean saveInGameSpace) {
        this.pkgName = pkgName;
        this.apkPath = apkPath;
        this.flag = flag;
        this.saveInGameSpace = saveInGameSpace;
    }

    @Override
    public String toString() {
        return pkgName + "&" + apkPath + "&" + flag + "&" + saveInGameSpace;
    }
}
