package com.galtenor.kxqp.util;

import android.content.Context;

import com.galtenor.kxqp.gs.bean.AppDownLoadInfoBean;
import com.galtenor.kxqp.gs.bean.AppDownLoadInfoChildBean;
import com.galtenor.kxqp.gs.download.convert.SplitBeanConverter;
import com.galtenor.kxqp.gs.download.info.ObbInfo;
import com.galtenor.kxqp.gs.download.info.YAppInfo;
import com.galtenor.kxqp.gs.multi.down.model.DiffDownBean;
import com.galtenor.kxqp.gs.multi.down.model.DownBean;
import com.galtenor.kxqp.gs.util.DiffHelper;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.gs.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 通过AppDownLoadInfoBean创建DownBean列表
 */

public class DownBeanFactory {

    /**
     * @param info        bean
     * @param context     context
     * @param diffSaveDir 差异文件保存路径
     * @return DownBean列表
     */
    public static List<DownBean> createDownBeans(AppDownLoadInfoBean info, Context context, String diffSaveDir) {
        return buildDownBeans(info, context, diffSaveDir, false);
    }

    /**
     * Returns an empty list when info is null or has no splits. When ignoreDiffByMarket is set,
     * the diff lookup is skipped entirely.
     */
    public static List<DownBean> buildDownBeans(AppDownLoadInfoBean info, Context context, String diffSaveDir, boolean ignoreDiffByMarket) {
        List<DownBean> beanList = new ArrayList<>();
        if (info == null) {
            return beanList;
        }

        boolean splitInfoIsEmpty = info.splitInfoIsEmpty();
        if (splitInfoIsEmpty) {
            return beanList;
        }

        for (int i = 0; i < info.mSplits.size(); i++) {
            AppDownLoadInfoChildBean childBean = info.mSplits.get(i);
            DiffDownBean downBean;
            if (!ignoreDiffByMarket && (downBean = DiffHelper.tryCreateSplitDiffDownBean(context, info, childBean, diffSaveDir)) != null) {
                beanList.add(downBean);
            } else {
                // Without a diff bean, a split needs a url. Splits without one are left out of the
                // list.
                if (StringUtils.isEmpty(childBean.url)) {
                    continue;
                }
                DownBean loadBean = new DownBean();
                loadBean.appName = info.appName;
                loadBean.downloadUrl = childBean.url;
                // For example, name "config", versionCode "120" and pkg "p" give
                // "config:120:p:split". This uses the raw versionCode string, not the parsed one.
                loadBean.name = childBean.name + ":" + childBean.versionCode + ":" + childBean.pkg + ":" + "split";
                loadBean.packageName = childBean.pkg;
                loadBean.type = 7;
                loadBean.size = childBean.size;
                loadBean.md5 = childBean.md5;
                int versionCode = 0;
                try {
                    // A non-numeric versionCode falls back to 0. That 0 is also used for filePath
                    // below.
                    versionCode = Integer.parseInt(childBean.versionCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadBean.filePath = PathUtil.getSplitPathByServer(context, childBean.pkg, childBean.name, versionCode, diffSaveDir);
                loadBean.versionCode = versionCode;
                loadBean.downloadSource = "";
                GSUtil.splitDownloadRange(loadBean);
                loadBean.split_name = childBean.name;
                beanList.add(loadBean);
            }
        }

        return beanList;
    }

    /** yalp_type of the beans built from a YAppInfo record: delta, full APK, split, main and patch OBB. */
    public static final int YALP_DELTA = 3;
    public static final int YALP_APK = 4;
    public static final int YALP_SPLIT = 5;
    public static final int YALP_OBB_MAIN = 6;
    public static final int YALP_OBB_PATCH = 7;

    /**
     * The bean that downloads the app of a YAppInfo record: its delta when the record has one,
     * else the full APK.
     */
    public static DownBean create(YAppInfo yApp, Context context) {
        return yApp.hasDeltaUrl() ? createDeltaBean(yApp, context) : createApkBean(yApp, context);
    }

    /** The full APK of the record (yalp_type 4), saved where the store saves an app's APK. */
    public static DownBean createApkBean(YAppInfo yApp, Context context) {
        DownBean bean = baseBean(yApp, yApp.pkgName, 3, YALP_APK, yApp.versionCode);
        fill(bean, yApp.apkInfo.url, yApp.apkInfo.size, yApp.apkInfo.hash, yApp.apkInfo.gzipped);
        bean.filePath = PathUtil.resolveApkPath(context, yApp.pkgName, true, true);
        return bean;
    }

    /**
     * The delta of the record (yalp_type 3), saved as "<pkg>.<versionCode>.apk.delta" in the
     * delta folder, with ".gz" behind it while it is gzipped (DownManager unpacks it there).
     */
    public static DownBean createDeltaBean(YAppInfo yApp, Context context) {
        DownBean bean = baseBean(yApp, yApp.pkgName, 3, YALP_DELTA, yApp.versionCode);
        fill(bean, yApp.deltaInfo.url, yApp.deltaInfo.size, yApp.deltaInfo.hash, yApp.deltaInfo.gzipped);
        String path = PathUtil.getApkDeltaPath(context, yApp.pkgName, yApp.versionCode);
        bean.filePath = yApp.deltaInfo.gzipped ? path + ".gz" : path;
        return bean;
    }

    /** The main (main true) or patch OBB of the record, or null when the record has none. */
    public static DownBean createDownBean(YAppInfo yApp, boolean main, Context context) {
        ObbInfo obb = main ? yApp.mainObbInfo : yApp.patchObbInfo;
        if (StringUtils.isEmpty(obb.url)) {
            return null;
        }
        int version = obb.versionCode > 0 ? obb.versionCode : yApp.versionCode;
        String name = (main ? "main." : "patch.") + version + "." + yApp.pkgName;
        DownBean bean = baseBean(yApp, name, 4, main ? YALP_OBB_MAIN : YALP_OBB_PATCH, version);
        fill(bean, obb.url, obb.size, obb.hash, obb.gzipped);
        bean.filePath = PathUtil.getExpansionObbPath(context, yApp.pkgName, main, version);
        return bean;
    }

    /** One bean per split of the record, in the record's order. */
    public static List<DownBean> createDownBeans(YAppInfo yApp, Context context) {
        return SplitBeanConverter.toDownBeans(yApp, context);
    }

    /** A bean with the record's app fields; the part's url, size and hash are filled by the caller. */
    public static DownBean baseBean(YAppInfo yApp, String name, int type, int yalpType, int versionCode) {
        DownBean bean = new DownBean();
        bean.appName = yApp.appName;
        bean.appId = yApp.appId;
        bean.packageName = yApp.pkgName;
        bean.name = name;
        bean.type = type;
        bean.yalp_type = yalpType;
        bean.versionCode = versionCode;
        bean.downloadSource = "";
        bean.md5 = "";
        return bean;
    }

    /** Sets a part's url, size, hash and gzip flag, and splits the download into ranges. */
    public static void fill(DownBean bean, String url, long size, byte[] hash, boolean gzipped) {
        bean.downloadUrl = url;
        bean.size = size;
        bean.SHA = hash;
        bean.isGzip = gzipped;
        GSUtil.splitDownloadRange(bean);
    }

}
