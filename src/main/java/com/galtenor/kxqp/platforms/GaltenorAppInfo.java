package com.galtenor.kxqp.platforms;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.galtenor.kxqp.bitmap.model.SiyuInfo;
import com.galtenor.kxqp.bitmap.model.ThirdLink;
import com.galtenor.kxqp.bitmap.model.YKYRecommendInfo;
import com.galtenor.kxqp.gs.bean.AppVersionBean;
import com.galtenor.kxqp.gs.db.AppVersionNameDbUtil;
import com.galtenor.kxqp.gs.ui.abtestap.AbTestGame;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.zero.support.core.AppContext;
import com.mibelor.bytedancebi.bean.PageDes;

import java.io.File;
import java.util.List;

/**
 * One app or game of the space: the row of the `apps` table (see AppInfoDaoImpl, which names the
 * columns) plus the store, download and display state that the lists and the launch path keep on it.
 * downloadStatus: 0 not downloaded, 1 and 5 installed, 2 downloading, 4 paused, 8 installed with
 * a reset download, 9 waiting, 11 generating, 12 failed. gameType "7" is a store game that is not
 * in the space yet, "5" an imported one.
 */
public class GaltenorAppInfo implements Parcelable, Cloneable {

    // ---- columns of the `apps` table ----
    public String appPackageName;
    private String gameId;
    public String appName;
    private String iconPath;
    public String downloadSource;
    private int versionCode;
    public String path;
    public String gameType;
    public int downloadStatus;
    public int downloadSubStatus;
    public int downloadProress;
    private int processProgress;
    public int appId;
    public int yalp_type;
    /** "has" while split APKs are still to be downloaded, "not_has" when all are there. */
    public String yalpSplit;
    /** "has" while a delta update is still to be applied. */
    public String yalpDelta;
    /** OBB files still to be downloaded; cleared when they are in place. */
    public String mainObb;
    public String patchObb;
    private int online;
    public int mainObbVer;
    public int patchObbVer;
    public long currnetPos;
    public long size;
    private String desc;
    private double star;
    public String versionName;
    public int shortcut_type;
    public int download_special_source;
    private int togp;
    public int market_install_local;
    public int market_install_local_upload;
    public int apkFrom;
    /** 0 game, other values app, -1 not known yet. */
    public int appOrGame = -1;
    public int isWhite;
    public int downloadButtonVisible;
    public boolean downloadForUpdate;
    public boolean haveGpConfirmed;
    private int installFrom;
    public int last_install_from_gp;
    public String appUpdateTime;
    public int serverVc;
    public String fromPage;
    public String fromPageArea;
    public int fromPageAreaPosition;
    public String fromPageAreaPlacement;
    public long lastDownloadTime;
    public long lastPauseTime;
    private long installTime;
    public String datafinder_game_id;
    public String game_tag;
    public String buttonText;
    public int buttonStatus;
    public String webUrl;
    public String resourcesDownload;
    public int whenInstalledOpVc;
    /** Business type from the server (column isOpLy). */
    public int isLy;
    public int maxShowTimes;
    private YKYRecommendInfo ykyRecommendInfo;
    public SiyuInfo siyuInfo;
    private boolean stream;

    // ---- store and display state ----
    private String flag;
    public long cid;
    private int uid;
    private String adt;
    private String adp;
    private String getime;
    private transient Bitmap icon;
    private String iconDownloadPath;
    private String screenshots;
    private String video_url;
    private int lowGms;
    private int seoGameId;
    private int splitapkImportStatus;
    private boolean crashStartNative;
    private boolean handlePause;
    private int playTime;
    public int isBuy;
    public float price;
    public boolean free = true;
    public int subscribe;
    public int subscribeState;
    public boolean needUpdate;
    public boolean gms;
    public int cpu;
    public int minSdk;
    public String minSdkName;
    public String[] areas;
    public String country;
    public String tag;
    public List<ThirdLink> thirdLink;
    public int hasThirdDomin;
    public int entrance_from;
    public int market_strategy;
    public int market_isjump;
    public int market_show;
    public String market_jumplink;
    public String market_friendimg;
    public String gif_image_url;
    public String matchPkgName;
    public String featureTags;
    public float opScore;
    public int noDLAntiAddiction;
    public int noSiyuDialog;
    public int virtual_DisPlay_Icon_Type;
    public int shadowGameTye;
    public int virtualIconId;
    public int topRightIcon;
    public boolean showUpdateIcon;
    public boolean rename;
    public boolean isSelected;
    public boolean isAutoStart;
    public boolean isStartUpRecommend;
    public int position;
    public int seat;
    public int appType;
    public String itemType;
    public int playable;
    public int playCount;
    public String playGameTime;
    public String actUser;
    public String avatarFrame;
    public String picture;
    public String coverUrl;
    public int communityId;
    public int game_circle_app_id;
    public int googleLoginActionState;
    public int jumpType;
    public String deeplink;
    public String intentUrl;
    public String qrcode;
    public String qrCodeTitle;
    public String qrCodeDesc;
    public String miniProgramId;
    public String privateKey;
    public String newVersionInfo;
    public transient DownloadInfo downLoadInfo;
    /** Text of the item's button, worked out from its download state. */
    public String btnName;
    /** Place in the user's saved game order. */
    public int orderId;
    private transient AbTestGame gameEx;

