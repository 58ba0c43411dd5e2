/*
 * Loads the user's avatar frames and medals through MedalSource on the calling thread. Frame lists
 * get a leading "no frame" entry, and the boolean medal filter is turned into the string istype.
 */
package com.galtenor.kxqp.gs.ui.medal.facade;

import android.content.Context;

import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.ui.medal.datasource.MedalSource;
import com.galtenor.kxqp.gs.ui.medal.model.DecorationsResult;

public class MedalDecorationLoader {
    /**
     * One shared sentinel with id -1. The same instance is inserted into every non-empty list.
     */
    private static final DecorationsResult.AvatarFrameInfo emptyAvatarFrame = new DecorationsResult.AvatarFrameInfo(-1);
    public static ResponseData<DecorationsResult> getAvatarFrames(Context ctx) {
        ResponseData<DecorationsResult> responseData = MedalSource.fetchAvatarFrame(ctx);
        // The list is changed in place. The sentinel is added only when at least one frame came
        // back, so a null or empty list stays as it is.
        if (responseData.data != null && responseData.data.avatarList != null && !responseData.data.avatarList.isEmpty()) {
            responseData.data.avatarList.add(0, emptyAvatarFrame);
        }
        return responseData;
    }
    public static ResponseData<DecorationsResult> getMedals(Context ctx, String checkRid, boolean sellin) {
        // sellin true sends istype "0", false sends "1".
        return MedalSource.fetchMedal(ctx, checkRid, sellin ? "0" : "1");
    }
}
