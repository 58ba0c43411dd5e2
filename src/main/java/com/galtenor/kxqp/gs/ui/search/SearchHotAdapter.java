package com.galtenor.kxqp.gs.ui.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galtenor.kxqp.gs.appstore.common.ViewHolder;
import com.galtenor.kxqp.gs.base.BaseRecyclerAdapter;
import com.mibelor.ggspace.main.R;

import java.util.List;

/**
 * The search page's hot words: one numbered word per cell; a click hands the word's label to the
 * item click listener.
 */
public class SearchHotAdapter extends BaseRecyclerAdapter<HotLabel> {

    public SearchHotAdapter(Context context, List<HotLabel> words) {
        super(context, words);
    }

    @Override
    protected void bindItem(ViewHolder holder, int position) {
        HotLabel word = getItem(position);
        holder.setText(R.id.tv_number, String.valueOf(position + 1));
        holder.setText(R.id.tv_name, word.name == null ? "" : word.name.trim());
        View download = holder.findView(R.id.download);
        if (download != null) {
            download.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutType(int viewType, ViewGroup parent) {
        return R.layout.item_search_hot_v2;
    }
}
