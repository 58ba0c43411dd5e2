/*
 * Builds the request body that describes one or more apps: package name, path, signature, version,
 * split flag, game type and attribute values. Gson serializes it using the SerializedName names
 * and skips the transient fields, which carry local flags and the pkgId-to-package map. The
 * Factory methods collect data from app info, resolved APK paths, signatures and the app extra
 * record read by setGameTypeAndAttr. They number entries from 1, record each id against its
 * package name, and assemble the result through Builder. When nothing can be sent, for example an
 * empty list or a non-importable plugin, they return NullGameAttrsRequest, and callers detect this
 * through isNull.
 */
package com.galtenor.kxqp.api.request;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.community.helper.ReviseAppStatusHelper;
import com.galtenor.kxqp.gs.content.NativeAppRepository;
import com.galtenor.kxqp.gs.game.GameType;
import com.galtenor.kxqp.gs.game.Nullable;
import com.galtenor.kxqp.gs.ui.add.GameImportStarter;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PackageManagerHelper;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.zero.support.core.AppContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Implements Nullable so callers can test isNull before using the request; a request counts as
 * null when it holds no package entries.
 */
public class GameAttrsRequest implements Nullable{

    public static final int SUPPORT_NEW_TYPE = 1;

    @SerializedName("pkgInfos")
    private List<PackageInfo> packageInfos;
    @SerializedName("isSupportNewtype")
    private int supportNewType = SUPPORT_NEW_TYPE;
    /**
     * Maps each entry's pkgId to a package name; transient, so it stays on the client and never
     * appears in the JSON.
     */
    private transient Map<Integer, String> pkgsIdMap;
    private transient boolean imported;
    /**
     * Boxed on purpose: null means "not set", and fromSdCard() then derives the answer from
     * imported.
     */
    private transient Boolean fromSdCard;
    private transient boolean checkType;
    private transient boolean install;


    /**
     * Leaves packageInfos null, so isNull reports true; getPackageInfos must not be called on such
     * an instance.
     */
    public GameAttrsRequest() {
    }

    /**
     * The list and map are taken by reference from the Builder, not copied.
     */
    private GameAttrsRequest(Builder builder) {
        packageInfos = builder.packageInfos;
        imported = builder.imported;
        checkType = builder.checkType;
        fromSdCard = builder.fromSdCard;
        install = builder.install;
        pkgsIdMap = builder.pkgsId;
    }

    public List<PackageInfo> getPackageInfos() {
        // Read-only view over the same list. Collections.unmodifiableList throws
        // NullPointerException for a null list, which is the case for NullGameAttrsRequest, so
        // check isNull first.
        return Collections.unmodifiableList(packageInfos);
    }

    public int getSupportNewType() {
        return supportNewType;
    }

    public boolean imported() {
        return imported;
    }

    public boolean fromSdCard() {
        // An explicit value wins. Otherwise the result is the opposite of imported: for example,
        // unset with imported=false gives true, and unset with imported=true gives false.
        return fromSdCard == null ? !imported : fromSdCard;
    }

    public boolean checkType() {
        return checkType;
    }

    public boolean install() {
        return install;
    }

    public Map<Integer, String> getPkgsIdMap() {
        return pkgsIdMap;
    }

    @Override
    public boolean isNull() {
        return ListUtil.isEmpty(packageInfos);
    }

    @Override
    public String toString() {
        return "GameAttrsRequest{" +
                "packageInfos=" + packageInfos +
                ", supportNewType=" + supportNewType +
                ", pkgsIdMap=" + pkgsIdMap +
                ", imported=" + imported +
                ", fromSdCard=" + fromSdCard +
                ", checkType=" + checkType +
                ", install=" + install +
                '}';
    }

    /**
     * Each setter returns this for chaining. Unset booleans default to false, and fromSdCard and
     * the list and map default to null.
     */
    public static class Builder {
        private List<PackageInfo> packageInfos;
        private boolean imported;
        private Boolean fromSdCard;
        private boolean checkType;
        private boolean install;
        private Map<Integer, String> pkgsId;

        public Builder() {

        }

        public Builder addPackageInfo(PackageInfo packageInfo) {
            // The list is created lazily on the first add, so repeated calls accumulate entries; a
            // Builder that never adds leaves it null.
            if (this.packageInfos == null) {
                this.packageInfos = new ArrayList<>();
            }
            this.packageInfos.add(packageInfo);
            return this;
        }

