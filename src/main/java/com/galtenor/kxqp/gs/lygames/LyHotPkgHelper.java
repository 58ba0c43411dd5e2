/*
 * Rebuilds a recommendation section's hot-package list in place so that it holds at most five
 * entries, preferring apps from the locally stored last-app JSON. Local packages go in first if
 * they are not already in the list, resolve through PackageManagerHelper and have an icon file at
 * PathUtil's icon path. The remaining slots are then filled from the section's previous entries in
 * their original order. Any exception is caught and logged.
 */
package com.galtenor.kxqp.gs.lygames;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.android.admodule.util.DebugLog;
import com.galtenor.kxqp.community.helper.DeviceIdHelper;
import com.galtenor.kxqp.gs.ui.combine_recomend.model.CombineRecommendBean;
import com.galtenor.kxqp.gs.util.PackageManagerHelper;
import com.galtenor.kxqp.gs.util.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class LyHotPkgHelper {
    public static void updateHotPkgList(Context context, CombineRecommendBean.SubBean subBean) {
        try {
            String lastAppJson = DeviceIdHelper.getLastAppJson(context);
            DebugLog.log("LyUtil", "updateHotPkgList: lastAppJson = " + lastAppJson);
            // The JSON is parsed before the list is touched, so unreadable JSON leaves
            // subBean.hotPkgList as it was; an empty array also leaves it unchanged.
            JSONArray jsonArray = new JSONArray(lastAppJson);
            if (jsonArray.length() > 0) {
                // This copy keeps the previous entries after the clear below. They are used to
                // skip packages that are already recommended and to fill the slots left over.
                List<CombineRecommendBean.HotPkgBean> hotPkgList = new ArrayList<>();
                hotPkgList.addAll(subBean.hotPkgList);
                subBean.hotPkgList.clear();
                List<String> hotPkgNames = new ArrayList<>();
                for (CombineRecommendBean.HotPkgBean bean : hotPkgList) {
                    hotPkgNames.add(bean.pkg);
                }
                int count = 0;
                for (int i = 0; i < jsonArray.length(); i++) {
                    String pkg = jsonArray.getString(i);
                    DebugLog.log("LyUtil", "showPCIcons: pkg = " + pkg + ", count = " + count + ", hotPkgList.size() = " + hotPkgList.size()
                            + ", adDetail.hotPkgList.size() = " + subBean.hotPkgList.size());
                    // The count is checked at the top of each pass, so once five local apps have
                    // been added, the next pass stops the scan.
                    if (count >= 5) {
                        break;
                    }
                    if (!hotPkgNames.contains(pkg)) {
                        PackageInfo packageInfo = PackageManagerHelper.getInstance(context).getNativePackageInfo(pkg, 0);
                        if (packageInfo != null) {
                            String pkgName = packageInfo.packageName;
                            String iconPath = PathUtil.getIconPath(context, pkgName);
                            if (new File(iconPath).exists()) {
                                // The label comes from the installed app's PackageManager entry,
                                // and the icon path is the local file that was just checked.
                                String label = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
                                CombineRecommendBean.HotPkgBean hotPkgBean = new CombineRecommendBean.HotPkgBean(pkgName, label, iconPath);
                                subBean.hotPkgList.add(hotPkgBean);
                                count++;
                            } else {
                                Log.e("LyUtil", "showPCIcons: iconPath = " + iconPath + " not exits");
                            }
                        }
                    }
                }
                DebugLog.log("LyUtil", "showPCIcons: hotPkgList before = " + subBean.hotPkgList.size());
                if (subBean.hotPkgList.size() < 5) {
                    // The fill takes the first 5 - n previous entries. With previous entries
                    // [A,B,C,D,E,F] and two local apps X and Y added, the list becomes
                    // [X,Y,A,B,C]. If only two previous entries exist, the list ends with four.
                    int initListSize = subBean.hotPkgList.size();
                    for (int j = 0; j < (5 - initListSize); j++) {
                        if (j < hotPkgList.size()) {
                            DebugLog.log("LyUtil", "showPCIcons: i = " + j + ", hotPkgList.size() = " + hotPkgList.size() + ", adDetail.hotPkgList.size() = " + subBean.hotPkgList.size()
                                    + ", hotPkgList.get(i) = " + hotPkgList.get(j));
                            CombineRecommendBean.HotPkgBean hotPkgBean = hotPkgList.get(j);
                            subBean.hotPkgList.add(hotPkgBean);
                        }
                    }
                }
                Log.d("LyUtil", "showPCIcons: hotPkgList = " + subBean.hotPkgList.size());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("LyUtil", "showPCIcons: has exception = " + e.getMessage());
        }
    }
}
