package com.galtenor.kxqp.gs.view.folder;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.galtenor.kxqp.bean.AppNativeInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Browses the phone's storage in a FolderView: folders and APK files, one folder at a time, with
 * the path shown in the view's TitleView. Back and a tap on a path title go up; a root is the top.
 */
public class FileBrowser implements TitleView.TitleItemClickListener {
    private static FileBrowser instance;

    private final Context context;
    private final List<File> roots = new ArrayList<>();
    private File currentDir;
    private FolderView folderView;
    private FileAdapter adapter;

    private FileBrowser(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized FileBrowser getInstance(Context context) {
        if (instance == null) {
            instance = new FileBrowser(context);
        }
        return instance;
    }

    /** The storage roots that can be read (the shared external storage). */
    public List<File> scanFiles(Context context) {
        List<File> list = new ArrayList<>();
        File storage = Environment.getExternalStorageDirectory();
        if (storage != null && storage.isDirectory() && storage.canRead()) {
            list.add(storage);
        }
        return list;
    }

    /** Shows the browser's rows in view's list and its path in view's title. */
    public void bind(FolderView view) {
        folderView = view;
        adapter = new FileAdapter(context);
        view.getListView().setAdapter(adapter);
        view.getTitleView().setOnItemClickListener(this);
    }

    /** Starts at the first of the roots. */
    public void startScan(List<File> files, Context context) {
        roots.clear();
        roots.addAll(files);
        open(files.get(0));
    }

    /** A row was tapped (type 1): a folder opens. */
    public void openItem(int position, int type) {
        File file = adapter == null ? null : adapter.getFile(position);
        if (file != null && file.isDirectory()) {
            open(file);
        }
    }

    /** Back goes up one folder; false at a root, so the screen may close. */
    public boolean isBackHandled() {
        if (currentDir == null || roots.contains(currentDir) || currentDir.getParentFile() == null) {
            return false;
        }
        open(currentDir.getParentFile());
        return true;
    }

    /** A path title deep levels above the current folder was tapped. */
    @Override
    public void onTitleClick(int deep, int position) {
        File dir = currentDir;
        for (int i = 0; i < deep && dir != null && !roots.contains(dir); i++) {
            dir = dir.getParentFile();
        }
        if (dir != null) {
            open(dir);
        }
    }

    /** Package name and version code of an APK file; empty values when it can't be read. */
    public AppNativeInfo parseApk(Context context, String path) {
        AppNativeInfo info = new AppNativeInfo();
        info.file_path = path;
        PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(path, 0);
        if (packageInfo != null) {
            info.packageName = packageInfo.packageName;
            info.version_code = packageInfo.versionCode;
        }
        return info;
    }

    /** The folder names from dir's root down to dir. */
    public void fillPathNames(File dir, List<String> names) {
        names.clear();
        File file = dir;
        while (file != null) {
            names.add(0, file.getName());
            if (roots.contains(file)) {
                break;
            }
            file = file.getParentFile();
        }
    }

    private void open(File dir) {
        currentDir = dir;
        List<File> dirs = new ArrayList<>();
        List<File> apks = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isHidden()) {
                    continue;
                }
                if (file.isDirectory()) {
                    dirs.add(file);
                } else if (file.getName().endsWith(".apk")) {
                    apks.add(file);
                }
            }
        }
        Comparator<File> byName = new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.getName().toLowerCase(Locale.ROOT).compareTo(b.getName().toLowerCase(Locale.ROOT));
            }
        };
        Collections.sort(dirs, byName);
        Collections.sort(apks, byName);
        dirs.addAll(apks);
        if (adapter != null) {
            adapter.setFiles(dirs);
        }
        if (folderView != null) {
            folderView.getTitleView().navigateTo(dir);
        }
    }
}
