/*
 * RankingListFragment variant that swaps in a CategoryListPresenter, configured with the tag type
 * from the host activity's intent or -1 when absent; fetchData just defers to the superclass.
 */
package com.galtenor.kxqp.ui.detail.category;

import com.galtenor.kxqp.bitmap.ui.imp.RankingListFragment;
import com.galtenor.kxqp.bitmap.ui.imp.RankingListPresenter;

public class CategoryListFragment extends RankingListFragment {
    @Override
    protected void fetchData() {
        super.fetchData();
    }


    @Override
    public RankingListPresenter initPresenter() {
        // Reads the host activity's intent, so getActivity() must be non-null when initPresenter
        // runs.
        int tagType = getActivity().getIntent().getIntExtra(CategoryListActivity.TAG_TYPE, CategoryListActivity.TAG_ID_DEFAULT);
        CategoryListPresenter categoryListPresenter = new CategoryListPresenter(this, mContext);
        categoryListPresenter.setTagType(tagType);

        return categoryListPresenter;
    }


}
