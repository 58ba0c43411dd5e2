/*
 * Builds storage paths for downloaded language packages and recovers an app package from a package
 * file name.
 */
package com.galtenor.kxqp.gs.gamelanguage;

import android.content.Context;

import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.gs.util.StringUtils;

import java.io.File;

public class LanguageChangeUtil {
    /**
     * Both branches build the same layout under the app data path, download/language/(original or
     * chinese)/appPkg/languageDownloadTime/, create that directory, and then append fileName and
     * .language. For example, isOriginal false, appPkg com.a, time 100 and fileName f give
     * .../download/language/chinese/com.a/100/f.language.
     */
    public static String getSaveLanguageFileZipPath(Context context, boolean isOriginal, String fileName, String appPkg, String languageDownloadTime) {
        if (isOriginal) {
            String saveDir = PathUtil.getDataPkgPath(context) + "download" + File.separator +
                    "language" + File.separator +
                    "original" + File.separator +
                    appPkg + File.separator +
                    languageDownloadTime + File.separator;

            //create dir
            PathUtil.ensureDirectory(saveDir);
            return saveDir + fileName + ".language";
        } else {
            String saveDir = PathUtil.getDataPkgPath(context) + "download" + File.separator +
                    "language" + File.separator +
                    "chinese" + File.separator +
                    appPkg + File.separator +
                    languageDownloadTime + File.separator;
            //create dir
            PathUtil.ensureDirectory(saveDir);
            return saveDir + fileName + ".language";
        }
    }

    /**
     * Needs exactly one non-trailing __language__ separator. "com.a__language__x" yields "com.a".
     * A name with no separator, two separators, or a trailing one such as "com.a__language__"
     * gives null, because split drops trailing empty parts.
     */
    public static String getAppPkg(String fileName) {
        if (!StringUtils.isEmpty(fileName)) {
            String[] strings = fileName.split("__language__");
            if (strings.length == 2) {
                return strings[0];
            }
        }
        return null;
    }
}
