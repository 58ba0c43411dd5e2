/*
 * Shows named options with checkboxes and keeps the chosen values in a HashSet owned by the
 * caller. Each tap changes that set in place, and getSelectedValues returns the same set. An
 * option with value -1 is exclusive: choosing it clears every other choice, and choosing any other
 * option removes it. getSelectedNames turns the set back into a comma-joined label in list order.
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

import java.util.HashSet;
import java.util.List;

public class GameConfigMultiSelectAdapter extends RecyclerView.Adapter {
    private List<LevelPositionBean> items;

    /**
     * Shared with the caller; when it is null, checkboxes are not set and taps do nothing beyond
     * tracking.
     */
    private HashSet<Integer> selectedValues;

    private boolean multiSelect;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem(((MultiConfigViewHolder) holder), position);
    }

    public GameConfigMultiSelectAdapter(List<LevelPositionBean> items, HashSet<Integer> selectedValues, boolean multiSelect) {
        this.items = items;
        this.selectedValues = selectedValues;
        this.multiSelect = multiSelect;
    }

    public MultiConfigViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new MultiConfigViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.level_position_multi_select_item, parent, false));
    }

    public void bindItem(MultiConfigViewHolder holder, int position) {
        LevelPositionBean item = items.get(position);
        if (item == null) return;

        // The divider shows under every row except the last.
        holder.bind(item, position != items.size() - 1, position);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public HashSet<Integer> getSelectedValues() {
        return selectedValues;
    }

    /**
     * Walks the items rather than the set, so names come out in list order and values with no
     * matching item are left out; for example, items A=1, B=2, C=3 with {3, 1} give "A,C". An
     * empty set returns "" at once.
     */
    public String getSelectedNames() {
        String names = "";
        if (selectedValues.size() == 0) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder("");
        int selectCount = 0;
        for (LevelPositionBean item : items) {
            if (selectedValues.contains(item.value)) {
                stringBuilder.append(item.name).append(",");
                selectCount++;
            }
        }
        if (selectCount > 0) {
            // Removes the single trailing comma left by the loop.
            stringBuilder.deleteCharAt(stringBuilder.lastIndexOf(","));
        }
        names = stringBuilder.toString();
        return names;
    }

    public class MultiConfigViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameView;
        private final CheckBox checkBox;
        private final View divider;

        public MultiConfigViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name_tv);
            checkBox = itemView.findViewById(R.id.config_check_box);
            divider = itemView.findViewById(R.id.bottom_divider);
        }

        public void bind(LevelPositionBean item, boolean showDivider, int position) {
            nameView.setText(item.name);

            // The checked state comes only from the set and is set on every bind, so a reused row
            // shows the right state.
            if (selectedValues != null) {
                checkBox.setChecked(selectedValues.contains(item.value));
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    if (selectedValues == null) {
                        return;
                    }
                    // Tapping a selected option removes it, -1 included, which can leave nothing
                    // selected.
                    if (selectedValues.contains(item.value)) {
                        selectedValues.remove(item.value);
                        notifyItemChanged(position);
                    } else {
                        if (item.value == -1) { //选中 -1 时清除其他选项
                            selectedValues.clear();
                            selectedValues.add(item.value);
                            // Several rows change at once here, so the whole list is redrawn
                            // instead of one row.
                            notifyDataSetChanged();
                        } else if (selectedValues.contains(-1)){ //之前选中了 -1，现在改选其他项
                            selectedValues.remove(-1);
                            selectedValues.add(item.value);
                            notifyDataSetChanged();
                        } else {
                            selectedValues.add(item.value);
                            // Only this row changes, so only it is redrawn.
                            notifyItemChanged(position);
                        }
                    }
                }
            });

            divider.setVisibility(showDivider ? View.VISIBLE : View.GONE);
        }
    }
}
