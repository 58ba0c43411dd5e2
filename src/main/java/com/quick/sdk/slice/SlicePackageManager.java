/*
 * Wraps the host PackageManager so that package queries can see loaded plugins. getPackageInfo
 * answers with a plugin's own PackageInfo when a loaded plugin has the name, and getActivityInfo
 * answers only from loaded plugins. The installed-package and installed-application lists come
 * back empty when hasInstalledAppsPermission reports true. Every other overridden method forwards
 * unchanged to the host manager passed to the constructor. SliceManager creates one instance and
 * hands it out from its getPackageManager.
 */
package com.quick.sdk.slice;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ChangedPackages;
import android.content.pm.FeatureInfo;
import android.content.pm.InstrumentationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.SharedLibraryInfo;
import android.content.pm.VersionedPackage;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.UserHandle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.zero.support.core.AppContext;

import java.util.ArrayList;
import java.util.List;

public class SlicePackageManager extends HiddenApiPackageManager {
    /**
     * The host manager that every call not handled here is forwarded to. The same object is also
     * given to the superclass.
     */
    private PackageManager delegate;
    /**
     * The source of loaded plugins, used only by the name-based getPackageInfo.
     */
    private SliceManager sliceManager;

    public SlicePackageManager(PackageManager delegate, SliceManager sliceManager) {
        super(delegate);
        this.delegate = delegate;
        this.sliceManager = sliceManager;
    }

    /**
     * Plugins are checked first. If a loaded plugin owns the name, its PackageInfo is returned and
     * the flags are ignored. Otherwise the host lookup runs and may throw NameNotFoundException.
     */
    @Override
    public PackageInfo getPackageInfo(String packageName, int flags) throws NameNotFoundException {
        PluginPackage pluginPackage = sliceManager.getSliceApp(packageName);
        if (pluginPackage != null) {
            return pluginPackage.getPackageInfo();
        }
        return delegate.getPackageInfo(packageName, flags);
    }

    @Override
    public PackageInfo getPackageInfo(VersionedPackage versionedPackage, int flags) throws NameNotFoundException {
        // Versioned lookups skip the plugin check, so a plugin package is found here only if the
        // host also knows that package.
        return delegate.getPackageInfo(versionedPackage, flags);
    }

    @Override
    public String[] currentToCanonicalPackageNames(String[] packageNames) {
        return delegate.currentToCanonicalPackageNames(packageNames);
    }

    @Override
    public String[] canonicalToCurrentPackageNames(String[] packageNames) {
        return delegate.canonicalToCurrentPackageNames(packageNames);
    }

    @Override
    public Intent getLaunchIntentForPackage(String packageName) {
        // Launch intents come only from the host, so a plugin-only package name gets whatever the
        // host returns for it.
        return delegate.getLaunchIntentForPackage(packageName);
    }

    @Override
    public Intent getLeanbackLaunchIntentForPackage(String packageName) {
        return delegate.getLeanbackLaunchIntentForPackage(packageName);
    }

    @Override
    public int[] getPackageGids(String packageName) throws NameNotFoundException {
        return delegate.getPackageGids(packageName);
    }

    @Override
    public int[] getPackageGids(String packageName, int flags) throws NameNotFoundException {
        return delegate.getPackageGids(packageName, flags);
    }

    @Override
    public int getPackageUid(String packageName, int flags) throws NameNotFoundException {
        // Uid and gid queries always reflect the host's view; plugins have no separate uid in this
        // wrapper.
        return delegate.getPackageUid(packageName, flags);
    }

    @Override
    public PermissionInfo getPermissionInfo(String permName, int flags) throws NameNotFoundException {
        return delegate.getPermissionInfo(permName, flags);
    }

    @Override
    public List<PermissionInfo> queryPermissionsByGroup(String permissionGroup, int flags) throws NameNotFoundException {
        return delegate.queryPermissionsByGroup(permissionGroup, flags);
    }

    @Override
    public PermissionGroupInfo getPermissionGroupInfo(String groupName, int flags) throws NameNotFoundException {
        return delegate.getPermissionGroupInfo(groupName, flags);
    }

    @Override
    public List<PermissionGroupInfo> getAllPermissionGroups(int flags) {
        return delegate.getAllPermissionGroups(flags);
    }

