package com.galtenor.kxqp.gs.ui.folder;

import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.io.File;

/**
 * <p>从SD卡导入拆分apk（.apks/.apkm）界面</p>: the SD-card import's page of split APK archives. It
 * scans and imports as LocalApkFragment does and lists only the split archives it finds.
 */
public class LocalSplitApkFragment extends LocalApkFragment {

    public static LocalSplitApkFragment newInstance() {
        return new LocalSplitApkFragment();
    }

    @Override
    public void onApkFound(File file) {
        String name = file.getName().toLowerCase();
        if (name.endsWith(".apks") || name.endsWith(".apkm")) {
            super.onApkFound(file);
        }
    }

    @Override
    public String getTitle() {
        if (context != null) {
            return ResourceUtil2.getString(context, "split_apk");
        }
        return "";
    }
}
