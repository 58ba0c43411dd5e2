/*
 * Paged list of Community items; PageViewModel supplies the paging, and this class only plugs in
 * CommunityRepository2 as its source.
 */
package com.galtenor.kxqp.community.vm;

import android.app.Application;

import com.galtenor.kxqp.community.model.entity.Community;
import com.galtenor.kxqp.community.repository.CommunityRepository2;
import com.galtenor.kxqp.community.vm.base.PageViewModel;

public class CommunitiesViewModel extends PageViewModel<Community> {

    public CommunitiesViewModel(Application application) {
        super(application);
    }

    @Override
    protected void initRepository() {
        repository = new CommunityRepository2(getApplication());
    }
}