    @Override
    public ApplicationInfo getApplicationInfo(String packageName, int flags) throws NameNotFoundException {
        // Unlike getPackageInfo, ApplicationInfo goes to the host even for a loaded plugin's
        // package name, so the two lookups can disagree for the same name.
        return delegate.getApplicationInfo(packageName, flags);
    }

    @Override
    public ActivityInfo getActivityInfo(ComponentName componentName, int flags) throws NameNotFoundException {
        // The flags and the injected SliceManager are ignored; the singleton is asked instead.
        // Host activities are never consulted, and nothing is thrown on a miss: a component naming
        // a host-only activity simply gets null back.
        return SliceManager.getInstance().getActivityInfo(componentName);
    }

    @Override
    public ActivityInfo getReceiverInfo(ComponentName componentName, int flags) throws NameNotFoundException {
        // Receivers, services and providers are looked up only in the host. Only activities have
        // plugin-aware resolution in this class.
        return delegate.getReceiverInfo(componentName, flags);
    }

    @Override
    public ServiceInfo getServiceInfo(ComponentName componentName, int flags) throws NameNotFoundException {
        return delegate.getServiceInfo(componentName, flags);
    }

    @Override
    public ProviderInfo getProviderInfo(ComponentName componentName, int flags) throws NameNotFoundException {
        return delegate.getProviderInfo(componentName, flags);
    }

    @Override
    public List<PackageInfo> getInstalledPackages(int flags) {
        // Returns an empty list instead of querying when the check below reports true; otherwise
        // the host's full list is returned.
        if (hasInstalledAppsPermission()) {
            return new ArrayList<>();
        }
        return delegate.getInstalledPackages(flags);
    }

    @Override
    public List<PackageInfo> getPackagesHoldingPermissions(String[] permissions, int flags) {
        return delegate.getPackagesHoldingPermissions(permissions, flags);
    }

