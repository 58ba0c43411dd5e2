/*
 * Lists game-card attribute strings and marks the one equal to selectedAttr as selected. Each row
 * shows the string itself, and a click hands non-empty strings with their position to the listener
 * inherited from LoadingStateAdapter.
 */
package com.galtenor.kxqp.community.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter;
import com.galtenor.kxqp.community.helper.ClickGuard;

/**
 * 战绩属性列表
 */
public class SelectGameCardAttrsAdapter extends LoadingStateAdapter<String> {
    /**
     * Compared by text against each row; null or empty selects no row.
     */
    private String selectedAttr;

    public SelectGameCardAttrsAdapter() {
        // A string is its own identity, so both checks compare text; an edited string diffs as a
        // removal plus an insertion.
        super(new PayloadItemCallback<String>() {
            @Override
            public boolean areItemsTheSame(@NonNull String oldItem, @NonNull String newItem) {
                return TextUtils.equals(oldItem, newItem);
            }

            @Override
            public boolean areContentsTheSame(@NonNull String oldItem, @NonNull String newItem) {
                return TextUtils.equals(oldItem, newItem);
            }
        });
    }

    @Override
    protected LoadingStateViewHolder onCreateDataViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_game_card_attr, parent, false);
        return new AttrViewHolder(view);
    }

    private class AttrViewHolder extends LoadingStateAdapter.LoadingStateViewHolder implements View.OnClickListener {
        private final TextView nameView;

        public AttrViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            itemView.setOnClickListener(this);
        }

        @Override
        protected void bindData(int position) {
            String item = getItem(position);
            nameView.setText(item);

            // The selected state is set on every bind, false as well as true, so a reused row
            // drops an earlier highlight.
            boolean selected = !TextUtils.isEmpty(selectedAttr) && TextUtils.equals(selectedAttr, item);
            nameView.setSelected(selected);
        }

        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            if (itemClickListener == null || ClickGuard.isFastClick(v)) {
                return;
            }

            int position = getAdapterPosition();
            String item = getItem(position);
            // Null or empty strings are not passed on, though the click was already reported to
            // the tracker.
            if (!TextUtils.isEmpty(item)) {
                itemClickListener.onClick(position, item);
            }
        }
    }
}
