/*
 * Shows named options as checkable rows and passes each tapped item, through AppRepository.copy,
 * to an OnItemSelectedListener. The adapter itself never changes which row is checked. Each box
 * follows its item's hasChecked flag, so the caller must update the items and rebind to move the
 * check.
 */
package com.galtenor.kxqp.gs.discover.circle.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bean.LevelPositionBean;
import com.galtenor.kxqp.repository.AppRepository;

import java.util.List;

public class GameConfigSingleSelectAdapter extends RecyclerView.Adapter {
    private List<LevelPositionBean> items;

    /**
     * Optional; with none set, taps only record the tracking event.
     */
    private OnItemSelectedListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem(((ConfigViewHolder) holder), position);
    }

    public GameConfigSingleSelectAdapter(List<LevelPositionBean> items) {
        this.items = items;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener l) {
        this.listener = l;
    }

    public ConfigViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new ConfigViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.level_position_single_select_item, parent, false));
    }

    public void bindItem(ConfigViewHolder holder, int position) {
        LevelPositionBean item = items.get(position);
        if (item == null) return;

        // Every row except the last gets a divider.
        holder.bind(item, position != items.size() - 1);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public interface OnItemSelectedListener {
        void onSelected(LevelPositionBean item);
    }

    public class ConfigViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameView;
        private final CheckBox checkBox;
        private final View divider;

        public ConfigViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name_tv);
            checkBox = itemView.findViewById(R.id.config_check_box);
            divider = itemView.findViewById(R.id.bottom_divider);
        }

        public void bind(LevelPositionBean item, boolean showDivider) {
            nameView.setText(item.name);
            // Set from the item on every bind, because the tap handler below never changes it.
            checkBox.setChecked(item.hasChecked);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    if (listener != null) {
                        listener.onSelected(AppRepository.copy(item));
                    }
                }
            });

            divider.setVisibility(showDivider ? View.VISIBLE : View.GONE);
        }
    }
}