    /**
     * Returns true only on Android M and later, when all three of these hold: the platform
     * declares com.android.permission.GET_INSTALLED_APPS, that permission's base protection level
     * is dangerous, and its declaring package is a system app. Even then, it is true only while
     * this app has not been granted that permission at run time. In every other case, including
     * older versions and an undeclared permission, it returns false.
     */
    public  boolean hasInstalledAppsPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean privAppPermissionGranted = false;
            try {
                // The permission only counts when it is a dangerous permission declared by a system app
                PermissionInfo info = AppContext.getApplication().getPackageManager().getPermissionInfo("com.android.permission.GET_INSTALLED_APPS", 0);
                // The declaring package's ApplicationInfo supplies the FLAG_SYSTEM bit. An
                // undeclared permission or a missing declaring package ends up in the catch below.
                ApplicationInfo sysAppInfo = AppContext.getApplication().getPackageManager()
                        .getApplicationInfo(info.packageName, 0);
                // PROTECTION_MASK_BASE strips the flag bits from protectionLevel so that only the
                // base level is compared. A dangerous level carrying extra flags therefore still
                // counts as dangerous.
                privAppPermissionGranted = info != null
                        && ((info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS)
                        && ((sysAppInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
            } catch (PackageManager.NameNotFoundException e) {
                // A missing declaration is only logged. privAppPermissionGranted stays false, so
                // the method falls through to return false.
                e.printStackTrace();
            }
            if (privAppPermissionGranted) {
                // The compat check asks the runtime permission state for this application. It
                // matters only once the permission is known to be a system-declared dangerous one.
                boolean runtimePermissionGranted = ActivityCompat.checkSelfPermission(AppContext.getApplication(),
                        "com.android.permission.GET_INSTALLED_APPS") == PackageManager.PERMISSION_GRANTED;

                // True here means the permission applies to this device but is not held, which is
                // exactly the case that makes the installed lists come back empty.
                return !runtimePermissionGranted;
            }
        }
        return false;

    }

    @Override
    public int checkPermission(String permName, String packageName) {
        // Permission checks and permission changes go straight to the host; plugin manifests add
        // no permissions through this wrapper.
        return delegate.checkPermission(permName, packageName);
    }

    @Override
    public boolean isPermissionRevokedByPolicy(String permName, String packageName) {
        return delegate.isPermissionRevokedByPolicy(permName, packageName);
    }

    @Override
    public boolean addPermission(PermissionInfo permissionInfo) {
        return delegate.addPermission(permissionInfo);
    }

    @Override
    public boolean addPermissionAsync(PermissionInfo permissionInfo) {
        return delegate.addPermissionAsync(permissionInfo);
    }

    @Override
    public void removePermission(String permName) {
        delegate.removePermission(permName);
    }

    @Override
    public int checkSignatures(String packageName1, String packageName2) {
        // Signature comparisons use the host's records, so a plugin-only package name is judged as
        // the host sees it.
        return delegate.checkSignatures(packageName1, packageName2);
    }

    @Override
    public int checkSignatures(int uid1, int uid2) {
        return delegate.checkSignatures(uid1, uid2);
    }

    @Override
    public String[] getPackagesForUid(int uid) {
        return delegate.getPackagesForUid(uid);
    }

    @Override
    public String getNameForUid(int uid) {
        return delegate.getNameForUid(uid);
    }

    @Override
    public List<ApplicationInfo> getInstalledApplications(int flags) {
        // Follows the same rule as getInstalledPackages: an empty list when
        // hasInstalledAppsPermission reports true, otherwise the host's list.
        if (hasInstalledAppsPermission()) {
            return new ArrayList<>();
        }
        return delegate.getInstalledApplications(flags);
    }

    @Override
    public boolean isInstantApp() {
        // Instant-app state and cookies always describe the host application.
        return delegate.isInstantApp();
    }

    @Override
    public boolean isInstantApp(String packageName) {
        return delegate.isInstantApp(packageName);
    }

    @Override
    public int getInstantAppCookieMaxBytes() {
        return delegate.getInstantAppCookieMaxBytes();
    }

    @NonNull
    @Override
    public byte[] getInstantAppCookie() {
        return delegate.getInstantAppCookie();
    }

    @Override
    public void clearInstantAppCookie() {
        delegate.clearInstantAppCookie();
    }

    @Override
    public void updateInstantAppCookie(@Nullable byte[] cookie) {
        delegate.updateInstantAppCookie(cookie);
    }

    @Override
    public String[] getSystemSharedLibraryNames() {
        // Shared-library, changed-package and system-feature queries describe the device, so they
        // are passed through as they are.
        return delegate.getSystemSharedLibraryNames();
    }

    @Override
    public List<SharedLibraryInfo> getSharedLibraries(int flags) {
        return delegate.getSharedLibraries(flags);
    }

    @Override
    public ChangedPackages getChangedPackages(int sequenceNumber) {
        return delegate.getChangedPackages(sequenceNumber);
    }

    @Override
    public FeatureInfo[] getSystemAvailableFeatures() {
        return delegate.getSystemAvailableFeatures();
    }

    @Override
    public boolean hasSystemFeature(String featureName) {
        return delegate.hasSystemFeature(featureName);
    }

    @Override
    public boolean hasSystemFeature(String featureName, int version) {
        return delegate.hasSystemFeature(featureName, version);
    }

    @Override
    public ResolveInfo resolveActivity(Intent intent, int flags) {
        // Intent resolution here covers only host components, so implicit intents aimed at plugin
        // activities are not resolved. Plugin matching happens in SliceManager.wrapIntent and
        // findActivityInfo instead.
        return delegate.resolveActivity(intent, flags);
    }

    @Override
    public List<ResolveInfo> queryIntentActivities(Intent intent, int flags) {
        // The query lists likewise contain only what the host can resolve, and never include
        // plugin activities, receivers or services.
        return delegate.queryIntentActivities(intent, flags);
    }

    @Override
    public List<ResolveInfo> queryIntentActivityOptions(ComponentName componentName, Intent[] intents, Intent intent, int flags) {
        return delegate.queryIntentActivityOptions(componentName, intents, intent, flags);
    }

    @Override
    public List<ResolveInfo> queryBroadcastReceivers(Intent intent, int flags) {
        return delegate.queryBroadcastReceivers(intent, flags);
    }

    @Override
    public ResolveInfo resolveService(Intent intent, int flags) {
        return delegate.resolveService(intent, flags);
    }

    @Override
    public List<ResolveInfo> queryIntentServices(Intent intent, int flags) {
        return delegate.queryIntentServices(intent, flags);
    }

    @Override
    public List<ResolveInfo> queryIntentContentProviders(Intent intent, int flags) {
        return delegate.queryIntentContentProviders(intent, flags);
    }

    @Override
    public ProviderInfo resolveContentProvider(String authority, int flags) {
        // Content providers are resolved by authority in the host only.
        return delegate.resolveContentProvider(authority, flags);
    }

    @Override
    public List<ProviderInfo> queryContentProviders(String processName, int uid, int flags) {
        return delegate.queryContentProviders(processName, uid, flags);
    }

    @Override
    public InstrumentationInfo getInstrumentationInfo(ComponentName componentName, int flags) throws NameNotFoundException {
        // Instrumentation info is host only, even though the instrumentation itself is hooked by
        // SliceManager.
        return delegate.getInstrumentationInfo(componentName, flags);
    }

    @Override
    public List<InstrumentationInfo> queryInstrumentation(String targetPackage, int flags) {
        return delegate.queryInstrumentation(targetPackage, flags);
    }

    @Override
    public Drawable getDrawable(String packageName, int resid, ApplicationInfo applicationInfo) {
        // Drawable, icon, banner and logo lookups go to the host. For a plugin-only package or
        // component, they succeed only if the host itself can resolve it.
        return delegate.getDrawable(packageName, resid, applicationInfo);
    }

    @Override
    public Drawable getActivityIcon(ComponentName componentName) throws NameNotFoundException {
        return delegate.getActivityIcon(componentName);
    }

    @Override
    public Drawable getActivityIcon(Intent intent) throws NameNotFoundException {
        return delegate.getActivityIcon(intent);
    }

    @Override
    public Drawable getActivityBanner(ComponentName componentName) throws NameNotFoundException {
        return delegate.getActivityBanner(componentName);
    }

    @Override
    public Drawable getActivityBanner(Intent intent) throws NameNotFoundException {
        return delegate.getActivityBanner(intent);
    }

    @Override
    public Drawable getDefaultActivityIcon() {
        return delegate.getDefaultActivityIcon();
    }

    @Override
    public Drawable getApplicationIcon(ApplicationInfo applicationInfo) {
        return delegate.getApplicationIcon(applicationInfo);
    }

    @Override
    public Drawable getApplicationIcon(String packageName) throws NameNotFoundException {
        return delegate.getApplicationIcon(packageName);
    }

    @Override
    public Drawable getApplicationBanner(ApplicationInfo applicationInfo) {
        return delegate.getApplicationBanner(applicationInfo);
    }

    @Override
    public Drawable getApplicationBanner(String packageName) throws NameNotFoundException {
        return delegate.getApplicationBanner(packageName);
    }

    @Override
    public Drawable getActivityLogo(ComponentName componentName) throws NameNotFoundException {
        return delegate.getActivityLogo(componentName);
    }

    @Override
    public Drawable getActivityLogo(Intent intent) throws NameNotFoundException {
        return delegate.getActivityLogo(intent);
    }

    @Override
    public Drawable getApplicationLogo(ApplicationInfo applicationInfo) {
        return delegate.getApplicationLogo(applicationInfo);
    }

    @Override
    public Drawable getApplicationLogo(String packageName) throws NameNotFoundException {
        return delegate.getApplicationLogo(packageName);
    }

    @Override
    public Drawable getUserBadgedIcon(Drawable drawable, UserHandle userHandle) {
        // User badging depends only on the drawable or label and the user handle passed in, so it
        // is forwarded without change.
        return delegate.getUserBadgedIcon(drawable, userHandle);
    }

    @Override
    public Drawable getUserBadgedDrawableForDensity(Drawable drawable, UserHandle userHandle, Rect badgeLocation, int badgeDensity) {
        return delegate.getUserBadgedDrawableForDensity(drawable, userHandle, badgeLocation, badgeDensity);
    }

    @Override
    public CharSequence getUserBadgedLabel(CharSequence charSequence, UserHandle userHandle) {
        return delegate.getUserBadgedLabel(charSequence, userHandle);
    }

    @Override
    public CharSequence getText(String packageName, int resid, ApplicationInfo applicationInfo) {
        // Text and XML resources are read through the host using the ApplicationInfo given.
        // Callers wanting plugin resources must pass an ApplicationInfo that the host can open.
        return delegate.getText(packageName, resid, applicationInfo);
    }

    @Override
    public XmlResourceParser getXml(String packageName, int resid, ApplicationInfo applicationInfo) {
        return delegate.getXml(packageName, resid, applicationInfo);
    }

    @Override
    public CharSequence getApplicationLabel(ApplicationInfo applicationInfo) {
        return delegate.getApplicationLabel(applicationInfo);
    }

    @Override
    public Resources getResourcesForActivity(ComponentName componentName) throws NameNotFoundException {
        // Resources are resolved through the host. getResourcesForActivity in particular needs a
        // component that the host can find.
        return delegate.getResourcesForActivity(componentName);
    }

    @Override
    public Resources getResourcesForApplication(ApplicationInfo applicationInfo) throws NameNotFoundException {
        return delegate.getResourcesForApplication(applicationInfo);
    }

    @Override
    public Resources getResourcesForApplication(String packageName) throws NameNotFoundException {
        return delegate.getResourcesForApplication(packageName);
    }

    @Override
    public void verifyPendingInstall(int id, int verificationCode) {
        // Install verification and installer-name calls act on real installed packages, so they
        // are passed to the host as they are.
        delegate.verifyPendingInstall(id, verificationCode);
    }

    @Override
    public void extendVerificationTimeout(int id, int verificationCodeAtTimeout, long millisecondsToDelay) {
        delegate.extendVerificationTimeout(id, verificationCodeAtTimeout, millisecondsToDelay);
    }

    @Override
    public void setInstallerPackageName(String targetPackage, String installerPackageName) {
        delegate.setInstallerPackageName(targetPackage, installerPackageName);
    }

    @Override
    public String getInstallerPackageName(String packageName) {
        return delegate.getInstallerPackageName(packageName);
    }

    @Override
    public void addPackageToPreferred(String packageName) {
        // Preferred-package and preferred-activity settings are host state and are forwarded
        // without filtering.
        delegate.addPackageToPreferred(packageName);
    }

    @Override
    public void removePackageFromPreferred(String packageName) {
        delegate.removePackageFromPreferred(packageName);
    }

    @Override
    public List<PackageInfo> getPreferredPackages(int flags) {
        return delegate.getPreferredPackages(flags);
    }

    @Override
    public void addPreferredActivity(IntentFilter intentFilter, int match, ComponentName[] componentNames, ComponentName componentName) {
        delegate.addPreferredActivity(intentFilter, match, componentNames, componentName);
    }

    @Override
    public void clearPackagePreferredActivities(String packageName) {
        delegate.clearPackagePreferredActivities(packageName);
    }

    @Override
    public int getPreferredActivities(List<IntentFilter> outFilters, List<ComponentName> outActivities, String packageName) {
        return delegate.getPreferredActivities(outFilters, outActivities, packageName);
    }

    @Override
    public void setComponentEnabledSetting(ComponentName componentName, int newState, int flags) {
        // Enabled-state changes apply to host components. A plugin component name is handed to the
        // host as it is.
        delegate.setComponentEnabledSetting(componentName, newState, flags);
    }

    @Override
    public int getComponentEnabledSetting(ComponentName componentName) {
        return delegate.getComponentEnabledSetting(componentName);
    }

    @Override
    public void setApplicationEnabledSetting(String packageName, int newState, int flags) {
        delegate.setApplicationEnabledSetting(packageName, newState, flags);
    }

    @Override
    public int getApplicationEnabledSetting(String packageName) {
        return delegate.getApplicationEnabledSetting(packageName);
    }

    @Override
    public boolean isSafeMode() {
        // Safe mode is reported by the host.
        return delegate.isSafeMode();
    }

    @Override
    public void setApplicationCategoryHint(@NonNull String packageName, int categoryHint) {
        delegate.setApplicationCategoryHint(packageName, categoryHint);
    }

    @NonNull
    @Override
    public PackageInstaller getPackageInstaller() {
        // The installer session API comes straight from the host; plugins are not installed
        // through it.
        return delegate.getPackageInstaller();
    }

    @Override
    public boolean canRequestPackageInstalls() {
        return delegate.canRequestPackageInstalls();
    }

    @Override
    public void registerDexModule(@NonNull String dexModulePath, DexModuleRegisterCallback callback) {
        // Dex module registration is forwarded together with the callback; this wrapper does not
        // track the path.
        delegate.registerDexModule(dexModulePath, callback);
    }
}
