package com.galtenor.kxqp.gs.ui.folder.apk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A game package found on the SD card. type (also installType): 1 an APK, 2 an XAPK (APK with
 * OBB data), 3 a split APK archive (.apks/.apkm). The import step fills the paths it extracts to.
 */
public class ApkItem implements Parcelable {
    public String filePath;
    public int type;
    public int installType;
    public String packageName;
    public String appName;
    public int versionCode;
    public String versionName;
    public long size;
    public int splitCount;
    public boolean selected;

    /** Where the import put the package's APK (XAPK: the extracted APK). */
    public String copyPath;
    public String importPath;
    /** Where the import put the OBB data of an XAPK. */
    public String obbPath;
    public String extractPath;
    public boolean extracted;
    public int xapkFlag;
    /** The base APK of a split archive. */
    public String masterApkPath;
    public String baseApkPath;

    public ApkItem() {
    }

    /** Reads the package's name and version from an .apk, .xapk or .apks/.apkm file. */
    public static ApkItem create(Context context, File file) {
        ApkItem item = new ApkItem();
        item.filePath = file.getAbsolutePath();
        item.size = file.length();
        String name = file.getName().toLowerCase();
        if (name.endsWith(".xapk")) {
            item.type = 2;
            readXapkManifest(item, file);
        } else if (name.endsWith(".apks") || name.endsWith(".apkm")) {
            item.type = 3;
            readSplitArchive(item, file);
        } else {
            item.type = 1;
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(item.filePath, 0);
            if (info != null) {
                item.packageName = info.packageName;
                item.versionCode = info.versionCode;
                item.versionName = info.versionName;
                if (info.applicationInfo != null) {
                    info.applicationInfo.sourceDir = item.filePath;
                    info.applicationInfo.publicSourceDir = item.filePath;
                    item.appName = String.valueOf(info.applicationInfo.loadLabel(pm));
                    item.splitCount = info.splitNames == null ? 0 : info.splitNames.length;
                }
            }
        }
        if (item.appName == null) {
            item.appName = file.getName();
        }
        item.installType = item.type;
        return item;
    }

    private static void readXapkManifest(ApkItem item, File file) {
        try (ZipFile zip = new ZipFile(file)) {
            ZipEntry entry = zip.getEntry("manifest.json");
            if (entry == null) {
                return;
            }
            JSONObject json = new JSONObject(readAll(zip.getInputStream(entry)));
            item.packageName = json.optString("package_name", null);
            item.appName = json.optString("name", null);
            item.versionCode = json.optInt("version_code");
            item.versionName = json.optString("version_name", null);
            item.splitCount = json.optJSONArray("split_apks") == null ? 0 : json.optJSONArray("split_apks").length();
        } catch (Exception e) {
            item.packageName = null;
        }
    }

    private static void readSplitArchive(ApkItem item, File file) {
        try (ZipFile zip = new ZipFile(file)) {
            ZipEntry info = zip.getEntry("info.json");
            if (info != null) {
                JSONObject json = new JSONObject(readAll(zip.getInputStream(info)));
                item.packageName = json.optString("package_name", json.optString("pname", null));
                item.appName = json.optString("app_name", json.optString("name", null));
                item.versionCode = json.optInt("versioncode", json.optInt("version_code"));
            }
            int count = 0;
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                if (e.nextElement().getName().endsWith(".apk")) {
                    count++;
                }
            }
            item.splitCount = Math.max(0, count - 1);
        } catch (Exception e) {
            item.packageName = null;
        }
    }

    static String readAll(InputStream in) throws java.io.IOException {
        try (InputStream input = in) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = input.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    protected ApkItem(Parcel in) {
        filePath = in.readString();
        type = in.readInt();
        installType = in.readInt();
        packageName = in.readString();
        appName = in.readString();
        versionCode = in.readInt();
        versionName = in.readString();
        size = in.readLong();
        splitCount = in.readInt();
        selected = in.readInt() != 0;
        copyPath = in.readString();
        importPath = in.readString();
        obbPath = in.readString();
        extractPath = in.readString();
        extracted = in.readInt() != 0;
        xapkFlag = in.readInt();
        masterApkPath = in.readString();
        baseApkPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filePath);
        dest.writeInt(type);
        dest.writeInt(installType);
        dest.writeString(packageName);
        dest.writeString(appName);
        dest.writeInt(versionCode);
        dest.writeString(versionName);
        dest.writeLong(size);
        dest.writeInt(splitCount);
        dest.writeInt(selected ? 1 : 0);
        dest.writeString(copyPath);
        dest.writeString(importPath);
        dest.writeString(obbPath);
        dest.writeString(extractPath);
        dest.writeInt(extracted ? 1 : 0);
        dest.writeInt(xapkFlag);
        dest.writeString(masterApkPath);
        dest.writeString(baseApkPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ApkItem> CREATOR = new Creator<ApkItem>() {
        @Override
        public ApkItem createFromParcel(Parcel in) {
            return new ApkItem(in);
        }

        @Override
        public ApkItem[] newArray(int size) {
            return new ApkItem[size];
        }
    };

    @Override
    public String toString() {
        return "ApkItem{" + packageName + ", type=" + type + ", vc=" + versionCode + ", path=" + filePath + '}';
    }
}
