package com.galtenor.kxqp.gs.view.folder;

import com.galtenor.kxqp.bean.AppNativeInfo;

/** Told when the user picks an APK file in a FolderView: its package, version and path. */
public interface ApkSelectListener {
    void onApkSelected(AppNativeInfo appInfo);
}
