package com.galtenor.kxqp.community.repository;

import android.app.Application;
import android.text.TextUtils;

import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.helper.PreParseListHelper;
import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.Article;
import com.galtenor.kxqp.community.model.entity.ListResult;
import com.galtenor.kxqp.community.repository.paging.PageRepository;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;

import java.util.List;

/**
 * Articles of one plate, page by page, in the order the filter picks; requested the same way as
 * {@link ArticleListRepository}.
 */
public class PlateRepository extends PageRepository<AdapterItem> {
    private int plateId;
    private int filter;
    private volatile String keyword = "";

    public PlateRepository(Application application) {
        super(application);
    }

    public void setFilter(int filter) {
        this.filter = filter;
    }

    public void setPlateId(int plateId) {
        this.plateId = plateId;
    }

    /** True when the list was loaded for this keyword. */
    public boolean matchesKeyword(String keyword) {
        return TextUtils.equals(this.keyword, keyword);
    }

    @Override
    protected List<AdapterItem> loadItems() {
        ResponseData<ListResult<Article>> result = CommunitySource.fetchPlanetClassifyChildArticles(
                application, filter, plateId, keyword, page, pageSize);
        if (result == null || result.code != 1) {
            return null;
        }
        return PreParseListHelper.preParseAll(result.data == null ? null : result.data.list);
    }
}
