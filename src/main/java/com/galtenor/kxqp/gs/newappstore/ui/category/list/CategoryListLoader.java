/*
 * Fetches one page of a category's apps from the server API, 20 per page, and converts the payload
 * into app info objects for the ranking model.
 */
package com.galtenor.kxqp.gs.newappstore.ui.category.list;

import android.content.Context;

import com.galtenor.kxqp.api.ServerApi;
import com.galtenor.kxqp.bean.CategoryContentBean;
import com.galtenor.kxqp.bitmap.ui.imp.rank.RankModel;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.task.Response;

import java.util.List;

public class CategoryListLoader extends RankModel {

    private String category;
    private int urlType;

    public CategoryListLoader(String initialCategoryId, String category, int urlType, ModelCallback callback) {
        // The initial id is handed to RankModel; category and urlType are only stored here.
        super(initialCategoryId, callback);
        this.category = category;
        this.urlType = urlType;
    }

    @Override
    protected List<GaltenorAppInfo> fetchItems(Context context, int page, String categoryId) {
        // With an empty id no request is made, and null stands for no items.
        if (StringUtils.isEmpty(categoryId)) {
            return null;
        }
        // page and the page size both go to the API as strings; page 2 sends "2" and "20".
        Response<CategoryContentBean> response = ApiManager2.create(ServerApi.class)
                .getCategoryGames(categoryId, String.valueOf(page), "20")
                .execute()
                .get();
        // A missing response or payload also yields null rather than an empty list.
        if (response == null || response.getData() == null) {
            return null;
        }
        return response.getData().convert2AppInfo();
    }

}
