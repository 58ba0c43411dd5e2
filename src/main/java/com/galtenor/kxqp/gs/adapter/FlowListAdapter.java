package com.galtenor.kxqp.gs.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtenor.kxqp.gs.bean.FlowBean;
import com.galtenor.kxqp.gs.util.FileSizeUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Rows of the account's flow packages: title, size and the day it runs out. */
public class FlowListAdapter extends BaseAdapter {
    private final Context context;
    private final List<FlowBean> flowList;

    public FlowListAdapter(Context context, List<FlowBean> flowList) {
        this.context = context;
        this.flowList = flowList;
    }

    @Override
    public int getCount() {
        return flowList == null ? 0 : flowList.size();
    }

    @Override
    public FlowBean getItem(int position) {
        return flowList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ResourceUtil2.inflateLayout(context, "item_flow_list");
        }
        FlowBean bean = getItem(position);
        TextView title = convertView.findViewById(ResourceUtil2.getId(context, "tv_flow_title"));
        TextView size = convertView.findViewById(ResourceUtil2.getId(context, "tv_flow_size"));
        TextView expire = convertView.findViewById(ResourceUtil2.getId(context, "tv_flow_expire"));
        title.setText(TextUtils.isEmpty(bean.getTitle()) ? "" : bean.getTitle());
        size.setText(FileSizeUtil.formatSizeInEnglish(context, bean.getFlow()));
        expire.setText(bean.getExpireTime() > 0
                ? new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(bean.getExpireTime()))
                : "");
        return convertView;
    }
}
