package com.galtenor.kxqp.gs.discover.presenter;

import com.galtenor.kxqp.gs.appstore.model.ResponseData;

/**
 * A request that BasePresenter runs on its worker thread.
 */
public interface DataRequest<T> {
    ResponseData<T> request();
}
