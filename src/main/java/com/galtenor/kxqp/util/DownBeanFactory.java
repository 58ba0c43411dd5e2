package com.galtenor.kxqp.util;

import android.content.Context;

import com.galtenor.kxqp.gs.bean.AppDownLoadInfoBean;
import com.galtenor.kxqp.gs.bean.AppDownLoadInfoChildBean;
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


}
