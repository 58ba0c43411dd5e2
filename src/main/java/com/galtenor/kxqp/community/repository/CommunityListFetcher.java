/*
 * Static helpers that each fetch one kind of community list from CommunitySource and unwrap it
 * from its response. Every loader follows the same contract. It returns null when the request
 * throws, when there is no response or when the code is not 1. It returns an empty list when the
 * response succeeds without a list, and the list itself otherwise. No state is kept between calls.
 */
package com.galtenor.kxqp.community.repository;

import android.content.Context;

import com.galtenor.kxqp.community.helper.GamesCommunityHelper;
import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.ArticleTag;
import com.galtenor.kxqp.community.model.entity.CommunityRoleGroup;
import com.galtenor.kxqp.community.model.entity.ContentMaxId;
import com.galtenor.kxqp.community.model.entity.ListResult;
import com.galtenor.kxqp.community.model.entity.PlanetClassify;
import com.galtenor.kxqp.community.model.entity.Plate;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;

import java.util.Collections;
import java.util.List;

/**
 * <p>Title:CommunityListFetcher</p>
 * <p>Description:各种列表的获取</p>
 */
public class CommunityListFetcher {
    /**
     * Picks the list type string from the voice-room switch in GamesCommunityHelper: "list" when
     * the switch is on, "list_no_room" otherwise.
     */
    public static String getListType() {
        return GamesCommunityHelper.voiceRoomEnabled ? "list" : "list_no_room";
    }

    /**
     * Fetches the content max ids for a planet, passing cacheKey through to CommunitySource
     * unchanged.
     */
    public static List<ContentMaxId> loadContentMaxIds(Context context,
                                                       int planetId, String cacheKey) {
        try {
            ResponseData<ListResult<ContentMaxId>> data = CommunitySource.fetchPlanetClassifyContentMaxId(context, planetId, cacheKey);
            if(data == null || data.code != 1) {
                return null;
            }
            if(data.data == null || data.data.list == null) {
                return Collections.emptyList();
            }
            return data.data.list;
        } catch (Exception e) {
            // Any exception is printed and turned into a null result, the same as a failed
            // response.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetches the classify entries of a planet, passing cacheKey through unchanged.
     */
    public static List<PlanetClassify> loadPlanetClassifies(Context context, int planetId, String cacheKey) {
        try {
            ResponseData<ListResult<PlanetClassify>> data = CommunitySource.fetchPlanetClassify(context, planetId, cacheKey);
            if(data == null || data.code != 1) {
                return null;
            }
            if(data.data == null || data.data.list == null) {
                return Collections.emptyList();
            }
            return data.data.list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetches the plates under one classify of a planet, keyed by both ids.
     */
    public static List<Plate> loadPlates(Context context, int planetId, int classifyId) {
        try {
            ResponseData<ListResult<Plate>> data = CommunitySource.fetchPlanetSecondaryClassify(context, planetId, classifyId);
            if(data == null || data.code != 1) {
                return null;
            }
            if(data.data == null || data.data.list == null) {
                return Collections.emptyList();
            }
            return data.data.list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetches the role groups defined for a planet.
     */
    public static List<CommunityRoleGroup> loadRoleGroups(Context context, int planetId) {
        try {
            ResponseData<ListResult<CommunityRoleGroup>> data = CommunitySource.fetchCommunityIdentityGroups(context, planetId);
            if(data == null || data.code != 1) {
                return null;
            }
            if(data.data == null || data.data.list == null) {
                return Collections.emptyList();
            }
            return data.data.list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetches the article tags. It takes only a context, so the result does not depend on any
     * planet.
     */
    public static List<ArticleTag> loadArticleTags(Context context) {
        try {
            ResponseData<ListResult<ArticleTag>> data = CommunitySource.fetchArticleTags(context);
            if(data == null || data.code != 1) {
                return null;
            }
            if(data.data == null || data.data.list == null) {
                return Collections.emptyList();
            }
            return data.data.list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
