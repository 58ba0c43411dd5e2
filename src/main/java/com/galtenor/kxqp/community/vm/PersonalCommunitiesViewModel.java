/*
 * Loads the current user's communities for a load-state screen. It converts the paged-list
 * response into a plain-list response.
 */
package com.galtenor.kxqp.community.vm;

import android.app.Application;

import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.Community;
import com.galtenor.kxqp.community.model.entity.ListResult;
import com.galtenor.kxqp.community.vm.base.LoadStateViewModel;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;

import java.util.List;

/**
 * 个人主页 - 我的社区
 */
public class PersonalCommunitiesViewModel extends LoadStateViewModel<List<Community>> {

    public PersonalCommunitiesViewModel(Application application) {
        super(application);
    }

    @Override
    protected ResponseData<List<Community>> requestData() {
        ResponseData<ListResult<Community>> response = CommunitySource.fetchPersonalCommunities(getApplication());
        // code and msg are copied unchanged and only the inner list is kept. A missing body gives
        // a null list, and a null response stays null.
        if (response != null) {
            ResponseData<List<Community>> data = new ResponseData<>();
            data.code = response.code;
            data.msg = response.msg;
            data.data = response.data != null ? response.data.list : null;
            return data;
        }
        return null;
    }
}
