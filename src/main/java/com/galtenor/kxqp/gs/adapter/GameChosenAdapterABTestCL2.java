/*
 * Lists category names as selectable chips. Each tap reports a click event and a content event
 * through BiUploadHelper. When setSelectable(true) was called, the tap then marks only that item
 * selected and redraws. Finally the item goes to the item click listener. updateList swaps in new
 * categories with DiffUtil, pairing rows by position and comparing ids.
 */
package com.galtenor.kxqp.gs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventContent;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.ui.base.adapter.ItemClickListener;
import com.galtenor.kxqp.gs.newappstore.Bean.SelectableBean;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.ArrayList;
import java.util.List;

public class GameChosenAdapterABTestCL2 extends RecyclerView.Adapter {

    public GameChosenAdapterABTestCL2(Context context, List<SelectableBean> items) {
        this.context = context;
        this.items.clear();
        // items must be non-null, and its elements are held by reference, so selectItem changes
        // the selected field of the same objects the caller holds.
        this.items.addAll(items);
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView categoryView;

        public MyViewHolder(View itemView) {
            super(itemView);
            categoryView = itemView.findViewById(R.id.category);
            rootView = itemView;
        }

        public void bind(SelectableBean categoryItem) {
            categoryView.setText(categoryItem.name);
            // Both the text and the root take the selected state, so a selector on either view can
            // style the chosen chip.
            categoryView.setSelected(categoryItem.selected);
            rootView.setSelected(categoryItem.selected);
        }

        View rootView;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public MyViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(ResourceUtil2.getLayoutId(context, "main_page_game_carefully_chosen_item_cl2"), parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((MyViewHolder) holder, position);
    }

    /**
     * position is captured when the row is bound, and the click handler uses it for reporting and
     * selection.
     */
    public void bindViewHolder(MyViewHolder holder, final int position) {
        final SelectableBean item = getItem(position);
        holder.bind(item);
        if(holder.rootView != null) {
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tracker.onClick(view);
                    BiEventClick click = new BiEventClick();
                    click.current_page = "启动页";
                    click.button_name = item.name;
                    BiUploadHelper.getInstance().reportClick(click);

                    BiEventContent eventContent = new BiEventContent();
                    eventContent.current_page = "启动页";
                    eventContent.expose_banner_area = "启动页_热门分类_" + item.name;
                    // The order is one-based, so position 0 reports "1".
                    eventContent.expose_banner_order = (position + 1) + "";
                    BiUploadHelper.getInstance().reportContent(eventContent);
                    // Selection runs before the listener, so the listener already sees the new
                    // selected flags.
                    if(selectable) {
                        selectItem(position);
                    }
                    if(itemClickListener != null) {
                        itemClickListener.onItemClick(view, item, position);
                    }
                }
            });
        }
    }

    private void selectItem(int position) {
        // An out-of-range position changes nothing. Otherwise every flag is cleared before one is
        // set, so at most one item is selected, and all rows rebind.
        if(items.size() > 0 && position < items.size()) {
            for(SelectableBean categoryItem : items) {
                categoryItem.selected = false;
            }
            items.get(position).selected = true;
            notifyDataSetChanged();
        }
    }

    private boolean selectable;

    public void setSelectable(boolean enable) {
        this.selectable = enable;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    List<SelectableBean> items = new ArrayList<>();
    Context context;
    private SelectableBean getItem(int position) {
        return items.get(position);
    }

    private ItemClickListener<SelectableBean> itemClickListener;
    public void setItemClickListener(ItemClickListener<SelectableBean> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The diff runs against the old items before they are replaced, and the updates are dispatched
     * only after the swap.
     */
    public void updateList(final List<SelectableBean> list) {
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return items.size();
            }

            @Override
            public int getNewListSize() {
                return list.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                // Every old and new row counts as the same item, so rows pair up by position and
                // areContentsTheSame alone decides which ones rebind, with inserts or removals at
                // the end when the sizes differ.
                return true;
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                // Ids must be non-null, and a different id at the same position rebinds that row.
                return items.get(oldItemPosition).id.equals(list.get(newItemPosition).id);
            }
        });
        items.clear();
        items.addAll(list);
        diffResult.dispatchUpdatesTo(this);
    }
}
