/*
 * Holds the download-channel endpoints for a game: primary and backup DownloadPort entries for VIP
 * users and for common users, with userIpType choosing between them. The getters, isValid and
 * resetUserDownloadPort all branch on the same test, userIpType equal to TO_USER_VIP, so they read
 * and write one matching pair. bindGameAndDownloadPort records or clears a game's chosen endpoint
 * in the last_app_bind_proxy shared preferences, under the key pkg plus _download.
 */
package com.galtenor.kxqp.gs.bean;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.util.SharedPrefsHelper;

/**
 * 游戏下载通道ip和port
 * */
public class DownloadAreaBean {

    public static final int TO_USER_VIP = 1;
    public static final int TO_USER_COMMON = 2;

    public DownloadPort common;
    public DownloadPort commonBackup;//备用线路
    public DownloadPort vip;
    public DownloadPort vipBackup;//备用线路
    /**
     * Only TO_USER_VIP (1) selects the VIP ports; TO_USER_COMMON, the default 0 and any other
     * value select the common ones.
     */
    public int userIpType;//是否vip用户ip

    public DownloadAreaBean() {}

    @Override
    public String toString() {
        return "DownloadAreaBean{" +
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
        public String plugin;
        public String pluginOptions;

        public DownloadPort() {}

        /**
         * Valid only when ip, port, up and key are all non-empty; id, region and the other fields
         * are not checked.
         */
        public boolean isValid() {
            return !TextUtils.isEmpty(ip) && !TextUtils.isEmpty(port)
                    && !TextUtils.isEmpty(up) && !TextUtils.isEmpty(key);
        }

        @Override
        public String toString() {
            return "DownloadPort{" +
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
                    ", plugin='" + plugin + '\'' +
                    ", pluginOptions='" + pluginOptions + '\'' +
                    '}';
        }
    }

    /**
     * Has three outcomes. With an empty pkg or a null port, any stored binding for a non-empty pkg
     * is removed and the method returns. With ip, port, up and key all set, the value ip:port is
     * stored; for example, pkg com.a with port 443 gives the key com.a_download and a value ending
     * in :443. With ip and port both empty, an existing binding is removed. Any other mix, such as
     * ip set but key empty, leaves the stored value unchanged.
     */
    public static void bindGameAndDownloadPort(Context context, String pkg, DownloadPort downloadPort) {
        if (TextUtils.isEmpty(pkg) || downloadPort == null) {
            //游戏下载专用节点为null
            if (!TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(SharedPrefsHelper.open(context, "last_app_bind_proxy")
                    .getString(pkg + "_download", ""))) {
                SharedPrefsHelper.open(context, "last_app_bind_proxy")
                        .remove(pkg + "_download");
            }
            return;
        }

        if (!TextUtils.isEmpty(pkg) && downloadPort != null
                && !TextUtils.isEmpty(downloadPort.ip)
                && !TextUtils.isEmpty(downloadPort.port)
                && !TextUtils.isEmpty(downloadPort.up)
                && !TextUtils.isEmpty(downloadPort.key)) {//游戏更新加速
            String key = pkg + "_download";
            String value = downloadPort.ip + ":" + downloadPort.port;
            SharedPrefsHelper.open(context, "last_app_bind_proxy").putString3(key, value);
        } else if (!TextUtils.isEmpty(pkg) && downloadPort != null
                && TextUtils.isEmpty(downloadPort.ip)
                && TextUtils.isEmpty(downloadPort.port)) {
            String key = pkg + "_download";
            String value = SharedPrefsHelper.open(context, "last_app_bind_proxy").getString(key, "");
            if (!TextUtils.isEmpty(value)) {
                SharedPrefsHelper.open(context, "last_app_bind_proxy").remove(key);
            }
        }
    }

    public DownloadPort getDownloadPort() {
        if (userIpType == TO_USER_VIP) {
            return vip;
        } else {
            return common;
        }
    }

    /**
     * Uses the same VIP test as getDownloadPort, so it returns the backup that pairs with the
     * primary that getter returns; the result may be null.
     */
    public DownloadPort getBackupDownloadPort() {
        if (userIpType == TO_USER_VIP) {
            return vipBackup;
        } else {
            return commonBackup;
        }
    }

    public boolean isValid() {
        DownloadPort down = getDownloadPort();
        return down != null && down.isValid();
    }

    /**
     * Replaces the primary that getDownloadPort would return, leaving the other user type and both
     * backups unchanged.
     */
    public void resetUserDownloadPort(DownloadPort port) {
        if (userIpType == TO_USER_VIP) {
            vip = port;
        } else {
            common = port;
        }
    }

}
