/*
 * Shows quick phrases in a RecyclerView list, each row a text view with the phrase name.
 * ListAdapter diffs the items through the callback in the constructor: a matching id means the
 * same row, and a matching name means unchanged content. A row tap passes tracking and the
 * fast-click guard, then hands the row position and phrase name to the listener given by
 * setClickListener.
 */
package com.galtenor.kxqp.im.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter;
import com.galtenor.kxqp.community.adapter.base.OnItemClickListener2;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.model.entity.QuickPhrase;

public class QuickPhraseAdapter extends ListAdapter<QuickPhrase, QuickPhraseAdapter.QuickPhraseViewHolder> {
    private OnItemClickListener2<String> clickListener;

    public QuickPhraseAdapter() {
        super(new LoadingStateAdapter.PayloadItemCallback<QuickPhrase>() {
            @Override
            public boolean areItemsTheSame(QuickPhrase oldItem, QuickPhrase newItem) {
                return oldItem.getId() == newItem.getId();
            }

            @Override
            public boolean areContentsTheSame(QuickPhrase oldItem, QuickPhrase newItem) {
                // TextUtils.equals treats two null names as equal, so such rows are not rebound.
                return TextUtils.equals(oldItem.getName(), newItem.getName());
            }
        });
    }

    public void setClickListener(OnItemClickListener2<String> clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public QuickPhraseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quick_phrase, parent, false);
        return new QuickPhraseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(QuickPhraseViewHolder holder, int position) {
        holder.bind(position);
    }

    protected class QuickPhraseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView nameView;

        public QuickPhraseViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            itemView.setOnClickListener(this);
        }

        /**
         * Reads the item at the position given by onBindViewHolder.
         */
        public void bind(int position) {
            nameView.setText(getItem(position).getName());
        }

        /**
         * The listener is read at click time, so a listener set after rows were bound still
         * receives their clicks.
         */
        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            if (ClickGuard.isFastClick(v)) {
                return;
            }
            if (clickListener != null) {
                // The position is taken at click time so it reflects list changes made since the
                // row was bound. It is negative, and the click is dropped, when the row no longer
                // has an adapter position.
                int position = getAdapterPosition();
                if (position < 0) {
                    return;
                }
                clickListener.onClick(position, getItem(position).getName());
            }
        }
    }
}
