package com.galtenor.kxqp.gs.ui.feedback;

import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.List;

/**
 * Receives an app list. Its ResponseData is the app store model one.
 */
public interface AppListCallback {

    void onSuccess(ResponseData<List<GaltenorAppInfo>> responseData);
    void onFailure();
}
