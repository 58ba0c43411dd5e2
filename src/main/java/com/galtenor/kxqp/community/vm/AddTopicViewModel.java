/*
 * Supplies the hot topics list to the load-state base class by calling
 * CommunitySource.fetchHotTopics and unwrapping its paged result into a plain list. requestData
 * copies the code and message unchanged and turns a missing result body into null data. When the
 * fetch itself returns null, requestData also returns null, leaving that case to the base class.
 */
package com.galtenor.kxqp.community.vm;

import android.app.Application;

import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.ListResult;
import com.galtenor.kxqp.community.model.entity.Topic;
import com.galtenor.kxqp.community.vm.base.LoadStateViewModel;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;

import java.util.List;

public class AddTopicViewModel extends LoadStateViewModel<List<Topic>> {

    public AddTopicViewModel(Application application) {
        super(application);
    }

    @Override
    protected ResponseData<List<Topic>> requestData() {
        ResponseData<ListResult<Topic>> responseData = CommunitySource.fetchHotTopics(getApplication());
        if (responseData != null) {
            ResponseData<List<Topic>> data = new ResponseData<>();
            data.code = responseData.code;
            data.msg = responseData.msg;
            data.data = responseData.data == null ? null : responseData.data.list;
            return data;
        }
        return null;
    }
}
