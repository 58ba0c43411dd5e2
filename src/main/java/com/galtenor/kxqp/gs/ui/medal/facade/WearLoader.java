/*
 * Runs a wear or take-off request on the calling thread and always returns a non-null WearResult
 * with isSuccess set. On failure it keeps the server's msg, or uses local text when msg is empty.
 */
package com.galtenor.kxqp.gs.ui.medal.facade;

import android.content.Context;
import android.text.TextUtils;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.ui.medal.datasource.MedalSource;
import com.galtenor.kxqp.gs.ui.medal.model.WearResult;

public class WearLoader {

    /**
     * Same as changeWear with type fixed to 1.
     */
    public static WearResult toggleWear(Context ctx, int id, int wear) {
        ResponseData<WearResult> responseData = MedalSource.changeWearState(ctx, id, 1, wear);
        WearResult data = responseData.data;
        // A missing payload becomes an empty WearResult so callers can always read isSuccess and
        // msg.
        if (data == null) data = new WearResult();
        if (responseData.code == 1) {
            data.isSuccess = true;
        } else {
            data.isSuccess = false;
            String msg = responseData.msg;
            // An empty server msg falls back to local text: wear 1 gives wear_failure, other
            // values give take_off_failure.
            if (TextUtils.isEmpty(msg)) {
                msg = ctx.getString(wear == 1 ? R.string.wear_failure : R.string.take_off_failure);
            }
            data.msg = msg;
        }
        return data;
    }

    /**
     * The caller supplies the item type. The success and failure handling is the same as in
     * toggleWear.
     */
    public static WearResult changeWear(Context ctx, int id, int type, int wear) {
        ResponseData<WearResult> responseData = MedalSource.changeWearState(ctx, id, type, wear);

        WearResult data = responseData.data;
        if (data == null) data = new WearResult();
        if (responseData.code == 1) {
            data.isSuccess = true;
        } else {
            data.isSuccess = false;
            String msg = responseData.msg;
            if (TextUtils.isEmpty(msg)) {
                msg = ctx.getString(wear == 1 ? R.string.wear_failure : R.string.take_off_failure);
            }
            data.msg = msg;
        }
        return data;
    }
}
