/*
 * Loads a group's plate list for an ordering screen by unwrapping the ListResult from
 * CommunitySource into the plain list that the LoadStateViewModel base expects.
 */
package com.galtenor.kxqp.community.vm;

import android.app.Application;

import com.galtenor.kxqp.community.helper.ZmLiveData;
import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.ListResult;
import com.galtenor.kxqp.community.model.entity.Plate;
import com.galtenor.kxqp.community.vm.base.LoadStateViewModel;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;

import java.util.List;

public class PlatesOrderViewModel extends LoadStateViewModel<List<Plate>> {
    /**
     * Passed to the plate request, so it has to be set before the base class loads.
     */
    private int groupId;
    private final ZmLiveData<Boolean> orderChanged = new ZmLiveData<>();

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public PlatesOrderViewModel(Application application) {
        super(application);
    }

    /**
     * Keeps the server code and message. A null response yields null, and a response without a
     * body yields a result with null data.
     */
    @Override
    protected ResponseData<List<Plate>> requestData() {
        ResponseData<ListResult<Plate>> response = CommunitySource.fetchCommunityPlates(getApplication(), groupId, "");
        if (response != null) {
            ResponseData<List<Plate>> result = new ResponseData<>();
            result.code = response.code;
            result.msg = response.msg;
            result.data = (response.data == null ? null : response.data.list);
            return result;
        }
        return null;
    }
}
