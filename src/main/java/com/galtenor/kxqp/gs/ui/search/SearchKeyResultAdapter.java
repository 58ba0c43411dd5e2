/*
 * Shows search keyword suggestions as a list of rows, each displaying its title. A tap on a row
 * first goes to the click tracker, then passes the title to the registered listener. The listener
 * is read at tap time, so it can be set after the rows are bound.
 */
package com.galtenor.kxqp.gs.ui.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.appstore.common.ViewHolder;
import com.galtenor.kxqp.gs.base.BaseRecyclerAdapter;
import com.galtenor.kxqp.gs.bean.SearchKeyBean;

import java.util.List;

public class SearchKeyResultAdapter extends BaseRecyclerAdapter<SearchKeyBean> {
    public SearchKeyResultAdapter(Context context, List<SearchKeyBean> dataList) {
        super(context, dataList);
    }

    @Override
    protected void bindItem(ViewHolder holder, int position) {
        final SearchKeyBean searchKeyBean = getItem(position);
        holder.setText(R.id.title, searchKeyBean.title);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Taps are dropped when no listener is set or the title is empty, so the listener
                // never receives an empty key.
                if (listener != null && !TextUtils.isEmpty(searchKeyBean.title)) {
                    listener.onSearchKeyClick(searchKeyBean.title);
                }
            }
        });
    }

    @Override
    protected int getLayoutType(int viewType, ViewGroup parent) {
        return R.layout.search_key_result_item;
    }

    /**
     * Stays null until setListener is called.
     */
    private OnSearchKeyClickListener listener;

    public void setListener(OnSearchKeyClickListener listener) {
        this.listener = listener;
    }

    public interface OnSearchKeyClickListener {
        void onSearchKeyClick(String searchKey);
    }
}
