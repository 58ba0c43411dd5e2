package com.galtenor.kxqp.gs.repository;

import android.content.Context;

import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.api.ResponseCallExecutor;
import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.ListResult;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.api.CommentApi;
import com.galtenor.kxqp.gs.bean.CircleUserInfoBean;
import com.galtenor.kxqp.gs.bean.FollowUserItem;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

/**
 * The game circle's user homepage and follow toggle (the circle server), and its follow lists, read from the community's idol (following) and fans (follower)
 * lists page by page until a short page. Blocking: call it off the main thread. A failed first
 * page gives null; a later failure keeps the pages already read.
 */
public class GameCircleRepository {
    private static final int PAGE_SIZE = 20;
    private static volatile GameCircleRepository instance;

    private GameCircleRepository() {
    }

    public static GameCircleRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (GameCircleRepository.class) {
                if (instance == null) {
                    instance = new GameCircleRepository();
                }
            }
        }
        return instance;
    }

    public interface FollowSuccessCallback {
        void followSuccess();

        void failed();
    }

    /**
     * A user's circle homepage (name, avatar, follow counts, teams), from the circle server;
     * null when the request fails.
     */
    public CircleUserInfoBean getUserHomepageMainInfo(Context context, int userId) {
        FormBody body = new FormBody.Builder()
                .add("rid", String.valueOf(userId))
                .build();
        ResponseCallExecutor<CircleUserInfoBean> executor = new ResponseCallExecutor<>(context);
        executor.setCall(ApiManager.getInstance().createCustomApi(context, 15 * 1000, 15 * 1000, CommentApi.host)
                .getCircleUserHomepage(body));
        ResponseData<CircleUserInfoBean> result = executor.execute2();
        CircleUserInfoBean info = result != null && result.code == 1 ? result.data : null;
        if (info != null && info.teamInfo != null) {
            for (com.galtenor.kxqp.bean.CircleTeamInfo team : info.teamInfo) {
                fillTeamNames(context, info.rid, team);
            }
        }
        return info;
    }

    /**
     * The fields the server doesn't send: the user's rid, and the level and positions of the team
     * with their names from the game's team config (a level the config doesn't name keeps its value
     * without a name; unnamed positions are left out).
     */
    private static void fillTeamNames(Context context, int rid, com.galtenor.kxqp.bean.CircleTeamInfo team) {
        team.rid = rid;
        com.galtenor.kxqp.bean.GameAppConfigBean config = TeamAppConfigRepository.getInstance(context).getGameAppConfig(team.appId, false);
        team.level = new com.galtenor.kxqp.bean.LevelPositionBean();
        team.level.value = team.appLevel;
        team.position = new ArrayList<>();
        if (config == null) {
            return;
        }
        if (config.level != null) {
            for (com.galtenor.kxqp.bean.LevelPositionBean level : config.level) {
                if (level.value == team.appLevel) {
                    team.level = level;
                }
            }
        }
        if (config.position != null && team.appPosition != null) {
            for (com.galtenor.kxqp.bean.LevelPositionBean position : config.position) {
                if (team.appPosition.contains(position.value)) {
                    team.position.add(position);
                }
            }
        }
    }

    /**
     * Follows the user, or stops following: the circle server's follow toggle (CommentApi.follow).
     */
    public void addOrCancelFollow(Context context, int rid, FollowSuccessCallback callback) {
        boolean done = CommentApi.getInstance(context).follow(context, rid);
        if (callback == null) {
            return;
        }
        if (done) {
            callback.followSuccess();
        } else {
            callback.failed();
        }
    }

    public List<FollowUserItem> getFollowingList(Context context) {
        return readAll(context, true);
    }

    public List<FollowUserItem> getFollowerList(Context context) {
        return readAll(context, false);
    }

    private List<FollowUserItem> readAll(Context context, boolean following) {
        List<FollowUserItem> users = null;
        for (int page = 1; ; page++) {
            ResponseData<ListResult<FollowUserItem>> result = following
                    ? CommunitySource.fetchIdolList(context, page, PAGE_SIZE)
                    : CommunitySource.fetchFansList(context, page, PAGE_SIZE);
            if (result == null || result.code != 1) {
                return users;
            }
            if (users == null) {
                users = new ArrayList<>();
            }
            List<FollowUserItem> list = result.data == null ? null : result.data.list;
            if (list != null) {
                users.addAll(list);
            }
            if (list == null || list.size() < PAGE_SIZE) {
                return users;
            }
        }
    }
}
