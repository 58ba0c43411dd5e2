package com.galtenor.kxqp.community.helper;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.lifecycle.MutableLiveData;

import com.mibelor.bytedancebi.bean.PageDes;
import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.model.entity.ArticleStatus;
import com.galtenor.kxqp.community.model.entity.CommunityRoleGroup;
import com.galtenor.kxqp.community.model.entity.Plate;
import com.galtenor.kxqp.gs.main.MainTabNavigator;
import com.galtenor.kxqp.ui.detail.RankingDetailActivity;
import com.galtenor.kxqp.ui.detail.RankingDetailInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区通用入口：版面列表的文章状态同步交给 CommunityStatusHub，入口可见性跟随社区开关
 */
public class CommunityHelper {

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
        if (activity instanceof RankingDetailActivity) {
            return ((RankingDetailActivity) activity).getDetailInfo();
        }
        return null;
    }

    public static void openCommunity(Context context, PageDes pageDes) {
        if (CommunityHelper2.isCommunityEnabled()) {
            MainTabNavigator.openCommunityPage(context);
        }
    }
}
