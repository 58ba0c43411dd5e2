package com.galtenor.kxqp;

import android.graphics.drawable.Drawable;

/**
 * A row of the add-games list (platforms/AddGameActivity2): a game found on the device, or one the
 * space already holds (VersionManager.getInstalledApps), with the display data the list shows and
 * the initial it is grouped under.
 */
public class InstalledApp {
    public String id;
    public String version;
    public String userId;
    public String name;
    public String packageName;
    public int type;
    public int flag;
    public long cid;
    public int state;
    /** The space's status of the game (4: the space lists it again). */
    public int status;

    public String versionCode;
    public Drawable icon;
    public int addType;
    public String localVersion;
    public String description;
    public String iconUrl;
    public String downloadUrl;
    public int downloadProgress;
    public boolean hasUpdate;
    public String rankType;
    public long fileSize;
    public String apkPath;
    public int installState;
    public int downloadState;
    public boolean isDownloading;
    public String md5;
    public String updateTime;
    public int gameType;
    public String enabled;
    public String extra;
    private String initial = "#";

    public InstalledApp(String id, String version, String userId, String name, String packageName,
                        int type, int flag, long cid, int state) {
        this.id = id;
        this.version = version;
        this.userId = userId;
        this.name = name;
        this.packageName = packageName;
        this.type = type;
        this.flag = flag;
        this.cid = cid;
        this.state = state;
    }

    public String getInitial() {
        return initial;
    }

    public void setInitial(String initial) {
        this.initial = initial == null || initial.isEmpty() ? "#" : initial;
    }
}
