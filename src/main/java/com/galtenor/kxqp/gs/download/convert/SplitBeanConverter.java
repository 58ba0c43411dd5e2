package com.galtenor.kxqp.gs.download.convert;

import android.content.Context;

import com.galtenor.kxqp.gs.download.info.SplitInfo;
import com.galtenor.kxqp.gs.download.info.YAppInfo;
import com.galtenor.kxqp.gs.multi.down.model.DownBean;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.util.DownBeanFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the splits of a YAppInfo record into DownBeans (type 7, yalp_type 5), named
 * "<split>:<versionCode>:<pkg>:split" like the records GSUtil.clearDownloadCache removes, and
 * saved at PathUtil.getSplitApkPath, where SplitDownloadRefresher finds them again.
 */
public class SplitBeanConverter {

    public static List<DownBean> toDownBeans(YAppInfo yApp, Context context) {
        List<DownBean> beans = new ArrayList<>();
        for (SplitInfo split : yApp.splitInfoList) {
            String name = split.name + ":" + yApp.versionCode + ":" + yApp.pkgName + ":split";
            DownBean bean = DownBeanFactory.baseBean(yApp, name, 7, DownBeanFactory.YALP_SPLIT, yApp.versionCode);
            DownBeanFactory.fill(bean, split.url, split.size, split.hash, split.gzipped);
            bean.split_name = split.name;
            bean.filePath = PathUtil.getSplitApkPath(context, yApp.pkgName, split.name, yApp.versionCode);
            beans.add(bean);
        }
        return beans;
    }
}
