/*
 * Gson model of an unzipped package's manifest.json: the game package, the language type, a
 * version code and the list of files to place. isOriginal is true only for type original, which
 * ChangeLanguageResultHandler uses to pick its event codes and labels.
 */
package com.galtenor.kxqp.gs.gamelanguage;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LanguageParseInfo {
    @SerializedName("pkg")
    public String pkg;
    @SerializedName("type")
    public String type;
    @SerializedName("verCode")
    public int verCode;
    @SerializedName("files")
    public List<SingleLanguageFileInfo> files;


    /**
     * One file entry from the manifest, naming where the file goes and, for file types, its md5.
     */
    public static class SingleLanguageFileInfo {

        /**
         * Passes with a non-empty md5 and a targetPathType of path_type_data_data,
         * path_type_android_data or path_type_data_vm, or with path_type_dir_vm or
         * path_type_android_dir and any md5; targetPath and fileName must also be non-empty. E.g.
         * path_type_dir_vm without md5 passes, path_type_data_data without md5 fails.
         */
        public boolean isValid() {
            // 目录类型不校验 md5
            if (!((!TextUtils.isEmpty(md5) && !TextUtils.isEmpty(targetPathType) &&
                    (TextUtils.equals(targetPathType, "path_type_data_data") ||
                            TextUtils.equals(targetPathType, "path_type_android_data") ||
                            TextUtils.equals(targetPathType, "path_type_data_vm")))
                    || TextUtils.equals(targetPathType, "path_type_dir_vm")
                    || TextUtils.equals(targetPathType, "path_type_android_dir"))
            ) {
                return false;
            }

            if (TextUtils.isEmpty(targetPath) || TextUtils.isEmpty(fileName)) {
                return false;
            }
            return true;
        }

        @SerializedName("md5")
        public String md5;
        @SerializedName("targetPathType")
        public String targetPathType;
        @SerializedName("targetPath")
        public String targetPath;
        /**
         * The JSON key is spelled taregtFileName, so the manifest must use that exact key for
         * fileName to be filled.
         */
        @SerializedName("taregtFileName")
        public String fileName;

        @Override
        public String toString() {
            return "SingleLanguageFileInfo{" +
                    "md5='" + md5 + '\'' +
                    ", targetPathType='" + targetPathType + '\'' +
                    ", targetPath='" + targetPath + '\'' +
                    ", fileName='" + fileName + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "LanguageParseInfo{" +
                "pkg='" + pkg + '\'' +
                ", type='" + type + '\'' +
                ", verCode=" + verCode +
                ", mSingleLanguageFileInfos=" + files +
                '}';
    }

    public boolean isOriginal() {
        return TextUtils.equals(type, "original");
    }

}