        public Builder packageInfo(List<PackageInfo> packageInfo) {
            // Replaces any entries collected by addPackageInfo and stores the caller's list as is.
            this.packageInfos = packageInfo;
            return this;
        }

        public Builder imported(boolean imported) {
            this.imported = imported;
            return this;
        }

        public Builder fromSdCard(Boolean fromSdCard) {
            this.fromSdCard = fromSdCard;
            return this;
        }

        public Builder checkType(boolean val) {
            this.checkType = val;
            return this;
        }

        public Builder install(boolean val) {
            this.install = val;
            return this;
        }

        public Builder pkgsIdMap(Map<Integer, String> pkgsId) {
            this.pkgsId = pkgsId;
            return this;
        }

        public GameAttrsRequest build() {
            // Requests built twice from one Builder share the same list and map instances.
            return new GameAttrsRequest(this);
        }

        @Override
        public String toString() {
            return "Builder{" +
                    "packageInfos=" + packageInfos +
                    ", imported=" + imported +
                    ", fromSdCard=" + fromSdCard +
                    ", checkType=" + checkType +
                    ", install=" + install +
                    ", pkgsId=" + pkgsId +
                    '}';
        }
    }

    /**
     * Fills gameType, attr, attr2 and vmType from the GameType JSON stored in the app's extra
     * record. gameType prefers originMain, then main, then -1; each missing attribute becomes 0.
     * Example: a stored type with originMain null, main 3 and no ext fields yields gameType 3,
     * attr 0, attr2 0, vmType 0.
     */
    private static void setGameTypeAndAttr(Context context, String packageName, PackageInfo packageInfo) {
        GameType gameType = null;
        AppExtraBean appExtraBean = AppRepository.getInstance(context).getAppExtra(packageName);
        if(appExtraBean != null) {
            if(!TextUtils.isEmpty(appExtraBean.getGameType())) {
                Gson gson = new Gson();
                // A malformed string makes fromJson throw out of this method; only create(Context,
                // String) catches exceptions around it.
                gameType = gson.fromJson(appExtraBean.getGameType(), new TypeToken<GameType>(){}.getType());
                LogUtil2.d("GameAttrsRequest", "setGameTypeAndAttr:"
                        + " AppExtraBean pkg = " + appExtraBean.getPackageName()
                        + ", gameType = " + appExtraBean.getGameType()
                        + ", gameType = " + gameType);
            }else {
                LogUtil2.d("GameAttrsRequest", "setGameTypeAndAttr:"
                        + " AppExtraBean pkg = " + appExtraBean.getPackageName()
                        + ", empty gameType = " + appExtraBean.getGameType());
            }
        }
        // A parsed type with all fields null ends up with the same values as the no-record branch
        // below: -1, 0, 0, 0.
        if (gameType != null) {
            if(gameType.getOriginMain() != null) {
                packageInfo.setGameType(gameType.getOriginMain());
            }else if(gameType.getMain() != null) {
                packageInfo.setGameType(gameType.getMain());
            }else {
                packageInfo.setGameType(-1);
            }
            if(gameType.getExt() != null) {
                packageInfo.setAttr(gameType.getExt());
            }else {
                packageInfo.setAttr(0);
            }
            if(gameType.getExt2() != null) {
                packageInfo.setAttr2(gameType.getExt2());
            }else {
                packageInfo.setAttr2(0);
            }
            if(gameType.getTransmitvm() != null) {
                packageInfo.setVmType(gameType.getTransmitvm());
            }else {
                packageInfo.setVmType(0);
            }
        }else {
            // No extra record, or an empty game type string: the entry is marked with type -1 and
            // zero attributes.
            packageInfo.setGameType(-1);
            packageInfo.setAttr(0);
            packageInfo.setAttr2(0);
            packageInfo.setVmType(0);
        }
        LogUtil2.d("GameAttrsRequest", "setGameTypeAndAttr: "
                + " packageName = " + packageName
                + ", packageInfo = " + packageInfo);
    }

    /**
     * Built from an empty Builder, so packageInfos and the map are null and all flags are false;
     * isNull is forced to true regardless.
     */
    public static class NullGameAttrsRequest extends GameAttrsRequest {
        public NullGameAttrsRequest() {
            super(new Builder());
        }

        @Override
        public boolean isNull() {
            return true;
        }
    }

    public static class Factory {
        private static final String TAG = "Factory";

