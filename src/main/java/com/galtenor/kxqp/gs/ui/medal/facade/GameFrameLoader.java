/*
 * Pass-through to MedalSource.fetchGameFrame, so the request runs on the calling thread and the
 * raw response is returned.
 */
package com.galtenor.kxqp.gs.ui.medal.facade;

import android.content.Context;

import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.ui.medal.datasource.MedalSource;
import com.galtenor.kxqp.gs.ui.medal.model.GameFrameResult;

public class GameFrameLoader {
    public static ResponseData<GameFrameResult> getGameFrame(Context ctx) {
        return MedalSource.fetchGameFrame(ctx);
    }
}
