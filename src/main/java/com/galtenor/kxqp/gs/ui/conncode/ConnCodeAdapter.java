package com.galtenor.kxqp.gs.ui.conncode;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mibelor.ggspace.main.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the user's bought numbers (CodeData accounts): the number and its due time, with a
 * register button on valid numbers; a failed purchase shows its text and the support QQ group (info).
 */
public class ConnCodeAdapter extends BaseAdapter {
    private final Context context;
    private final String info;
    private final List<CodeData.CodeAccount> records = new ArrayList<>();
    private View.OnClickListener registerClickListener;

    public ConnCodeAdapter(Context context, String info, List<CodeData.CodeAccount> records) {
        this.context = context;
        this.info = info;
        if (records != null) {
            this.records.addAll(records);
        }
    }

    public void setData(List<CodeData.CodeAccount> records) {
        this.records.clear();
        if (records != null) {
            this.records.addAll(records);
        }
        notifyDataSetChanged();
    }

    public void setOnRegisterClickListener(View.OnClickListener listener) {
        this.registerClickListener = listener;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public CodeData.CodeAccount getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_conn_code, parent, false);
        }
        TextView phoneView = convertView.findViewById(R.id.tv_phone);
        TextView dueTimeView = convertView.findViewById(R.id.tv_due_time);
        TextView registerView = convertView.findViewById(R.id.tv_register);
        CodeData.CodeAccount record = getItem(position);
        phoneView.setText(record.getAccount());
        if (record.isValid()) {
            dueTimeView.setText(context.getString(R.string.conn_code_due_time, formatTime(record.getDueTime())));
            registerView.setVisibility(View.VISIBLE);
            registerView.setOnClickListener(registerClickListener);
        } else {
            dueTimeView.setText(context.getString(R.string.conn_code_qq_group, info == null ? "" : info));
            registerView.setVisibility(View.GONE);
            registerView.setOnClickListener(null);
        }
        return convertView;
    }

    /** The reply gives due_time in seconds. */
    private static String formatTime(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(seconds * 1000L));
    }
}
