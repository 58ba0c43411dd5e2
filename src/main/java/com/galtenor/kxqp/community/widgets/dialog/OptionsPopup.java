/*
 * A popup window that shows a card with a list of text options, one of which can be highlighted.
 * Unlike OptionsDialog, everything is built in the constructor, so the adapter exists before items
 * are set. setSelectedIndex and setSelectedColor only store values, and they take effect on the
 * next bind, such as the one setItems triggers. A row tap runs the item's action and dismisses the
 * popup.
 */
package com.galtenor.kxqp.community.widgets.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.DisplayUtils;
import com.galtenor.kxqp.community.widgets.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class OptionsPopup extends PopupWindow {
    private final PopupAdapter adapter;
    private final List<PopupItem> items = new ArrayList<>();
    private final Context context;
    /**
     * -1 means no row is highlighted.
     */
    private int selectedIndex = -1;
    /**
     * Fully transparent by default, so a selected index shows no highlight until a colour is set.
     */
    private int selectedColor = 0x00000000;

    public OptionsPopup(Activity context) {
        super(context);
        this.context = context;
        CardView cardView = new CardView(context);
        cardView.setUseCompatPadding(true);
        cardView.setCardBackgroundColor(0xffffffff);
        RecyclerView list = new RecyclerView(context);
        cardView.addView(list);
        setContentView(cardView);
        // A transparent background inset 6 dp from the right edge.
        setBackgroundDrawable(new InsetDrawable(new ColorDrawable(0x00000000), 0, 0, DisplayUtils.dpToPx(6), 0));
        // Focusable and touchable outside, so a tap outside the popup or the back key closes it.
        setFocusable(true);
        setOutsideTouchable(true);
        update();

        DividerItemDecoration itemDecoration = new DividerItemDecoration(context);
        // A 1 px divider in black at alpha 0x0d, about 5%. The override supplies the height, which
        // a ColorDrawable lacks.
        itemDecoration.setDrawable(new ColorDrawable(0x0d000000) {
            @Override
            public int getIntrinsicHeight() {
                return 1;
            }
        });
        list.addItemDecoration(itemDecoration);
        list.setLayoutManager(new LinearLayoutManager(context));
        adapter = new PopupAdapter();
        list.setAdapter(adapter);
    }

    class PopupAdapter extends RecyclerView.Adapter<PopupAdapter.PopupViewHolder> {

        @NonNull
        @Override
        public PopupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public PopupViewHolder createItemHolder(ViewGroup parent, int viewType) {
            TextView textView = new TextView(context);
            textView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(12);
            int padding = DisplayUtils.dpToPx(8);
            textView.setPadding(padding, padding, padding, padding);
            // Rows have 8 dp padding and are at least 72 dp wide, so short labels still give a
            // usable tap target.
            textView.setMinWidth(DisplayUtils.dpToPx(72));
            return new PopupViewHolder(textView);
        }

        public void bindItem(@NonNull PopupViewHolder holder, int position) {
            holder.bind(getItem(position));
            // The background is set on every bind because holders are recycled; otherwise a reused
            // row could keep an old highlight.
            holder.itemView.setBackgroundColor(position == selectedIndex
                    ? selectedColor : 0x00000000);
        }

        @Nullable
        public PopupItem getItem(int position) {
            // Returns null for positions outside the list, including -1 from getAdapterPosition.
            return position >= 0 && position < items.size() ? items.get(position) : null;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull PopupViewHolder holder, int position) {
            bindItem(holder, position);
        }

        class PopupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private final TextView textView;

            public PopupViewHolder(View itemView) {
                super(itemView);
                textView = (TextView) itemView;
                itemView.setOnClickListener(this);
            }


            void bind(PopupItem item) {
                textView.setText(item.text);
                textView.setTextColor(item.textColor);
            }


            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (ClickGuard.isFastClick(v)) {
                    return;
                }
                PopupItem item = getItem(getAdapterPosition());
                // A missing item or action skips the action, but the popup still closes.
                if (item != null && item.action != null) {
                    item.action.run();
                }
                dismiss();
            }
        }
    }

    public OptionsPopup setSelectedIndex(int index) {
        this.selectedIndex = index;
        return this;
    }

    public OptionsPopup setSelectedColor(int color) {
        this.selectedColor = color;
        return this;
    }

    /**
     * A null list keeps the current items but still refreshes the rows, which also applies any new
     * selection values.
     */
    public OptionsPopup setItems(List<PopupItem> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        return this;
    }

    public static class PopupItem {
        public PopupItem(String text, int textColor, Runnable action) {
            this.text = text;
            this.textColor = textColor;
            this.action = action;
        }

        public String text;
        public int textColor;
        public Runnable action;
        public String trackId;

        public PopupItem withTrackId(String trackId) {
            this.trackId = trackId;
            return this;
        }
    }


    public void showBelow(View parent) {
        // Drops the popup below the anchor, aligned to its end edge and raised 4 dp, so the card
        // overlaps the anchor slightly.
        showAsDropDown(parent, 0, -DisplayUtils.dpToPx(4), Gravity.BOTTOM | Gravity.END);
    }
}
