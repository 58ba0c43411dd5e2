/*
 * Opens the main screen on its community section for the "open/community" route. It picks a
 * sub-tab from "ktarget" or, failing that, from "index". Parse errors are printed and the launch
 * still goes ahead with no tab extra.
 */
package com.android.spush.router.impl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.spush.router.BaseRouter;
import com.android.spush.router.OpUri;
import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.gs.util.NumberUtil;

/**
 * 打开社区
 */
public class RouterOpenCommunity extends BaseRouter {

    /**
     * Values that the "index" parameter can take, where 1 maps to the ranking tab.
     */
    public static final int INDEX_POPULATION = 0;

    public static final int INDEX_RANKING = 1;

    @Override
    public boolean accept(Context ctx, OpUri opUri) {
        if (opUri == null) {
            return false;
        }
        if (!TextUtils.equals(opUri.path, "open/community")) {
            return false;
        }
        Intent intent = new Intent(ctx, MainActivity.class);
        // The "shortcut" extra tells MainActivity which section to open.
        intent.putExtra("shortcut", "openCommunity");
        try {
            // An explicit ktarget takes priority and is passed through as given.
            String ktarget = opUri.params.get("ktarget");
            if (TextUtils.isEmpty(ktarget)) {
                String index = opUri.params.get("index");
                if (!TextUtils.isEmpty(index)) {
                    // Only index 1 selects "ranking", and any other non-empty index falls back to
                    // "recommend". For example, index=1 gives "ranking" and index=0 gives
                    // "recommend".
                    ktarget = NumberUtil.parseInt(index) == INDEX_RANKING ? "ranking" : "recommend";
                }
            }
            // When both parameters are empty, no ktarget extra is added.
            if (!TextUtils.isEmpty(ktarget)) {
                intent.putExtra("ktarget", ktarget);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // setFlags replaces any existing flags with NEW_TASK, which is needed when ctx is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        doLaunch(ctx, intent);
        return true;
    }
}
