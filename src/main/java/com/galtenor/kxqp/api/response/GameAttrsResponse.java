/*
 * Models a server response of per-game settings, which Gson turns into a list of PkgsBean items,
 * an encrypted string and a global ACL object. rebuildData decrypts the encrypted string into
 * DeInfo entries and joins them to the plain items by pkgId. It fills in each item's package name
 * from an id-to-name map supplied by the caller and drops any item that lacks a decrypted entry or
 * a name. Before rebuildData runs, pkg, attr, attr2, gametype, signCheckFail and accelerate hold
 * whatever the plain JSON carried; afterwards they come from the decrypted entries and the map.
 * Through the Nullable interface, an empty pkgs list marks the whole response as null.
 */
package com.galtenor.kxqp.api.response;

import android.net.Uri;
import android.text.TextUtils;

import com.galtenor.kxqp.api.converter.DecryptConverter;
import com.galtenor.kxqp.bean.DualChannel;
import com.galtenor.kxqp.bean.FloatingTools;
import com.galtenor.kxqp.bean.HostsAndDnsConfigBean;
import com.galtenor.kxqp.bitmap.model.Entrance;
import com.galtenor.kxqp.gs.game.Nullable;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GameAttrsResponse implements Nullable {

    public static final String TAG = "GameAttrsResponse";
    /**
     * Read from the JSON key "type"; Gson leaves it false when the key is absent.
     */
    @SerializedName(value = "type")
    private boolean typeSwitch;
    /**
     * Stays null when the JSON has no pkgs key. rebuildData removes entries from this same list in
     * place, so it must support Iterator.remove, as the ArrayList that Gson builds does.
     */
    private List<PkgsBean> pkgs;
    // 加密pkgs
    @SerializedName(value = "encInfo")
    private String pkgsEnInfo;
    /**
     * Kept as a raw Gson tree read from the key "aclPublic". getAclGlobal returns this same
     * mutable object, not a copy.
     */
    @SerializedName(value = "aclPublic")
    private JsonObject aclGlobal;
    /**
     * Being transient keeps this cache out of Gson serialization and deserialization; getGson
     * creates it on first use.
     */
    private transient Gson mGson;

    /**
     * Returns a read-only view of the live list, so later removals by rebuildData show through it.
     * When pkgs is null, a new empty ArrayList is returned instead; that list is detached from
     * this object and writable.
     */
    public List<PkgsBean> getPkgs() {
        if (pkgs != null) {
            return Collections.unmodifiableList(pkgs);
        }
        return new ArrayList<>();
    }

    public void setPkgs(List<PkgsBean> pkgs) {
        this.pkgs = pkgs;
    }

    public boolean isTypeSwitch() {
        return typeSwitch;
    }

    public void setTypeSwitch(boolean typeSwitch) {
        this.typeSwitch = typeSwitch;
    }

    public JsonObject getAclGlobal() {
        return aclGlobal;
    }

    @Override
    public boolean isNull() {
        // True when ListUtil reports pkgs as empty. rebuildData checks this both before any work
        // and after pruning, to decide whether to hand back an empty response.
        return ListUtil.isEmpty(pkgs);
    }

    @Override
    public String toString() {
        return "GameAttrsResponse{" +
                "pkgs=" + pkgs +
                ", typeSwitch=" + typeSwitch +
                '}';
    }

    /**
     * Lazily creates one Gson instance and reuses it for later calls on the same response object.
     */
    private Gson getGson() {
        if (mGson == null) {
            mGson = new Gson();
        }
        return mGson;
    }

    /**
     * 把加密的信息 pkgsEnInfo 解密，然后合并到 pkgs 里面，去掉没有解密信息或包名映射的项
     *
     * @param pkgMappingId 包名和 pkgId 的 mapping，也就是 pkgs 里面的一个字段信息
     * @return 解密后的 GameAttrsResponse，失败或为空时返回新的空对象
     */
    public GameAttrsResponse rebuildData(Map<Integer, String> pkgMappingId) {
        // With no encrypted string or no plain items there is nothing to join, so the caller gets
        // a fresh response whose isNull is true, and this object is left unchanged.
        if (StringUtils.isEmpty(pkgsEnInfo) || isNull()) {
            return new GameAttrsResponse();
        }

        // Stays null if decryption yields an empty string, if decryption or parsing throws, or if
        // the decrypted text is the JSON literal null; each of these ends in an empty response
        // below.
        List<DeInfo> deInfos = null;
        try {
            // Decrypts the encInfo text with DecryptConverter.xorDecrypt, using a fixed key and
            // UTF-8. The Gson call below needs the result to be a JSON array of DeInfo objects.
            String deStr = DecryptConverter.xorDecrypt(pkgsEnInfo, "DECRYPT_KEY_PLACEHOLDER", "utf-8");
            LogUtil.d(TAG, "rebuildData decrypt:" + deStr + " pkgsEnInfo:" + pkgsEnInfo);
            if (!TextUtils.isEmpty(deStr)) {
                // The anonymous TypeToken subclass carries the generic List<DeInfo> type, which a
                // plain List.class could not give Gson, so the elements are built as DeInfo
                // objects and not as maps.
                deInfos =
                        getGson().fromJson(deStr, new TypeToken<List<DeInfo>>() {
                        }.getType());
            }
        } catch (Exception e) {
            // Any failure in decryption or parsing is logged and swallowed here. Control then
            // falls through to the empty check, which returns an empty response.
            LogUtil.d(TAG, "rebuildData de or parse pkgsEnInfo fail pkgsEnInfo:" + pkgsEnInfo);
            e.printStackTrace();
        }

        if (ListUtil.isEmpty(deInfos)) {
            return new GameAttrsResponse();
        }

        // Indexes the decrypted entries by pkgId so each plain item needs one lookup. When two
        // entries share an id, the later one replaces the earlier.
        Map<Integer, DeInfo> deInfoMap = new HashMap<>();
        DeInfo deInfoTmp;
        for (int i = 0; i < deInfos.size(); i++) {
            deInfoTmp = deInfos.get(i);
            LogUtil.d(TAG, "rebuildData deInfo:" + deInfoTmp);
            deInfoMap.put(deInfoTmp.getPkgId(), deInfoTmp);
        }

        // Walks the live pkgs list and prunes it through the iterator, which avoids a
        // ConcurrentModificationException during removal; the items that survive are enriched in
        // place.
        Iterator<PkgsBean> it = pkgs.iterator();
        PkgsBean pkgsBeanTmp;
        String pkgNameTmp;
        while (it.hasNext()) {
            pkgsBeanTmp = it.next();

            // An item survives only if its pkgId is in both the decrypted entries and the caller's
            // map. Example: plain ids 1, 2 and 3, decrypted ids 1 and 3, map {1: a, 2: b}. Item 2
            // has no decrypted entry and item 3 has no name, so only item 1 remains, with pkg set
            // to a.
            if (!deInfoMap.containsKey(pkgsBeanTmp.pkgId) || !pkgMappingId
                    .containsKey(pkgsBeanTmp.pkgId)) {
                it.remove();
                continue;
            }

            // containsKey checks only the key, so this lookup can still give null if the caller
            // mapped the id to null.
            pkgNameTmp = pkgMappingId.get(pkgsBeanTmp.pkgId);
            pkgsBeanTmp.pkg = pkgNameTmp;
            // These five fields are overwritten wholesale from the matched DeInfo. A key missing
            // from the decrypted entry writes null for strings and 0 for accelerate.
            pkgsBeanTmp.signCheckFail = deInfoMap.get(pkgsBeanTmp.pkgId).getSignCheckFail();
            pkgsBeanTmp.attr = deInfoMap.get(pkgsBeanTmp.pkgId).getAttr();
            pkgsBeanTmp.attr2 = deInfoMap.get(pkgsBeanTmp.pkgId).getAttr2();
            pkgsBeanTmp.gametype = deInfoMap.get(pkgsBeanTmp.pkgId).getGametype();
            pkgsBeanTmp.accelerate = deInfoMap.get(pkgsBeanTmp.pkgId).getAccelerate();

            // Packages that PluginUtil classes as Google core get gametype forced to "0". This
            // must stay after the copy above, or the decrypted value would win.
            if (PluginUtil.isGoogleCorePackage(pkgNameTmp)) {
                pkgsBeanTmp.gametype = "0";
            }

            LogUtil.d(TAG, "rebuildData pkg:" + pkgNameTmp + " pkgsBean:" + pkgsBeanTmp);
        }

        // Returns this same instance, now mutated, rather than a copy, so the caller's reference
        // and any earlier getPkgs view reflect the pruning. If every item was dropped, a fresh
        // empty response is returned instead.
        if (!isNull()) {
            return this;
        } else {
            return new GameAttrsResponse();
        }
    }

    /**
     * A plain holder for one resource entry of a package item, which Gson fills from the item's
     * resources array.
     */
    public static class Resource {
        public String src;
        public String dest;

        public int type;

        /**
         * Gson uses the implicit no-argument constructor, so group stays "1" when the JSON omits
         * it.
         */
        public String group = "1";
        public Uri srcUri;
    }

    /**
     * One per-game settings item. Most fields come straight from the JSON. rebuildData overwrites
     * pkg, gametype, attr, attr2, signCheckFail and accelerate, writing the private fields
     * directly from the enclosing class. Nested JSON values are kept as Gson trees, and most of
     * their getters turn them into text.
     */
    public static class PkgsBean {

        /**
         * Set by rebuildData from the caller's id-to-name map, which replaces any value that came
         * from the JSON.
         */
        private String pkg;
        /**
         * The join key that rebuildData uses to match decrypted entries and names; it is 0 when
         * the JSON key pkgid is absent.
         */
        @SerializedName(value = "pkgid")
        private int pkgId;
        private String delyCpu;
        private int is_customize_startup;
        /**
         * Held as a raw JSON array; getStartup_content returns its JSON text, or an empty string
         * when absent.
         */
        private JsonArray startup_content;
        private String startup_pic;
        private int is_zlock;
        private String gms;
        private int gacc;
        private String area;
        private String gametype;
        private String attr;
        private int useOpResource;
        private String attr2;
        private HostsAndDnsConfigBean networkCfg;
        private List<Resource> resources;
        private String vmType;
        private String incompatible;
        private String isremind;
        /**
         * proxy_area, d_area and x_area are raw objects whose getters return JSON text, or an
         * empty string when the key was absent.
         */
        private JsonObject proxy_area;
        private JsonObject d_area;
        private JsonArray permissions;
        private JsonArray virtualOrder;
        private String extra;
        private String startPosTitle;
        private String startPosContent;
        private JsonObject recheck;
        // 多语言修改提示
        @SerializedName(value = "change_language_notice")
        private String changeLanguageNotice;
        private String apkname;

        @SerializedName(value = "ss_param")
        private String ssParams;
        /**
         * Unlike the other tree-valued fields, getAclGame yields null rather than an empty string
         * when this is absent.
         */
        @SerializedName(value = "aclPkg")
        private JsonObject aclGame;
        private int accelerate;
        /**
         * This field is public and read directly; its value comes from the JSON key
         * accReportSwitch.
         */
        @SerializedName(value = "accReportSwitch")
        public int accDetectSwitch;
        /**
         * There is a getter but no setter; within this class, only rebuildData writes it after
         * deserialization.
         */
        private String signCheckFail;
        private String vmFlagCanCheck;
        private int online;
        private int serverControlInstallPosition;
        private int vmAndroidId;
        private List<String> blackListIp;
        private JsonObject x_area;
        private String locale;
        private String imsi;
        private int gameService;
        @SerializedName(value = "support_change_language")
        private int supportChangeLanguage;

        // 是否支持转屏
        @SerializedName(value = "support_screen_trans")
        private int supportScreenTrans;
        // 转屏配置
        @SerializedName(value = "screen_trans_from")
        private String screenTransFrom;
        @SerializedName(value = "isolated_pkgs")
        private List<String> isolatedPkgsList;
        @SerializedName(value = "version_updatetime")
        private String appUpdateTime;
        @SerializedName(value = "datafinder_game_id")
        private String datafinder_game_id;
        @SerializedName(value = "apk_update_version")
        private int apk_update_version;
        private int is_guide_otherpkg;
        /**
         * Exposed through getSandboxType, whose name differs from the field.
         */
        @SerializedName(value = "sandbox")
        private int sandbox;
        @SerializedName(value = "fitMinVc")
        private int fitMinVc;
        @SerializedName(value = "piracyController")
        private String piracyController;
        // 是否检查崩溃
        @SerializedName(value = "isCheckCrash")
        private int isCheckCrash;
        // 安装包来源标志位
        @SerializedName(value = "installFlag")
        private int installFlag;
        // 游戏的分类标签（gpClassifyName）
        @SerializedName(value = "gpClassifyName")
        private String gameTag;
        /**
         * Public, with no accessor; the field is read directly.
         */
        @SerializedName(value = "dual_area")
        public DualChannel dualChannel;
        @SerializedName(value = "tagFlag")
        private int tagFlag;
        @SerializedName(value = "isOpLy")
        private int businessType;
        @SerializedName(value = "udpBypass")
        private int udpBypassMode;
        /**
         * Public and also reachable through getEntrancesList and setEntrancesList, which share the
         * same list.
         */
        @SerializedName(value = "agent_recharge")
        public List<Entrance> entrancesList;
        @SerializedName(value = "floatTools")
        public List<FloatingTools> floatingEntrances;

        /**
         * Turns the stored object into compact JSON text on each call. An absent key gives an
         * empty string rather than null.
         */
        public String getRecheck() {
            if (recheck == null) {
                return "";
            }
            return recheck.toString();
        }

        public void setRecheck(JsonObject recheck) {
            this.recheck = recheck;
        }

        public String getPkg() {
            return pkg;
        }

        public void setPkg(String pkg) {
            this.pkg = pkg;
        }


        public String getDelyCpu() {
            return delyCpu;
        }

        public void setDelyCpu(String delyCpu) {
            this.delyCpu = delyCpu;
        }

        /**
         * Returns the live list, or null when the key was absent; no copy is made.
         */
        public List<Entrance> getEntrancesList() {
            return entrancesList;
        }

        public void setEntrancesList(List<Entrance> entrancesList) {
            this.entrancesList = entrancesList;
        }

        public List<FloatingTools> getFloatingEntrances() {
            return floatingEntrances;
        }

        public int getIs_customize_startup() {
            return is_customize_startup;
        }

        public void setIs_customize_startup(int is_customize_startup) {
            this.is_customize_startup = is_customize_startup;
        }

        public String getStartup_content() {
            if (startup_content == null) {
                return "";
            }
            return startup_content.toString();
        }

        public void setStartup_content(JsonArray startup_content) {
            this.startup_content = startup_content;
        }

        public String getStartup_pic() {
            return startup_pic;
        }

        public void setStartup_pic(String startup_pic) {
            this.startup_pic = startup_pic;
        }

        public int getIs_zlock() {
            return is_zlock;
        }

        public void setIs_zlock(int is_zlock) {
            this.is_zlock = is_zlock;
        }

        public String getGms() {
            return gms;
        }

        public void setGms(String gms) {
            this.gms = gms;
        }

        public int getGacc() {
            return gacc;
        }

        public void setGacc(int gacc) {
            this.gacc = gacc;
        }

        public String getArea() {
            return area;
        }

        public void setArea(String area) {
            this.area = area;
        }

        /**
         * Reads the d_area tree, so the getter name and the JSON key differ.
         */
        public String getDArea() {
            if (d_area == null) {
                return "";
            }
            return d_area.toString();
        }

        public void setDArea(JsonObject dArea) {
            this.d_area = dArea;
        }

        public String getGametype() {
            return gametype;
        }

        public void setGametype(String gametype) {
            this.gametype = gametype;
        }

        public String getAttr() {
            return attr;
        }

        public void setAttr(String attr) {
            this.attr = attr;
        }

        public String getAttr2() {
            return attr2;
        }

        public void setAttr2(String attr2) {
            this.attr2 = attr2;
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

        public String getVmType() {
            return vmType;
        }

        public void setVmType(String vmType) {
            this.vmType = vmType;
        }

        public String getIncompatible() {
            return incompatible;
        }

        public void setIncompatible(String incompatible) {
            this.incompatible = incompatible;
        }

        public String getIsremind() {
            return isremind;
        }

        public void setIsremind(String isremind) {
            this.isremind = isremind;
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

        public String getExtra() {
            return extra;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }

        public String getProxy_area() {
            if (proxy_area == null) {
                return "";
            }
            return proxy_area.toString();
        }

        public void setProxy_area(JsonObject proxy_area) {
            this.proxy_area = proxy_area;
        }

        public int getAccelerate() {
            return accelerate;
        }

        public void setAccelerate(int accelerate) {
            this.accelerate = accelerate;
        }

        /**
         * Returns the permissions array as JSON text, or an empty string when absent, so callers
         * must parse it again to get elements.
         */
        public String getPermissions() {
            if (permissions == null) {
                return "";
            }
            return permissions.toString();
        }

        public void setPermissions(JsonArray permissions) {
            this.permissions = permissions;
        }

        /**
         * Same conversion as getPermissions, applied to the virtualOrder array.
         */
        public String getVirtualOrder() {
            if (virtualOrder == null) {
                return "";
            }
            return virtualOrder.toString();
        }

        public void setVirtualOrder(JsonArray virtualOrder) {
            this.virtualOrder = virtualOrder;
        }

        /**
         * Before rebuildData runs, this reflects the plain JSON; afterwards it reflects the
         * decrypted entry.
         */
        public String getSignCheckFail() {
            return signCheckFail;
        }

        public String getVmFlagCanCheck() {
            return vmFlagCanCheck;
        }

        public void setVmFlagCanCheck(String vmFlagCanCheck) {
            this.vmFlagCanCheck = vmFlagCanCheck;
        }

        public int getOnline() {
            return online;
        }

        public void setServerControlInstallPosition(
                int serverControlInstallPosition) {
            this.serverControlInstallPosition = serverControlInstallPosition;
        }

        public int getServerControlInstallPosition() {
            return serverControlInstallPosition;
        }

        public void setVmAndroidId(int vmAndroidId) {
            this.vmAndroidId = vmAndroidId;
        }

        public int getVmAndroidId() {
            return vmAndroidId;
        }

        public void setBlackListIp(List<String> blackListIp) {
            this.blackListIp = blackListIp;
        }

        /**
         * Returns the live list, or null when the key was absent.
         */
        public List<String> getBlackListIp() {
            return blackListIp;
        }

        public void setPkgId(int pkgId) {
            this.pkgId = pkgId;
        }

        public int getPkgId() {
            return pkgId;
        }

        public String getX_area() {
            if (x_area == null) {
                return "";
            }
            return x_area.toString();
        }

        public void setX_area(JsonObject x_area) {
            this.x_area = x_area;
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

        public int getGameService() {
            return gameService;
        }

        public int getSupportChangeLanguage() {
            return supportChangeLanguage;
        }

        public String getChangeLanguageNotice() {
            return changeLanguageNotice;
        }

        /**
         * 是否支持转屏
         */
        public int getSupportScreenTrans() {
            return supportScreenTrans;
        }

        /**
         * 转屏配置
         */
        public String getScreenTransFrom() {
            return screenTransFrom;
        }

        /**
         * Read from isolated_pkgs; returns the live list, or null when absent.
         */
        public List<String> getIsolatedPkgsList() {
            return isolatedPkgsList;
        }

        public String getAppUpdateTime() {
            return appUpdateTime;
        }

        public String getDatafinder_game_id() {
            return datafinder_game_id;
        }

        public int getApk_update_version() {
            return apk_update_version;
        }

        public String getSsParams() {
            return ssParams;
        }

        /**
         * Returns null, not an empty string, when aclPkg was absent, so callers of this getter
         * need a null check.
         */
        public String getAclGame() {
            return aclGame == null ? null : aclGame.toString();
        }

        public void setAclGame(JsonObject aclGame) {
            this.aclGame = aclGame;
        }

        public int getIs_guide_otherpkg() {
            return is_guide_otherpkg;
        }

        public int getSandboxType() {
            return sandbox;
        }

        public void setIs_guide_otherpkg(int is_guide_otherpkg) {
            this.is_guide_otherpkg = is_guide_otherpkg;
        }

        public int getFitMinVc() {
            return fitMinVc;
        }

        /**
         * The parameter is stored unchanged as fitMinVc.
         */
        public void setFitMinVc(int versionCode) {
            fitMinVc = versionCode;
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

        public int getBusinessType() {
            return businessType;
        }

        public void setBusinessType(int businessType) {
            this.businessType = businessType;
        }

        public String getGameTag() {
            return gameTag;
        }

        public void setGameTag(String gameTag) {
            this.gameTag = gameTag;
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

        @Override
        public String toString() {
            // Feeds the rebuildData debug log. Tree-valued fields print as their JSON text through
            // JsonElement.toString.
            return "PkgsBean{" + "pkg='" + pkg + '\''
                    + ", pkgId=" + pkgId
                    + ", delyCpu='" + delyCpu + '\''
                    + ", is_customize_startup=" + is_customize_startup
                    + ", startup_content=" + startup_content
                    + ", startup_pic='" + startup_pic + '\''
                    + ", is_zlock=" + is_zlock
                    + ", gms='" + gms + '\''
                    + ", gacc=" + gacc
                    + ", area='" + area + '\''
                    + ", gametype='" + gametype + '\''
                    + ", attr='" + attr + '\''
                    + ", vmType='" + vmType + '\''
                    + ", incompatible='" + incompatible + '\''
                    + ", isremind='" + isremind + '\''
                    + ", proxy_area=" + proxy_area
                    + ", d_area=" + d_area
                    + ", permissions=" + permissions
                    + ", virtualOrder=" + virtualOrder
                    + ", extra='" + extra + '\''
                    + ", recheck=" + recheck
                    + ", ss_param='" + ssParams + '\''
                    + ", aclPkg='" + aclGame + '\''
                    + ", accelerate=" + accelerate
                    + ", signCheckFail='" + signCheckFail + '\''
                    + ", vmFlagCanCheck='" + vmFlagCanCheck + '\''
                    + ", online=" + online
                    + ", serverControlInstallPosition=" + serverControlInstallPosition
                    + ", vmAndroidId=" + vmAndroidId
                    + ", blackListIp=" + blackListIp
                    + ", x_area=" + x_area
                    + ", locale='" + locale + '\''
                    + ", imsi='" + imsi + '\''
                    + ", gameService=" + gameService
                    + ", supportChangeLanguage=" + supportChangeLanguage
                    + ", changeLanguageNotice='" + changeLanguageNotice + '\''
                    + ", isolatedPkgsList=" + isolatedPkgsList
                    + ", appUpdateTime=" + appUpdateTime
                    + ", datafinder_game_id='" + datafinder_game_id + '\''
                    + ", apk_update_version=" + apk_update_version
                    + ", is_guide_otherpkg=" + is_guide_otherpkg
                    + ", sandbox=" + sandbox
                    + ", fitMinVc=" + fitMinVc
                    + ", isCheckCrash=" + isCheckCrash
                    + ", installFlag=" + installFlag
                    + ", udpBypassMode=" + udpBypassMode
                    + '}';
        }

        /**
         * Returns the live resource list, or null when the JSON had no resources key.
         */
        public List<Resource> getResources() {
            return resources;
        }

        public void setResources(List<Resource> resources) {
            this.resources = resources;
        }
    }
}
