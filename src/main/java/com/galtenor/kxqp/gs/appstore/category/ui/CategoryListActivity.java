/*
 * Opens one category's app list. The cat_id and cat_title extras sent by AppStoreCategoryFragment
 * are read and passed on as arguments to a CategoryListFragment placed in rl_container.
 */
package com.galtenor.kxqp.gs.appstore.category.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

public class CategoryListActivity extends DeepBaseActivity {
    private int catId;
    private String catTitle;
    @Override
    public String getLayoutName() {
        return "activity_category_appstore_layout";
    }

    @Override
    protected void initId() {
        // Without a cat_id extra the id falls back to -1, and catTitle may be null.
        catId = getIntent().getIntExtra("cat_id", -1);
        catTitle = getIntent().getStringExtra("cat_title");
        addListFragment();
    }

    private void addListFragment() {
        FragmentManager fragmentMgr = getSupportFragmentManager();
        FragmentTransaction trans = fragmentMgr.beginTransaction();
        CategoryListFragment fragment = new CategoryListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("cat_id", catId);
        bundle.putString("cat_title", catTitle);
        fragment.setArguments(bundle);
        // add is used, not replace, so each call places another fragment into rl_container.
        trans.add(ResourceUtil2.getViewId(mContext, "rl_container"), fragment);
        trans.commit();
    }

    @Override
    public void onClick(int id) {

    }
}
