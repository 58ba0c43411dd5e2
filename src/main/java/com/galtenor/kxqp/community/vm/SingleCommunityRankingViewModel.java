/*
 * Pages a ranking list for one community through CommunityRankingItemRepository, and can be seeded
 * from a HorizontalScroll that already holds loaded items, a page index and a loading status.
 */
package com.galtenor.kxqp.community.vm;

import android.app.Application;

import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.model.entity.HorizontalScroll;
import com.galtenor.kxqp.community.model.entity.SingleCommunityRanking;
import com.galtenor.kxqp.community.repository.CommunityRankingItemRepository;
import com.galtenor.kxqp.community.vm.base.PageViewModel;

public class SingleCommunityRankingViewModel extends PageViewModel<AdapterItem> {

    public SingleCommunityRankingViewModel(Application application) {
        super(application);
    }

    @Override
    protected void initRepository() {
        repository = new CommunityRankingItemRepository(getApplication());
    }

    public void setCommunityId(int communityId) {
        // The cast expects the repository created in initRepository.
        CommunityRankingItemRepository helper = (CommunityRankingItemRepository) repository;
        helper.setCommunityId(communityId);
    }

    /**
     * Must run on the main thread because it uses setValue. The community id is taken from the
     * first item only when that item is a SingleCommunityRanking; otherwise the previous id stays.
     */
    public void updateRanking(HorizontalScroll<AdapterItem> scroll) {
        if (scroll.data != null && !scroll.data.isEmpty()) {
            AdapterItem item = scroll.data.get(0);
            if (item instanceof SingleCommunityRanking) {
                setCommunityId(((SingleCommunityRanking) item).communityId);
            }
        }
        repository.setPage(scroll.pageIndex);
        items.setValue(scroll.data);
        pageState.setValue(scroll.loadingStatus);
        // 加载状态为3时，页码回退一页
        if (scroll.loadingStatus == 3) {
            // This runs after setPage, so only the scroll object goes back a page. For example,
            // pageIndex 4 with status 3 leaves the repository at page 4 and the scroll at 3.
            scroll.pageIndex--;
        }
    }
}
