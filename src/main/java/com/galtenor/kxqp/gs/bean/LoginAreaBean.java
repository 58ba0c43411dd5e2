/*
 * Picks one of two download proxy entries, vip or common, by userIpType, and records a package's
 * chosen entry. bindGameAndDlPort stores the entry's ip:port in the last_app_bind_proxy
 * preferences under the package name plus "_dl" and hands it to a service in this app, or clears
 * that stored value.
 */
package com.galtenor.kxqp.gs.bean;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.util.SharedPrefsHelper;

/**
 * 上传任务上的线路
 */
public class LoginAreaBean {

    public static final int TO_USER_VIP = 1;
    public static final int TO_USER_COMMON = 2;

    /**
     * TO_USER_VIP selects vip; any other value, including 0 and TO_USER_COMMON, selects common.
     */
    public int userIpType;
    public DownloadPort common;
    public DownloadPort vip;

    /**
     * Valid only when the selected entry exists and has ip, port, up and key all non-empty; id,
     * sort, user and the other fields are not checked.
     */
    public boolean isValid() {
        DownloadPort downloadPort = getDownloadPort();
        return downloadPort != null && downloadPort.isValid();
    }

    @Override
    public String toString() {
        return "LoginAreaBean{" +
                "common=" + common +
                ", vip=" + vip +
                '}';
    }

    public static class DownloadPort {
        public String id;
        public String ip;
        public String port;
        public String key;
        public String up;
        public String sort;
        public String user;
        public String avail;
        public String region;
        public String is_hide;

        public boolean isValid() {
            return !TextUtils.isEmpty(ip)
                    && !TextUtils.isEmpty(port)
                    && !TextUtils.isEmpty(up)
                    && !TextUtils.isEmpty(key);
        }

        @Override
        public String toString() {
            return "LoginAreaBean DownloadPort{" +
                    "id='" + id + '\'' +
                    ", ip='" + ip + '\'' +
                    ", port='" + port + '\'' +
                    ", key='" + key + '\'' +
                    ", up='" + up + '\'' +
                    ", sort='" + sort + '\'' +
                    ", user='" + user + '\'' +
                    ", avail='" + avail + '\'' +
                    ", region='" + region + '\'' +
                    ", is_hide='" + is_hide + '\'' +
                    '}';
        }
    }

    /**
     * 保存线路到对应包名
     */
    public static void bindGameAndDlPort(Context context, String pkgName, DownloadPort port) {
        // An absent port or empty package clears the stored value for a non-empty package; an
        // empty package changes nothing.
        if (port == null || TextUtils.isEmpty(pkgName)) {
            if (!TextUtils.isEmpty(pkgName) && !TextUtils.isEmpty(SharedPrefsHelper.open(context, "last_app_bind_proxy").getString(pkgName + "_dl", ""))) {
                SharedPrefsHelper.open(context, "last_app_bind_proxy").remove(pkgName + "_dl");
            }
        } else if(!TextUtils.isEmpty(pkgName)
                && port != null
                && !TextUtils.isEmpty(port.ip)
                && !TextUtils.isEmpty(port.port)
                && !TextUtils.isEmpty(port.up)
                && !TextUtils.isEmpty(port.key)){
            // e.g. ip "h" and port "80" store "h:80".
            String proxy = port.ip + ":" + port.port;
            SharedPrefsHelper.open(context, "last_app_bind_proxy").putString3(pkgName + "_dl", proxy);
            // The action is this app's package name plus ".action.upload.dl.ip.port", and the
            // component points at the LBService class inside this same package.
            Intent intent = new Intent(context.getPackageName() + ".action.upload.dl.ip.port");
            intent.setComponent(new ComponentName(context.getPackageName(), "com.android.ggapsvc.LBService"));
            intent.putExtra("pkg_name", pkgName);
            intent.putExtra("ip_port", port.ip + ":" + port.port);
            // A failure to start the service is printed and swallowed; the preference write above
            // has already happened.
            try {
                context.startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!TextUtils.isEmpty(pkgName)
                && TextUtils.isEmpty(port.ip)
                && TextUtils.isEmpty(port.port)
                && !TextUtils.isEmpty(SharedPrefsHelper.open(context, "last_app_bind_proxy").getString(pkgName + "_dl", ""))) {
            // Only when both ip and port are empty is the stored value removed; an entry missing
            // just up or key, or with only one of ip and port set, leaves it unchanged.
            SharedPrefsHelper.open(context, "last_app_bind_proxy").remove(pkgName + "_dl");
        }
    }

    public DownloadPort getDownloadPort() {
        return userIpType == LoginAreaBean.TO_USER_VIP ? vip : common;
    }

    /**
     * Writes the slot that getDownloadPort reads for the current userIpType, so set userIpType
     * first if the other slot is meant.
     */
    public void resetUserDownloadPort(DownloadPort port) {
        if (userIpType == LoginAreaBean.TO_USER_VIP) {
            this.vip = port;
        } else {
            this.common = port;
        }
    }
}
