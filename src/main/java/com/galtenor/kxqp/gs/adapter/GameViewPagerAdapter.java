/*
 * Pages a set of game grids: each page hosts a FullGridView that is bound to the GameGridAdapter
 * at the same index in dataList. Pages 0 and 1 get separate item click listeners. Only page 0
 * supports long-press and drag exchange, which GridExchangeListener relays to that page adapter's
 * exchangeItems. gridViews keeps the most recently bound grid for each position.
 */
package com.galtenor.kxqp.gs.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.appstore.common.ViewHolder;
import com.galtenor.kxqp.gs.base.BaseRecyclerAdapter;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.view.other.DragGridView;
import com.galtenor.kxqp.gs.view.other.FullGridView;

import java.util.HashMap;

public class GameViewPagerAdapter extends BaseRecyclerAdapter<GameGridAdapter>{

    private Context context;

    private HashMap<Integer, FullGridView> gridViews = new HashMap<>();
    private AdapterView.OnItemClickListener firstGridItemListener;
    private AdapterView.OnItemClickListener secondGridItemListener;

    protected GameViewPagerAdapter() {
        super(null, null);
    }

    @Override
    protected void bindItem(ViewHolder holder, int position) {
        FullGridView gridView = (FullGridView) holder.findView(R.id.scrollGridView);
        // The context is taken from the grid on every bind, because the constructor receives none.
        context = gridView.getContext();
        gridView.setVerticalSpacing(DensityUtil.dp2px(context, 20));
        gridView.setup(context);


        GameGridAdapter pageAdapter = dataList.get(position);

        if(position == 0){
            gridView.setOnItemClickListener(firstGridItemListener);
        }else if(position == 1){
            gridView.setOnItemClickListener(secondGridItemListener);
        }

        pageAdapter.setGridView(gridView);
        // Keyed by page position, so a rebind replaces the earlier grid stored for that page.
        gridViews.put(position, gridView);
        if (pageAdapter != null) {

            gridView.setAdapter(pageAdapter);

            gridView.setTouchListener(pageAdapter.touchListener);
            // Only the first page allows long-press and drag exchange; other pages clear both
            // listeners, which also resets a recycled grid that was previously bound to page 0.
            if (position == 0) {
                gridView.setOnItemLongClickListener(pageAdapter);
                gridView.setExchangeDataListener(new GridExchangeListener(pageAdapter));
            } else {
                gridView.setOnItemLongClickListener(null);
                gridView.setExchangeDataListener(null);
            }
        }

    }

    @Override
    protected int getLayoutType(int viewType, ViewGroup parent) {
        return R.layout.vp_fg_game;
    }

    @Override
    public int getItemCount() {
        // The constructor passes null for the list, so the count stays 0 until a list is supplied.
        if(dataList == null){
            return 0;
        }
        return dataList.size();
    }

    class GridExchangeListener implements DragGridView.ExchangeListener {

        GameGridAdapter pageAdapter;

        public GridExchangeListener(GameGridAdapter pageAdapter) {
            this.pageAdapter = pageAdapter;
        }

        @Override
        public void onItemExchanged(int fromPosition, int toPosition) {
            // The drag positions are passed unchanged to the page adapter it was built with.
            pageAdapter.exchangeItems(fromPosition, toPosition);
        }
    }



}
