/*
 * Pages the article items of one community plate through PageViewModel, using the PlateRepository
 * created in initRepository as its data source. setPlateId and setPlateFilter forward their values
 * to that repository, so both require initRepository to have run first. insertArticle adds a new
 * article to the current list by hand. The remaining status, like and role methods delegate to
 * CommunityHelper or LikeStateManager, which update the shared items LiveData and, for some calls,
 * pageState.
 */
package com.galtenor.kxqp.community.vm;

import android.app.Application;

import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.helper.CommunityHelper;
import com.galtenor.kxqp.community.helper.LikeStateManager;
import com.galtenor.kxqp.community.model.entity.Article;
import com.galtenor.kxqp.community.model.entity.ArticleStatus;
import com.galtenor.kxqp.community.model.entity.CommunityRoleGroup;
import com.galtenor.kxqp.community.model.entity.LikeStatus;
import com.galtenor.kxqp.community.repository.PlateRepository;
import com.galtenor.kxqp.community.vm.base.PageViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区・版面描述
 */
public class PlateViewModel extends PageViewModel<AdapterItem> {
    /**
     * Zero means no plate has been set yet, and setPlateId relies on that.
     */
    private int plateId;

    public PlateViewModel(Application application) {
        super(application);
    }

    /**
     * 设置版面主题过滤器
     */
    public void setPlateFilter(int filter) {
        ((PlateRepository) repository).setFilter(filter);
    }

    /**
     * 设置板块的ID
     */
    public void setPlateId(int plateId) {
        // The first non-zero id is only stored, with no refresh; later changes refresh. For
        // example, 0 to 5 just stores 5, 5 to 7 stores 7 and refreshes, and 7 to 7 does nothing.
        boolean hasPlateId = this.plateId != 0;
        if (this.plateId != plateId) {
            this.plateId = plateId;
            ((PlateRepository) repository).setPlateId(plateId);
            if (hasPlateId) {
                refresh();
            }
        }
    }

    public boolean matchesKeyword(String keyword) {
        PlateRepository r = (PlateRepository) repository;
        return r.matchesKeyword(keyword);
    }

    @Override
    protected void initRepository() {
        repository = new PlateRepository(getApplication());
    }

    /**
     * 将文章插入到类型为 26、27、28 的条目之后，返回插入位置
     */
    public int insertArticle(Article article) {
        // Keeps the leading run of items whose view type is 26, 27 or 28, puts the article right
        // after that run and returns its index. For types [26, 28, 5, 5] the list becomes [26, 28,
        // article, 5, 5] and 2 is returned.
        List<AdapterItem> preList = items.getValue();
        List<AdapterItem> targetList = new ArrayList<>();
        int inserted = 0;
        boolean hasSpecialItem = false;
        if (preList != null && !preList.isEmpty()) {
            hasSpecialItem = true;
        }
        if (hasSpecialItem) {
            int size = preList.size();
            for (int i = 0; i < size; i++) {
                AdapterItem item = preList.get(i);
                int type = item.getItemViewType();
                if (type == 26 || type == 28 ||
                        type == 27) {
                    targetList.add(item);
                } else {
                    targetList.add(article);
                    inserted = i;
                    targetList.addAll(preList.subList(i, size));
                    break;
                }
            }
            // The size is still equal here only when every item was 26, 27 or 28, because the
            // break path leaves size + 1 items. In that case the article goes at the end: [26, 27]
            // gives [26, 27, article] and returns index 2.
            if (targetList.size() == size) {
                targetList.add(article);
                inserted = size;
            }
        } else {
            // A null or empty list becomes just [article], the method returns 0, and pageState is
            // set to 1.
            targetList.add(article);
        }
        if (!hasSpecialItem) {
            pageState.setValue(1);
        }
        // setValue must run on the main thread, so insertArticle must be called from it.
        items.setValue(targetList);
        return inserted;
    }

    /**
     * 应用点赞状态 用于更新数据
     */
    public void applyLikeStatus(LikeStatus status) {
        LikeStateManager.applyLikeStatus(status, items);
    }

    /**
     * 撤销对点赞状态的数据缓存
     */
    public void revokeLikeStatus(LikeStatus status) {
        LikeStateManager.applyArticleLikeStatus(status, items);
    }

    public void applyArticleStatus(ArticleStatus status) {
        CommunityHelper.applyArticleStatus(status, items);
    }

    /**
     * 更新文章状态
     */
    public void updateArticleStatus(ArticleStatus status) {
        // Unlike applyArticleStatus, this call and removeArticleStatus also hand plateId and
        // pageState to the helper, so they act on whatever plate setPlateId last stored.
        CommunityHelper.updateArticleStatus(plateId, status, items, pageState);
    }

    public void removeArticleStatus(ArticleStatus status) {
        CommunityHelper.removeArticleStatus(plateId, status, items, pageState);
    }

    /**
     * 刷新文章状态
     */
    public void refreshArticleStatus(ArticleStatus status) {
        CommunityHelper.refreshArticleStatus(status, items);
    }

    /**
     * 应用社区角色分组 到item中
     */
    public void applyRoleGroup(CommunityRoleGroup status) {
        CommunityHelper.applyRoleGroup(status, items);
    }

    /**
     * 移除社区角色分组
     * 对item中的数据进行更改
     */
    public void removeRoleGroup(CommunityRoleGroup status) {
        CommunityHelper.removeRoleGroup(status, items);
    }


    public void applyArticleStatusToTop(ArticleStatus status) {
        // Also receives pageState, like the update and remove calls, so the helper can change the
        // page state as well as the items.
        CommunityHelper.applyArticleStatusToTop(status, items, pageState);
    }

    /**
     * 清除文章的状态
     */
    public void clearArticleStatus(ArticleStatus status) {
        CommunityHelper.clearArticleStatus(status, items);
    }
}
