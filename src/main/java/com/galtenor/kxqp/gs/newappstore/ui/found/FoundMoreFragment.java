/*
 * Reuses the category list screen but builds its model from the fragment arguments "category_id"
 * and "category_string". It passes 0 and this fragment on to CategoryListLoader.
 */
package com.galtenor.kxqp.gs.newappstore.ui.found;

import android.os.BaseBundle;

import com.galtenor.kxqp.bitmap.ui.imp.rank.RankModel;
import com.galtenor.kxqp.gs.newappstore.ui.category.list.CategoryListFragment;
import com.galtenor.kxqp.gs.newappstore.ui.category.list.CategoryListLoader;

public class FoundMoreFragment extends CategoryListFragment {

    @Override
    public RankModel createModel() {
        // Expects arguments to have been set; getString returns null for any missing key.
        BaseBundle arguments = getArguments();
        String categoryString = arguments.getString("category_string");
        String categoryId = arguments.getString("category_id");
        return new CategoryListLoader(categoryId, categoryString, 0, this);
    }

}
