package com.galtenor.kxqp.swipe;

import android.content.Context;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.InitialData;

import java.util.ArrayList;

/**
 * The games of the space for the swipe panel's game ring; load fills adapter with them.
 */
public class AppAdapter {
    public RecentAdapter adapter;

    public void load(Context context) {
        ArrayList<GaltenorAppInfo> games = new ArrayList<GaltenorAppInfo>();
        ArrayList<GaltenorAppInfo> apps = InitialData.getInstance(context).getAppInfos();
        if (apps != null) {
            for (GaltenorAppInfo app : apps) {
                if (app.isGame()) {
                    games.add(app);
                }
            }
        }
        if (adapter == null) {
            adapter = new RecentAdapter(context);
        }
        adapter.setApps(games);
    }

    /** Drops the games' adapter when the swipe screen closes; the next load makes a new one. */
    public void release(Context context) {
        adapter = null;
    }
}
