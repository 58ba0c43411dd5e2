/*
 * Pass-through to MedalSource.fetchMallInfo, so the request blocks the calling thread and returns
 * the raw response.
 */
package com.galtenor.kxqp.gs.ui.medal.facade;

import android.content.Context;

import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.ui.medal.datasource.MedalSource;
import com.galtenor.kxqp.gs.ui.medal.model.MallResult;

public class MallLoader {

    public static ResponseData<MallResult> getMallInfo(Context ctx) {
        return MedalSource.fetchMallInfo(ctx);
    }
}
