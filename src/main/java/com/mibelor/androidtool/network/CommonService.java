/*
 * Retrofit endpoint for the device list. The leading slash makes the path resolve from the host
 * root, ignoring any base URL path.
 */
package com.mibelor.androidtool.network;

import com.mibelor.androidtool.model.DeviceInfo;
import com.mibelor.androidtool.model.response.ResponseData;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.POST;

public interface CommonService {

    @POST("/depends/obbmapmodels")
    Call<ResponseData<List<DeviceInfo>>> getSpecialObbDeviceList();

}