        /**
         * Single-app request with install fixed to true and imported left false. appInfo may be
         * null here, in which case appname, vc and appInfo keep their defaults. checkType needs
         * only a non-empty pkgName and path.
         */
        public static GameAttrsRequest create(Context context, String pkgName, String originSo,
                                              GaltenorAppInfo appInfo) {
            // A plugin that is not importable produces no request at all, before any path or
            // signature work is done.
            if (PluginUtil.isPlugin(pkgName) && !PluginUtil.isImportablePlugin(pkgName)) {
                return new NullGameAttrsRequest();
            }

            // Split is 1 only when originSo names an existing directory; a plain file path, a
            // missing path or an empty string gives 0.
            boolean split = !TextUtils.isEmpty(originSo) && new File(originSo).exists()
                    && new File(originSo).isDirectory();
            // The signature on the next lines is read from this resolved APK path, not from
            // originSo.
            String path = PathUtil.getApkPath(context, PathUtil.resolvePath(context, originSo, originSo), pkgName);
            PackageInfo packageInfo = new PackageInfo();
            packageInfo.setPath(path);
            packageInfo.setSign(StringUtils.formatSign(PluginUtil.getSignature(context, path, pkgName)));
            if (appInfo != null) {
                packageInfo.setAppname(appInfo.getAppName());
                packageInfo.setVc(appInfo.getVersionCode());
                packageInfo.setAppInfo(appInfo);
            }
            packageInfo.setPkgName(pkgName);
            packageInfo.setSplit(split ? 1 : 0);

            Map<Integer, String> pkgIdMap = new HashMap<>();
            // A single-app request always uses id 1, both in the entry and as the map key.
            packageInfo.setPkgId(1);
            setGameTypeAndAttr(context, pkgName, packageInfo);
            pkgIdMap.put(1, pkgName);

            boolean checkType = !TextUtils.isEmpty(pkgName) && !TextUtils.isEmpty(path);
            return new Builder()
                    .checkType(checkType)//包名和路径不为空
                    .addPackageInfo(packageInfo)
                    .install(true)
                    .pkgsIdMap(pkgIdMap)
                    .build();
        }

        public static GameAttrsRequest create(Context context, boolean imported, String pkgName,
                                              String originSo,
                                              GaltenorAppInfo appInfo) {
            // Same as the six-argument overload with install=false.
            return create(context, imported, pkgName, originSo, appInfo, false);
        }


        /**
         * Unlike the first overload, this one dereferences appInfo, so it must be non-null.
         * checkType also requires a non-empty app name.
         */
        public static GameAttrsRequest create(Context context, boolean imported, String pkgName,
                                               String originSo, GaltenorAppInfo appInfo, boolean install) {
            LogUtil2.i(TAG, "Factory/create() called with: "
                    + "thread = 【" + Thread.currentThread()
                    + "】, context = 【" + context
                    + "】, imported = 【" + imported
                    + "】, pkgName = 【" + pkgName
                    + "】, path = 【" + originSo
                    + "】, appInfo = 【" + appInfo
                    + "】, install = 【" + install
                    + "】");

            if (PluginUtil.isPlugin(pkgName) && !PluginUtil.isImportablePlugin(pkgName)) {
                return new NullGameAttrsRequest();
            }

            PackageInfo packageInfo = new PackageInfo();
            boolean split = !TextUtils.isEmpty(originSo) && new File(originSo).exists()
                    && new File(originSo).isDirectory();
            packageInfo.setSplit(split ? 1 : 0);

            String path = PathUtil.getApkPath(context, PathUtil.resolvePath(context, originSo, originSo), pkgName);
            packageInfo.setPath(path);
            // Logging only; the looked-up native app info is not used to build the request.
            LogUtil2.d(TAG, "create/localAppInfo: " + NativeAppRepository.getInstance(context).getNativeAppInfo(pkgName)
                    + " skipSign: false");
            packageInfo.setSign(StringUtils.formatSign(PluginUtil.getSignature(context, path, pkgName)));
            packageInfo.setAppname(appInfo.getAppName());
            packageInfo.setVc(appInfo.getVersionCode());
            packageInfo.setPkgName(pkgName);
            packageInfo.setAppInfo(appInfo);

            Map<Integer, String> pkgIdMap = new HashMap<>();
            packageInfo.setPkgId(1);
            setGameTypeAndAttr(context, pkgName, packageInfo);
            // The map records appInfo's package name while the entry carries the pkgName argument,
            // so the two can differ.
            pkgIdMap.put(1, appInfo.getAppPackageName());

            boolean checkType = !(TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(path) ||
                    StringUtils.isEmpty(appInfo.getAppName()));
            return new Builder()
                    .checkType(checkType)//包名、路径和应用名不为空
                    .addPackageInfo(packageInfo)
                    .imported(imported)
                    .install(install)
                    .pkgsIdMap(pkgIdMap)
                    .build();
        }


