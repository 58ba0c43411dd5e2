package com.galtenor.kxqp.gs.ui.feedback;

import com.galtenor.kxqp.bitmap.model.ResponseData;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.List;

/**
 * Receives an app list. Its ResponseData comes from the bitmap model package.
 */
public interface AppListCallback {

    void onSuccess(ResponseData<List<GaltenorAppInfo>> responseData);
    void onFailure();
}
