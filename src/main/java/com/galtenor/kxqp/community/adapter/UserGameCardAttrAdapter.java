/*
 * Lists the name and value attributes of a user's game card, in either a read-only layout or an
 * editable one. The edit flag is read only when a holder is created, so the layout a holder gets
 * depends on the flag at that moment. Lists are diffed by attribute name for identity and by value
 * for content. In edit mode a tap on a row passes its position and attribute to the listener.
 */
package com.galtenor.kxqp.community.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter;
import com.galtenor.kxqp.community.adapter.base.OnItemClickListener2;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.model.entity.UserGameCard;

/**
 * Describe: 用户游戏卡片的属性适配器
 */
public class UserGameCardAttrAdapter extends ListAdapter<UserGameCard.GameCardAttr, UserGameCardAttrAdapter.AbsGameCardAttrViewHolder> {

    /**
     * Read only in onCreateViewHolder. setEditMode neither refreshes the list nor changes holders
     * that already exist.
     */
    private boolean editMode = false;
    private OnItemClickListener2<UserGameCard.GameCardAttr> listener;

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setListener(OnItemClickListener2<UserGameCard.GameCardAttr> listener) {
        this.listener = listener;
    }

    public UserGameCardAttrAdapter() {
        // Attributes are the same item when their names match and unchanged when their values
        // match, so a value edit rebinds the existing row.
        super(new LoadingStateAdapter.PayloadItemCallback<UserGameCard.GameCardAttr>() {
            @Override
            public boolean areItemsTheSame(UserGameCard.GameCardAttr oldItem, UserGameCard.GameCardAttr newItem) {
                return sameName(oldItem, newItem);
            }

            public boolean sameValue(UserGameCard.GameCardAttr oldItem, UserGameCard.GameCardAttr newItem) {
                return TextUtils.equals(oldItem.value, newItem.value);
            }

            public boolean sameName(UserGameCard.GameCardAttr oldItem, UserGameCard.GameCardAttr newItem) {
                return TextUtils.equals(oldItem.name, newItem.name);
            }

            @Override
            public boolean areContentsTheSame(UserGameCard.GameCardAttr oldItem, UserGameCard.GameCardAttr newItem) {
                return sameValue(oldItem, newItem);
            }
        });
    }

    @NonNull
    @Override
    public AbsGameCardAttrViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType is not overridden, so every holder's layout is chosen here by the
        // current edit flag and viewType is not used.
        if (editMode) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_game_card_attr_edit, parent, false);
            return new EditGameCardAttrViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_game_card_attr, parent, false);
        return new GameCardAttrViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AbsGameCardAttrViewHolder holder, int position) {
        holder.bind(position);
    }

    protected class GameCardAttrViewHolder extends AbsGameCardAttrViewHolder {
        private final TextView nameView;
        private final TextView valueView;
        private final View lineView;

        public GameCardAttrViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            valueView = itemView.findViewById(R.id.tv_value);
            lineView = itemView.findViewById(R.id.v_line);
        }

        @Override
        public void bind(int position) {
            // The attribute is kept on the holder. A null item returns early and leaves the
            // previous text showing.
            attr = getItem(position);
            if (attr == null) {
                return;
            }
            nameView.setText(attr.name);
            valueView.setText(attr.value);
            // The separator is hidden at positions 0, 3, 6 and so on, the first of each group of
            // three, and shown at all others.
            lineView.setVisibility(position % 3 == 0 ? View.GONE : View.VISIBLE);
        }
    }

    protected class EditGameCardAttrViewHolder extends AbsGameCardAttrViewHolder implements View.OnClickListener {

        private final TextView nameView;
        private final TextView valueView;

        public EditGameCardAttrViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            valueView = itemView.findViewById(R.id.tv_value);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bind(int position) {
            attr = getItem(position);
            if (attr == null) {
                return;
            }
            // Edit mode shows getNameForEdit in place of the plain name.
            nameView.setText(attr.getNameForEdit());
            valueView.setText(attr.value);
        }

        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            // Clicks that ClickGuard flags as too quick are dropped before the listener is
            // reached.
            if (ClickGuard.isFastClick(v)) {
                return;
            }
            if (listener != null) {
                // The position is taken at click time, and the item is fetched again from the
                // adapter's current list rather than the bound attribute.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    listener.onClick(position, getItem(position));
                }
            }
        }
    }

    /**
     * Base holder. The default bind does nothing, so each subclass fills its own views.
     */
    protected static class AbsGameCardAttrViewHolder extends RecyclerView.ViewHolder {

        protected UserGameCard.GameCardAttr attr;

        public AbsGameCardAttrViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void bind(int position) {

        }
    }
}
