package com.galtenor.kxqp.ui.comment.complaint;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mibelor.ggspace.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The complaint reasons as a single-choice list: the chosen row is shown selected; -1 means none is chosen.
 */
public class ComplaintAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> reasons = new ArrayList<>();
    private int selectedPosition = -1;

    public ComplaintAdapter(Context context, List<String> reasons) {
        this.context = context;
        if (reasons != null) {
            this.reasons.addAll(reasons);
        }
    }

    public void setData(List<String> list) {
        reasons.clear();
        if (list != null) {
            reasons.addAll(list);
        }
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getCount() {
        return reasons.size();
    }

    @Override
    public Object getItem(int position) {
        return reasons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_comment_complaint_reason, parent, false);
        TextView reason = view.findViewById(R.id.tv_reason);
        reason.setText(reasons.get(position));
        view.findViewById(R.id.iv_checked).setSelected(position == selectedPosition);
        return view;
    }
}
