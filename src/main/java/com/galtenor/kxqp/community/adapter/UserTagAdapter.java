/*
 * Shows a list of UserTag items in one of four display modes, chosen once through the static
 * factory methods and stored in viewType. The mode alone decides which layout is inflated and
 * which holder class binds every row. Each holder's bindData first loads the current item into the
 * shared tag field, then fills its views from it. Click handlers read tag and the listeners at
 * click time, so the setters can be called before or after the list is submitted. The diff
 * callback treats tags with equal id as the same row and rebinds only when name or selected
 * changes.
 */
package com.galtenor.kxqp.community.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter;
import com.galtenor.kxqp.community.adapter.base.OnItemClickListener2;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.CommunityWebHelper;
import com.galtenor.kxqp.community.model.entity.UserTag;

public class UserTagAdapter
        extends ListAdapter<UserTag, UserTagAdapter.UserTagViewHolder> {
    /**
     * Tag used for every Log call in this adapter.
     */
    private static final String TAG = "UserTagAdapter";
    /**
     * Mode values kept in viewType, not RecyclerView item view types; the private constructor only
     * ever receives these four through the factories.
     */
    private static final int TYPE_LOOK = 0;
    private static final int TYPE_SELECT = 1;
    private static final int TYPE_ADDED = 2;
    private static final int TYPE_SEE_ALL = 3;

    /**
     * Fixed at construction; every row of one adapter uses the same holder class.
     */
    private final int viewType;
    /**
     * Used by the select and added holders; while it is null their clicks only log an error.
     */
    private OnItemClickListener2<UserTag> itemClickListener;
    /**
     * Used only by the look holder, for its more and add entries.
     */
    private OnOperateClickListener operateClickListener;

    public static UserTagAdapter createLookAdapter() {
        return new UserTagAdapter(TYPE_LOOK);
    }

    public static UserTagAdapter createSelectAdapter() {
        return new UserTagAdapter(TYPE_SELECT);
    }

    public static UserTagAdapter createAddedAdapter() {
        return new UserTagAdapter(TYPE_ADDED);
    }

    public static UserTagAdapter createSeeAllAdapter() {
        return new UserTagAdapter(TYPE_SEE_ALL);
    }

    private UserTagAdapter(int viewType) {
        super(new LoadingStateAdapter.PayloadItemCallback<UserTag>() {
            @Override
            public boolean areItemsTheSame(@NonNull UserTag oldItem, @NonNull UserTag newItem) {
                // Row identity is the id field alone, so an item whose id stays the same is
                // treated as moved or changed, not removed and re-added.
                return oldItem.id == newItem.id;
            }

            @Override
            public boolean areContentsTheSame(
                    @NonNull UserTag oldItem, @NonNull UserTag newItem) {
                // Only name and selected are compared, with TextUtils.equals treating two null
                // names as equal; an item that differs only in color or link is not reported as
                // changed.
                return TextUtils.equals(oldItem.name, newItem.name)
                       && oldItem.selected == newItem.selected;
            }
        });
        this.viewType = viewType;
    }

    public void setItemClickListener(OnItemClickListener2<UserTag> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOperateClickListener(OnOperateClickListener operateClickListener) {
        this.operateClickListener = operateClickListener;
    }

    @NonNull
    @Override
    public UserTagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The viewType parameter from RecyclerView is passed on but createTagViewHolder ignores it
        // and branches on the adapter's own mode.
        return createTagViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull UserTagViewHolder holder, int position) {
        bindTagViewHolder(holder, position);
    }

    // The holder kind depends on the adapter's mode, not on the item view type.
    public UserTagViewHolder createTagViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Look mode alone uses item_user_tag; select, added and see-all share item_user_tag_edit
        // and differ only in their holder.
        if (this.viewType == TYPE_LOOK) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_tag, parent, false);
            return new LookTagViewHolder(view);
        } else if (this.viewType == TYPE_SELECT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_tag_edit, parent, false);
            return new SelectTagViewHolder(view);
        } else if (this.viewType == TYPE_ADDED) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_tag_edit, parent, false);
            return new AddedTagViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_tag_edit, parent, false);
            return new SeeAllViewHolder(view);
        }
    }

    public void bindTagViewHolder(@NonNull UserTagViewHolder holder, int position) {
        // Each holder reloads its item by position from the current list, so binding always
        // reflects the latest submitted list.
        holder.bindData(position);
    }

    public interface OnOperateClickListener {
        void onMoreClick();

        void onAddClick();
    }

    /**
     * Base holder; tag holds the item from the most recent bind and may be null, which every
     * subclass handles.
     */
    protected class UserTagViewHolder extends RecyclerView.ViewHolder {
        protected UserTag tag;

        public UserTagViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * Overrides must call this first, since they read tag straight after it.
         */
        @CallSuper
        public void bindData(int position) {
            tag = getItem(position);
        }
    }

    protected class LookTagViewHolder extends UserTagViewHolder
            implements View.OnClickListener {
        private final TextView titleView;
        private final View moreView;

        public LookTagViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_name);
            moreView = itemView.findViewById(R.id.v_more);
            // The whole row is the click target.
            itemView.setOnClickListener(this);
        }

        @Override
        public void bindData(int position) {
            super.bindData(position);
            // A null item gets empty text and the normal tag background.
            if (tag == null) {
                titleView.setText("");
                itemView.setBackgroundResource(R.drawable.bg_user_tag);
            } else if (tag.isMore()) {
                titleView.setText(null);
                moreView.setVisibility(View.VISIBLE);
                itemView.setBackgroundResource(R.drawable.bg_white_radius_4);
            } else {
                // The more marker is hidden again because recycled holders may have shown it
                // before.
                moreView.setVisibility(View.GONE);
                titleView.setText(tag.name);
                itemView.setBackgroundResource(R.drawable.bg_user_tag);
            }

            // Text colour and background tint use the same value; for example a color of #3F51B5
            // tints both, while an empty or unparsable color gives white.
            ColorStateList colorList = getTagColor();
            titleView.setTextColor(colorList);
            itemView.setBackgroundTintList(colorList);
        }

        @Override
        public void onClick(View view) {
            // The click is handed to the tracker before the fast-click guard, so dropped repeat
            // taps are still passed to it.
            Tracker.onClick(view);
            if (ClickGuard.isFastClick(view)) return;

            // Order of dispatch: the more entry calls onMoreClick, the add entry calls onAddClick,
            // and any other tag opens its link.
            if (tag != null && operateClickListener != null) {
                if (tag.isMore()) {
                    operateClickListener.onMoreClick();
                } else if (tag.isAdd()) {
                    operateClickListener.onAddClick();

                } else {
                    CommunityWebHelper.openUrl(view.getContext(), tag.link);
                }
            } else {
                Log.e(TAG, "onClick: data or onOperateClickListener is null.");
            }
        }

        /**
         * Returns a single-colour ColorStateList so one colour applies in every view state.
         */
        private ColorStateList getTagColor() {
            if (tag != null && !TextUtils.isEmpty(tag.color)) {
                try {
                    // Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB and throws
                    // IllegalArgumentException otherwise.
                    return ColorStateList.valueOf(Color.parseColor(tag.color));
                } catch (Exception e) {
                    // A bad colour is logged and the method falls through to the white default
                    // rather than failing the bind.
                    Log.e(TAG, "getColor: " + tag.color);
                }
            }
            return ColorStateList.valueOf(Color.WHITE);
        }
    }

    protected class SelectTagViewHolder extends UserTagViewHolder
            implements View.OnClickListener {
        private final TextView titleView;

        public SelectTagViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bindData(int position) {
            super.bindData(position);
            Log.e(TAG, "bindData: " + (tag == null ? null : tag.selected));
            if (tag == null) {
                titleView.setText("");
            } else {
                titleView.setText(tag.name);
                // The selected state is set on both the row and its title so state-based drawables
                // and colours in either view can follow it.
                itemView.setSelected(tag.selected);
                titleView.setSelected(tag.selected);
            }
        }

        @Override
        public void onClick(View view) {
            Tracker.onClick(view);
            if (ClickGuard.isFastClick(view)) return;

            if (tag != null && itemClickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) when the holder was
                // removed before layout; the value is passed on unchanged.
                itemClickListener.onClick(getAdapterPosition(), tag);
            } else {
                Log.e(TAG, "onClick: data or onItemClickListener is null.");
            }
        }
    }

    protected class AddedTagViewHolder extends UserTagViewHolder
            implements View.OnClickListener {
        private final TextView titleView;

        public AddedTagViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_name);
            // Added mode reveals the delete marker, but the click listener sits on the whole row,
            // not on the marker.
            itemView.findViewById(R.id.v_del).setVisibility(View.VISIBLE);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bindData(int position) {
            super.bindData(position);
            if (tag == null) {
                titleView.setText("");
            } else {
                titleView.setText(tag.name);
                // Added rows are always drawn selected, whatever tag.selected holds.
                itemView.setSelected(true);
                titleView.setSelected(true);
            }
        }

        @Override
        public void onClick(View view) {
            Tracker.onClick(view);
            if (ClickGuard.isFastClick(view)) return;

            if (tag != null && itemClickListener != null) {
                itemClickListener.onClick(getAdapterPosition(), tag);
            } else {
                Log.e(TAG, "onClick: data or onItemClickListener is null.");
            }
        }
    }

    /**
     * No click listener is registered, so taps on see-all rows are not handled by this adapter.
     */
    protected class SeeAllViewHolder extends UserTagViewHolder {
        private final TextView titleView;

        public SeeAllViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_name);
        }

        @Override
        public void bindData(int position) {
            super.bindData(position);
            // A null item shows empty text.
            titleView.setText(tag == null ? "" : tag.name);
        }
    }
}
