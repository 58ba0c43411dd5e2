package com.galtenor.kxqp.community.helper;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;

import com.mibelor.bytedancebi.bean.PageDes;
import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.AppCommentsResult;
import com.galtenor.kxqp.community.model.entity.ArticleStatus;
import com.galtenor.kxqp.community.model.entity.CommunityRoleGroup;
import com.galtenor.kxqp.community.model.entity.Plate;
import com.galtenor.kxqp.community.ui.AppRecommendFragment;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.main.MainTabNavigator;
import com.galtenor.kxqp.gs.newappstore.model.StoreLayoutMap;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.detail.DetailContract;
import com.galtenor.kxqp.ui.detail.RankingDetailInfo;
import com.mibelor.ggspace.main.R;
import com.zero.support.core.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区通用入口：版面列表的文章状态同步交给 CommunityStatusHub，入口可见性跟随社区开关
 */
public class CommunityHelper {
    /** The discover list's type of the hot comment row. */
    private static final String HOT_COMMENT_STYLE = "comment_hot";

    /** 置顶状态 */
    public static void applyArticleStatus(ArticleStatus status, MutableLiveData<List<AdapterItem>> items) {
        CommunityStatusHub.applyTopToList(status, items);
    }

    /** 文章移入或移出版面 */
    public static void updateArticleStatus(int plateId, ArticleStatus status, MutableLiveData<List<AdapterItem>> items, MutableLiveData<Integer> state) {
        CommunityStatusHub.applyPlateChange(plateId, status, items, state);
    }

    /** 加精或取消加精 */
    public static void removeArticleStatus(int plateId, ArticleStatus status, MutableLiveData<List<AdapterItem>> items, MutableLiveData<Integer> state) {
        CommunityStatusHub.applyDigestPlateChange(plateId, status, items, state);
    }

    /** 下沉状态 */
    public static void refreshArticleStatus(ArticleStatus status, MutableLiveData<List<AdapterItem>> items) {
        CommunityStatusHub.applySinkToList(status, items);
    }

    public static void applyRoleGroup(CommunityRoleGroup group, MutableLiveData<List<AdapterItem>> items) {
        CommunityStatusHub.applyRoleGroupNameToList(group, items);
    }

    public static void removeRoleGroup(CommunityRoleGroup group, MutableLiveData<List<AdapterItem>> items) {
        CommunityStatusHub.clearRoleGroupInList(group, items);
    }

    /** 文章被删除：从列表移除，列表空了更新页面状态 */
    public static void applyArticleStatusToTop(ArticleStatus status, MutableLiveData<List<AdapterItem>> items, MutableLiveData<Integer> state) {
        CommunityStatusHub.removeArticleFromList(status, items, state);
    }

    /** 清除作者身份 */
    public static void clearArticleStatus(ArticleStatus status, MutableLiveData<List<AdapterItem>> items) {
        CommunityStatusHub.clearIdentityInList(status, items);
    }

    /** 整体替换版面列表 */
    public static void updatePlates(List<Plate> refreshed, MutableLiveData<List<Plate>> plates) {
        plates.postValue(refreshed == null ? new ArrayList<>() : new ArrayList<>(refreshed));
    }

    public static int getEntranceVisibility() {
        return CommunityHelper2.isCommunityEnabled() && CommunityHelper2.isCommunityVisible() ? View.VISIBLE : View.GONE;
    }

    public static int getTitleVisibility() {
        return getEntranceVisibility();
    }

    /** 当前是详情页时取其已加载的详情数据 */
    public static RankingDetailInfo getRankingDetailInfo(Activity activity) {
        if (activity instanceof DetailContract.DetailView) {
            return ((DetailContract.DetailView) activity).getDetailInfo();
        }
        return null;
    }

    public static void openCommunity(Context context, PageDes pageDes) {
        if (CommunityHelper2.isCommunityEnabled()) {
            MainTabNavigator.openCommunityPage(context);
        }
    }

    /**
     * With the community on, the store gets the app recommendations tab (AppRecommendFragment) as its
     * second page, in all three lists at once. Returns whether the tab is shown.
     */
    public static boolean resolveTabs(List<Fragment> fragments, List<String> ids, ArrayList<String> titles) {
        if (!CommunityHelper2.isCommunityEnabled()) {
            return false;
        }
        int index = Math.min(1, fragments.size());
        String title = AppContext.getApplication().getString(R.string.store_tab_app_recommend);
        fragments.add(index, AppRecommendFragment.newInstance(title));
        ids.add(index, "recommend");
        titles.add(Math.min(index, titles.size()), title);
        return true;
    }

    /**
     * With the community on and shown, the home grid ends with its entry: a virtual app of type 14,
     * which a tap opens as the community tab (VirtualDisplayInterceptor); its icon path names a
     * drawable.
     */
    public static void addCommunityEntry(List<GaltenorAppInfo> apps) {
        if (apps == null || getEntranceVisibility() != View.VISIBLE) {
            return;
        }
        GaltenorAppInfo entry = new GaltenorAppInfo(AppContext.getApplication());
        entry.appPackageName = "community.entry";
        entry.appName = CommunityHelper2.getCommunityName();
        entry.virtual_DisPlay_Icon_Type = 14;
        entry.setIconPath("ic_launcher_community");
        apps.add(entry);
    }

    /**
     * A discover category of the hot comment style gets the recommended app comments and the hot
     * comment row; any other category, or a failed fetch, leaves it as parsed. Called off the main
     * thread while the discover list is parsed.
     */
    public static void handleCategory(Context context, StoreLayoutMap.CategoryModel category) {
        if (!HOT_COMMENT_STYLE.equals(category.styleType) || !CommunityHelper2.isCommunityEnabled()) {
            return;
        }
        ResponseData<AppCommentsResult> response = CommunitySource.fetchCommentsByRecommend(context, 0, 3);
        if (response != null && response.code == 1 && response.data != null && response.data.list != null
                && !response.data.list.isEmpty()) {
            category.comments = response.data.list;
            category.style = R.layout.item_discovery_comment_hot;
        }
    }
}
