package com.galtenor.kxqp.gs.content;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.FriendSate;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.zero.support.core.AppContext;

import java.util.HashMap;
import java.util.List;

/**
 * Friend (follow) states of other users and the circle app id of each game in the app list.
 * States read from the server are kept in memory, so the local mode answers without a request
 * once a state is known. Circle app ids come from the apps stored in AppRepository.
 */
public class CircleMsgRepository {
    private static volatile CircleMsgRepository instance;
    private final Context appContext;
    private final HashMap<String, FriendSate> friendStates = new HashMap<>();

    public static CircleMsgRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (CircleMsgRepository.class) {
                if (instance == null) {
                    instance = new CircleMsgRepository(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private CircleMsgRepository(Context context) {
        this.appContext = context;
    }

    /**
     * Asks the server for the state and keeps it. Null when the request fails.
     */
    public FriendSate queryFriendStateMode1(Context context, String rid) {
        if (TextUtils.isEmpty(rid)) {
            return null;
        }
        ResponseData<FriendSate> responseData = CommunitySource.checkFriendState(context, rid);
        if (responseData == null || responseData.data == null) {
            return null;
        }
        synchronized (friendStates) {
            friendStates.put(rid, responseData.data);
        }
        return responseData.data;
    }

    /**
     * The kept state; the server is asked only when none is kept yet.
     */
    public FriendSate queryFriendStateMode2(Context context, String rid) {
        FriendSate sate;
        synchronized (friendStates) {
            sate = friendStates.get(rid);
        }
        return sate != null ? sate : queryFriendStateMode1(context, rid);
    }

    /**
     * Always the server's state.
     */
    public FriendSate queryFriendStateMode5(Context context, String rid) {
        return queryFriendStateMode1(context, rid);
    }

    public FriendSate queryFriendStateById(Context context, int userId) {
        return queryFriendStateMode1(context, String.valueOf(userId));
    }

    /**
     * The circle app id of the stored app with this package; 0 when there is none.
     */
    public static int getAppIdByPkg(String pkgName) {
        if (TextUtils.isEmpty(pkgName) || AppContext.getContext() == null) {
            return 0;
        }
        GaltenorAppInfo app = AppRepository.getInstance(AppContext.getContext()).getAppByPackage(pkgName);
        return app == null ? 0 : app.game_circle_app_id;
    }

    /**
     * The package of the stored app with this circle app id; null when there is none.
     */
    public static String getPkgNameByAppId(int appId) {
        if (appId <= 0 || AppContext.getContext() == null) {
            return null;
        }
        List<GaltenorAppInfo> apps = AppRepository.getInstance(AppContext.getContext()).getAllApps();
        for (GaltenorAppInfo app : apps) {
            if (app.game_circle_app_id == appId) {
                return app.getAppPackageName();
            }
        }
        return null;
    }

    public static boolean isInCircleTeam(String pkgName) {
        return getAppIdByPkg(pkgName) > 0;
    }
}
