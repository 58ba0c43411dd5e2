package com.galtenor.kxqp.gs.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.List;

/**
 * The flow page's seven-day sign strip: each cell shows its day (titleText) and the flow it gives
 * in MB (contentText). The days before signIndex are signed, and so is signIndex itself once
 * signState is 0 (signed today); signed cells are drawn selected in white.
 */
public class SignGridAdapter extends BaseAdapter {
    private final Context context;
    private List list;
    private int signIndex;
    private int signState;

    public SignGridAdapter(Context context, List list, int signIndex, int signState) {
        this.context = context;
        this.list = list;
        this.signIndex = signIndex;
        this.signState = signState;
    }

    public void setSignIndex(int signIndex) {
        this.signIndex = signIndex;
    }

    public void setSignState(int signState) {
        this.signState = signState;
    }

    public void setData(List list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResourceUtil2.getLayoutId(context, "item_flow_sign"), parent, false);
            holder = new ViewHolder();
            holder.titleText = convertView.findViewById(ResourceUtil2.getId(context, "tv_sign_title"));
            holder.contentText = convertView.findViewById(ResourceUtil2.getId(context, "tv_sign_content"));
            holder.animView = convertView.findViewById(ResourceUtil2.getId(context, "v_sign_anim"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Object flow = list.get(position);
        long mb = flow instanceof Long ? (Long) flow / 1024 / 1024 : 0;
        boolean signed = position < signIndex || (position == signIndex && signState == 0);
        holder.titleText.setText(String.valueOf(position + 1));
        holder.contentText.setText("+" + mb + "M");
        holder.contentText.setSelected(signed);
        holder.contentText.setTextColor(signed ? Color.WHITE : Color.DKGRAY);
        holder.titleText.setTextColor(signed ? Color.BLUE : Color.DKGRAY);
        return convertView;
    }

    public static class ViewHolder {
        public TextView titleText;
        public TextView contentText;
        public View animView;
    }
}
