/*
 * Builds DownBean download tasks with default fields and matches them against records saved in
 * DownloadDatabase as JSON. A saved record is looked up by the bean's name, then by a cache key
 * built from the app's info, and for an attached patch bean by that bean's own name. JsonUtil then
 * either copies the stored JSON onto the bean or compares the two. New beans start as one-thread
 * tasks over the range 0 to size - 1, with size 0 and an empty md5.
 */
package com.galtenor.kxqp.gs.util;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.multi.database.DownloadDatabase;
import com.galtenor.kxqp.gs.multi.down.model.DownBean;
import com.galtenor.kxqp.gs.resources.GameResources;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;

import java.io.File;
import java.util.List;

public class DownloadBeanUtil {
    /**
     * Changes each bean in place; a bean with no saved record keeps the fields it already has.
     */
    public static void updateDownloadPaths(Context context, List<DownBean> downBeans) {
        for (DownBean downBean : downBeans) {
            final DownloadDatabase database = DownloadDatabase.getInstance(context);
            String json = database.query(downBean.name);
            // With no record under the bean name, the key built from the repository's app info for
            // that package is tried, if the repository knows the package.
            if (TextUtils.isEmpty(json)) {
                final GaltenorAppInfo gameInfo = AppRepository.getInstance(context).getAppByPackage(downBean.name);
                if (gameInfo != null) {
                    final String cacheKey = GameResources.buildCacheKey(gameInfo);
                    json = database.query(cacheKey);
                }
            }
            if (!StringUtils.isEmpty(json)) {
                JsonUtil.restoreDownBean(json, downBean);
            }

            // A patch bean is restored only from its own name, without the cache-key fallback.
            if (downBean.patchDownBean != null) {
                json = database.query(downBean.patchDownBean.name);
                if (!StringUtils.isEmpty(json)) {
                    JsonUtil.restoreDownBean(json, downBean.patchDownBean);
                }
            }
        }
    }

    public static DownBean createPackageDownBean(Context context, String appName, String name, String packageName, int versionCode) {
        DownBean downBean = new DownBean();

        downBean.downloadUrl = "";
        downBean.name = name;
        downBean.appName = appName;
        downBean.packageName = packageName;
        downBean.type = 4;


        String path = PathUtil.getApkPath(context, packageName);
        downBean.filePath = path;

        //obb标准路径
        path = PathUtil.getObbPath(context, packageName);
        // The OBB folder is created before the task runs, so the file path set next points into an
        // existing folder.
        File file1 = new File(path);
        if (!file1.exists()) {
            file1.mkdirs();
        }

        downBean.filePath = PathUtil.getObbFilePath(context, packageName, downBean.name);

        downBean.size = 0;
        downBean.md5 = "";
        downBean.threadNum = 1;
        downBean.startPos = new long[]{0};
        // With size 0 the end offset is -1, so the single range is empty.
        downBean.endPos = new long[]{downBean.size - 1};
        downBean.versionCode = versionCode;
        return downBean;
    }

    public static DownBean createDownBean(Context context, String appName, String name, int type, String downloadSource, boolean createIfNotExists) {
        DownBean downBean = new DownBean();

        downBean.appName = appName;
        downBean.downloadUrl = "";
        downBean.name = name;
        // packageName is copied from name, so callers pass a package name as name.
        downBean.packageName = name;
        downBean.index = 0;
        downBean.type = type;
        downBean.filePath = PathUtil.resolveApkPath(context, name, createIfNotExists, true);
        downBean.size = 0;
        downBean.md5 = "";
        downBean.threadNum = 1;
        downBean.downloadSource = downloadSource;
        downBean.startPos = new long[]{0};
        downBean.endPos = new long[]{downBean.size - 1};

        return downBean;
    }

    /**
     * ORs together isSameDownloadTask for every bean and patch bean that has a saved record; |=
     * keeps checking the rest after a match, and beans without a record do not change the result.
     */
    public static boolean hasUpdatedFiles(Context context, List<DownBean> downBeans) {
        boolean hasChange = false;
        for (DownBean downBean : downBeans) {
            final DownloadDatabase database = DownloadDatabase.getInstance(context);
            String json = database.query(downBean.name);
            if (!StringUtils.isEmpty(json)) {
                hasChange |= JsonUtil.isSameDownloadTask(json, downBean);
            }

            if (downBean.patchDownBean != null) {
                json = database.query(downBean.patchDownBean.name);
                if (!StringUtils.isEmpty(json)) {
                    hasChange |= JsonUtil.isSameDownloadTask(json, downBean.patchDownBean);
                }
            }
        }
        return hasChange;
    }
}
