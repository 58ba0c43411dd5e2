/*
 * Builds the home popular feed as one page of mixed adapter items. refresh replaces normal paging:
 * it resets the repository page, then fetches the popular result for the configured category on an
 * I/O thread. It assembles communities, topics and posts, in that order, into one list. Each
 * outcome posts a page state from repository.resolveState, and only a non-empty list marks
 * CommunityConfigHelper as loaded.
 */
package com.galtenor.kxqp.community.vm;

import android.app.Application;

import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.helper.CommunityConfigHelper;
import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.Communities;
import com.galtenor.kxqp.community.model.entity.Community;
import com.galtenor.kxqp.community.model.entity.CommunityPopularResult;
import com.galtenor.kxqp.community.model.entity.PopularArticle;
import com.galtenor.kxqp.community.model.entity.Topic;
import com.galtenor.kxqp.community.model.entity.Topics;
import com.galtenor.kxqp.community.repository.CommunityFeedRepository;
import com.galtenor.kxqp.community.vm.base.PageViewModel;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;

import java.util.ArrayList;
import java.util.List;

public class CommunityHomePopularViewModel extends PageViewModel<AdapterItem> {

    public CommunityHomePopularViewModel(Application application) {
        super(application);
    }

    @Override
    protected void initRepository() {
        repository = new CommunityFeedRepository(getApplication());
    }

    @Override
    public void refresh() {
        repository.resetPage();
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                try {
                    ResponseData<CommunityPopularResult> response = CommunitySource.fetchCommunityHomePopular(
                            getApplication(), CommunityConfigHelper.getInstance(getApplication()).getCategoryId());
                    if (response == null || response.code != 1) {
                        // The second resolveState argument is false only here and in the exception
                        // path; every path that parsed a response passes true.
                        pageState.postValue(repository.resolveState(true, false, 0));
                        items.postValue(null);
                        return;
                    }

                    CommunityPopularResult result = response.data;
                    if (result == null) {
                        pageState.postValue(repository.resolveState(true, true, 0));
                        items.postValue(null);
                        return;
                    }

                    // 将结果中的index同步给仓库
                    ((CommunityFeedRepository) repository).setCategoryId(result.index);

                    List<AdapterItem> list = new ArrayList<>();
                    List<Community> communityList = result.communityList;
                    if (communityList != null && !communityList.isEmpty()) {
                        // Appends a Community with id -1 and a label to the server's own list,
                        // then wraps the whole list as a single Communities row.
                        communityList.add(new Community(-1, "更多"));
                        list.add(new Communities(communityList));
                    }

                    List<Topic> topicList = result.topicList;
                    if (topicList != null && !topicList.isEmpty()) {
                        Topics topics = new Topics("热门话题", topicList);
                        // The topics row is given item view type 15 explicitly before it is added.
                        topics.setItemViewType(15);
                        list.add(topics);
                    }

                    List<PopularArticle> postList = result.postList;
                    if (postList != null && !postList.isEmpty()) {
                        list.addAll(postList);
                    }

                    // If all three sections are absent or empty, the result is treated like a null
                    // data result: items are cleared and a count of 0 is reported.
                    if (list.isEmpty()) {
                        pageState.postValue(repository.resolveState(true, true, 0));
                        items.postValue(null);
                        return;
                    }
                    items.postValue(list);
                    // The count is the number of rows, where communities and topics each count as
                    // one; for example 5 communities, 3 topics and 10 posts give 12.
                    pageState.postValue(repository.resolveState(true, true, list.size()));
                    CommunityConfigHelper.getInstance(getApplication()).markLoaded();
                } catch (Exception e) {
                    // Items are not cleared here, so the previous feed stays alongside the failed
                    // state.
                    pageState.postValue(repository.resolveState(true, false, 0));
                }
            }
        });
    }
}
