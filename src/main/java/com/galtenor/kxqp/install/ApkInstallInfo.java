/*
 * Pairs an APK File with its parsed PackageInfo in a mutable holder; both fields start null and
 * change only through the setters.
 */
package com.galtenor.kxqp.install;

import android.content.pm.PackageInfo;

import java.io.File;

public class ApkInstallInfo {

  private File file;
  private PackageInfo packageInfo;

  public File getFile() {
    return file;
  }

  public void setFile(File file) {
    this.file = file;
  }

  public PackageInfo getPackageInfo() {
    return packageInfo;
  }

  public void setPackageInfo(PackageInfo packageInfo) {
    this.packageInfo = packageInfo;
  }
}