        /**
         * Variant that sets fromSdCard explicitly: true only when fromType equals
         * GameImportStarter.DEFAULT_POSITION, which overrides the imported-based default. install
         * is always true here.
         */
        public static GameAttrsRequest create(Context context, boolean imported, String pkgName,
                                              String originSo,
                                              GaltenorAppInfo appInfo, int fromType) {
            LogUtil2.i(TAG, "Factory/create() called with: "
                    + "thread = 【" + Thread.currentThread()
                    + "】, context = 【" + context
                    + "】, imported = 【" + imported
                    + "】, pkgName = 【" + pkgName
                    + "】, path = 【" + originSo
                    + "】, appInfo = 【" + appInfo
                    + "】, sourceType = 【" + fromType
                    + "】");


            if (PluginUtil.isPlugin(pkgName) && !PluginUtil.isImportablePlugin(pkgName)) {
                return new NullGameAttrsRequest();
            }

            PackageInfo packageInfo = new PackageInfo();
            boolean split = !TextUtils.isEmpty(originSo) && new File(originSo).exists()
                    && new File(originSo).isDirectory();
            packageInfo.setSplit(split ? 1 : 0);

            String path = PathUtil.getApkPath(context, PathUtil.resolvePath(context, originSo, originSo), pkgName);
            packageInfo.setPath(path);
            packageInfo.setSign(StringUtils.formatSign(PluginUtil.getSignature(context, path, pkgName)));
            packageInfo.setAppname(appInfo.getAppName());
            packageInfo.setVc(appInfo.getVersionCode());
            packageInfo.setPkgName(pkgName);
            packageInfo.setAppInfo(appInfo);

            Map<Integer, String> pkgIdMap = new HashMap<>();
            packageInfo.setPkgId(1);
            setGameTypeAndAttr(context, pkgName, packageInfo);
            pkgIdMap.put(1, appInfo.getAppPackageName());

            boolean checkType = !(TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(path) ||
                    StringUtils.isEmpty(appInfo.getAppName()));
            boolean fromSdCard = fromType == GameImportStarter.DEFAULT_POSITION;
            return new Builder()
                    .checkType(checkType)//包名、路径和应用名不为空
                    .addPackageInfo(packageInfo)
                    .fromSdCard(fromSdCard)
                    .imported(imported)
                    .install(true)
                    .pkgsIdMap(pkgIdMap)
                    .build();
        }

