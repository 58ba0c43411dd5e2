/*
 * Shows a card as a nested RecyclerView laid out in a grid whose column count comes from
 * getSpanCount, one here. createView builds the list and its NestedRecyclerAdapter. setEngine,
 * setFragment, onVisible and bindView all pass through to that adapter, so createView must run
 * before any of them. bindView fills the adapter on first use and updates it afterwards.
 */
package com.galtenor.kxqp.gs.ui.container.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.ui.container.NestedRecyclerAdapter;
import com.galtenor.kxqp.gs.ui.container.ContainerEngine;

public class BannerCard2 extends RecyclerCard {

    /**
     * Evaluates to "one-column_", which ends in the suffix RecyclerCard.isCardType checks for.
     */
    public static final String TYPE = String.format("one%s", "-column_");

    private NestedRecyclerAdapter adapter;

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        Context context = parent.getContext();
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.op_container_recyclerview, parent, false);
        GridLayoutManager layoutManager = new GridLayoutManager(context, getSpanCount());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NestedRecyclerAdapter(context);
        recyclerView.setAdapter(adapter);
        // Once the adapter is loaded, every item but the last takes one column and the last takes
        // a full row; before that, every item takes a full row. With four columns and nine loaded
        // items, positions 0 to 7 fill two rows of four and position 8 fills the third.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int total = getSpanCount();
                if (adapter.loaded && position < adapter.getItemCount() - 1) {
                    return 1;
                }
                return total;
            }
        });
        recyclerView.setItemAnimator(null);
        return recyclerView;
    }

    @Override
    public void onVisible(boolean visible) {
        // A load-more card is requested from the engine on every visibility change and handed to
        // the adapter along with the new enabled state.
        BaseCardFragment loadMoreCard = engine.createCard("load-more");
        adapter.setEnabled(visible);
        adapter.setCustomCard(loadMoreCard);
    }

    @Override
    public void bindView(View view, JSONObject cardData, int position) {
        if (adapter.getItems().size() <= 0) {
            adapter.setData(cardData);
        } else {
            adapter.updateData(cardData);
        }
    }

    @Override
    public void setEngine(ContainerEngine engine) {
        super.setEngine(engine);
        adapter.setEngine(engine);
    }

    @Override
    public void setFragment(Fragment fragment) {
        super.setFragment(fragment);
        adapter.setFragment(fragment);
    }

    public int getSpanCount() {
        return 1;
    }
}
