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

/**
 * Rows of FlowBeans: the account's flow packages (title, size, the day they run out), and on the
 * flow record, use-up and analysis pages the records and uses (time or package, size, day used).
 */
public class FlowListAdapter extends BaseAdapter {
    private final Context context;
    private final List<FlowBean> flowList;

    public FlowListAdapter(Context context, List<FlowBean> flowList) {
        this.context = context;
        this.flowList = flowList;
    }

    /** Adds the next page of rows after the ones shown. */
    public void updateData(List<FlowBean> beans) {
        flowList.addAll(beans);
        notifyDataSetChanged();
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
        String text = TextUtils.isEmpty(bean.getTitle()) ? bean.getTime() : bean.getTitle();
        title.setText(TextUtils.isEmpty(text) ? "" : text);
        size.setText(FileSizeUtil.formatSizeInEnglish(context, bean.getFlow()));
        long day = bean.getExpireTime() > 0 ? bean.getExpireTime() : bean.getUseTime();
        expire.setText(day > 0
                ? new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(day))
                : "");
        return convertView;
    }
}
