/*
 * Handles clicks in the category and recommendation section: each handler first reports analytics,
 * then navigates. A recommended game opens either a web page or the app detail screen, depending
 * on its market fields. The two "more" handlers send the same click event and then switch to the
 * app store's category tab, one of them also passing a game type.
 */
package com.galtenor.kxqp.gs.ui.component.category;

import android.content.Context;

import com.mibelor.bytedancebi.bean.BiEventClick;
import com.galtenor.kxqp.community.ui.AppDetailActivity;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.main.MainTabNavigator;
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

public class CategoryClickHelper {
    private Context context;

    public CategoryClickHelper(Context context) {
        this.context = context;
    }

    /**
     * appInfo is dereferenced without a check, so it must be non-null. The event code shifts with
     * position: position 0 reports 301 and position 2 reports 303.
     */
    void onTodayRecommendClick(int position, GaltenorAppInfo appInfo) {
        BiUploadHelper.getInstance().reportContentMarket(appInfo);
        StatisticsManager2.getInstance().reportEvent(context,
                124000, 301 + position, "点击主页今日推荐游戏");
        // The web page opens only when all three conditions hold: market_strategy is 1,
        // market_isjump is 1 and the link is non-empty. Otherwise the detail screen opens, with
        // flag 1 when market_strategy is 1 and 0 otherwise.
        if (appInfo.market_strategy == 1 && appInfo.market_isjump == 1 && !StringUtils.isEmpty(appInfo.market_jumplink)) {
            CommonWebViewActivity.startActivityWithTitle(
                    context,
                    appInfo.market_jumplink,
                    appInfo.getAppName());
        } else {
            AppDetailActivity.start(context,
                    appInfo.getAppPackageName(),
                    "todayRecommend",
                    appInfo.market_strategy == 1 ? 1 : 0,
                    appInfo.maxShowTimes);
        }

        // The promoted-app count is reported whenever market_strategy is 1, whichever screen was
        // opened above.
        if (appInfo.market_strategy == 1) {
            StatisticsManager2.getInstance().reportEventCount(context,
                    69000, "市场推广应用点击量", appInfo.getAppPackageName(), 1);
        }
    }

    /**
     * 更多
     */
    void onMoreClick() {
        BiEventClick biEventClick = new BiEventClick();
        biEventClick.current_page = "启动页";
        biEventClick.button_name = "游戏精选-更多按钮";
        BiUploadHelper.getInstance().reportClick(biEventClick);
        MainTabNavigator.navigateToTab(context, "appStore", "category");
    }

    /**
     * 更多
     */
    void onMoreClickCategory(String gameType) {
        // This sends the same page and button name as onMoreClick, so the two cannot be told apart
        // in the report; only the navigation differs, carrying gameType.
        BiEventClick biEventClick = new BiEventClick();
        biEventClick.current_page = "启动页";
        biEventClick.button_name = "游戏精选-更多按钮";
        BiUploadHelper.getInstance().reportClick(biEventClick);
        MainTabNavigator.navigateToTabInActivity(context, "appStore", "category", gameType);
    }
}
