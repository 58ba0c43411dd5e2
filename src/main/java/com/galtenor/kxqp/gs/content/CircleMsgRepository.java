package com.galtenor.kxqp.gs.content;

import android.content.Context;
import android.text.TextUtils;

import androidx.room.RoomDatabase;

import com.galtenor.kxqp.bean.CircleMsgBean;
import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.FriendSate;
import com.galtenor.kxqp.database.CircleMsgDao;
import com.galtenor.kxqp.database.CircleMsgDao_Impl;
import com.galtenor.kxqp.gs.api.CommentApi;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.zero.support.core.AppContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Friend (follow) states of other users, the circle app id of each game in the app list, and the
 * user's circle messages (synced from the circle server into the app database's message table).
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
     * The circle messages' table, in the columns CircleMsgDao reads and writes; it lives in the app
     * database, whose schema doesn't list it, so it is made here before first use.
     */
    private static final String CREATE_MSG_TABLE = "CREATE TABLE IF NOT EXISTS `game_circle_msg` ("
            + "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `push_msgid` INTEGER NOT NULL, `type` INTEGER NOT NULL,"
            + " `from_rid` INTEGER NOT NULL, `from_nickname` TEXT, `from_headicon` TEXT, `content` TEXT,"
            + " `blog_id` INTEGER NOT NULL, `source_content` TEXT, `source_img` TEXT, `del_source` INTEGER NOT NULL,"
            + " `ctime` INTEGER NOT NULL, `shown` INTEGER NOT NULL, `read` INTEGER NOT NULL, `deleted` INTEGER NOT NULL,"
            + " `app_id` INTEGER NOT NULL, `comment_id` INTEGER NOT NULL, `reply_id` INTEGER NOT NULL,"
            + " `msg_owner_rid` INTEGER NOT NULL, `avatar_frame` TEXT)";

    private CircleMsgDao msgDao;

    private synchronized CircleMsgDao msgDao() {
        if (msgDao == null) {
            RoomDatabase database = AppRepository.getInstance(appContext).getDatabase();
            database.getOpenHelper().getWritableDatabase().execSQL(CREATE_MSG_TABLE);
            msgDao = new CircleMsgDao_Impl(database);
        }
        return msgDao;
    }

    /**
     * Asks the circle server for the user's messages newer than the newest one stored and stores
     * them, oldest first, so that newer messages get higher ids. False when the request fails.
     */
    public boolean syncMessages(Context context, int rid) {
        CircleMsgDao dao = msgDao();
        List<CircleMsgBean> fresh = CommentApi.getInstance(context).getMessages(context, rid, dao.getTopMsgPushId(rid));
        if (fresh == null) {
            return false;
        }
        Collections.sort(fresh, (a, b) -> Long.compare(a.push_msgid, b.push_msgid));
        for (CircleMsgBean bean : fresh) {
            bean.id = 0;
            bean.msg_owner_rid = rid;
        }
        if (!fresh.isEmpty()) {
            dao.addMsgBeans(fresh);
        }
        return true;
    }

    /**
     * The user's ten newest stored messages.
     */
    public List<CircleMsgBean> getNewestMessages(int rid) {
        return msgDao().getTopTenMsg(rid);
    }

    /**
     * The next ten stored messages of the user, older than the one with this id.
     */
    public List<CircleMsgBean> getMessagesBefore(int id, int rid) {
        return msgDao().getMsgPages(id, rid);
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
