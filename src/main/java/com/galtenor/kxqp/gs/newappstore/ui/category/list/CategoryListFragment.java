/*
 * Shows the apps of one category as a ranking-style list. It reads category, url type and source
 * type from its arguments, registers CategoryAppItem for "rank-item" cards, starts loading once
 * the view exists, and uses a CategoryListLoader as its model.
 */
package com.galtenor.kxqp.gs.newappstore.ui.category.list;

import android.os.Bundle;
import android.view.View;

import com.galtenor.kxqp.bitmap.ui.imp.rank.RankFragment;
import com.galtenor.kxqp.bitmap.ui.imp.rank.RankModel;
import com.galtenor.kxqp.gs.ui.container.ContainerEngine;

public class CategoryListFragment extends RankFragment {

    private String category;
    private int sourceType;
    private int urlType;

    public void setUrlType(int urlType) {
        this.urlType = urlType;
    }

    public void reloadData() {
        loadData();
    }

    @Override
    protected boolean initArguments() {
        // Fails when the superclass rejects its arguments or no Bundle is present. Either way, no
        // field here is read.
        if (!super.initArguments()) {
            return false;
        }
        Bundle arguments = getArguments();
        if (arguments == null) {
            return false;
        }
        category = arguments.getString("category_string");
        // Both ints default to 0 when the keys are absent.
        urlType = arguments.getInt("url_type",0);
        sourceType = arguments.getInt("source_type",0);
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, so the superclass setup is done before the first load.
        reloadData();
    }

    @Override
    protected void registerItemTypes(ContainerEngine containerEngine) {
        containerEngine.registerCard("rank-item", CategoryAppItem.class);
    }

    @Override
    protected RankModel createModel() {
        // categoryId comes from the superclass. The loader keeps its own copy of urlType, so a
        // later setUrlType does not reach a loader that already exists.
        return new CategoryListLoader(categoryId, category, urlType, this);
    }


}
