package com.galtenor.kxqp.community.helper;

import android.content.Context;
import android.widget.Toast;

import com.galtenor.kxqp.bitmap.bean.RankingItem;
import com.galtenor.kxqp.bitmap.ui.imp.RankingListFragment;
import com.galtenor.kxqp.gs.appstore.controller.AppController;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.ui.detail.DownloadProgressButton;

/**
 * 社区下载按钮的点击处理：按游戏当前的下载状态下载、暂停、继续或启动
 */
public class DownloadActionHelper {

    /**
     * A null item or a status not listed below does nothing.
     */
    public static void handleDownloadClick(DownloadProgressButton button, GaltenorAppInfo appInfo) {
        if (appInfo == null) {
            return;
        }
        Context context = button.getContext();
        switch (appInfo.getDownloadStatus()) {
            case 1:
                if ("7".equals(appInfo.getGameType())) {
                    Toast.makeText(context, SwipeResourceUtil.getString(context, "installing_now"), Toast.LENGTH_SHORT).show();
                } else {
                    RankingListFragment.operateTouristGame(context, 1, appInfo.fromPage, appInfo);
                }
                break;
            case 2:
                RankingListFragment.operateTouristGame(context, 4, appInfo.fromPage, appInfo);
                break;
            case 4:
                RankingListFragment.operateTouristGame(context, 3, appInfo.fromPage, appInfo);
                break;
            case 5:
            case 8:
                RankingListFragment.operateTouristGame(context, 1, appInfo.fromPage, appInfo);
                break;
            case 0:
            case 9:
                StatisticsManager2.getInstance().trackDownload(context, appInfo.getAppPackageName(), "community", 0);
                AppController.prepareDownload(context, appInfo, "community", 0);
                // Refreshed right after starting, so the button shows the new state without a rebind.
                String stateName = RankingItem.getStateNameForCommunity(context, appInfo);
                button.updateProgress(appInfo.getDownloadProgress(), stateName, appInfo.getDownloadStatus(), appInfo.isBuy);
                break;
            case 11://正在生成obb文件
                Toast.makeText(context, SwipeResourceUtil.getString(context, "generating_obb"), Toast.LENGTH_SHORT).show();
                break;
            case 12://生成obb文件错误
                Toast.makeText(context, SwipeResourceUtil.getString(context, "generating_obb_error"), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }
}