        /**
         * Batch request. First it removes null entries and non-importable plugins from the
         * caller's list in place, so the argument is modified. If nothing is left, it returns
         * NullGameAttrsRequest.
         */
        public static GameAttrsRequest create(Context context, List<GaltenorAppInfo> appInfos) {
            if (ListUtil.isEmpty(appInfos)) {
                return new NullGameAttrsRequest();
            }

            // A ListIterator is used so entries can be removed while iterating; removing through
            // the list in a for-each loop would throw ConcurrentModificationException.
            ListIterator<GaltenorAppInfo> iterator = appInfos.listIterator();
            while (iterator.hasNext()) {
                GaltenorAppInfo next = iterator.next();
                if (next != null) {
                    if (PluginUtil.isPlugin(next.getAppPackageName()) &&
                            !PluginUtil.isImportablePlugin(next.getAppPackageName())) {
                        iterator.remove();
                    }
                } else {
                    iterator.remove();
                }
            }

            if (ListUtil.isEmpty(appInfos)) {
                return new NullGameAttrsRequest();
            }

            Builder builder = new Builder();
            Map<Integer, String> pkgIdMap = new HashMap<>();
            // Ids are assigned only to entries actually added, so they stay contiguous. Example:
            // [A, revise app B, C] gives A=1, C=2, and the map {1:A, 2:C}.
            int pkgId = 1;
            for (GaltenorAppInfo appInfo : appInfos) {
                // Apps flagged by ReviseAppStatusHelper are skipped without using an id. If every
                // remaining app is skipped, the result has no entries and isNull is true, but it
                // is not a NullGameAttrsRequest.
                if (appInfo == null || ReviseAppStatusHelper.isReviseApp(context, appInfo)) {
                    continue;
                }
                PackageInfo packageInfo = new PackageInfo();
                packageInfo.setVc(appInfo.getVersionCode());
                packageInfo.setPkgName(appInfo.getAppPackageName());
                packageInfo.setAppname(appInfo.getAppName());
                packageInfo.setVc(appInfo.getVersionCode());
                String path = PathUtil.getApkPath(context, PathUtil.resolvePath(context, appInfo.getPath(), appInfo.getPath()), appInfo.getAppPackageName());
                packageInfo.setPath(path);
                packageInfo.setSign(StringUtils.formatSign(PluginUtil.getSignature(context, path, appInfo.getAppPackageName())));
                packageInfo.setAppInfo(appInfo);
                packageInfo.setPkgId(pkgId);
                // Split is decided from the raw appInfo path, while the signature uses the
                // resolved APK path.
                boolean split = !TextUtils.isEmpty(appInfo.getPath())
                        && new File(appInfo.getPath()).exists() && new File(appInfo.getPath()).isDirectory();
                packageInfo.setSplit(split ? 1 : 0);
                setGameTypeAndAttr(context, appInfo.getAppPackageName(), packageInfo);
                pkgIdMap.put(pkgId, appInfo.getAppPackageName());
                pkgId += 1;
                builder.addPackageInfo(packageInfo);

                if (PluginUtil.isImportablePlugin(appInfo.getAppPackageName())) {
                    // The size counts the filtered list, which still includes skipped revise apps.
                    // For example, [importable plugin P, revise app R] has size 2 and leaves
                    // checkType false.
                    if (appInfos.size() == 1) {
                        builder.checkType(true);
                    }
                }
            }
            return builder
                    .pkgsIdMap(pkgIdMap)
                    .build();
        }

        /**
         * Builds entries from packages installed on the device rather than from stored app info.
         * Names the package manager does not know are skipped without using an id, and appInfo is
         * never set. If every name is unknown, the request has no entries and isNull is true.
         */
        public static GameAttrsRequest createFromNativeApp(Context context, List<String> packageNames) {
            if (ListUtil.isEmpty(packageNames)) {
                return new NullGameAttrsRequest();
            }

            Builder builder = new Builder();
            Map<Integer, String> pkgIdMap = new HashMap<>();
            int pkgId = 1;
            for (String pkgName : packageNames) {
                android.content.pm.PackageInfo systemPackageInfo = PackageManagerHelper.getInstance(AppContext.get()).getNativePackageInfo(pkgName, 0);
                if (systemPackageInfo == null) {
                    continue;
                }
                PackageInfo packageInfo = new PackageInfo();
                packageInfo.setVc(systemPackageInfo.versionCode);
                packageInfo.setPkgName(systemPackageInfo.packageName);
                if (systemPackageInfo.applicationInfo != null) {
                    // The label is only filled when applicationInfo is present; otherwise appname
                    // stays null.
                    packageInfo.setAppname(systemPackageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
                }

                String path = GameUtil.getIntance().getInstalledApkPathCompat(context,
                        systemPackageInfo.packageName);
                packageInfo.setPath(path);
                packageInfo.setSign(StringUtils.formatSign(PluginUtil.getSignature(context, path, systemPackageInfo.packageName)));
                packageInfo.setPkgId(pkgId);
                // Here split is tested on the installed APK path that GameUtil returns, not on a
                // source path.
                boolean split = !TextUtils.isEmpty(path) && new File(path).exists() && new File(path).isDirectory();
                packageInfo.setSplit(split ? 1 : 0);
                setGameTypeAndAttr(context, systemPackageInfo.packageName, packageInfo);
                pkgIdMap.put(pkgId, systemPackageInfo.packageName);

                pkgId += 1;
                builder.addPackageInfo(packageInfo);
            }
            return builder
                    .pkgsIdMap(pkgIdMap)
                    .build();
        }

        /**
         * Single-package request built from the stored app record. No flags are set, so checkType,
         * install and imported stay false. When no record exists, the entry keeps a null pkgName
         * and an empty path but still gets game type values, id 1 and a map entry for packageName.
         */
        public static GameAttrsRequest create(Context context, String packageName) {
            Builder builder = new Builder();
            Map<Integer, String> pkgIdMap = new HashMap<>();
            try {
                PackageInfo packageInfo = new PackageInfo();
                String path = "";
                GaltenorAppInfo appInfo = AppRepository.getInstance(context).getAppByPackage(packageName);

                if (appInfo != null) {
                    path = PathUtil.getApkPath(context, PathUtil.resolvePath(context, appInfo.getPath(), appInfo.getPath()), appInfo.getAppPackageName());
                    packageInfo.setVc(appInfo.getVersionCode());
                    packageInfo.setPkgName(appInfo.getAppPackageName());
                    packageInfo.setAppname(appInfo.getAppName());
                    // The signature here comes from NativeAppRepository.getAppValue, not from
                    // PluginUtil.getSignature as in the other factories.
                    packageInfo.setSign(NativeAppRepository.getInstance(context).getAppValue(appInfo.getAppPackageName(), path));
                    packageInfo.setAppInfo(appInfo);
                    boolean split = !TextUtils.isEmpty(appInfo.getPath()) && new File(appInfo.getPath()).exists() && new File(appInfo.getPath()).isDirectory();
                    packageInfo.setSplit(split ? 1 : 0);
                }
                // This runs whether or not the record was found, so the -1/0 defaults apply to an
                // unknown package.
                setGameTypeAndAttr(context, packageName, packageInfo);
                packageInfo.setPath(path);
                packageInfo.setPkgId(1);
                pkgIdMap.put(1, packageName);
                builder.pkgsIdMap(pkgIdMap);
                builder.addPackageInfo(packageInfo);
            } catch (Exception e) {
                // Any exception is swallowed and the partial builder is still built. If the
                // failure happens before addPackageInfo, the request has no entries and isNull is
                // true.
                e.printStackTrace();
            }
            return builder.build();
        }
    }

