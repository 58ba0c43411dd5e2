/*
 * A dialog anchored to the bottom of the screen that lists text options in a RecyclerView. The
 * caller passes OptionItems to setItems and shows the dialog. A row tap runs the item's action,
 * reports a click under its trackId and dismisses the dialog. As a ParentProvider, the dialog
 * gives the tracking layer an area name from its track label, or skips tracking when no label is
 * set. It reports the hosting activity as the parent only when that activity is Trackable.
 */
package com.galtenor.kxqp.community.widgets.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.tracker.ParentProvider;
import com.mibelor.tracker.TrackParams;
import com.mibelor.tracker.Trackable;
import com.mibelor.tracker.ViewTracker;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.DisplayUtils;
import com.galtenor.kxqp.community.widgets.DividerItemDecoration;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class OptionsDialog extends Dialog implements ParentProvider {
    private RecyclerView list;
    private OptionAdapter adapter;
    /**
     * The dialog keeps its own list; setItems replaces the contents instead of keeping the
     * caller's list.
     */
    private final List<OptionItem> items = new ArrayList<>();
    private String trackLabel;

    public OptionsDialog(@NonNull Activity context) {
        super(context, R.style.theme_dialog_bg_transparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        list = new RecyclerView(context);
        list.setBackgroundResource(R.drawable.bg_popup_options);
        setContentView(list);
        // Makes this dialog the tracking parameter provider for the list, so row clicks carry its
        // area name and type.
        ViewTracker.setParamsProvider(list, this);

        Window window = getWindow();
        if (window != null) {
            Point point = DensityUtil.getScreenSize(context);
            int padding = DisplayUtils.dpToPx(24);
            // The width leaves 24 dp in total, 12 dp on each side once centred; on a 1080 px wide
            // screen at density 3 the dialog is 1008 px wide. -2 is WRAP_CONTENT for the height.
            window.setLayout(point.x - padding, -2);
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            window.setWindowAnimations(R.style.pop_window_translate_animation);
            window.setDimAmount(0.5f);
        }
        setupList();
    }

    private void setupList() {
        adapter = new OptionAdapter();
        Context context = getContext();
        DividerItemDecoration itemDecoration = new DividerItemDecoration(context);
        // A ColorDrawable has no intrinsic height of its own, so the override gives the divider
        // its thickness of 1 dp.
        itemDecoration.setDrawable(new ColorDrawable(0xfff5f5f5) {
            @Override
            public int getIntrinsicHeight() {
                return DisplayUtils.dpToPx(1);
            }
        });
        list.addItemDecoration(itemDecoration);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
    }

    class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionViewHolder> {

        @NonNull
        @Override
        public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        /**
         * Each row is one centred TextView 48 dp high, with text at size 16.
         */
        public OptionViewHolder createItemHolder(ViewGroup parent, int viewType) {
            TextView textView = new TextView(getContext());
            textView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    DisplayUtils.dpToPx(48)
            ));
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(16);
            return new OptionViewHolder(textView);
        }

        public void bindItem(@NonNull OptionViewHolder holder, int position) {
            holder.bind(getItem(position));
        }

        @Nullable
        public OptionItem getItem(int position) {
            // Returns null for out-of-range positions, such as the -1 that getAdapterPosition
            // gives while the list is changing.
            return position >= 0 && position < items.size() ? items.get(position) : null;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull OptionViewHolder holder, int position) {
            bindItem(holder, position);
        }

        class OptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private final TextView textView;

            public OptionViewHolder(View itemView) {
                super(itemView);
                textView = (TextView) itemView;
                itemView.setOnClickListener(this);
            }


            void bind(OptionItem item) {
                textView.setText(item.text);
                textView.setTextColor(item.textColor);
            }


            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // A fast repeat tap is ignored completely: no action runs and the dialog does not
                // close.
                if (ClickGuard.isFastClick(v)) {
                    return;
                }
                OptionItem item = getItem(getAdapterPosition());
                if (item != null) {
                    if (item.action != null) {
                        item.action.run();
                    }
                    // The click is tracked only for a row that resolved to an item. The dialog
                    // closes even when the position did not resolve.
                    ViewTracker.trackClickByName(v, item.trackId);
                }
                dismiss();
            }
        }
    }

    /**
     * A null list leaves the items unchanged. Before onCreate the adapter is null, and items set
     * then are picked up when setupList creates it.
     */
    public OptionsDialog setItems(List<OptionItem> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        return this;
    }

    public static class OptionItem {
        public OptionItem(String text, int textColor, Runnable action) {
            this.text = text;
            this.textColor = textColor;
            this.action = action;
        }

        public String text;
        public int textColor;
        public Runnable action;
        /**
         * The name under which a tap on this row is reported; it is set through withTrackId.
         */
        public String trackId;

        public OptionItem withTrackId(String trackId) {
            this.trackId = trackId;
            return this;
        }
    }

    /**
     * Set the track label for this dialog.
     *
     * @param trackLabel The track label.
     * @return This dialog.
     */
    public OptionsDialog setTrackLabel(String trackLabel) {
        this.trackLabel = trackLabel;
        return this;
    }

    @Override
    public void trackParams(TrackParams params) {
        // With no label set, the dialog's tracking parameters are skipped instead of reported
        // under an empty area name.
        if (TextUtils.isEmpty(trackLabel)) {
            params.skip();
        } else {
            params.setAreaName(trackLabel);
            params.setAreaType("弹窗");
        }
    }

    @Override
    public Trackable provideParent() {
        Activity activity = ActivityUtils.toActivity(getContext());
        return activity instanceof Trackable ? (Trackable) activity : null;
    }
}
