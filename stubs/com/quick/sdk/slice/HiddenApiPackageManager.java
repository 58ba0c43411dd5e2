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
    public android.content.pm.PackageInfo getPackageInfoAsUser(java.lang.String packageName, int flags, int userId) throws android.content.pm.PackageManager.NameNotFoundException {
        return host.getPackageInfoAsUser(packageName, flags, userId);
    }

    @Override
    public android.content.Intent getCarLaunchIntentForPackage(java.lang.String packageName) {
        return host.getCarLaunchIntentForPackage(packageName);
    }

    @Override
    public int getPackageUidAsUser(java.lang.String packageName, int userId) throws android.content.pm.PackageManager.NameNotFoundException {
        return host.getPackageUidAsUser(packageName, userId);
    }

    @Override
    public int getPackageUidAsUser(java.lang.String packageName, int flags, int userId) throws android.content.pm.PackageManager.NameNotFoundException {
        return host.getPackageUidAsUser(packageName, flags, userId);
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
    public android.content.pm.ApplicationInfo getApplicationInfoAsUser(java.lang.String packageName, int flags, int userId) throws android.content.pm.PackageManager.NameNotFoundException {
        return host.getApplicationInfoAsUser(packageName, flags, userId);
    }

    @Override
    public java.util.List<android.content.pm.PackageInfo> getInstalledPackagesAsUser(int flags, int userId) {
        return host.getInstalledPackagesAsUser(flags, userId);
    }

    @Override
    public void grantRuntimePermission(java.lang.String packageName, java.lang.String permName, android.os.UserHandle user) {
        host.grantRuntimePermission(packageName, permName, user);
    }

    @Override
    public void revokeRuntimePermission(java.lang.String packageName, java.lang.String permName, android.os.UserHandle user) {
        host.revokeRuntimePermission(packageName, permName, user);
    }

    @Override
    public int getPermissionFlags(java.lang.String permName, java.lang.String packageName, android.os.UserHandle user) {
        return host.getPermissionFlags(permName, packageName, user);
    }

    @Override
    public void updatePermissionFlags(java.lang.String permName, java.lang.String packageName, int flagMask, int flagValues, android.os.UserHandle user) {
        host.updatePermissionFlags(permName, packageName, flagMask, flagValues, user);
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(java.lang.String permName) {
        return host.shouldShowRequestPermissionRationale(permName);
    }

    @Override
    public java.lang.String[] getNamesForUids(int[] uids) {
        return host.getNamesForUids(uids);
    }

    @Override
    public int getUidForSharedUser(java.lang.String sharedUserName) throws android.content.pm.PackageManager.NameNotFoundException {
        return host.getUidForSharedUser(sharedUserName);
    }

    @Override
    public java.util.List<android.content.pm.ApplicationInfo> getInstalledApplicationsAsUser(int flags, int userId) {
        return host.getInstalledApplicationsAsUser(flags, userId);
    }

    @Override
    public java.util.List<android.content.pm.InstantAppInfo> getInstantApps() {
        return host.getInstantApps();
    }

    @Override
    public android.graphics.drawable.Drawable getInstantAppIcon(java.lang.String packageName) {
        return host.getInstantAppIcon(packageName);
    }

    @Override
    public int getInstantAppCookieMaxSize() {
        return host.getInstantAppCookieMaxSize();
    }

    @Override
    public boolean setInstantAppCookie(byte[] cookie) {
        return host.setInstantAppCookie(cookie);
    }

    @Override
    public java.util.List<android.content.pm.SharedLibraryInfo> getSharedLibrariesAsUser(int flags, int userId) {
        return host.getSharedLibrariesAsUser(flags, userId);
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
    public android.content.pm.ResolveInfo resolveActivityAsUser(android.content.Intent intent, int flags, int userId) {
        return host.resolveActivityAsUser(intent, flags, userId);
    }

    @Override
    public java.util.List<android.content.pm.ResolveInfo> queryIntentActivitiesAsUser(android.content.Intent intent, int flags, int userId) {
        return host.queryIntentActivitiesAsUser(intent, flags, userId);
    }

    @Override
    public java.util.List<android.content.pm.ResolveInfo> queryBroadcastReceiversAsUser(android.content.Intent intent, int flags, int userId) {
        return host.queryBroadcastReceiversAsUser(intent, flags, userId);
    }

    @Override
    public android.content.pm.ResolveInfo resolveServiceAsUser(android.content.Intent intent, int flags, int userId) {
        return host.resolveServiceAsUser(intent, flags, userId);
    }

    @Override
    public java.util.List<android.content.pm.ResolveInfo> queryIntentServicesAsUser(android.content.Intent intent, int flags, int userId) {
        return host.queryIntentServicesAsUser(intent, flags, userId);
    }

    @Override
    public java.util.List<android.content.pm.ResolveInfo> queryIntentContentProvidersAsUser(android.content.Intent intent, int flags, int userId) {
        return host.queryIntentContentProvidersAsUser(intent, flags, userId);
    }

    @Override
    public android.content.pm.ProviderInfo resolveContentProviderAsUser(java.lang.String providerName, int flags, int userId) {
        return host.resolveContentProviderAsUser(providerName, flags, userId);
    }

    @Override
    public android.graphics.drawable.Drawable getUserBadgeForDensity(android.os.UserHandle user, int density) {
        return host.getUserBadgeForDensity(user, density);
    }

    @Override
    public android.graphics.drawable.Drawable getUserBadgeForDensityNoBackground(android.os.UserHandle user, int density) {
        return host.getUserBadgeForDensityNoBackground(user, density);
    }

    @Override
    public android.content.res.Resources getResourcesForApplicationAsUser(java.lang.String packageName, int userId) throws android.content.pm.PackageManager.NameNotFoundException {
        return host.getResourcesForApplicationAsUser(packageName, userId);
    }

    @Override
    public int installExistingPackage(java.lang.String packageName) throws android.content.pm.PackageManager.NameNotFoundException {
        return host.installExistingPackage(packageName);
    }

    @Override
    public int installExistingPackage(java.lang.String packageName, int installReason) throws android.content.pm.PackageManager.NameNotFoundException {
        return host.installExistingPackage(packageName, installReason);
    }

    @Override
    public int installExistingPackageAsUser(java.lang.String packageName, int userId) throws android.content.pm.PackageManager.NameNotFoundException {
        return host.installExistingPackageAsUser(packageName, userId);
    }

    @Override
    public void verifyIntentFilter(int verificationId, int verificationCode, java.util.List<java.lang.String> failedDomains) {
        host.verifyIntentFilter(verificationId, verificationCode, failedDomains);
    }

    @Override
    public int getIntentVerificationStatusAsUser(java.lang.String packageName, int userId) {
        return host.getIntentVerificationStatusAsUser(packageName, userId);
    }

    @Override
    public boolean updateIntentVerificationStatusAsUser(java.lang.String packageName, int status, int userId) {
        return host.updateIntentVerificationStatusAsUser(packageName, status, userId);
    }

    @Override
    public java.util.List<android.content.pm.IntentFilterVerificationInfo> getIntentFilterVerifications(java.lang.String packageName) {
        return host.getIntentFilterVerifications(packageName);
    }

    @Override
    public java.util.List<android.content.IntentFilter> getAllIntentFilters(java.lang.String packageName) {
        return host.getAllIntentFilters(packageName);
    }

    @Override
    public java.lang.String getDefaultBrowserPackageNameAsUser(int userId) {
        return host.getDefaultBrowserPackageNameAsUser(userId);
    }

    @Override
    public boolean setDefaultBrowserPackageNameAsUser(java.lang.String packageName, int userId) {
        return host.setDefaultBrowserPackageNameAsUser(packageName, userId);
    }

    @Override
    public void setUpdateAvailable(java.lang.String packageName, boolean updateAvailable) {
        host.setUpdateAvailable(packageName, updateAvailable);
    }

    @Override
    public void deletePackage(java.lang.String packageName, android.content.pm.IPackageDeleteObserver observer, int flags) {
        host.deletePackage(packageName, observer, flags);
    }

    @Override
    public void deletePackageAsUser(java.lang.String packageName, android.content.pm.IPackageDeleteObserver observer, int flags, int userId) {
        host.deletePackageAsUser(packageName, observer, flags, userId);
    }

    @Override
    public void clearApplicationUserData(java.lang.String packageName, android.content.pm.IPackageDataObserver observer) {
        host.clearApplicationUserData(packageName, observer);
    }

    @Override
    public void deleteApplicationCacheFiles(java.lang.String packageName, android.content.pm.IPackageDataObserver observer) {
        host.deleteApplicationCacheFiles(packageName, observer);
    }

    @Override
    public void deleteApplicationCacheFilesAsUser(java.lang.String packageName, int userId, android.content.pm.IPackageDataObserver observer) {
        host.deleteApplicationCacheFilesAsUser(packageName, userId, observer);
    }

    @Override
    public void freeStorageAndNotify(java.lang.String volumeUuid, long freeStorageSize, android.content.pm.IPackageDataObserver observer) {
        host.freeStorageAndNotify(volumeUuid, freeStorageSize, observer);
    }

    @Override
    public void freeStorage(java.lang.String volumeUuid, long freeStorageSize, android.content.IntentSender statusReceiver) {
        host.freeStorage(volumeUuid, freeStorageSize, statusReceiver);
    }

    @Override
    public void getPackageSizeInfoAsUser(java.lang.String packageName, int userId, android.content.pm.IPackageStatsObserver observer) {
        host.getPackageSizeInfoAsUser(packageName, userId, observer);
    }

    @Override
    public void replacePreferredActivity(android.content.IntentFilter filter, int match, android.content.ComponentName[] set, android.content.ComponentName activity) {
        host.replacePreferredActivity(filter, match, set, activity);
    }

    @Override
    public android.content.ComponentName getHomeActivities(java.util.List<android.content.pm.ResolveInfo> outActivities) {
        return host.getHomeActivities(outActivities);
    }

    @Override
    public void flushPackageRestrictionsAsUser(int userId) {
        host.flushPackageRestrictionsAsUser(userId);
    }

    @Override
    public boolean setApplicationHiddenSettingAsUser(java.lang.String packageName, boolean hidden, android.os.UserHandle user) {
        return host.setApplicationHiddenSettingAsUser(packageName, hidden, user);
    }

    @Override
    public boolean getApplicationHiddenSettingAsUser(java.lang.String packageName, android.os.UserHandle user) {
        return host.getApplicationHiddenSettingAsUser(packageName, user);
    }

    @Override
    public void addOnPermissionsChangeListener(android.content.pm.PackageManager.OnPermissionsChangedListener listener) {
        host.addOnPermissionsChangeListener(listener);
    }

    @Override
    public void removeOnPermissionsChangeListener(android.content.pm.PackageManager.OnPermissionsChangedListener listener) {
        host.removeOnPermissionsChangeListener(listener);
    }

    @Override
    public android.content.pm.KeySet getKeySetByAlias(java.lang.String packageName, java.lang.String alias) {
        return host.getKeySetByAlias(packageName, alias);
    }

    @Override
    public android.content.pm.KeySet getSigningKeySet(java.lang.String packageName) {
        return host.getSigningKeySet(packageName);
    }

    @Override
    public boolean isSignedBy(java.lang.String packageName, android.content.pm.KeySet keySet) {
        return host.isSignedBy(packageName, keySet);
    }

    @Override
    public boolean isSignedByExactly(java.lang.String packageName, android.content.pm.KeySet keySet) {
        return host.isSignedByExactly(packageName, keySet);
    }

    @Override
    public boolean isPackageSuspendedForUser(java.lang.String packageName, int userId) {
        return host.isPackageSuspendedForUser(packageName, userId);
    }

    @Override
    public int getMoveStatus(int moveId) {
        return host.getMoveStatus(moveId);
    }

    @Override
    public void registerMoveCallback(android.content.pm.PackageManager.MoveCallback callback, android.os.Handler handler) {
        host.registerMoveCallback(callback, handler);
    }

    @Override
    public void unregisterMoveCallback(android.content.pm.PackageManager.MoveCallback callback) {
        host.unregisterMoveCallback(callback);
    }

    @Override
    public int movePackage(java.lang.String packageName, android.os.storage.VolumeInfo volume) {
        return host.movePackage(packageName, volume);
    }

    @Override
    public android.os.storage.VolumeInfo getPackageCurrentVolume(android.content.pm.ApplicationInfo app) {
        return host.getPackageCurrentVolume(app);
    }

    @Override
    public java.util.List<android.os.storage.VolumeInfo> getPackageCandidateVolumes(android.content.pm.ApplicationInfo app) {
        return host.getPackageCandidateVolumes(app);
    }

    @Override
    public int movePrimaryStorage(android.os.storage.VolumeInfo volume) {
        return host.movePrimaryStorage(volume);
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
    public void addCrossProfileIntentFilter(android.content.IntentFilter filter, int sourceUserId, int targetUserId, int flags) {
        host.addCrossProfileIntentFilter(filter, sourceUserId, targetUserId, flags);
    }

    @Override
    public void clearCrossProfileIntentFilters(int sourceUserId) {
        host.clearCrossProfileIntentFilters(sourceUserId);
    }

    @Override
    public android.graphics.drawable.Drawable loadItemIcon(android.content.pm.PackageItemInfo itemInfo, android.content.pm.ApplicationInfo appInfo) {
        return host.loadItemIcon(itemInfo, appInfo);
    }

    @Override
    public android.graphics.drawable.Drawable loadUnbadgedItemIcon(android.content.pm.PackageItemInfo itemInfo, android.content.pm.ApplicationInfo appInfo) {
        return host.loadUnbadgedItemIcon(itemInfo, appInfo);
    }

    @Override
    public boolean isPackageAvailable(java.lang.String packageName) {
        return host.isPackageAvailable(packageName);
    }

    @Override
    public int getInstallReason(java.lang.String packageName, android.os.UserHandle user) {
        return host.getInstallReason(packageName, user);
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
    public java.lang.String getInstantAppAndroidId(java.lang.String packageName, android.os.UserHandle user) {
        return host.getInstantAppAndroidId(packageName, user);
    }
}