    /**
     * One serialized app entry, named in the JSON by the SerializedName values. The transient
     * appInfo is kept only for local use.
     */
    public static class PackageInfo {

        public static final int PKG_ID_DEFAULT = -1;

        @SerializedName("pkgname")
        private String pkgName;
        private String sign;
        private String path;
        private String appname;
        @SerializedName("pkgid")
        private int pkgId;
        private int vc;
        /**
         * 1 when the source path is an existing directory, 0 otherwise, as set by every factory.
         */
        private int split;

        @SerializedName("gametype")
        private int gameType;
        @SerializedName("attr")
        private long attr;
        @SerializedName("attr2")
        private long attr2;
        @SerializedName("vmType")
        private long vmType;


        private transient GaltenorAppInfo appInfo;

        public String getPkgName() {
            return pkgName;
        }

        public void setPkgName(String pkgName) {
            this.pkgName = pkgName;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getAppname() {
            return appname;
        }

        public void setAppname(String appname) {
            this.appname = appname;
        }

        public int getVc() {
            return vc;
        }

        public void setVc(int vc) {
            this.vc = vc;
        }

        public GaltenorAppInfo getAppInfo() {
            return appInfo;
        }

        public void setAppInfo(GaltenorAppInfo appInfo) {
            this.appInfo = appInfo;
        }

        public void setPkgId(int pkgId) {
            this.pkgId = pkgId;
        }


        public int getSplit() {
            return split;
        }

        public void setSplit(int split) {
            this.split = split;
        }

        public int getPkgId() {
            return pkgId;
        }

        public int getGameType() {
            return gameType;
        }

        public void setGameType(int gameType) {
            this.gameType = gameType;
        }

        public long getAttr() {
            return attr;
        }

        public void setAttr(long attr) {
            this.attr = attr;
        }

        public long getAttr2() {
            return attr2;
        }

        public void setAttr2(long attr2) {
            this.attr2 = attr2;
        }

        public long getVmType() {
            return vmType;
        }

        public void setVmType(long vmType) {
            this.vmType = vmType;
        }

        @Override
        public String toString() {
            return "PackageInfo{" +
                    "pkgName='" + pkgName + '\'' +
                    ", sign='" + sign + '\'' +
                    ", path='" + path + '\'' +
                    ", appname='" + appname + '\'' +
                    ", pkgId=" + pkgId +
                    ", vc=" + vc +
                    ", split=" + split +
                    ", gameType=" + gameType +
                    ", attr=" + attr +
                    ", attr2=" + attr2 +
                    ", vmType=" + vmType +
                    ", appInfo=" + appInfo +
                    '}';
        }
    }

}
