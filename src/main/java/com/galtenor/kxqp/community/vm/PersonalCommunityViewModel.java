/*
 * Builds the personal community page as one flat adapter list. The list holds an optional
 * horizontal strip of recently visited communities, then a title row followed by recommended
 * communities. refresh makes a single request on the I/O pool and posts items, pageState and
 * emptyState from there. emptyState tracks only the recommended section, so it can be true while
 * the strip is still shown.
 */
package com.galtenor.kxqp.community.vm;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.helper.PreParseListHelper;
import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.HorizontalScroll;
import com.galtenor.kxqp.community.model.entity.PersonalCommunitiesResult;
import com.galtenor.kxqp.community.model.entity.RecommendCommunity;
import com.galtenor.kxqp.community.model.entity.Title;
import com.galtenor.kxqp.community.repository.HotListRepository;
import com.galtenor.kxqp.community.vm.base.PageViewModel;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人社区列表
 */
public class PersonalCommunityViewModel extends PageViewModel<AdapterItem> {
    /**
     * True when the recommended section is empty. It is set only after a body has been parsed,
     * never on request failure.
     */
    private final MutableLiveData<Boolean> emptyState = new MutableLiveData<>();

    public PersonalCommunityViewModel(Application application) {
        super(application);
    }

    @Override
    protected void initRepository() {
        repository = new HotListRepository(getApplication());
    }

    public LiveData<Boolean> getEmptyState() {
        return emptyState;
    }

    @Override
    public void refresh() {
        // Resets the repository's paging state before the one-shot request below.
        repository.resetPage();
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                try {
                    ResponseData<PersonalCommunitiesResult> responseData = CommunitySource.fetchPersonalCommunitiesById(getApplication(), 10);
                    // No response, or any code other than 1, counts as failure. items is cleared
                    // so stale rows do not stay on screen.
                    if (responseData == null || responseData.code != 1) {
                        pageState.postValue(repository.resolveState(true, false, 0));
                        items.postValue(null);
                        return;
                    }

                    PersonalCommunitiesResult data = responseData.data;
                    // A successful response without a body is reported with the same resolveState
                    // arguments as an empty result further down.
                    if (data == null) {
                        pageState.postValue(repository.resolveState(true, true, 0));
                        items.postValue(null);
                        return;
                    }

                    List<AdapterItem> list = new ArrayList<>();
                    List<RecommendCommunity> accessList = data.accessList;
                    if (accessList != null && !accessList.isEmpty()) {
                        // Entries are pre-parsed before they are wrapped in the scroll row, which
                        // uses view type 17.
                        List preParseAll = PreParseListHelper.preParseAll(accessList);
                        list.add(new HorizontalScroll("最近常逛", preParseAll).setItemViewType(17));
                    }

                    List<RecommendCommunity> lifeList = data.lifeList;
                    if (lifeList != null && !lifeList.isEmpty()) {
                        list.add(new Title("特色推荐"));
                        list.addAll(lifeList);

                        emptyState.postValue(false);
                    } else {
                        emptyState.postValue(true);
                    }
                    // Reached only when both the recent strip and the recommended section are
                    // empty.
                    if (list.isEmpty()) {
                        pageState.postValue(repository.resolveState(true, true, 0));
                        items.postValue(null);
                        return;
                    }

                    // On success, the item count is passed to resolveState along with the list.
                    items.postValue(list);
                    pageState.postValue(repository.resolveState(true, true, list.size()));
                } catch (Exception e) {
                    // A thrown exception updates only pageState; items and emptyState keep their
                    // previous values.
                    pageState.postValue(repository.resolveState(true, false, 0));
                }
            }
        });
    }
}
