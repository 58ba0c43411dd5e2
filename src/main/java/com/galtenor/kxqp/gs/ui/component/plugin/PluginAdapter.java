/*
 * Shows plugin rows in a RecyclerView, each with an icon, a title resolved through ResourceUtil2,
 * a DownProgress bar and a DownSwitcher. The adapter owns a private list that setItems refills
 * from a copy. Callers change the beans they get back from getItems or findItemById, then ask for
 * a one-row or full rebind. Binding compares each view's current state with the bean and pushes
 * only differences, so repeated rebinds leave unchanged bars and switchers alone. The progress and
 * state snapshots read the same list in adapter order.
 */
package com.galtenor.kxqp.gs.ui.component.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.ui.component.common.ImageLoadHelper;
import com.galtenor.kxqp.gs.ui.component.plugin.bean.PluginItemBean;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.view.other.DownProgress;
import com.galtenor.kxqp.gs.view.other.DownSwitcher;

import java.util.ArrayList;
import java.util.List;

public class PluginAdapter extends RecyclerView.Adapter {

    /**
     * Live backing list; getItems hands out this same instance, so edits made through it show on
     * the next bind.
     */
    private List<PluginItemBean> items = new ArrayList<>();
    private Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public PluginAdapter(Context context) {
        this.context = context;
    }

    public ViewHolder inflateHolder(ViewGroup group, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.op_plugin_download_item, group, false);
        return new ViewHolder(view);
    }

    public void bindItem(ViewHolder holder, int position) {
        PluginItemBean itemBean = items.get(position);
        bindItemView(holder, itemBean);
    }

    private void bindItemView(ViewHolder holder, PluginItemBean itemBean) {
        holder.title.setText(ResourceUtil2.getString(context, itemBean.title));
        ImageLoadHelper.loadImage(context, itemBean.icon, holder.icon);
        // Progress is pushed when it is 0, or when the bar's current or max value differs; e.g. a
        // bean at 40 of 100 against a bar already at 40 of 100 skips the call.
        if (itemBean.progress == 0 || holder.progressBar.getCurrentPrgress() != itemBean.progress
                || holder.progressBar.getMaxProgress() != itemBean.maxSize) {
            holder.progressBar.setProgress(itemBean.maxSize, itemBean.progress);
        }
        int visibleProgress = itemBean.showProgress ? View.VISIBLE : View.INVISIBLE;
        holder.progressBar.setVisibility(visibleProgress);

        bindSwitcher(holder, itemBean);
    }

    private void bindSwitcher(ViewHolder holder, PluginItemBean itemBean) {
        if (holder.switcher.getState() != itemBean.switcherState) {
            holder.switcher.setDownState(itemBean.switcherState);
        }
        // switcherFirst is forwarded only when false, so a true value never resets a switcher that
        // was earlier set to false.
        if (!itemBean.switcherFirst) {
            holder.switcher.setFirst(itemBean.switcherFirst);
        }
        // The retry listener is attached only for state 11; every other state clears it so a
        // recycled holder does not keep an earlier row's listener.
        if (itemBean.switcherState == 11) {
            holder.switcher.setOnClickListener(itemBean.retryClickListener);
        } else {
            holder.switcher.setOnClickListener(null);
        }
    }

    /**
     * Linear scan returning the first bean with the given id, or null when none matches.
     */
    public PluginItemBean findItemById(int id) {
        PluginItemBean result = null;
        for (PluginItemBean itemBean : items) {
            if (itemBean.id == id) {
                result = itemBean;
                break;
            }
        }
        return result;
    }

    /**
     * Overwrites the state on every bean, then rebinds all rows.
     */
    public void setSwitcherState(int state) {
        for (PluginItemBean item : items) {
            item.switcherState = state;
        }
        notifyDataSetChanged();
    }

    public void refreshItem(PluginItemBean itemBean) {
        int index = items.indexOf(itemBean);
        notifyItemChanged(index);
    }

    public List<PluginItemBean> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * When ListUtil.isEmpty reports the input empty, returns without touching the current rows;
     * the copy keeps clear() from emptying the source when the caller passes this same list back.
     */
    public void setItems(List<PluginItemBean> items) {
        if (ListUtil.isEmpty(items)) {
            return;
        }
        List<PluginItemBean> copy = new ArrayList<>(items);
        this.items.clear();
        this.items.addAll(copy);
        notifyDataSetChanged();
    }

    /**
     * One row per item as {maxSize, progress}; an item left at its defaults yields {-1, 0}.
     */
    public int[][] getProgressValues() {
        int count = getItemCount();
        int[][] progressArray = new int[count][2];
        for (int i = 0; i < count; i++) {
            PluginItemBean itemBean = items.get(i);
            progressArray[i][0] = itemBean.maxSize;
            progressArray[i][1] = itemBean.progress;
        }
        return progressArray;
    }

    public List<Integer> getSwitcherStates() {
        int count = getItemCount();
        List<Integer> states = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            PluginItemBean itemBean = items.get(i);
            states.add(itemBean.switcherState);
        }
        return states;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        DownProgress progressBar;
        DownSwitcher switcher;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.op_plugin_download_item_icon);
            title = itemView.findViewById(R.id.op_plugin_download_item_title);
            progressBar = itemView.findViewById(R.id.op_plugin_download_item_progressbar);
            switcher = itemView.findViewById(R.id.op_plugin_download_item_switcher);
        }
    }
}
