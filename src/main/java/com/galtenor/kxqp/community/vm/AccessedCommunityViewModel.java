/*
 * Feeds a paged list of adapter items from an ItemListRepository, and can load its first items
 * directly from a horizontal scroll's data.
 */
package com.galtenor.kxqp.community.vm;

import android.app.Application;

import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.model.entity.HorizontalScroll;
import com.galtenor.kxqp.community.repository.ItemListRepository;
import com.galtenor.kxqp.community.vm.base.PageViewModel;

public class AccessedCommunityViewModel extends PageViewModel<AdapterItem> {

    public AccessedCommunityViewModel(Application application) {
        super(application);
    }

    @Override
    protected void initRepository() {
        repository = new ItemListRepository(getApplication());
    }

    public void setHorizontalScroll(HorizontalScroll<AdapterItem> horizontalScroll) {
        // The paging state is reset before the preloaded items are published, and then set to 1
        // after them.
        repository.resetPage();
        // The scroll's data becomes the whole list; it is not added to any earlier items.
        items.setValue(horizontalScroll.data);
        repository.setPage(1);
    }
}
