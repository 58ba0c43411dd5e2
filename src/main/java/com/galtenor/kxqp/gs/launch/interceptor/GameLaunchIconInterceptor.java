/*
 * Side-effect step run on a game icon click: it sets the click flag in the global_config
 * preferences, posts a copy of the app info on the home item-click event bus and reports the click
 * to statistics, then always hands the request to the next interceptor.
 */
package com.galtenor.kxqp.gs.launch.interceptor;

import com.galtenor.kxqp.LiveDataBus;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

public class GameLaunchIconInterceptor implements Interceptor2<Interceptor2.Request2> {
    @Override
    public boolean intercept3(Chain<Request2> chain) throws Exception {
        Request2 request2 = chain.request();
        try {
            // The clone comes first, so if cloning throws, the flag, the post and the report are
            // all skipped, but the chain still proceeds.
            GaltenorAppInfo appInfo = (GaltenorAppInfo) request2.getAppInfo().clone();
            SharedPrefsHelper.open(request2.getActivity(), "global_config")
                    .putBoolean2("sp_key_launch_game_icon_clicked", true);
            LiveDataBus.get().with("event_home_real_game_item_click", GaltenorAppInfo.class)
                    .postValue(appInfo);
            //点击游戏图标时上报
            StatisticsManager2.getInstance().reportAppClick(request2.getActivity(), request2.getAppExtra(), request2.getAppInfo().getAppPackageName());
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return chain.proceed(request2);
    }

}
