/*
 * Builds where a downloaded language package is stored and recovers the game package from a
 * download name. Paths take the form data path, download/language, chinese or original, package,
 * version code, then name.language; a path whose canonical form leaves its type's root is
 * rejected, for example when pkg or the name holds .. segments.
 */
package com.galtenor.kxqp.gs.gamelanguage;

import android.content.Context;

import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.gs.util.StringUtils;

import java.io.File;
import java.io.IOException;

public class LanguageFileUtils {

    /**
     * The third argument becomes the file name; callers pass the server file name. The directory
     * is created only after the path check passes.
     */
    public static String buildLanguageFilePath(Context context,boolean original, String languageVersion, String pkg, String verCode) {
        if (!original) {
            String languageRoot = PathUtil.getDataPkgPath(context) + "download" +
                    File.separator + "language" + File.separator +
                    "chinese" + File.separator;
            String chineseFilePathRoot = languageRoot +
                    pkg + File.separator +
                    verCode + File.separator;
            String filePath = chineseFilePathRoot + languageVersion + ".language";
            if (!isInsideDir(languageRoot, filePath)) {
                return null;
            }
            PathUtil.ensureDirectory(chineseFilePathRoot);
            return filePath;
        }
        String languageRoot = PathUtil.getDataPkgPath(context) + "download" +
                File.separator + "language" + File.separator +
                "original" + File.separator;
        String chineseFilePathRoot = languageRoot +
                pkg + File.separator +
                verCode + File.separator;
        String filePath = chineseFilePathRoot + languageVersion + ".language";
        if (!isInsideDir(languageRoot, filePath)) {
            return null;
        }
        PathUtil.ensureDirectory(chineseFilePathRoot);
        return filePath;
    }

    /**
     * Canonical paths resolve .. and symbolic links, and the separator appended to the base stops
     * a sibling such as chinese2 from passing as inside chinese; any IOException counts as
     * outside.
     */
    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 由文件名称获取包名
     *  XXXXXX__language__XXXXXXXX
     *  按分隔符分割出包名
     */
    public static String extractPackageName(String fileName){
        // Exactly one separator is required: abc__language__v1 gives abc, while a name without it
        // or with it twice gives null.
        if(!StringUtils.isEmpty(fileName)){
            String[] nameArray = fileName.split("__language__");
            if(nameArray.length == 2){
                return nameArray[0];
            }
        }
        return null;
    }
}
