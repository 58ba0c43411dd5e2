/*
 * Holds a device model name together with a permission package name and a permission activity
 * name. All three start as empty strings rather than null.
 */
package com.galtenor.kxqp.gs.bean;

public class PhoneBean {
    String model = "";
    String permissionPkgName = "";
    String permissionActivity = "";

    public String getModel() {
        return model;
    }

    public String getPermissionActivity() {
        return permissionActivity;
    }

    public String getPermissionPkgName() {
        return permissionPkgName;
    }

    /**
     * The setters accept any value, including null, so the empty-string default lasts only until a
     * setter is called.
     */
    public void setModel(String model) {
        this.model = model;
    }

    public void setPermissionActivity(String permissionActivity) {
        this.permissionActivity = permissionActivity;
    }

    public void setPermissionPkgName(String permissionPkgName) {
        this.permissionPkgName = permissionPkgName;
    }
}
