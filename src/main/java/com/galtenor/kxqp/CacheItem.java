package com.galtenor.kxqp;

/**
 * One game entry of the version manager's config files (ginfo tags of cache_list.config and the
 * downloading/*.cfg files): where its files lie, its versions and check sums, and the store data
 * that is copied to and from GaltenorAppInfo.
 */
public class CacheItem {
    public String id;
    public String gameId;
    public String gameLib;
    public String name;
    public String gameName;
    public String appName;
    public String packageName;
    public String url;
    public int gameType;
    public int gnet;
    public String savePath;
    public String path;
    public String apkPath;
    public String configPath;
    public String componentName;
    public int pluginType;
    public long size;
    public String version;
    public String versionCode;
    public String level;
    public String gfup;
    public String icon;
    public String iconPath;
    public int cid;
    public String userId;
    public boolean patch;
    public String omd5;
    public String nmd5;
    public String dmd5;
    public String downloadMd5;
    public boolean adl;
    public int flag;
    public String ntfTitle;
    public String ntfMsg;
    public boolean isSplitApk;
    public int downloadStatus;

    public String downloadSource;
    public int downloadSpecialSource;
    public int marketInstallLocal;
    public int downloadButtonVisible;
    public int apkFrom;
    public int isWhite;
    public int lastInstallFromGp;
    public boolean haveGpConfirmed;
    public int installFrom;
    public String datafinderGameId;
    public String appUpdateTime;
    public int serverVc;
    public int maxShowTimes;
    public String mainObb;
    public String patchObb;

    public CacheItem() {
    }

    public CacheItem(String id, String gameLib, String name, String url, int gameType, int gnet,
                     String savePath, String path, long size, String version, String level, String gfup,
                     String icon, int cid, boolean patch, String omd5, String nmd5, String dmd5,
                     boolean adl, int flag, String ntfTitle, String ntfMsg) {
        this.id = id;
        this.gameId = id;
        this.gameLib = gameLib;
        this.packageName = gameLib;
        this.name = name;
        this.url = url;
        this.gameType = gameType;
        this.gnet = gnet;
        this.savePath = savePath;
        this.path = path;
        this.size = size;
        this.version = version;
        this.level = level;
        this.gfup = gfup;
        this.icon = icon;
        this.cid = cid;
        this.patch = patch;
        this.omd5 = omd5;
        this.nmd5 = nmd5;
        this.dmd5 = dmd5;
        this.adl = adl;
        this.flag = flag;
        this.ntfTitle = ntfTitle;
        this.ntfMsg = ntfMsg;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setPkgName(String pkgName) {
        this.packageName = pkgName;
    }

    public void setFilePath(String filePath) {
        this.apkPath = filePath;
    }
}
