package com.galtenor.kxqp.gs.repository;

import android.content.Context;

import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.ListResult;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.bean.FollowUserItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The game circle's follow lists, read from the community's idol (following) and fans (follower)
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
