/*
 * Describes a game import event. The nested groups hold fixed labels for import type, install
 * source and single or multiple APK, and the fields carry the reported values next to those
 * inherited from AppBaseInfo.
 */
package com.mibelor.bytedancebi.bean;

import com.mibelor.bytedancebi.base.AppBaseInfo;

/**
 * 游戏导入
 */
public class BiEventAppImport extends AppBaseInfo {

    public interface ImportType {
        String GT = "GT导入";
        String XAPK = "XAPK导入";
        String APK = "安装包导入";
        String ICON = "游戏图标导入";
        String GOOGLE_PLAY = "GP导入";
        String INSTALLED = "游戏整包导入";
        String DIR = "文件夹导入";

    }

    public static class ApkType {
        public static final String SINGLE_APK = "单APK";
        public static final String MULTIPLE_APK = "多APK";
    }

    public interface InstallSource {
        String IMPORT_NATIVE = "本机导入";
        /**
         * Holds the same text as ImportType.GT, so the two can't be told apart by value alone.
         */
        String XAPK_FROM_GT = "GT导入";
        String XAPK_FROM_SDCARD = "SD卡导入";
        String DIRECT_DOWNLOAD = "直接下载";
        String UPDATE = "更新";
    }


    public String import_type;

    public String is_succeed;

    public String game_type;

    public String game_property_type;

    public String keyword_search;

    public String button_function;

    public String install_source;
}