    /** Download speed sampling of one package, kept by the lists that show the speed. */
    public static class DownloadInfo {
        public long speed;
        public long lastTime;
        public long lastPos;
        public long lastBytes;
        public long lastPosition;
        public long lastTimeMillis;
        public long startTime;
        public long lastUpdateTime;
    }

    public GaltenorAppInfo() {
    }

    public GaltenorAppInfo(Context context) {
    }

    public GaltenorAppInfo(String appPackageName, int downloadStatus) {
        this.appPackageName = appPackageName;
        this.downloadStatus = downloadStatus;
    }

    public GaltenorAppInfo(Context context, String appPackageName, String appName, Bitmap icon, String iconPath,
            String path, String flag, String gameType, String gameId, long cid) {
        this.appPackageName = appPackageName;
        this.appName = appName;
        this.icon = icon;
        this.iconPath = iconPath;
        this.path = path;
        this.flag = flag;
        this.gameType = gameType;
        this.gameId = gameId;
        this.cid = cid;
    }

    /** A shallow copy: arrays and nested objects are shared with this one. */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    /** The local icon file, else the icon's download address. */
    public String getAppIconPath() {
        return TextUtils.isEmpty(iconPath) ? iconDownloadPath : iconPath;
    }

    public String getIconDownloadPath() {
        return iconDownloadPath;
    }

    public void setIconDownloadPath(String iconDownloadPath) {
        this.iconDownloadPath = iconDownloadPath;
    }

    public Bitmap getAppIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getGameType() {
        return gameType;
    }

