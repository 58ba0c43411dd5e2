package com.galtenor.kxqp;

/**
 * An app of the space's app list (app_list.config and the per-user lists): a CacheItem with the
 * list's own state (which user copy, its type and status, download progress, display data).
 */
public class AppEntry extends CacheItem {
    public String libName;
    public String appPath;
    public String parentPath;
    public int appType;
    public int type;
    public int userIndex;
    public int uid;
    public int status;
    public int state;
    public String sequence;
    public String appVersion;
    public String versionName;
    public int versionStatus;
    public String displayName;
    public String description;
    public String category;
    public String channel;
    public String extra;
    public String gcid;
    public int sid;
    public int time;
    public String timestamp;
    public String adt;
    public String getime;
    public String md5;
    public String patchMd5;
    public String patchUrl;
    public boolean hasPatch;
    public String downloadUrl;
    public String iconUrl;
    public byte[] iconData;
    public String fileSize;
    public int downloadTimes;
    public int downloadProgress;
    public int downloadState;
    public boolean downloading;
    public int progress;
    public String statusCode;
    public boolean hasUpdate;
    public boolean isUpdate;
    public boolean installed;
    public long lastModified;
    public int runCount;
    public int sortIndex;
    public int sourceFlag;
    public int sourceType;
    public String storageKey;
    public int nativeFlag;
    public int online;
    public int abi;
    public boolean accelerated;

    public AppEntry(String id, String version, String userId, String name, String packageName,
                    int type, int flag, long cid, int state) {
        this.id = id;
        this.gameId = id;
        this.version = version;
        this.versionName = version;
        this.userId = userId;
        this.name = name;
        this.appName = name;
        this.displayName = name;
        this.packageName = packageName;
        this.libName = packageName;
        this.gameLib = packageName;
        this.type = type;
        this.appType = type;
        this.gameType = type;
        this.flag = flag;
        this.cid = (int) cid;
        this.state = state;
    }

    public AppEntry(String id, String libName, String name, String appPath, int type, int net,
                    String savePath, String configPath, long size, String version, String level,
                    String upgrade, String parentPath, int cid, boolean patch, String omd5,
                    String nmd5, String dmd5, boolean adl, int flag, String ntfTitle, String ntfMsg) {
        super(id, libName, name, appPath, type, net, savePath, configPath, size, version, level,
                upgrade, parentPath, cid, patch, omd5, nmd5, dmd5, adl, flag, ntfTitle, ntfMsg);
        this.libName = libName;
        this.appName = name;
        this.displayName = name;
        this.appPath = appPath;
        this.type = type;
        this.appType = type;
        this.configPath = configPath;
        this.parentPath = parentPath;
        this.state = 1;
    }
}
