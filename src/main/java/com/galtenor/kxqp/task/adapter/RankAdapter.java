package com.galtenor.kxqp.task.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galtenor.kxqp.task.base.BaseListAdapter;
import com.galtenor.kxqp.task.model.RankUserBean;
import com.galtenor.kxqp.task.provider.RankItemProvider;

import java.util.List;

/**
 * Rows of a rank list page; RankItemProvider draws them.
 */
public class RankAdapter extends BaseListAdapter<RankUserBean> {
    private final RankItemProvider provider;

    public RankAdapter(Context context, List<RankUserBean> data, RankItemProvider provider) {
        super(context, data);
        this.provider = provider;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return provider.getView(context, getItem(position), convertView, parent);
    }
}
