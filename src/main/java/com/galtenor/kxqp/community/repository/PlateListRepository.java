package com.galtenor.kxqp.community.repository;

import android.content.Context;

import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.ListResult;
import com.galtenor.kxqp.community.model.entity.Plate;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;

import java.util.Collections;
import java.util.List;

/**
 * The plates a community defines, as the plate managers load them.
 */
public class PlateListRepository {

    /** Null when the request fails, an empty list when the community has no plates. */
    public static List<Plate> loadPlates(Context context, int communityId) {
        try {
            ResponseData<ListResult<Plate>> data = CommunitySource.fetchCommunityPlates(context, communityId, "");
            if (data == null || data.code != 1) {
                return null;
            }
            if (data.data == null || data.data.list == null) {
                return Collections.emptyList();
            }
            return data.data.list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
