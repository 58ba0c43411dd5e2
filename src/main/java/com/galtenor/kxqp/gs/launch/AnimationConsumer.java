/*
 * Reacts to launch requests by broadcasting an in-app "enter game animation" intent carrying the
 * package name when the request asks for animation, and offers a static sender for the matching
 * exit broadcast, which carries a "time" extra.
 */
package com.galtenor.kxqp.gs.launch;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galtenor.kxqp.gs.dialog.LoadingAnimHelper;
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2.Request2;

import io.reactivex.functions.Consumer;

public class AnimationConsumer implements Consumer<Request2> {

    @Override
    public void accept(Request2 request2) throws Exception {
        handleLaunchEvent(request2);
    }

    public void handleLaunchEvent(Request2 request2) throws Exception {
        if (!request2.isAnimation()) {
            return;
        }
        sendEnterAnimation(request2.getActivity(), request2.getAppInfo().getAppPackageName());
    }

    public static void sendExitAnimation(Context activity, int enterToExitAnim) {
        Intent intent = new Intent(activity.getPackageName() + ".exit.game.animation");
        intent.putExtra("time", enterToExitAnim);
        activity.sendBroadcast(intent);
    }

    /**
     * Does nothing while LoadingAnimHelper reports an animation showing, so no enter broadcast is
     * sent over it. setPackage limits delivery to this app.
     */
    public static void sendEnterAnimation(Context activity, String appPkg) {
        if (!LoadingAnimHelper.isShowing()) {
            Log.d("AnimationConsumer", "startGameAnimation: " + appPkg);
            Intent intent = new Intent(activity.getPackageName() + ".enter.game.animation");
            intent.setPackage(activity.getPackageName());
            intent.putExtra("app_package_name", appPkg);
            activity.sendBroadcast(intent);
        }
    }
}
