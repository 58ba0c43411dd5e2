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

/**
 * PackageManager returned by SliceManager.getPackageManager(). Only getPackageInfo(String, int),
 * getActivityInfo and the two installed-app listings add behaviour. Every other call goes
 * unchanged to the host manager, so those calls (resolveActivity, getApplicationInfo,
 * getLaunchIntentForPackage and the rest) never see slices.
 */
public class SlicePackageManager extends HiddenApiPackageManager {
    /**
     * Host manager from the application context; receives every call not overridden here.
     */
    private PackageManager delegate;
    private SliceManager sliceManager;

    public SlicePackageManager(PackageManager delegate, SliceManager sliceManager) {
        super(delegate);
        this.delegate = delegate;
        this.sliceManager = sliceManager;
    }

    /**
     * A loaded slice takes precedence over an installed app with the same package name, and the
     * flags are not applied to its PackageInfo. If the slice has not loaded yet, the call falls
     * through to the system, which throws NameNotFoundException when nothing is installed under
     * that name.
     */
    @Override
    public PackageInfo getPackageInfo(String s, int i) throws NameNotFoundException {
        PluginPackage pluginPackage = sliceManager.getSliceApp(s);
        if (pluginPackage != null) {
            return pluginPackage.getPackageInfo();
        }
        return delegate.getPackageInfo(s, i);
    }

    /**
     * This overload never consults slices, unlike getPackageInfo(String, int).
     */
    @Override
    public PackageInfo getPackageInfo(VersionedPackage versionedPackage, int i) throws NameNotFoundException {
        return delegate.getPackageInfo(versionedPackage, i);
    }

    @Override
    public String[] currentToCanonicalPackageNames(String[] strings) {
        return delegate.currentToCanonicalPackageNames(strings);
    }

    @Override
    public String[] canonicalToCurrentPackageNames(String[] strings) {
        return delegate.canonicalToCurrentPackageNames(strings);
    }

    @Override
    public Intent getLaunchIntentForPackage(String s) {
        return delegate.getLaunchIntentForPackage(s);
    }

    @Override
    public Intent getLeanbackLaunchIntentForPackage(String s) {
        return delegate.getLeanbackLaunchIntentForPackage(s);
    }

    @Override
    public int[] getPackageGids(String s) throws NameNotFoundException {
        return delegate.getPackageGids(s);
    }

    @Override
    public int[] getPackageGids(String s, int i) throws NameNotFoundException {
        return delegate.getPackageGids(s, i);
    }

    @Override
    public int getPackageUid(String s, int i) throws NameNotFoundException {
        return delegate.getPackageUid(s, i);
    }

    @Override
    public PermissionInfo getPermissionInfo(String s, int i) throws NameNotFoundException {
        return delegate.getPermissionInfo(s, i);
    }

    @Override
    public List<PermissionInfo> queryPermissionsByGroup(String s, int i) throws NameNotFoundException {
        return delegate.queryPermissionsByGroup(s, i);
    }

    @Override
    public PermissionGroupInfo getPermissionGroupInfo(String s, int i) throws NameNotFoundException {
        return delegate.getPermissionGroupInfo(s, i);
    }

    @Override
    public List<PermissionGroupInfo> getAllPermissionGroups(int i) {
        return delegate.getAllPermissionGroups(i);
    }

    @Override
    public ApplicationInfo getApplicationInfo(String s, int i) throws NameNotFoundException {
        return delegate.getApplicationInfo(s, i);
    }

    /**
     * Only slices are searched, so host activities are not found here and the flags are ignored.
     * When no loaded slice declares the class name, this returns null instead of throwing
     * NameNotFoundException.
     */
    @Override
    public ActivityInfo getActivityInfo(ComponentName componentName, int i) throws NameNotFoundException {
        return SliceManager.getInstance().getActivityInfo(componentName);
    }

