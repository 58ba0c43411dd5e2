/*
 * Build shim, not project code: the Android SDK's android.jar hides these PackageManager methods, so an app's
 * PackageManager subclass compiles there without them; Robolectric's android-all jar, which this build compiles
 * against, declares them abstract. SlicePackageManager extends this class, and each hidden method goes unchanged
 * to the host manager, as SlicePackageManager's own comment says of every call it does not override.
 */
package com.quick.sdk.slice;

import android.content.pm.PackageManager;

public abstract class HiddenApiPackageManager extends PackageManager {
    private final PackageManager host;

    protected HiddenApiPackageManager(PackageManager host) {
        this.host = host;
    }

    @Override
    public android.content.pm.PackageInfo getPackageInfoAsUser(java.lang.String arg0, int arg1, int arg2) throws android.content.pm.PackageManager.NameNotFoundException {
        return host.getPackageInfoAsUser(arg0, arg1, arg2);
    }

    @Override
    public android.content.Intent getCarLaunchIntentForPackage(java.lang.String arg0) {
        return host.getCarLaunchIntentForPackage(arg0);
    }

    @Override
    public int getPackageUidAsUser(java.lang.String arg0, int arg1) throws android.content.pm.PackageManager.NameNotFoundException {
        return host.getPackageUidAsUser(arg0, arg1);
    }

    @Override
    public int getPackageUidAsUser(java.lang.String arg0, int arg1, int arg2) throws android.content.pm.PackageManager.NameNotFoundException {
        return host.getPackageUidAsUser(arg0, arg1, arg2);
    }

    @Override
    public boolean arePermissionsIndividuallyControlled() {
        return host.arePermissionsIndividuallyControlled();
    }

    @Override
    public boolean isWirelessConsentModeEnabled() {
        return host.isWirelessConsentModeEnabled();
    }

    @Override
    public android.content.pm.ApplicationInfo getApplicationInfoAsUser(java.lang.String arg0, int arg1, int arg2) throws android.content.pm.PackageManager.NameNotFoundException {
        return host.getApplicationInfoAsUser(arg0, arg1, arg2);
    }

    @Override
    public java.util.List<android.content.pm.PackageInfo> getInstalledPackagesAsUser(int arg0, int arg1) {
        return host.getInstalledPackagesAsUser(arg0, arg1);
    }

    @Override
    public void grantRuntimePermission(java.lang.String arg0, java.lang.String arg1, android.os.UserHandle arg2) {
        host.grantRuntimePermission(arg0, arg1, arg2);
    }

    @Override
    public void revokeRuntimePermission(java.lang.String arg0, java.lang.String arg1, android.os.UserHandle arg2) {
        host.revokeRuntimePermission(arg0, arg1, arg2);
    }

    @Override
    public int getPermissionFlags(java.lang.String arg0, java.lang.String arg1, android.os.UserHandle arg2) {
        return host.getPermissionFlags(arg0, arg1, arg2);
    }

