package com.galtenor.kxqp.api.response;

import com.galtenor.kxqp.gs.bean.NativeAppInfo;

import java.util.List;

/**
 * The native apps the server answers for a NativeAppRequest.
 */
public class NativeAppResponse {
    private List<NativeAppInfo> list;

    public List<NativeAppInfo> getList() {
        return list;
    }
}
