/*
 * Holds the category tabs for a vertical list and keeps at most one tab selected. A selection
 * comes from a click, from a lookup by category id, or from new items, which select the first tab.
 * Each selection checks whether the listener is busy, reports the tab, flips the isSelect flags of
 * the old and new tab, and refreshes both rows. Binding then draws the selected tab with an
 * indicator, accent text and a white background. Each row's view is tagged with its tab, so clicks
 * map back to a position.
 */
package com.galtenor.kxqp.gs.newappstore.ui.category.tab;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.newappstore.Bean.AppCategory2;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TabAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * -1 means no tab is selected. Otherwise it is the index of the one item whose isSelect was
     * last set to true.
     */
    private int selectedPosition = -1;
    private List<AppCategory2> items = new ArrayList<>();
    CategoryTabPresenter.CategoryTabListener listener;

    public TabAdapter(CategoryTabPresenter.CategoryTabListener listener) {
        this.listener = listener;
    }

    public void setItems(List<AppCategory2> items) {
        // Null or empty input is ignored, so the current tabs and selection stay.
        if (ListUtil.isEmpty(items)) {
            return;
        }
        this.items.clear();
        this.items.addAll(items);
        // Reset before selectTab(0) so that index 0 is not mistaken for the current selection. If
        // tab 0 was selected before and this reset were skipped, selectTab(0) would return early
        // and the new first tab would never be reported.
        selectedPosition = -1;
        selectTab(0);
        // The whole list was replaced, so every row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTab((TabViewHolder)holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public TabViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.store_category_tab_item, parent, false);
        // One adapter instance handles clicks for every row. The tab is found from the view's tag,
        // not from a captured position.
        rootView.setOnClickListener(this);
        return new TabViewHolder(rootView);
    }

    public void bindTab(TabViewHolder holder, final int position) {
        View rootView = holder.itemView;
        final AppCategory2 tab = items.get(position);
        // onClick reads this tag to find the clicked tab.
        rootView.setTag(tab);
        boolean selected = tab.isSelect;
        String name = tab.categoryName;
        View tabContentLayout = rootView.findViewById(R.id.store_category_tab_content);
        View tabSelectedIndicator = rootView.findViewById(R.id.store_category_tab_indicator);
        TextView tabLabelText = rootView.findViewById(R.id.store_category_tab_name);
        int indicatorVisibility = selected ? View.VISIBLE : View.GONE;
        // Visibility is set only when it differs from the current value.
        if (tabSelectedIndicator.getVisibility() != indicatorVisibility) {
            tabSelectedIndicator.setVisibility(indicatorVisibility);
        }
        // The separator is hidden on the first row only.
        rootView.findViewById(R.id.store_category_tab_seperator).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        tabLabelText.setTextColor(tabLabelText.getContext().getResources().getColor(selected ? R.color.new_main_color : R.color.text_gray));
        tabLabelText.setText(name);
        // Selected tabs get a white background, and the others get a light gray one.
        tabContentLayout.setBackgroundColor(Color.parseColor(selected ? "#FFFFFF" : "#F5F5F5"));
    }

    class TabViewHolder extends RecyclerView.ViewHolder {

        TabViewHolder(View itemView) {
            super(itemView);
        }

    }

    @Override
    public void onClick(View v) {
        // The click is passed to Tracker before the tag is checked.
        Tracker.onClick(v);
        Object tag = v.getTag();
        if (!(tag instanceof AppCategory2)) {
            return;
        }
        // Uses AppCategory2's equals. A tab that is no longer in items gives -1, which selectTab
        // ignores.
        int index = items.indexOf(tag);
        selectTab(index);
    }

    public void selectTabByName(String category) {
        if (StringUtils.isEmpty(category)) {
            return;
        }
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            // Compares against categoryId, not the displayed name; the first match wins. An
            // unknown id changes nothing.
            if (category.equals(items.get(i).categoryId)) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            selectTab(index);
        }
    }

    /**
     * 选择tab
     */
    private void selectTab(int index) {
        // While the listener reports busy, the selection is dropped, not queued. selectedPosition
        // and the flags stay unchanged, so the user must click again.
        if(listener.isBusy()){
            Log.d("TabAdapter", "onTabSelected is busying.");
            return;
        }

        // Out-of-range indexes and reselecting the current tab are ignored, so the listener hears
        // each tab only once in a row.
        if(index < 0 || index >= items.size() || index == selectedPosition){
            return;
        }

        final AppCategory2 tab = items.get(index);
        String name = tab.categoryName;
        // The listener is told before any flags change or rows refresh.
        listener.onTabSelected(tab);

        items.get(index).isSelect = true;
        // The old tab's flag is cleared and its row redrawn. This is skipped when nothing was
        // selected, for example right after setItems.
        if (selectedPosition != -1) {
            items.get(selectedPosition).isSelect = false;
            notifyItemChanged(selectedPosition);
        }
        notifyItemChanged(index);
        selectedPosition = index;

        Log.d("TabAdapter", "onClick : " + name);
    }

}
