package com.galtenor.kxqp.bean;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.galtenor.kxqp.bitmap.model.Entrance;
import com.google.gson.reflect.TypeToken;
import com.zero.support.core.api.ApiManager2;

import org.json.JSONObject;

import java.io.File;

import java.util.List;

/**
 * One row of apps_extra: what the server and the installer know about an imported game, keyed by
 * package name. The columns are those that AppExtraDaoImpl reads and writes.
 */
@Entity(tableName = "apps_extra")
public class AppExtraBean {

    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "package_name")
    private String packageName;

    @ColumnInfo(name = "game_type")
    private String gameType;

    @ColumnInfo(name = "incompatible_list")
    private String incompatibleList;

    @ColumnInfo(name = "apkname")
    private String apkname;

    @ColumnInfo(name = "start_pos_title")
    private String startPosTitle;

    @ColumnInfo(name = "start_pos_content")
    private String startPosContent;

    @ColumnInfo(name = "start_pos")
    private int startPos;

    @ColumnInfo(name = "resources")
    private String resources;

    @ColumnInfo(name = "depend_64")
    private int depend64;

    @ColumnInfo(name = "base_apk_md5")
    private String baseApkMd5;

    @ColumnInfo(name = "uid")
    private int uid;

    @ColumnInfo(name = "install_path")
    private String installPath;

    @ColumnInfo(name = "obb_info_json")
    private JSONObject obbInfoJson;

    @ColumnInfo(name = "low_gms")
    private int lowGms;

    @ColumnInfo(name = "position_flag")
    private int positionFlag;

    @ColumnInfo(name = "install_state")
    private boolean installState;

    @ColumnInfo(name = "lastInstall_path")
    private String lastInstallPath;

    @ColumnInfo(name = "cpu")
    private int cpu;

    @ColumnInfo(name = "gms")
    private int gms;

    @ColumnInfo(name = "area")
    private String area;

    @ColumnInfo(name = "gacc")
    private int gacc;

    @ColumnInfo(name = "extra")
    private String extra;

    @ColumnInfo(name = "text_feature")
    private String textFeature;

    @ColumnInfo(name = "proxy_area")
    private String proxyArea;

    @ColumnInfo(name = "permissions")
    private String permissions;

    @ColumnInfo(name = "is_zlock")
    private int is_zlock;

    @ColumnInfo(name = "virtual_order")
    private String virtualOrder;

    @ColumnInfo(name = "accelerate")
    private int accelerate;

    @ColumnInfo(name = "migrate_source")
    private int migrateSource;

    @ColumnInfo(name = "d_area")
    private String dArea;

    @ColumnInfo(name = "server_control_install_position")
    private int serverControlInstallPosition;

    @ColumnInfo(name = "vm_android_id")
    private int vmAndroidId;

    @ColumnInfo(name = "black_list_ip")
    private List<String> blackListIp;

    @ColumnInfo(name = "x_area")
    private String xArea;

    @ColumnInfo(name = "locale")
    private String locale;

    @ColumnInfo(name = "imsi")
    private String imsi;

    @ColumnInfo(name = "agent_recharge")
    private List<Entrance> entrancesList;

    @ColumnInfo(name = "floating_entrance")
    private String floatingEntrances;

    @ColumnInfo(name = "dual_channel")
    private String dualChannel;

    @ColumnInfo(name = "acc_detect_switch")
    private int accDetectSwitch;

    @ColumnInfo(name = "game_service")
    private int gameService;

    @ColumnInfo(name = "support_change_language")
    private int supportChangeLanguage;

    @ColumnInfo(name = "change_language_notice")
    private String changeLanguageNotice;

    @ColumnInfo(name = "support_screen_trans")
    private int supportScreenTrans;

    @ColumnInfo(name = "proxy_config_option")
    private int proxyConfigOption;

    @ColumnInfo(name = "use_op_res")
    private int useOpResource;

    @ColumnInfo(name = "network_config")
    private HostsAndDnsConfigBean networkCfg;

    @ColumnInfo(name = "screen_trans_from")
    private String screenTransFrom;

    @ColumnInfo(name = "isolated_pkgs")
    private List<String> isolatedPkgs;

    @ColumnInfo(name = "ss_param")
    private String ssParams;

    @ColumnInfo(name = "is_guide_otherpkg")
    private int is_guide_otherpkg;

    @ColumnInfo(name = "sandbox")
    private int sandboxType;

    @ColumnInfo(name = "fitMinVc")
    private int fitMinVc;

    @ColumnInfo(name = "aclPkg")
    private String acl;

    @ColumnInfo(name = "import_type")
    private String importType;

    @ColumnInfo(name = "game_property_type")
    private String gamePropertyType;

    @ColumnInfo(name = "is_check_crash")
    private int isCheckCrash;

    @ColumnInfo(name = "installFlag")
    private int installFlag;

    @ColumnInfo(name = "piracyController")
    private String piracyController;

    @ColumnInfo(name = "tagFlag")
    private int tagFlag;

    @ColumnInfo(name = "udpBypass")
    private int udpBypassMode;

    /**
     * Whether the anti-addiction accelerate applies; not stored.
     */
    @Ignore
    private boolean antiAddictionAccelerate = true;

    public AppExtraBean() {
    }

    public AppExtraBean(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getGameType() {
        return gameType;
    }

    public void setGameType(String gameType) {
        this.gameType = gameType;
    }

    public String getIncompatibleList() {
        return incompatibleList;
    }

    public void setIncompatibleList(String incompatibleList) {
        this.incompatibleList = incompatibleList;
    }

    public String getApkname() {
        return apkname;
    }

    public void setApkname(String apkname) {
        this.apkname = apkname;
    }

    public String getStartPosTitle() {
        return startPosTitle;
    }

    public void setStartPosTitle(String startPosTitle) {
        this.startPosTitle = startPosTitle;
    }

    public String getStartPosContent() {
        return startPosContent;
    }

    public void setStartPosContent(String startPosContent) {
        this.startPosContent = startPosContent;
    }

    public int getStartPos() {
        return startPos;
    }

    public void setStartPos(int startPos) {
        this.startPos = startPos;
    }

    public String getResources() {
        return resources;
    }

    public void setResources(String resources) {
        this.resources = resources;
    }

    public int getDepend64() {
        return depend64;
    }

    public void setDepend64(int depend64) {
        this.depend64 = depend64;
    }

    public String getBaseApkMd5() {
        return baseApkMd5;
    }

    /**
     * The MD5 of the installed base apk (install path), worked out once and kept in the bean; null
     * while the file is not there.
     */
    public String getBaseApkMd5(Context context) {
        if ((baseApkMd5 == null || baseApkMd5.isEmpty()) && installPath != null && new File(installPath).isFile()) {
            try (java.io.InputStream in = new java.io.FileInputStream(installPath)) {
                java.security.MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
                byte[] buffer = new byte[64 * 1024];
                for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                    digest.update(buffer, 0, n);
                }
                StringBuilder hex = new StringBuilder();
                for (byte b : digest.digest()) {
                    hex.append(String.format("%02x", b));
                }
                baseApkMd5 = hex.toString();
            } catch (Exception e) {
                // An unreadable file leaves the md5 unknown until the next call.
            }
        }
        return baseApkMd5;
    }

    public void setBaseApkMd5(String baseApkMd5) {
        this.baseApkMd5 = baseApkMd5;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getInstallPath() {
        return installPath;
    }

    public void setInstallPath(String installPath) {
        this.installPath = installPath;
    }

    public JSONObject getObbInfoJson() {
        return obbInfoJson;
    }

    public void setObbInfoJson(JSONObject obbInfoJson) {
        this.obbInfoJson = obbInfoJson;
    }

    public int getLowGms() {
        return lowGms;
    }

    public void setLowGms(int lowGms) {
        this.lowGms = lowGms;
    }

    public int getPositionFlag() {
        return positionFlag;
    }

    public void setPositionFlag(int positionFlag) {
        this.positionFlag = positionFlag;
    }

    public boolean isInstallState() {
        return installState;
    }

    public void setInstallState(boolean installState) {
        this.installState = installState;
    }

    public String getLastInstallPath() {
        return lastInstallPath;
    }

    public void setLastInstallPath(String lastInstallPath) {
        this.lastInstallPath = lastInstallPath;
    }

    public int getCpu() {
        return cpu;
    }

    public void setCpu(int cpu) {
        this.cpu = cpu;
    }

    public int getGms() {
        return gms;
    }

    public void setGms(int gms) {
        this.gms = gms;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public int getGacc() {
        return gacc;
    }

    public void setGacc(int gacc) {
        this.gacc = gacc;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getTextFeature() {
        return textFeature;
    }

    public void setTextFeature(String textFeature) {
        this.textFeature = textFeature;
    }

    public String getProxyArea() {
        return proxyArea;
    }

    public void setProxyArea(String proxyArea) {
        this.proxyArea = proxyArea;
    }

    public String getPermissions() {
        return permissions;
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    public int getIs_zlock() {
        return is_zlock;
    }

    public void setIs_zlock(int is_zlock) {
        this.is_zlock = is_zlock;
    }

    public String getVirtualOrder() {
        return virtualOrder;
    }

    public void setVirtualOrder(String virtualOrder) {
        this.virtualOrder = virtualOrder;
    }

    public int getAccelerate() {
        return accelerate;
    }

    public void setAccelerate(int accelerate) {
        this.accelerate = accelerate;
    }

    public int getMigrateSource() {
        return migrateSource;
    }

    public void setMigrateSource(int migrateSource) {
        this.migrateSource = migrateSource;
    }

    public String getDArea() {
        return dArea;
    }

    public void setDArea(String dArea) {
        this.dArea = dArea;
    }

    public int getServerControlInstallPosition() {
        return serverControlInstallPosition;
    }

    public void setServerControlInstallPosition(int serverControlInstallPosition) {
        this.serverControlInstallPosition = serverControlInstallPosition;
    }

    public int getVmAndroidId() {
        return vmAndroidId;
    }

    public void setVmAndroidId(int vmAndroidId) {
        this.vmAndroidId = vmAndroidId;
    }

    public List<String> getBlackListIp() {
        return blackListIp;
    }

    public void setBlackListIp(List<String> blackListIp) {
        this.blackListIp = blackListIp;
    }

    public String getXArea() {
        return xArea;
    }

    public void setXArea(String xArea) {
        this.xArea = xArea;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public List<Entrance> getEntrancesList() {
        return entrancesList;
    }

    public void setEntrancesList(List<Entrance> entrancesList) {
        this.entrancesList = entrancesList;
    }

    public String getFloatingEntrances() {
        return floatingEntrances;
    }

    public void setFloatingEntrances(String floatingEntrances) {
        this.floatingEntrances = floatingEntrances;
    }

    public String getDualChannel() {
        return dualChannel;
    }

    public void setDualChannel(String dualChannel) {
        this.dualChannel = dualChannel;
    }

    public int getAccDetectSwitch() {
        return accDetectSwitch;
    }

    public void setAccDetectSwitch(int accDetectSwitch) {
        this.accDetectSwitch = accDetectSwitch;
    }

    public int getGameService() {
        return gameService;
    }

    public void setGameService(int gameService) {
        this.gameService = gameService;
    }

    public int getSupportChangeLanguage() {
        return supportChangeLanguage;
    }

    public void setSupportChangeLanguage(int supportChangeLanguage) {
        this.supportChangeLanguage = supportChangeLanguage;
    }

    public String getChangeLanguageNotice() {
        return changeLanguageNotice;
    }

    public void setChangeLanguageNotice(String changeLanguageNotice) {
        this.changeLanguageNotice = changeLanguageNotice;
    }

    public int getSupportScreenTrans() {
        return supportScreenTrans;
    }

    public void setSupportScreenTrans(int supportScreenTrans) {
        this.supportScreenTrans = supportScreenTrans;
    }

    public int getProxyConfigOption() {
        return proxyConfigOption;
    }

    public void setProxyConfigOption(int proxyConfigOption) {
        this.proxyConfigOption = proxyConfigOption;
    }

    public int getUseOpResource() {
        return useOpResource;
    }

    public void setUseOpResource(int useOpResource) {
        this.useOpResource = useOpResource;
    }

    public HostsAndDnsConfigBean getNetworkCfg() {
        return networkCfg;
    }

    public void setNetworkCfg(HostsAndDnsConfigBean networkCfg) {
        this.networkCfg = networkCfg;
    }

    public String getScreenTransFrom() {
        return screenTransFrom;
    }

    public void setScreenTransFrom(String screenTransFrom) {
        this.screenTransFrom = screenTransFrom;
    }

    public List<String> getIsolatedPkgs() {
        return isolatedPkgs;
    }

    public void setIsolatedPkgs(List<String> isolatedPkgs) {
        this.isolatedPkgs = isolatedPkgs;
    }

    public String getSsParams() {
        return ssParams;
    }

    public void setSsParams(String ssParams) {
        this.ssParams = ssParams;
    }

    public int getIs_guide_otherpkg() {
        return is_guide_otherpkg;
    }

    public void setIs_guide_otherpkg(int is_guide_otherpkg) {
        this.is_guide_otherpkg = is_guide_otherpkg;
    }

    public int getSandboxType() {
        return sandboxType;
    }

    public void setSandboxType(int sandboxType) {
        this.sandboxType = sandboxType;
    }

    public int getFitMinVc() {
        return fitMinVc;
    }

    public void setFitMinVc(int fitMinVc) {
        this.fitMinVc = fitMinVc;
    }

    public String getAcl() {
        return acl;
    }

    public void setAcl(String acl) {
        this.acl = acl;
    }

    public String getImportType() {
        return importType;
    }

    public void setImportType(String importType) {
        this.importType = importType;
    }

    public String getGamePropertyType() {
        return gamePropertyType;
    }

    public void setGamePropertyType(String gamePropertyType) {
        this.gamePropertyType = gamePropertyType;
    }

    public int getIsCheckCrash() {
        return isCheckCrash;
    }

    public void setIsCheckCrash(int isCheckCrash) {
        this.isCheckCrash = isCheckCrash;
    }

    public int getInstallFlag() {
        return installFlag;
    }

    public void setInstallFlag(int installFlag) {
        this.installFlag = installFlag;
    }

    public String getPiracyController() {
        return piracyController;
    }

    public void setPiracyController(String piracyController) {
        this.piracyController = piracyController;
    }

    public int getTagFlag() {
        return tagFlag;
    }

    public void setTagFlag(int tagFlag) {
        this.tagFlag = tagFlag;
    }

    public int getUdpBypassMode() {
        return udpBypassMode;
    }

    public void setUdpBypassMode(int udpBypassMode) {
        this.udpBypassMode = udpBypassMode;
    }

    public boolean isAccelerate() {
        return accelerate == 1;
    }

    public boolean isLowGms() {
        return lowGms == 1;
    }

    /**
     * Stores the new low-GMS flag; true when it changed.
     */
    public boolean updateLowGms(int lowGms) {
        if (this.lowGms == lowGms) {
            return false;
        }
        this.lowGms = lowGms;
        return true;
    }

    public boolean isGuideOtherApp() {
        return is_guide_otherpkg == 1;
    }

    public int getInstallPosition() {
        return serverControlInstallPosition;
    }

    public boolean isAntiAddictionAccelerate() {
        return antiAddictionAccelerate;
    }

    public void setAntiAddictionAccelerate(boolean antiAddictionAccelerate) {
        this.antiAddictionAccelerate = antiAddictionAccelerate;
    }

    /**
     * A record of a real installed copy: it names its package and install path.
     */
    public boolean isValid() {
        return packageName != null && !packageName.isEmpty() && installPath != null && !installPath.isEmpty();
    }

    /**
     * The text_feature column (a JSON array of title/content pairs) as a list; null when empty or
     * unreadable.
     */
    public List<TextFeature> getTextFeatureList() {
        if (textFeature == null || textFeature.isEmpty()) {
            return null;
        }
        try {
            return ApiManager2.getGson().fromJson(textFeature, new TypeToken<List<TextFeature>>() {
            }.getType());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The dual_channel column (JSON) as a DualChannel; null when empty or unreadable.
     */
    public DualChannel getDualChannelBean() {
        if (dualChannel == null || dualChannel.isEmpty()) {
            return null;
        }
        try {
            return ApiManager2.getGson().fromJson(dualChannel, DualChannel.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A hash stored for the OBB file, while the file is unchanged since it was stored.
     */
    private String cachedObbHash(String path, String key) {
        if (obbInfoJson == null || path == null) {
            return null;
        }
        JSONObject fileObj = obbInfoJson.optJSONObject(path);
        if (fileObj == null || fileObj.optLong("lastModified") != new File(path).lastModified()) {
            return null;
        }
        return fileObj.optString(key);
    }

    public String getCachedObbFileMd5(String path) {
        return cachedObbHash(path, "md5");
    }

    public String getCachedObbFileSHA(String path) {
        return cachedObbHash(path, "sha");
    }

    /**
     * True when the OBB file is unchanged since its md5 was stored and that md5 is the given one.
     */
    public boolean isExitsObbByLastInfo(String md5, String path) {
        String cached = getCachedObbFileMd5(path);
        return cached != null && !cached.isEmpty() && cached.equalsIgnoreCase(md5);
    }
}