    @Override
    public ActivityInfo getReceiverInfo(ComponentName componentName, int i) throws NameNotFoundException {
        return delegate.getReceiverInfo(componentName, i);
    }

    @Override
    public ServiceInfo getServiceInfo(ComponentName componentName, int i) throws NameNotFoundException {
        return delegate.getServiceInfo(componentName, i);
    }

    @Override
    public ProviderInfo getProviderInfo(ComponentName componentName, int i) throws NameNotFoundException {
        return delegate.getProviderInfo(componentName, i);
    }

    /**
     * Returns an empty list when hasInstalledAppsPermission() is true. Otherwise it returns the
     * system list, which never includes slices.
     */
    @Override
    public List<PackageInfo> getInstalledPackages(int i) {
        if (hasInstalledAppsPermission()) {
            return new ArrayList<>();
        }
        return delegate.getInstalledPackages(i);
    }

    @Override
    public List<PackageInfo> getPackagesHoldingPermissions(String[] strings, int i) {
        return delegate.getPackagesHoldingPermissions(strings, i);
    }

    /**
     * A true result means the installed-app lists must be withheld. That happens only on API 23 or
     * higher, when com.android.permission.GET_INSTALLED_APPS exists as a dangerous permission
     * declared by a system app and this app does not hold it at runtime. Below API 23, or when
     * that permission or its declaring package is unknown, the result is false and listings go to
     * the system.
     */
    public  boolean hasInstalledAppsPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean privAppPermissionGranted = false;
            try {
                // The permission only counts when it is a dangerous permission declared by a system app
                PermissionInfo info = AppContext.getApplication().getPackageManager().getPermissionInfo("com.android.permission.GET_INSTALLED_APPS", 0);
                ApplicationInfo sysAppInfo = AppContext.getApplication().getPackageManager()
                        .getApplicationInfo(info.packageName, 0);
                // PROTECTION_MASK_BASE (0xf) drops the flag bits so only the base level is
                // compared. For example, a level of 0x41 masks to 1, which is
                // PROTECTION_DANGEROUS.
                privAppPermissionGranted = info != null
                        && ((info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS)
                        && ((sysAppInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
            } catch (PackageManager.NameNotFoundException e) {
                // Reached when the permission or the package declaring it is not found; the flag
                // stays false, so the method returns false.
                e.printStackTrace();
            }
            if (privAppPermissionGranted) {
                // Only checked for a dangerous permission declared by a system app; once it is
                // granted, the system lists are returned.
                boolean runtimePermissionGranted = ActivityCompat.checkSelfPermission(AppContext.getApplication(),
                        "com.android.permission.GET_INSTALLED_APPS") == PackageManager.PERMISSION_GRANTED;

                return !runtimePermissionGranted;
            }
        }
        return false;

    }

    @Override
    public int checkPermission(String s, String s1) {
        return delegate.checkPermission(s, s1);
    }

    @Override
    public boolean isPermissionRevokedByPolicy(String s, String s1) {
        return delegate.isPermissionRevokedByPolicy(s, s1);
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
    public void removePermission(String s) {
        delegate.removePermission(s);
    }

    @Override
    public int checkSignatures(String s, String s1) {
        return delegate.checkSignatures(s, s1);
    }

    @Override
    public int checkSignatures(int i, int i1) {
        return delegate.checkSignatures(i, i1);
    }

    @Override
    public String[] getPackagesForUid(int i) {
        return delegate.getPackagesForUid(i);
    }

    @Override
    public String getNameForUid(int i) {
        return delegate.getNameForUid(i);
    }

    /**
     * Same rule as getInstalledPackages.
     */
    @Override
    public List<ApplicationInfo> getInstalledApplications(int i) {
        if (hasInstalledAppsPermission()) {
            return new ArrayList<>();
        }
        return delegate.getInstalledApplications(i);
    }

    @Override
    public boolean isInstantApp() {
        return delegate.isInstantApp();
    }

    @Override
    public boolean isInstantApp(String s) {
        return delegate.isInstantApp(s);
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
    public void updateInstantAppCookie(@Nullable byte[] bytes) {
        delegate.updateInstantAppCookie(bytes);
    }

    @Override
    public String[] getSystemSharedLibraryNames() {
        return delegate.getSystemSharedLibraryNames();
    }

    @Override
    public List<SharedLibraryInfo> getSharedLibraries(int i) {
        return delegate.getSharedLibraries(i);
    }

    @Override
    public ChangedPackages getChangedPackages(int i) {
        return delegate.getChangedPackages(i);
    }

    @Override
    public FeatureInfo[] getSystemAvailableFeatures() {
        return delegate.getSystemAvailableFeatures();
    }

    @Override
    public boolean hasSystemFeature(String s) {
        return delegate.hasSystemFeature(s);
    }

    @Override
    public boolean hasSystemFeature(String s, int i) {
        return delegate.hasSystemFeature(s, i);
    }

    /**
     * Slice activities are not resolved here; SliceManager.wrapIntent resolves them through the
     * loaded PluginPackage.
     */
    @Override
    public ResolveInfo resolveActivity(Intent intent, int i) {
        return delegate.resolveActivity(intent, i);
    }

    @Override
    public List<ResolveInfo> queryIntentActivities(Intent intent, int i) {
        return delegate.queryIntentActivities(intent, i);
    }

    @Override
    public List<ResolveInfo> queryIntentActivityOptions(ComponentName componentName, Intent[] intents, Intent intent, int i) {
        return delegate.queryIntentActivityOptions(componentName, intents, intent, i);
    }

    @Override
    public List<ResolveInfo> queryBroadcastReceivers(Intent intent, int i) {
        return delegate.queryBroadcastReceivers(intent, i);
    }

    @Override
    public ResolveInfo resolveService(Intent intent, int i) {
        return delegate.resolveService(intent, i);
    }

    @Override
    public List<ResolveInfo> queryIntentServices(Intent intent, int i) {
        return delegate.queryIntentServices(intent, i);
    }

    @Override
    public List<ResolveInfo> queryIntentContentProviders(Intent intent, int i) {
        return delegate.queryIntentContentProviders(intent, i);
    }

    @Override
    public ProviderInfo resolveContentProvider(String s, int i) {
        return delegate.resolveContentProvider(s, i);
    }

    @Override
    public List<ProviderInfo> queryContentProviders(String s, int i, int i1) {
        return delegate.queryContentProviders(s, i, i1);
    }

    @Override
    public InstrumentationInfo getInstrumentationInfo(ComponentName componentName, int i) throws NameNotFoundException {
        return delegate.getInstrumentationInfo(componentName, i);
    }

    @Override
    public List<InstrumentationInfo> queryInstrumentation(String s, int i) {
        return delegate.queryInstrumentation(s, i);
    }

    @Override
    public Drawable getDrawable(String s, int i, ApplicationInfo applicationInfo) {
        return delegate.getDrawable(s, i, applicationInfo);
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
    public Drawable getApplicationIcon(String s) throws NameNotFoundException {
        return delegate.getApplicationIcon(s);
    }

    @Override
    public Drawable getApplicationBanner(ApplicationInfo applicationInfo) {
        return delegate.getApplicationBanner(applicationInfo);
    }

    @Override
    public Drawable getApplicationBanner(String s) throws NameNotFoundException {
        return delegate.getApplicationBanner(s);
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
    public Drawable getApplicationLogo(String s) throws NameNotFoundException {
        return delegate.getApplicationLogo(s);
    }

    @Override
    public Drawable getUserBadgedIcon(Drawable drawable, UserHandle userHandle) {
        return delegate.getUserBadgedIcon(drawable, userHandle);
    }

    @Override
    public Drawable getUserBadgedDrawableForDensity(Drawable drawable, UserHandle userHandle, Rect rect, int i) {
        return delegate.getUserBadgedDrawableForDensity(drawable, userHandle, rect, i);
    }

    @Override
    public CharSequence getUserBadgedLabel(CharSequence charSequence, UserHandle userHandle) {
        return delegate.getUserBadgedLabel(charSequence, userHandle);
    }

    @Override
    public CharSequence getText(String s, int i, ApplicationInfo applicationInfo) {
        return delegate.getText(s, i, applicationInfo);
    }

    @Override
    public XmlResourceParser getXml(String s, int i, ApplicationInfo applicationInfo) {
        return delegate.getXml(s, i, applicationInfo);
    }

    @Override
    public CharSequence getApplicationLabel(ApplicationInfo applicationInfo) {
        return delegate.getApplicationLabel(applicationInfo);
    }

    @Override
    public Resources getResourcesForActivity(ComponentName componentName) throws NameNotFoundException {
        return delegate.getResourcesForActivity(componentName);
    }

    @Override
    public Resources getResourcesForApplication(ApplicationInfo applicationInfo) throws NameNotFoundException {
        return delegate.getResourcesForApplication(applicationInfo);
    }

    @Override
    public Resources getResourcesForApplication(String s) throws NameNotFoundException {
        return delegate.getResourcesForApplication(s);
    }

    @Override
    public void verifyPendingInstall(int i, int i1) {
        delegate.verifyPendingInstall(i, i1);
    }

    @Override
    public void extendVerificationTimeout(int i, int i1, long l) {
        delegate.extendVerificationTimeout(i, i1, l);
    }

    @Override
    public void setInstallerPackageName(String s, String s1) {
        delegate.setInstallerPackageName(s, s1);
    }

    @Override
    public String getInstallerPackageName(String s) {
        return delegate.getInstallerPackageName(s);
    }

    @Override
    public void addPackageToPreferred(String s) {
        delegate.addPackageToPreferred(s);
    }

    @Override
    public void removePackageFromPreferred(String s) {
        delegate.removePackageFromPreferred(s);
    }

    @Override
    public List<PackageInfo> getPreferredPackages(int i) {
        return delegate.getPreferredPackages(i);
    }

    @Override
    public void addPreferredActivity(IntentFilter intentFilter, int i, ComponentName[] componentNames, ComponentName componentName) {
        delegate.addPreferredActivity(intentFilter, i, componentNames, componentName);
    }

    @Override
    public void clearPackagePreferredActivities(String s) {
        delegate.clearPackagePreferredActivities(s);
    }

    @Override
    public int getPreferredActivities(List<IntentFilter> list, List<ComponentName> list1, String s) {
        return delegate.getPreferredActivities(list, list1, s);
    }

    @Override
    public void setComponentEnabledSetting(ComponentName componentName, int i, int i1) {
        delegate.setComponentEnabledSetting(componentName, i, i1);
    }

    @Override
    public int getComponentEnabledSetting(ComponentName componentName) {
        return delegate.getComponentEnabledSetting(componentName);
    }

    @Override
    public void setApplicationEnabledSetting(String s, int i, int i1) {
        delegate.setApplicationEnabledSetting(s, i, i1);
    }

    @Override
    public int getApplicationEnabledSetting(String s) {
        return delegate.getApplicationEnabledSetting(s);
    }

    @Override
    public boolean isSafeMode() {
        return delegate.isSafeMode();
    }

    @Override
    public void setApplicationCategoryHint(@NonNull String packageName, int categoryHint) {
        delegate.setApplicationCategoryHint(packageName, categoryHint);
    }

    @NonNull
    @Override
    public PackageInstaller getPackageInstaller() {
        return delegate.getPackageInstaller();
    }

    @Override
    public boolean canRequestPackageInstalls() {
        return delegate.canRequestPackageInstalls();
    }

    @Override
    public void registerDexModule(@NonNull String dexModulePath, DexModuleRegisterCallback callback) {
        delegate.registerDexModule(dexModulePath, callback);
    }
}
