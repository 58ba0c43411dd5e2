package com.galtenor.kxqp.gs.ui.folder.apk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Prepares the chosen packages for import: an XAPK's APK and OBB data and a split archive's APKs
 * are extracted into the app's import folder; a plain APK is used where it lies.
 */
public class ApkImporter {
    private static final String TAG = "ApkImporter";

    public interface ImportCallback {
        void onImportComplete(List<ApkItem> apkList);
    }

    private final Context context;
    private final ImportCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ApkImporter(Context context, ImportCallback callback) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.callback = callback;
    }

    /** The selected items that can be imported, each package and version once. */
    public List<ApkItem> filterSelected(List<ApkItem> items) {
        List<ApkItem> result = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        if (items == null) {
            return result;
        }
        for (ApkItem item : items) {
            if (item.selected && !TextUtils.isEmpty(item.packageName)
                    && seen.add(item.packageName + ":" + item.versionCode)) {
                result.add(item);
            }
        }
        return result;
    }

    public void importApks(final List<ApkItem> items) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<ApkItem> done = new ArrayList<>();
                for (ApkItem item : items) {
                    try {
                        if (prepare(item)) {
                            done.add(item);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "import " + item + ": " + e);
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onImportComplete(done);
                    }
                });
            }
        }, TAG).start();
    }

    private boolean prepare(ApkItem item) throws Exception {
        if (item.type == 1) {
            item.copyPath = item.filePath;
            item.importPath = item.filePath;
            return new File(item.filePath).exists();
        }
        File dir = new File(context.getFilesDir(), "import/" + item.packageName);
        dir.mkdirs();
        try (ZipFile zip = new ZipFile(item.filePath)) {
            String baseApk = null;
            String obbDir = null;
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                String name = entry.getName();
                if (entry.isDirectory() || name.contains("..")) {
                    continue;
                }
                if (name.endsWith(".apk")) {
                    File out = new File(dir, new File(name).getName());
                    copy(zip.getInputStream(entry), out);
                    if (baseApk == null || name.equals("base.apk") || name.equals(item.packageName + ".apk")) {
                        baseApk = out.getPath();
                    }
                } else if (name.endsWith(".obb")) {
                    File out = new File(dir, "obb/" + new File(name).getName());
                    copy(zip.getInputStream(entry), out);
                    obbDir = out.getParent();
                }
            }
            if (baseApk == null) {
                return false;
            }
            if (item.type == 2) {
                item.copyPath = baseApk;
                item.importPath = baseApk;
                item.obbPath = obbDir;
                item.extractPath = obbDir != null ? obbDir : dir.getPath();
                item.extracted = true;
                item.xapkFlag = 1;
            } else {
                item.masterApkPath = baseApk;
                item.baseApkPath = baseApk;
            }
        }
        return true;
    }

    private static void copy(InputStream in, File out) throws Exception {
        out.getParentFile().mkdirs();
        try (InputStream input = in; OutputStream output = new FileOutputStream(out)) {
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = input.read(buf)) > 0) {
                output.write(buf, 0, n);
            }
        }
    }
}
