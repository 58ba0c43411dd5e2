package com.galtenor.kxqp.task.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.task.helper.TaskDataManager;

import java.util.List;

/**
 * The seven-day sign strip. currentDay is today's day (1-based): earlier days are signed, and
 * today is signed too once signState is 1.
 */
public class SignAdapter extends BaseAdapter {
    private final Context context;
    private List<TaskDataManager.SignItem> items;
    private int currentDay;
    private int signState;

    public SignAdapter(Context context, List<TaskDataManager.SignItem> items, int currentDay, int signState) {
        this.context = context;
        this.items = items;
        this.currentDay = currentDay;
        this.signState = signState;
    }

    public void setCurrentDay(int currentDay) {
        this.currentDay = currentDay;
    }

    public void setSignState(int signState) {
        this.signState = signState;
    }

    public void setItems(List<TaskDataManager.SignItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResourceUtil2.getLayoutId(context, "item_task_sign"), parent, false);
            holder = new ViewHolder();
            holder.signButton = convertView.findViewById(ResourceUtil2.getId(context, "btn_sign_day"));
            holder.dayText = convertView.findViewById(ResourceUtil2.getId(context, "tv_sign_day"));
            holder.checkIcon = convertView.findViewById(ResourceUtil2.getId(context, "iv_sign_check"));
            holder.dayIcon = convertView.findViewById(ResourceUtil2.getId(context, "iv_sign_day"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TaskDataManager.SignItem item = items.get(position);
        int day = position + 1;
        boolean signed = day < currentDay || (day == currentDay && signState == 1);
        holder.signButton.setText("+" + (item == null ? 0 : item.rewardK));
        holder.signButton.setEnabled(signed);
        holder.dayText.setText(String.valueOf(day));
        holder.dayText.setTextColor(signed ? Color.WHITE : Color.DKGRAY);
        holder.checkIcon.setVisibility(signed ? View.VISIBLE : View.INVISIBLE);
        holder.dayIcon.setVisibility(signed ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }

    public static class ViewHolder {
        public Button signButton;
        public TextView dayText;
        public ImageView checkIcon;
        public ImageView dayIcon;
    }
}
