/*
 * Shows a list of short tag strings as horizontal chips in a RecyclerView, with one layout for the
 * floating window and another for the normal chat screen. Callers hand it a whole list through
 * submitList. The diff callback compares old and new entries, and onBindViewHolder has the view
 * holder read its string back from the adapter by position.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuicore.component.PayloadItemCallback;
import com.tencent.qcloud.tuicore.floating.ResourcesHelper;
import com.tencent.qcloud.tuikit.tuichat.R;

public class UserTagAdapter extends ListAdapter<String, UserTagAdapter.TagViewHolder> {

    private final boolean isFloating;

    /**
     * isFloating is fixed per adapter and read in onCreateViewHolder, so one instance never mixes
     * the two layouts.
     */
    public UserTagAdapter(boolean isFloating) {
        super(new PayloadItemCallback<String>() {
            // A tag has no separate id, so identity is plain string equality, and two equal tags
            // count as the same item.
            @Override
            public boolean areItemsTheSame(@NonNull String oldItem, @NonNull String newItem) {
                return oldItem.equals(newItem);
            }

            // Since identity already means equal text, items judged the same here also have the
            // same contents.
            @Override
            public boolean areContentsTheSame(@NonNull String oldItem, @NonNull String newItem) {
                return oldItem.equals(newItem);
            }
        });
        this.isFloating = isFloating;
    }

    @NonNull
    @Override
    public TagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = isFloating ? R.layout.chat_item_floating_user_tag : R.layout.chat_item_user_tag;
        View itemView = ResourcesHelper.getLayout(parent.getContext(), layout, parent, false);
        // Only the floating layout gets its background set in code, through ResourcesHelper.
        if (isFloating) {
            itemView.setBackground(ResourcesHelper.getDrawable(parent.getContext(), R.drawable.chat_bg_user_tag));
        }
        return new TagViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull TagViewHolder holder, int position) {
        holder.bindData(position);
    }

    protected class TagViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvName;

        public TagViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_name);
        }

        /**
         * Reads the string from the adapter's current list, so the text matches the list last
         * submitted rather than a copy held by the holder.
         */
        public void bindData(int position) {
            String item = getItem(position);
            tvName.setText(item);
        }
    }
}
