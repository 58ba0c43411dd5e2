/*
 * Pages app recommendations of a given type. Each request carries the device id; the default page
 * size is 20. firstPage resets the counter, and the counter advances only when a list arrives.
 * Null means failure and an empty list means no list in the body.
 */
package com.galtenor.kxqp.community.repository;

import android.app.Application;

import com.galtenor.kxqp.community.helper.DeviceIdHelper;
import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.AppRecommend;
import com.galtenor.kxqp.community.model.entity.AppRecommendResult;
import com.galtenor.kxqp.community.repository.paging.PagedRepository;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;

import java.util.Collections;
import java.util.List;

/**
 * 应用推荐仓库
 */
public class AppRecommendRepository extends PagedRepository {

    private final Application application;

    public AppRecommendRepository(Application application) {
        this(application, 20);
    }

    public AppRecommendRepository(Application application, int pageSize) {
        super(pageSize);
        this.application = application;
    }

    public List<AppRecommend> getRecommends(boolean firstPage, String type) {
        if (firstPage) {
            resetPage();
        }
        try {
            // The device id is fetched again through DeviceIdHelper on every request.
            ResponseData<AppRecommendResult> data = CommunitySource.fetchAppRecommends(application,
                    DeviceIdHelper.getDeviceId(application), type, page, pageSize);
            if (data != null && data.code == 1) {
                if (data.data == null || data.data.list == null) {
                    return Collections.emptyList();
                } else {
                    page++;
                    return data.data.list;
                }
            } else {
                // Null here stands for a failed response, unlike the empty list above.
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