    @Override
    public void updatePermissionFlags(java.lang.String arg0, java.lang.String arg1, int arg2, int arg3, android.os.UserHandle arg4) {
        host.updatePermissionFlags(arg0, arg1, arg2, arg3, arg4);
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(java.lang.String arg0) {
        return host.shouldShowRequestPermissionRationale(arg0);
    }

    @Override
    public java.lang.String[] getNamesForUids(int[] arg0) {
        return host.getNamesForUids(arg0);
    }

    @Override
    public int getUidForSharedUser(java.lang.String arg0) throws android.content.pm.PackageManager.NameNotFoundException {
        return host.getUidForSharedUser(arg0);
    }

    @Override
    public java.util.List<android.content.pm.ApplicationInfo> getInstalledApplicationsAsUser(int arg0, int arg1) {
        return host.getInstalledApplicationsAsUser(arg0, arg1);
    }

    @Override
    public java.util.List<android.content.pm.InstantAppInfo> getInstantApps() {
        return host.getInstantApps();
    }

    @Override
    public android.graphics.drawable.Drawable getInstantAppIcon(java.lang.String arg0) {
        return host.getInstantAppIcon(arg0);
    }

    @Override
    public int getInstantAppCookieMaxSize() {
        return host.getInstantAppCookieMaxSize();
    }

    @Override
    public boolean setInstantAppCookie(byte[] arg0) {
        return host.setInstantAppCookie(arg0);
    }

    @Override
    public java.util.List<android.content.pm.SharedLibraryInfo> getSharedLibrariesAsUser(int arg0, int arg1) {
        return host.getSharedLibrariesAsUser(arg0, arg1);
    }

    @Override
    public java.lang.String getServicesSystemSharedLibraryPackageName() {
        return host.getServicesSystemSharedLibraryPackageName();
    }

    @Override
    public java.lang.String getSharedSystemSharedLibraryPackageName() {
        return host.getSharedSystemSharedLibraryPackageName();
    }

    @Override
    public android.content.pm.ResolveInfo resolveActivityAsUser(android.content.Intent arg0, int arg1, int arg2) {
        return host.resolveActivityAsUser(arg0, arg1, arg2);
    }

    @Override
    public java.util.List<android.content.pm.ResolveInfo> queryIntentActivitiesAsUser(android.content.Intent arg0, int arg1, int arg2) {
        return host.queryIntentActivitiesAsUser(arg0, arg1, arg2);
    }

    @Override
    public java.util.List<android.content.pm.ResolveInfo> queryBroadcastReceiversAsUser(android.content.Intent arg0, int arg1, int arg2) {
        return host.queryBroadcastReceiversAsUser(arg0, arg1, arg2);
    }

    @Override
    public android.content.pm.ResolveInfo resolveServiceAsUser(android.content.Intent arg0, int arg1, int arg2) {
        return host.resolveServiceAsUser(arg0, arg1, arg2);
    }

    @Override
    public java.util.List<android.content.pm.ResolveInfo> queryIntentServicesAsUser(android.content.Intent arg0, int arg1, int arg2) {
        return host.queryIntentServicesAsUser(arg0, arg1, arg2);
    }

    @Override
    public java.util.List<android.content.pm.ResolveInfo> queryIntentContentProvidersAsUser(android.content.Intent arg0, int arg1, int arg2) {
        return host.queryIntentContentProvidersAsUser(arg0, arg1, arg2);
    }

    @Override
    public android.content.pm.ProviderInfo resolveContentProviderAsUser(java.lang.String arg0, int arg1, int arg2) {
        return host.resolveContentProviderAsUser(arg0, arg1, arg2);
    }

    @Override
    public android.graphics.drawable.Drawable getUserBadgeForDensity(android.os.UserHandle arg0, int arg1) {
        return host.getUserBadgeForDensity(arg0, arg1);
    }

    @Override
    public android.graphics.drawable.Drawable getUserBadgeForDensityNoBackground(android.os.UserHandle arg0, int arg1) {
        return host.getUserBadgeForDensityNoBackground(arg0, arg1);
    }

    @Override
    public android.content.res.Resources getResourcesForApplicationAsUser(java.lang.String arg0, int arg1) throws android.content.pm.PackageManager.NameNotFoundException {
        return host.getResourcesForApplicationAsUser(arg0, arg1);
    }

    @Override
    public int installExistingPackage(java.lang.String arg0) throws android.content.pm.PackageManager.NameNotFoundException {
        return host.installExistingPackage(arg0);
    }

    @Override
    public int installExistingPackage(java.lang.String arg0, int arg1) throws android.content.pm.PackageManager.NameNotFoundException {
        return host.installExistingPackage(arg0, arg1);
    }

    @Override
    public int installExistingPackageAsUser(java.lang.String arg0, int arg1) throws android.content.pm.PackageManager.NameNotFoundException {
        return host.installExistingPackageAsUser(arg0, arg1);
    }

    @Override
    public void verifyIntentFilter(int arg0, int arg1, java.util.List<java.lang.String> arg2) {
        host.verifyIntentFilter(arg0, arg1, arg2);
    }

    @Override
    public int getIntentVerificationStatusAsUser(java.lang.String arg0, int arg1) {
        return host.getIntentVerificationStatusAsUser(arg0, arg1);
    }

    @Override
    public boolean updateIntentVerificationStatusAsUser(java.lang.String arg0, int arg1, int arg2) {
        return host.updateIntentVerificationStatusAsUser(arg0, arg1, arg2);
    }

    @Override
    public java.util.List<android.content.pm.IntentFilterVerificationInfo> getIntentFilterVerifications(java.lang.String arg0) {
        return host.getIntentFilterVerifications(arg0);
    }

    @Override
    public java.util.List<android.content.IntentFilter> getAllIntentFilters(java.lang.String arg0) {
        return host.getAllIntentFilters(arg0);
    }

    @Override
    public java.lang.String getDefaultBrowserPackageNameAsUser(int arg0) {
        return host.getDefaultBrowserPackageNameAsUser(arg0);
    }

    @Override
    public boolean setDefaultBrowserPackageNameAsUser(java.lang.String arg0, int arg1) {
        return host.setDefaultBrowserPackageNameAsUser(arg0, arg1);
    }

    @Override
    public void setUpdateAvailable(java.lang.String arg0, boolean arg1) {
        host.setUpdateAvailable(arg0, arg1);
    }

    @Override
    public void deletePackage(java.lang.String arg0, android.content.pm.IPackageDeleteObserver arg1, int arg2) {
        host.deletePackage(arg0, arg1, arg2);
    }

    @Override
    public void deletePackageAsUser(java.lang.String arg0, android.content.pm.IPackageDeleteObserver arg1, int arg2, int arg3) {
        host.deletePackageAsUser(arg0, arg1, arg2, arg3);
    }

    @Override
    public void clearApplicationUserData(java.lang.String arg0, android.content.pm.IPackageDataObserver arg1) {
        host.clearApplicationUserData(arg0, arg1);
    }

    @Override
    public void deleteApplicationCacheFiles(java.lang.String arg0, android.content.pm.IPackageDataObserver arg1) {
        host.deleteApplicationCacheFiles(arg0, arg1);
    }

    @Override
    public void deleteApplicationCacheFilesAsUser(java.lang.String arg0, int arg1, android.content.pm.IPackageDataObserver arg2) {
        host.deleteApplicationCacheFilesAsUser(arg0, arg1, arg2);
    }

    @Override
    public void freeStorageAndNotify(java.lang.String arg0, long arg1, android.content.pm.IPackageDataObserver arg2) {
        host.freeStorageAndNotify(arg0, arg1, arg2);
    }

    @Override
    public void freeStorage(java.lang.String arg0, long arg1, android.content.IntentSender arg2) {
        host.freeStorage(arg0, arg1, arg2);
    }

    @Override
    public void getPackageSizeInfoAsUser(java.lang.String arg0, int arg1, android.content.pm.IPackageStatsObserver arg2) {
        host.getPackageSizeInfoAsUser(arg0, arg1, arg2);
    }

    @Override
    public void replacePreferredActivity(android.content.IntentFilter arg0, int arg1, android.content.ComponentName[] arg2, android.content.ComponentName arg3) {
        host.replacePreferredActivity(arg0, arg1, arg2, arg3);
    }

    @Override
    public android.content.ComponentName getHomeActivities(java.util.List<android.content.pm.ResolveInfo> arg0) {
        return host.getHomeActivities(arg0);
    }

    @Override
    public void flushPackageRestrictionsAsUser(int arg0) {
        host.flushPackageRestrictionsAsUser(arg0);
    }

    @Override
    public boolean setApplicationHiddenSettingAsUser(java.lang.String arg0, boolean arg1, android.os.UserHandle arg2) {
        return host.setApplicationHiddenSettingAsUser(arg0, arg1, arg2);
    }

    @Override
    public boolean getApplicationHiddenSettingAsUser(java.lang.String arg0, android.os.UserHandle arg1) {
        return host.getApplicationHiddenSettingAsUser(arg0, arg1);
    }

    @Override
    public void addOnPermissionsChangeListener(android.content.pm.PackageManager.OnPermissionsChangedListener arg0) {
        host.addOnPermissionsChangeListener(arg0);
    }

    @Override
    public void removeOnPermissionsChangeListener(android.content.pm.PackageManager.OnPermissionsChangedListener arg0) {
        host.removeOnPermissionsChangeListener(arg0);
    }

    @Override
    public android.content.pm.KeySet getKeySetByAlias(java.lang.String arg0, java.lang.String arg1) {
        return host.getKeySetByAlias(arg0, arg1);
    }

    @Override
    public android.content.pm.KeySet getSigningKeySet(java.lang.String arg0) {
        return host.getSigningKeySet(arg0);
    }

    @Override
    public boolean isSignedBy(java.lang.String arg0, android.content.pm.KeySet arg1) {
        return host.isSignedBy(arg0, arg1);
    }

    @Override
    public boolean isSignedByExactly(java.lang.String arg0, android.content.pm.KeySet arg1) {
        return host.isSignedByExactly(arg0, arg1);
    }

    @Override
    public boolean isPackageSuspendedForUser(java.lang.String arg0, int arg1) {
        return host.isPackageSuspendedForUser(arg0, arg1);
    }

    @Override
    public int getMoveStatus(int arg0) {
        return host.getMoveStatus(arg0);
    }

    @Override
    public void registerMoveCallback(android.content.pm.PackageManager.MoveCallback arg0, android.os.Handler arg1) {
        host.registerMoveCallback(arg0, arg1);
    }

    @Override
    public void unregisterMoveCallback(android.content.pm.PackageManager.MoveCallback arg0) {
        host.unregisterMoveCallback(arg0);
    }

    @Override
    public int movePackage(java.lang.String arg0, android.os.storage.VolumeInfo arg1) {
        return host.movePackage(arg0, arg1);
    }

    @Override
    public android.os.storage.VolumeInfo getPackageCurrentVolume(android.content.pm.ApplicationInfo arg0) {
        return host.getPackageCurrentVolume(arg0);
    }

    @Override
    public java.util.List<android.os.storage.VolumeInfo> getPackageCandidateVolumes(android.content.pm.ApplicationInfo arg0) {
        return host.getPackageCandidateVolumes(arg0);
    }

    @Override
    public int movePrimaryStorage(android.os.storage.VolumeInfo arg0) {
        return host.movePrimaryStorage(arg0);
    }

    @Override
    public android.os.storage.VolumeInfo getPrimaryStorageCurrentVolume() {
        return host.getPrimaryStorageCurrentVolume();
    }

    @Override
    public java.util.List<android.os.storage.VolumeInfo> getPrimaryStorageCandidateVolumes() {
        return host.getPrimaryStorageCandidateVolumes();
    }

    @Override
    public android.content.pm.VerifierDeviceIdentity getVerifierDeviceIdentity() {
        return host.getVerifierDeviceIdentity();
    }

    @Override
    public boolean isUpgrade() {
        return host.isUpgrade();
    }

    @Override
    public void addCrossProfileIntentFilter(android.content.IntentFilter arg0, int arg1, int arg2, int arg3) {
        host.addCrossProfileIntentFilter(arg0, arg1, arg2, arg3);
    }

    @Override
    public void clearCrossProfileIntentFilters(int arg0) {
        host.clearCrossProfileIntentFilters(arg0);
    }

    @Override
    public android.graphics.drawable.Drawable loadItemIcon(android.content.pm.PackageItemInfo arg0, android.content.pm.ApplicationInfo arg1) {
        return host.loadItemIcon(arg0, arg1);
    }

    @Override
    public android.graphics.drawable.Drawable loadUnbadgedItemIcon(android.content.pm.PackageItemInfo arg0, android.content.pm.ApplicationInfo arg1) {
        return host.loadUnbadgedItemIcon(arg0, arg1);
    }

    @Override
    public boolean isPackageAvailable(java.lang.String arg0) {
        return host.isPackageAvailable(arg0);
    }

    @Override
    public int getInstallReason(java.lang.String arg0, android.os.UserHandle arg1) {
        return host.getInstallReason(arg0, arg1);
    }

    @Override
    public android.content.ComponentName getInstantAppResolverSettingsComponent() {
        return host.getInstantAppResolverSettingsComponent();
    }

    @Override
    public android.content.ComponentName getInstantAppInstallerComponent() {
        return host.getInstantAppInstallerComponent();
    }

    @Override
    public java.lang.String getInstantAppAndroidId(java.lang.String arg0, android.os.UserHandle arg1) {
        return host.getInstantAppAndroidId(arg0, arg1);
    }
}