    public void setGameType(String gameType) {
        this.gameType = gameType;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getDownloadProgress() {
        return downloadProress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProress = downloadProgress;
    }

    public int getProcessProgress() {
        return processProgress;
    }

    public void setProcessProgress(int processProgress) {
        this.processProgress = processProgress;
    }

    public String getMainObb() {
        return mainObb;
    }

    public void setMainObb(String mainObb) {
        this.mainObb = mainObb;
    }

    public String getPatchObb() {
        return patchObb;
    }

    public void setPatchObb(String patchObb) {
        this.patchObb = patchObb;
    }

    public String getPatch() {
        return patchObb;
    }

    public void setPatch(String patch) {
        this.patchObb = patch;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public long getAppSize() {
        return size;
    }

    public void setAppSize(long size) {
        this.size = size;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public double getStar() {
        return star;
    }

    public void setStar(double star) {
        this.star = star;
    }

    public int getTogp() {
        return togp;
    }

    public void setTogp(int togp) {
        this.togp = togp;
    }

    public int getAppOrGame() {
        return appOrGame;
    }

    public void setAppOrGame(int appOrGame) {
        this.appOrGame = appOrGame;
    }

    public boolean isGame() {
        return appOrGame == 0;
    }

    public int getApkFrom() {
        return apkFrom;
    }

    public int getInstallFrom() {
        return installFrom;
    }

    public void setInstallFrom(int installFrom) {
        this.installFrom = installFrom;
    }

    public long getInstallTime() {
        return installTime;
    }

    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }

    /** Keeps the first install time: sets it only while none is recorded. */
    public void setInstallTimeIfNoneBefore(long installTime) {
        if (this.installTime <= 0) {
            this.installTime = installTime;
        }
    }

    public int getWhenInstalledOpVc() {
        return whenInstalledOpVc;
    }

    public void setWhenInstalledOpVc(int whenInstalledOpVc) {
        this.whenInstalledOpVc = whenInstalledOpVc;
    }

    public String getBusinessType() {
        return String.valueOf(isLy);
    }

    public YKYRecommendInfo getYkyRecommendInfo() {
        return ykyRecommendInfo;
    }

    public void setYkyRecommendInfo(YKYRecommendInfo ykyRecommendInfo) {
        this.ykyRecommendInfo = ykyRecommendInfo;
    }

    public boolean isStream() {
        return stream;
    }

    public void setStream(boolean stream) {
        this.stream = stream;
    }

    public String getFlag() {
        return flag;
    }

    public long getCid() {
        return cid;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getAdt() {
        return adt;
    }

    public String getAdp() {
        return adp;
    }

    public void setAdp(String adp) {
        this.adp = adp;
    }

    public String getGetime() {
        return getime;
    }

    public String getScreenshots() {
        return screenshots;
    }

    public void setScreenshots(String screenshots) {
        this.screenshots = screenshots;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public int getLowGms() {
        return lowGms;
    }

    public void setLowGms(int lowGms) {
        this.lowGms = lowGms;
    }

    public int getSeoGameId() {
        return seoGameId;
    }

    public void setSeoGameId(int seoGameId) {
        this.seoGameId = seoGameId;
    }

    public int getSplitapkImportStatus() {
        return splitapkImportStatus;
    }

    public void setSplitapkImportStatus(int splitapkImportStatus) {
        this.splitapkImportStatus = splitapkImportStatus;
    }

    public int getSubscribeState() {
        return subscribeState;
    }

    public void setSubscribeState(int subscribeState) {
        this.subscribeState = subscribeState;
    }

    public boolean isSubscribeApp() {
        return subscribe == 1;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    /** Derives free from the price and returns this app. */
    public GaltenorAppInfo syncFree() {
        free = price == 0;
        return this;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public boolean isCrashStartNative() {
        return crashStartNative;
    }

    public boolean isHandlePause() {
        return handlePause;
    }

    public boolean isStartUpRecommend() {
        return isStartUpRecommend;
    }

    public AbTestGame getGameEx() {
        return gameEx;
    }

    public void bindAPGameEx(AbTestGame gameEx) {
        this.gameEx = gameEx;
    }

    // ---- download and install state ----

    /** The record names a main or patch OBB. */
    public boolean hasObb() {
        return !TextUtils.isEmpty(mainObb) || !TextUtils.isEmpty(patchObb);
    }

    /** A named OBB file is not in the game's OBB directory. */
    public boolean loseObb() {
        Context context = AppContext.getContext();
        if (context == null || !hasObb()) {
            return false;
        }
        return isObbFileMissing(context, mainObb) || isObbFileMissing(context, patchObb);
    }

    private boolean isObbFileMissing(Context context, String name) {
        return !TextUtils.isEmpty(name) && !new File(PathUtil.getObbFilePath(context, appPackageName, name)).exists();
    }

    public boolean isObbInstalled() {
        return !loseObb();
    }

    public boolean loseYalpSplit() {
        return "has".equals(yalpSplit);
    }

    public boolean loseYalpDelta() {
        return "has".equals(yalpDelta);
    }

    public boolean loseResources() {
        return !TextUtils.isEmpty(resourcesDownload);
    }

    /** Downloading (2) or paused (4). */
    public boolean isDownloadUnfinished() {
        return downloadStatus == 2 || downloadStatus == 4;
    }

    /** Installed in the space (status 1 or 5). */
    public boolean isInstalled() {
        return downloadStatus == 1 || downloadStatus == 5;
    }

    public boolean isApkInstalled() {
        return isInstalled();
    }

    /** Installed, and its APK is still on disk. */
    public boolean haveApkInstalled() {
        return isInstalled() && !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** Installed now, or an install time was recorded before. */
    public boolean hasBeenInstalled() {
        return isInstalled() || installTime > 0;
    }

    /** A download was started and has not reached the installed state. */
    public boolean isDownloadAvailable() {
        return downloadStatus != 0 && !isInstalled();
    }

    /** Listed by the store (white list), so its updates and OBB checks are handled. */
    public boolean isAppCompliant() {
        return isWhite == 1;
    }

    public boolean isMainlandApp() {
        return GameTypeHelper.getInstance().isMain8(appPackageName);
    }

    public boolean isMainLandGame() {
        return isMainlandApp();
    }

    public boolean isAppOversea() {
        return !isMainlandApp();
    }

    /** True once the BI fields that InstallHelper.updateBiParams fills are all present. */
    public boolean biParamsHas() {
        return !TextUtils.isEmpty(datafinder_game_id) && !TextUtils.isEmpty(appUpdateTime)
                && !TextUtils.isEmpty(game_tag) && serverVc > 0;
    }

    public void exchangePageDes(PageDes pageDes, int position) {
        if (pageDes != null) {
            fromPage = pageDes.firstPage;
            fromPageArea = pageDes.secondArea;
        }
        fromPageAreaPosition = position;
    }

    public void copyObbInfoFrom(GaltenorAppInfo from) {
        mainObb = from.mainObb;
        mainObbVer = from.mainObbVer;
        patchObb = from.patchObb;
        patchObbVer = from.patchObbVer;
    }

    public void copyDeltaInfoFrom(GaltenorAppInfo from) {
        yalpDelta = from.yalpDelta;
    }

    /** The version recorded for this package when it was added to the space. */
    public AppVersionBean getAppVersion(Context context) {
        return AppVersionNameDbUtil.getInstance().queryItem(context, appPackageName);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GaltenorAppInfo)) {
            return false;
        }
        GaltenorAppInfo other = (GaltenorAppInfo) o;
        return uid == other.uid && TextUtils.equals(appPackageName, other.appPackageName);
    }

    @Override
    public int hashCode() {
        return (appPackageName == null ? 0 : appPackageName.hashCode()) * 31 + uid;
    }

    @Override
    public String toString() {
        return "GaltenorAppInfo{pkg=" + appPackageName + ", name=" + appName + ", gameType=" + gameType
                + ", downloadStatus=" + downloadStatus + ", progress=" + downloadProress + ", path=" + path
                + ", versionCode=" + versionCode + ", uid=" + uid + '}';
    }

    // ---- Parcelable ----

    protected GaltenorAppInfo(Parcel in) {
        appPackageName = in.readString();
        gameId = in.readString();
        appName = in.readString();
        iconPath = in.readString();
        downloadSource = in.readString();
        versionCode = in.readInt();
        path = in.readString();
        gameType = in.readString();
        downloadStatus = in.readInt();
        downloadSubStatus = in.readInt();
        downloadProress = in.readInt();
        processProgress = in.readInt();
        appId = in.readInt();
        yalp_type = in.readInt();
        yalpSplit = in.readString();
        yalpDelta = in.readString();
        mainObb = in.readString();
        patchObb = in.readString();
        online = in.readInt();
        mainObbVer = in.readInt();
        patchObbVer = in.readInt();
        currnetPos = in.readLong();
        size = in.readLong();
        desc = in.readString();
        star = in.readDouble();
        versionName = in.readString();
        shortcut_type = in.readInt();
        download_special_source = in.readInt();
        togp = in.readInt();
        market_install_local = in.readInt();
        market_install_local_upload = in.readInt();
        apkFrom = in.readInt();
        appOrGame = in.readInt();
        isWhite = in.readInt();
        downloadButtonVisible = in.readInt();
        downloadForUpdate = in.readByte() != 0;
        haveGpConfirmed = in.readByte() != 0;
        installFrom = in.readInt();
        last_install_from_gp = in.readInt();
        appUpdateTime = in.readString();
        serverVc = in.readInt();
        fromPage = in.readString();
        fromPageArea = in.readString();
        fromPageAreaPosition = in.readInt();
        fromPageAreaPlacement = in.readString();
        lastDownloadTime = in.readLong();
        lastPauseTime = in.readLong();
        installTime = in.readLong();
        datafinder_game_id = in.readString();
        game_tag = in.readString();
        buttonText = in.readString();
        buttonStatus = in.readInt();
        webUrl = in.readString();
        resourcesDownload = in.readString();
        whenInstalledOpVc = in.readInt();
        isLy = in.readInt();
        maxShowTimes = in.readInt();
        ykyRecommendInfo = in.readParcelable(YKYRecommendInfo.class.getClassLoader());
        siyuInfo = in.readParcelable(SiyuInfo.class.getClassLoader());
        stream = in.readByte() != 0;
        flag = in.readString();
        cid = in.readLong();
        uid = in.readInt();
        adt = in.readString();
        adp = in.readString();
        getime = in.readString();
        iconDownloadPath = in.readString();
        screenshots = in.readString();
        video_url = in.readString();
        lowGms = in.readInt();
        seoGameId = in.readInt();
        splitapkImportStatus = in.readInt();
        crashStartNative = in.readByte() != 0;
        handlePause = in.readByte() != 0;
        playTime = in.readInt();
        isBuy = in.readInt();
        price = in.readFloat();
        free = in.readByte() != 0;
        subscribe = in.readInt();
        subscribeState = in.readInt();
        needUpdate = in.readByte() != 0;
        gms = in.readByte() != 0;
        cpu = in.readInt();
        minSdk = in.readInt();
        minSdkName = in.readString();
        areas = in.createStringArray();
        country = in.readString();
        tag = in.readString();
        thirdLink = in.createTypedArrayList(ThirdLink.CREATOR);
        hasThirdDomin = in.readInt();
        entrance_from = in.readInt();
        market_strategy = in.readInt();
        market_isjump = in.readInt();
        market_show = in.readInt();
        market_jumplink = in.readString();
        market_friendimg = in.readString();
        gif_image_url = in.readString();
        matchPkgName = in.readString();
        featureTags = in.readString();
        opScore = in.readFloat();
        noDLAntiAddiction = in.readInt();
        noSiyuDialog = in.readInt();
        virtual_DisPlay_Icon_Type = in.readInt();
        shadowGameTye = in.readInt();
        virtualIconId = in.readInt();
        topRightIcon = in.readInt();
        showUpdateIcon = in.readByte() != 0;
        rename = in.readByte() != 0;
        isSelected = in.readByte() != 0;
        isAutoStart = in.readByte() != 0;
        isStartUpRecommend = in.readByte() != 0;
        position = in.readInt();
        seat = in.readInt();
        appType = in.readInt();
        itemType = in.readString();
        playable = in.readInt();
        playCount = in.readInt();
        playGameTime = in.readString();
        actUser = in.readString();
        avatarFrame = in.readString();
        picture = in.readString();
        coverUrl = in.readString();
        communityId = in.readInt();
        game_circle_app_id = in.readInt();
        googleLoginActionState = in.readInt();
        jumpType = in.readInt();
        deeplink = in.readString();
        intentUrl = in.readString();
        qrcode = in.readString();
        qrCodeTitle = in.readString();
        qrCodeDesc = in.readString();
        miniProgramId = in.readString();
        privateKey = in.readString();
        newVersionInfo = in.readString();
        btnName = in.readString();
        orderId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appPackageName);
        dest.writeString(gameId);
        dest.writeString(appName);
        dest.writeString(iconPath);
        dest.writeString(downloadSource);
        dest.writeInt(versionCode);
        dest.writeString(path);
        dest.writeString(gameType);
        dest.writeInt(downloadStatus);
        dest.writeInt(downloadSubStatus);
        dest.writeInt(downloadProress);
        dest.writeInt(processProgress);
        dest.writeInt(appId);
        dest.writeInt(yalp_type);
        dest.writeString(yalpSplit);
        dest.writeString(yalpDelta);
        dest.writeString(mainObb);
        dest.writeString(patchObb);
        dest.writeInt(online);
        dest.writeInt(mainObbVer);
        dest.writeInt(patchObbVer);
        dest.writeLong(currnetPos);
        dest.writeLong(size);
        dest.writeString(desc);
        dest.writeDouble(star);
        dest.writeString(versionName);
        dest.writeInt(shortcut_type);
        dest.writeInt(download_special_source);
        dest.writeInt(togp);
        dest.writeInt(market_install_local);
        dest.writeInt(market_install_local_upload);
        dest.writeInt(apkFrom);
        dest.writeInt(appOrGame);
        dest.writeInt(isWhite);
        dest.writeInt(downloadButtonVisible);
        dest.writeByte((byte) (downloadForUpdate ? 1 : 0));
        dest.writeByte((byte) (haveGpConfirmed ? 1 : 0));
        dest.writeInt(installFrom);
        dest.writeInt(last_install_from_gp);
        dest.writeString(appUpdateTime);
        dest.writeInt(serverVc);
        dest.writeString(fromPage);
        dest.writeString(fromPageArea);
        dest.writeInt(fromPageAreaPosition);
        dest.writeString(fromPageAreaPlacement);
        dest.writeLong(lastDownloadTime);
        dest.writeLong(lastPauseTime);
        dest.writeLong(installTime);
        dest.writeString(datafinder_game_id);
        dest.writeString(game_tag);
        dest.writeString(buttonText);
        dest.writeInt(buttonStatus);
        dest.writeString(webUrl);
        dest.writeString(resourcesDownload);
        dest.writeInt(whenInstalledOpVc);
        dest.writeInt(isLy);
        dest.writeInt(maxShowTimes);
        dest.writeParcelable(ykyRecommendInfo, flags);
        dest.writeParcelable(siyuInfo, flags);
        dest.writeByte((byte) (stream ? 1 : 0));
        dest.writeString(flag);
        dest.writeLong(cid);
        dest.writeInt(uid);
        dest.writeString(adt);
        dest.writeString(adp);
        dest.writeString(getime);
        dest.writeString(iconDownloadPath);
        dest.writeString(screenshots);
        dest.writeString(video_url);
        dest.writeInt(lowGms);
        dest.writeInt(seoGameId);
        dest.writeInt(splitapkImportStatus);
        dest.writeByte((byte) (crashStartNative ? 1 : 0));
        dest.writeByte((byte) (handlePause ? 1 : 0));
        dest.writeInt(playTime);
        dest.writeInt(isBuy);
        dest.writeFloat(price);
        dest.writeByte((byte) (free ? 1 : 0));
        dest.writeInt(subscribe);
        dest.writeInt(subscribeState);
        dest.writeByte((byte) (needUpdate ? 1 : 0));
        dest.writeByte((byte) (gms ? 1 : 0));
        dest.writeInt(cpu);
        dest.writeInt(minSdk);
        dest.writeString(minSdkName);
        dest.writeStringArray(areas);
        dest.writeString(country);
        dest.writeString(tag);
        dest.writeTypedList(thirdLink);
        dest.writeInt(hasThirdDomin);
        dest.writeInt(entrance_from);
        dest.writeInt(market_strategy);
        dest.writeInt(market_isjump);
        dest.writeInt(market_show);
        dest.writeString(market_jumplink);
        dest.writeString(market_friendimg);
        dest.writeString(gif_image_url);
        dest.writeString(matchPkgName);
        dest.writeString(featureTags);
        dest.writeFloat(opScore);
        dest.writeInt(noDLAntiAddiction);
        dest.writeInt(noSiyuDialog);
        dest.writeInt(virtual_DisPlay_Icon_Type);
        dest.writeInt(shadowGameTye);
        dest.writeInt(virtualIconId);
        dest.writeInt(topRightIcon);
        dest.writeByte((byte) (showUpdateIcon ? 1 : 0));
        dest.writeByte((byte) (rename ? 1 : 0));
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeByte((byte) (isAutoStart ? 1 : 0));
        dest.writeByte((byte) (isStartUpRecommend ? 1 : 0));
        dest.writeInt(position);
        dest.writeInt(seat);
        dest.writeInt(appType);
        dest.writeString(itemType);
        dest.writeInt(playable);
        dest.writeInt(playCount);
        dest.writeString(playGameTime);
        dest.writeString(actUser);
        dest.writeString(avatarFrame);
        dest.writeString(picture);
        dest.writeString(coverUrl);
        dest.writeInt(communityId);
        dest.writeInt(game_circle_app_id);
        dest.writeInt(googleLoginActionState);
        dest.writeInt(jumpType);
        dest.writeString(deeplink);
        dest.writeString(intentUrl);
        dest.writeString(qrcode);
        dest.writeString(qrCodeTitle);
        dest.writeString(qrCodeDesc);
        dest.writeString(miniProgramId);
        dest.writeString(privateKey);
        dest.writeString(newVersionInfo);
        dest.writeString(btnName);
        dest.writeInt(orderId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GaltenorAppInfo> CREATOR = new Creator<GaltenorAppInfo>() {
        @Override
        public GaltenorAppInfo createFromParcel(Parcel in) {
            return new GaltenorAppInfo(in);
        }

        @Override
        public GaltenorAppInfo[] newArray(int size) {
            return new GaltenorAppInfo[size];
        }
    };
}
