/*
 * Decides whether adding more games should be stopped by a VIP upgrade prompt. It compares the
 * installed user apps plus pending downloads against a cap of ten. The count is taken once in the
 * constructor. It combines a scan of user apps with a static download list that is shared by every
 * instance and changed through the synchronized addDownload and removeDownload. onFallback shows
 * the upgrade dialog and returns true only when two config flags allow it and the cap would be
 * exceeded. isAfterUnlimited tells callers whether a list position lies beyond the cap.
 */
package com.galtenor.kxqp.gs.vip;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

import com.galtenor.kxqp.gs.dialog.CustomDialog;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.util.FlowManager;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加游戏数量无限制
 */
public class UnlimitedCountPrivilege extends VipStep {

    /**
     * The cap on games without VIP. With 9 counted apps, adding 1 gives 10, which is not over the
     * cap; adding 2 gives 11, which triggers the prompt.
     */
    private final int maxCount = 10;
    /**
     * How many games the caller is about to add. The single-argument constructor passes 1.
     */
    private int addCount;
    private int userAppCount;
    /**
     * Static, so every instance sees the same pending downloads. It is a list, so a package added
     * twice is counted twice, and removeDownload drops only one occurrence.
     */
    private static List<String> downloadList = new ArrayList<>();

    public UnlimitedCountPrivilege(Context context) {
        this(context, 1);
    }

    public UnlimitedCountPrivilege(Context context, int addCount) {
        super(context);
        this.addCount = addCount;
        // The count is fixed here. Later addDownload or removeDownload calls do not change an
        // instance that already exists.
        countUserApps();
        Log.d("UnlimitedCountPrivilege", "UnlimitedCountPrivilege/mUserAppCount: " + userAppCount);
    }

    @Override
    public boolean onFallback() {
        // The comparison is strict, so reaching exactly maxCount still returns false and shows no
        // dialog.
        if (AppConfig.isFlagG(context) && FlowManager.isVipOfferShown() && userAppCount + addCount > maxCount) {
            String tips = String.format(ResourceUtil2.getString(context, "add_game_vip_tips"), maxCount);
            CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(context);
            final CustomDialog vipDialog = builder.setLayoutName("dialog_viptips")
                    .setShowClose(false)
                    .setMessage(tips)
                    .setShowLeft(true)
                    .setRightText("马上升级")
                    .setLeftText("暂不升级")
                    .setLeftListener(new CustomDialog.OnDialogButtonClickListener() {
                        @Override
                        public void onClick4(View view, Dialog dialog) {
                            dialog.dismiss();
                            // Each dialog event is reported under event 37000: sub-code 1 when
                            // shown, 2 for "later", 3 for "upgrade now".
                            StatisticsManager2.getInstance().uploadEvent(context, 37000, 2, "点击暂不升级");
                        }
                    })
                    .setRightListener(new CustomDialog.OnDialogButtonClickListener() {
                        @Override
                        public void onClick4(View view, Dialog dialog) {
                            dialog.dismiss();
                            VipUtil.openGameMallVip(context);
                            StatisticsManager2.getInstance().uploadEvent(context, 37000, 3, "点击马上升级");
                        }
                    })
                    .build();
            vipDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    StatisticsManager2.getInstance().uploadEvent(context, 37000, 1, "升级VIP弹窗显示出来");
                }
            });
            vipDialog.show();
            // True means the dialog was shown. Every other case returns false without any UI.
            return true;
        }
        return false;
    }

    /**
     * 统计用户安装和下载的app数量
     */
    private void countUserApps() {
        List<GaltenorAppInfo> result = GSUtil.getUserApps(context);
        // With no user apps, the count is just the number of pending downloads.
        if (ListUtil.isEmpty(result)) {
            userAppCount = downloadList.size();
        } else {
            List<String> userPkgs = new ArrayList<>();
            for (GaltenorAppInfo info : result) {
                // Preinstalled packages are not counted, but they still go into userPkgs below so
                // that a download of an already present package is not counted a second time.
                if (!PluginUtil.isPreinstalledPackage(info.getAppPackageName())) {
                    userAppCount++;
                }
                userPkgs.add(info.getAppPackageName());
            }
            // A download adds one to the count only when its package is not already among the user
            // apps. Duplicate entries each add one.
            for (String pkg : downloadList) {
                if (!userPkgs.contains(pkg)) {
                    userAppCount++;
                }
            }
        }
    }

    public static synchronized void addDownload(String packageName) {
        downloadList.add(packageName);
        Log.d("UnlimitedCountPrivilege", "onDownload/mDownloadList: " + downloadList.size());
    }

    public static synchronized void removeDownload(String packageName) {
        downloadList.remove(packageName);
    }

    public boolean isAfterUnlimited(int position) {
        LogUtil2.d("UnlimitedCountPrivilege", "isAfterUnlimited: mUserAppCount:" + userAppCount + " mMaxCount:" + maxCount + " position:" + position);
        // Both conditions must hold. With 12 apps, position 10 gives true and position 9 gives
        // false. With exactly 10 apps, every position gives false.
        return userAppCount > maxCount && position >= maxCount;
    }
}
