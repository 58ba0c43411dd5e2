/*
 * Loads pages of ranked community articles and turns them into adapter items. A running counter
 * numbers the first 100 articles across pages, and only resetPage clears it. On page 0 it also
 * fetches one extra block, either the user's communities or a topics ranking depending on an A/B
 * flag, and puts it ahead of the articles. That block is fetched inside the same loadItems call,
 * so a page-0 load makes two requests.
 */
package com.galtenor.kxqp.community.repository;

import android.app.Application;

import com.mibelor.ab_builder.config.AbTestConfig;
import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.helper.PreParseListHelper;
import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.ArticleWithFollowState;
import com.galtenor.kxqp.community.model.entity.Communities;
import com.galtenor.kxqp.community.model.entity.Community;
import com.galtenor.kxqp.community.model.entity.ListResult;
import com.galtenor.kxqp.community.model.entity.Topic;
import com.galtenor.kxqp.community.model.entity.Topics;
import com.galtenor.kxqp.community.repository.paging.PageRepository;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;

import java.util.Collections;
import java.util.List;

/**
 * <p>Title: ArticleListRepository2</p>
 * <p>Description: 帖子列表Repository2，
 *  data是List<{@link ArticleWithFollowState}>
 */
public class ArticleListRepository2 extends PageRepository<AdapterItem> {
    /** 已分配的排名，最多分配到100 */
    private int rankingCounter;

    /**
     * Lowers the counter by one, so the next article ranked receives the number just freed.
     */
    public void decrementRanking() {
        rankingCounter--;
    }

    public ArticleListRepository2(Application application) {
        super(application);
    }

    @Override
    public void resetPage() {
        // The base reset runs first, then the counter is cleared so a refresh numbers articles
        // from 1 again.
        super.resetPage();
        //刷新重置rankingCounter
        this.rankingCounter = 0;
    }

    @Override
    protected List<AdapterItem> loadItems() {
        ResponseData<ListResult<ArticleWithFollowState>> data = CommunitySource.fetchCommunityRankingArticles(application, this.page, this.pageSize);
        if(data == null || data.code != 1) {
            return null;
        }
        if(data.data == null || data.data.list == null) {
            return Collections.emptyList();
        }
        List<ArticleWithFollowState> temp = data.data.list;
        // Rankings run from 1 to 100 in load order. With the counter at 90 and a page of 20, the
        // first ten articles get 91 to 100 and the other ten keep whatever ranking they arrived
        // with.
        if (rankingCounter < 100) {
            int size = temp.size();
            ArticleWithFollowState article;
            for (int i = 0; i < size && rankingCounter < 100; i++) {
                article = temp.get(i);
                article.ranking = ++rankingCounter;
            }
        }
        List<AdapterItem> items = PreParseListHelper.preParseAll(temp);
        // Only the first page gets the extra block. If building it fails or finds nothing, the
        // page holds only articles.
        if(this.page == 0) {
            //第一页 插入一个非文章AdapterItem
            AdapterItem topicsItem;
            if(AbTestConfig.isCommunityBlockEnabled()) {
                topicsItem = buildCommunitiesBlock();
            } else {
                topicsItem = buildTopicsBlock();
            }
            if(topicsItem != null) {
                items.add(0, topicsItem);
            }
        }
        return items;
    }

    /**
     * 获取话题列表数据
     */
    private AdapterItem buildTopicsBlock() {
        // Asks for the first 10 ranked topics and keeps at most 7, numbered from 0 by position. It
        // then appends a marker topic with id -1. It returns null on a failed request or an empty
        // list.
        ResponseData<ListResult<Topic>> data = CommunitySource.fetchTopicsRanking(this.application, 0, 10);
        if(data == null || data.code != 1) {
            return null;
        }
        if(data.data == null || data.data.list == null) {
            return null;
        }
        if(data.data.list.isEmpty()) {
            return null;
        }
        int size = data.data.list.size();
        List<Topic> datas = data.data.list;
        if(size > 7) {
            datas = datas.subList(0, 7);  //截取一部分话题
        }
        //此排行榜中还添加了"更多话题"推荐条目
        size = datas.size();
        Topic temp;
        for(int i = 0;i < size;i++) {
            //计算每个话题的排行榜名次
            temp = datas.get(i);
            temp.ranking = i;
        }
        datas.add(new Topic(-1, "更多话题"));  //额外添加一个更多话题的标志
        return new Topics(datas);
    }

    private AdapterItem buildCommunitiesBlock() {
        // Takes the user's communities, keeps at most 4, and appends a marker community with id
        // -1. It returns null when the request fails or the list is empty.
        ResponseData<ListResult<Community>> data = CommunitySource.fetchPersonalCommunities(this.application);
        if(data == null || data.code != 1) {
            return null;
        }
        if(data.data == null || data.data.list == null) {
            return null;
        }
        if(data.data.list.isEmpty()) {
            return null;
        }
        int size = data.data.list.size();
        List<Community> datas = data.data.list;
        if(size > 4) {
            //截取一部分个人社区
            datas = datas.subList(0, 4);
        }
        datas.add(new Community(-1, "更多星球"));  //额外添加一个'更多星球'的标志
        return new Communities(datas);
    }
}
