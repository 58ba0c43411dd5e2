/*
 * Lists complaint reasons as single-choice rows backed by a string list. A tap marks that row as
 * selected and refreshes only the rows that changed. Callers read the choice back through
 * getSelectedItem or getSelectedPosition.
 */
package com.galtenor.kxqp.community.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;

import java.util.ArrayList;
import java.util.List;

public class ComplainAdapter extends RecyclerView.Adapter {

    /**
     * -1 means nothing is selected. The value is kept across setItems, so it can point past the
     * end of a shorter list.
     */
    private int selectedPosition = -1;
    private final List<String> items = new ArrayList<>();

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((ComplainViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Returns "" when nothing is selected or the stored index is out of range for the current
     * list.
     */
    public String getSelectedItem() {
        if (selectedPosition == -1 || selectedPosition >= items.size()) {
            return "";
        }
        return items.get(selectedPosition);
    }

    public ComplainViewHolder createHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_complain, parent, false);
        return new ComplainViewHolder(root);
    }

    public void bindHolder(ComplainViewHolder holder, int position) {
        holder.bind(position);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The list is copied into the adapter's own list, and a null or empty argument clears it.
     */
    public void setItems(List<String> newItems) {
        items.clear();
        if (newItems != null && !newItems.isEmpty()) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Ignores out-of-range positions and re-selecting the current row. Otherwise only the old and
     * new rows are rebound; for example, moving from 2 to 4 notifies rows 2 and 4.
     */
    public void selectPosition(int position) {
        if (position < 0 || position >= items.size() || selectedPosition == position) {
            return;
        }
        int preSelect = selectedPosition;
        this.selectedPosition = position;
        if (preSelect != -1) {
            notifyItemChanged(preSelect);
        }
        notifyItemChanged(position);
    }

    class ComplainViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView checkedImage;
        private final TextView descText;
        private final View bottomLine;

        public ComplainViewHolder(@NonNull View itemView) {
            super(itemView);

            checkedImage = itemView.findViewById(R.id.iv_checked);
            descText = itemView.findViewById(R.id.tv_desc);
            bottomLine = itemView.findViewById(R.id.v_line_bottom);

            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            descText.setText(items.get(position));
            // The check mark is driven through the selected state, so the image's selector decides
            // how checked looks.
            checkedImage.setSelected(selectedPosition == position);
            // The divider is hidden on the last row only.
            bottomLine.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            int position = getAdapterPosition();
            // A position of -1 means the holder is not bound to an adapter position right now, so
            // the tap is logged and ignored.
            if (position == -1) {
                Log.e("ComplainAdapter", "getAdapterPosition() == -1");
                return;
            }
            selectPosition(position);
        }
    }
}
