/*
 * Loads one community design by id through LoadStateViewModel, which calls requestData;
 * setDesignId has to be called before a load starts, or the request uses the field's default of 0.
 */
package com.galtenor.kxqp.community.vm;

import android.app.Application;

import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.CommunityDesign;
import com.galtenor.kxqp.community.vm.base.LoadStateViewModel;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;

public class CommunityDesignViewModel extends LoadStateViewModel<CommunityDesign> {

    private int designId;

    public void setDesignId(int designId) {
        this.designId = designId;
    }

    public CommunityDesignViewModel(Application application) {
        super(application);
    }

    @Override
    protected ResponseData<CommunityDesign> requestData() {
        return CommunitySource.fetchCommunityDesign(getApplication(), designId);
    }
}
