/*
 * Thin singleton front for AppVersionNameDbHelper that gets the helper on each call from the given
 * context and checks input before any write.
 */
package com.galtenor.kxqp.gs.db;

import android.content.Context;

import com.galtenor.kxqp.gs.bean.AppVersionBean;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.StringUtils;

public class AppVersionNameDbUtil {
    private static AppVersionNameDbUtil instance = null;

    private AppVersionNameDbUtil() {

    }

    /**
     * Double-checked lazy creation of the single instance.
     */
    public static AppVersionNameDbUtil getInstance() {
        if (instance == null) {
            synchronized (AppVersionNameDbUtil.class) {
                if (instance == null) {
                    instance = new AppVersionNameDbUtil();
                }
            }
        }
        return instance;
    }


    /**
     * Returns the helper's result directly, so null means the package has no stored version.
     */
    public AppVersionBean queryItem(Context context, String pkgName) {
        LogUtil2.d("AppVersionNameDBUtil", "queryItem  enter");
        AppVersionNameDbHelper appVersionNameDbHelper = AppVersionNameDbHelper.getInstance(context);
        return appVersionNameDbHelper.query(pkgName);
    }

    public void insertItem(Context context, AppVersionBean appVersionBean) {
        LogUtil2.d("AppVersionNameDBUtil", "insertItem enter");
        // A null bean or an empty package name is only logged and never reaches the database,
        // since the package name is the row key.
        if (appVersionBean == null || StringUtils.isEmpty(appVersionBean.pkgName)) {
            LogUtil2.d("AppVersionNameDBUtil", "insertItem fail because appVersionBean is null");
        } else {
            LogUtil2.d("AppVersionNameDBUtil", "insertItem  appVersionBean:" + appVersionBean);
            AppVersionNameDbHelper appVersionNameDbHelper = AppVersionNameDbHelper.getInstance(context);
            appVersionNameDbHelper.insertOrUpdate(appVersionBean);
        }
    }
}
