/*
 * Fetches a page of a user's games and converts the returned list into app info objects for
 * callers.
 */
package com.galtenor.kxqp.gs.discover.circle.games;

import android.content.Context;

import com.galtenor.kxqp.community.model.entity.ListResult;
import com.galtenor.kxqp.community.repository.PersonalGameRepository;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.ui.medal.datasource.MedalSource;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.Collections;
import java.util.List;

/**
 * 加载用户游戏列表
 */
public class PersonalGameLoader{

    /**
     * from, num and type are passed unchanged to the fetch. A response code other than 1 returns
     * null, while a successful response with no data or an empty list returns an empty list, so
     * callers can tell failure apart from "no games".
     */
    public static List<GaltenorAppInfo> loadPersonalGames(Context ctx, int userId,int from,int num,int type) {
        ResponseData result = MedalSource.fetchPersonalGame(ctx, String.valueOf(userId),from,num,type);
        if (result.code == 1) {
            if (result.data == null || ((ListResult) result.data).list == null || ((ListResult) result.data).list.isEmpty()) {
                return Collections.emptyList();
            }
            return PersonalGameRepository.convert(ctx,((ListResult) result.data).list);
        } else {
            return null;
        }
    }
}
