/*
 * Shows the user's collections as rows that can each be toggled on or off, for the
 * add-to-collection dialog. A tap on a row flips a flag stored under that row's adapter position
 * and rebinds the row, and bindItemView reads the flag back into the check icon. The flags are
 * keyed by position, not by item, so setData clears them whenever the list is replaced.
 * getSelectedItems walks the data in order and pairs each index with its flag.
 */
package com.galtenor.game.collection.dialog;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.glide.ImageLoader;
import com.galtenor.game.collection.R;
import com.galtenor.game.collection.base.adapter.BaseRecyclerAdapter;
import com.galtenor.game.collection.base.adapter.ViewHolder;
import com.galtenor.game.collection.base.adapter.callback.ItemClickListener;
import com.galtenor.game.collection.bean.CollectionMineBean;
import com.galtenor.kxqp.gs.util.ConvertUtil;

import java.util.ArrayList;
import java.util.List;

public class AdaptorAddCollection extends BaseRecyclerAdapter<CollectionMineBean> {
    /**
     * Keys that are absent read as false, so every row starts unselected.
     */
    private SparseBooleanArray selectedPositions = new SparseBooleanArray();

    public AdaptorAddCollection(Context context, List<CollectionMineBean> data) {
        super(context, data);
        setLoadMoreEnabled(false);
        setOnItemClickListener(new ItemClickListener<CollectionMineBean>() {
            @Override
            public void onItemClick(View v, CollectionMineBean viewType, int position) {
                // The first tap on a position stores true and the next stores false, because get
                // returns false for a missing key.
                selectedPositions.put(position, !selectedPositions.get(position));
                notifyItemChanged(position);
            }
        });
    }

    @Override
    protected void bindItemView(ViewHolder holder, final int position) {
        final CollectionMineBean item = (CollectionMineBean) getItem(position);

        ImageView collectionIcon = (ImageView) holder.findView(R.id.iv_collection_icon);
        TextView collectionName = (TextView) holder.findView(R.id.tv_collection_name);
        TextView tips = (TextView) holder.findView(R.id.tv_count);
        TextView tvPrivate = (TextView) holder.findView(R.id.tv_private);
        ImageView ivSelected = (ImageView) holder.findView(R.id.iv_selected);

        ImageLoader.with(context)
                .load(item.iconUrl)
                .roundedCorners(12)
                .placeholder(R.drawable.collection_icon_default)
                .into(collectionIcon);
        collectionName.setText(item.title);
        // The raw count field goes into the format string unconverted; the conversion to int
        // happens only in the check below.
        tips.setText(String.format(context.getString(R.string.collection_add_count_format), item.count));
        tvPrivate.setSelected(item.isPrivate());

        // A default collection whose count converts to 0 shows tvPrivate and hides the count text.
        // With count "3", or for a non-default collection, the count shows and tvPrivate is gone.
        boolean needShowWatchLater = item.isDefault() && ConvertUtil.toInt(item.count) == 0;
        tvPrivate.setVisibility(needShowWatchLater ? View.VISIBLE : View.GONE);
        tips.setVisibility(needShowWatchLater ? View.GONE : View.VISIBLE);
        ivSelected.setSelected(selectedPositions.get(position));
        tvPrivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // The private flag is changed on the bean itself, and the rebind refreshes
                // tvPrivate's selected state from it. The row's selection flag is not touched.
                item.setPrivate(!item.isPrivate());
                notifyItemChanged(position);
            }
        });
    }

    @Override
    public ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        return ViewHolder.inflate2(context, parent, R.layout.collection_item_add_collection);
    }

    @Override
    public void setData(List<CollectionMineBean> list) {
        super.setData(list);
        // Clearing after super.setData means no old flag points at whatever item now sits at its
        // position.
        selectedPositions.clear();
    }

    public List<CollectionMineBean> getSelectedItems() {
        List<CollectionMineBean> result = new ArrayList<>();
        // With null data the method returns an empty list. Index pos must match the key scheme
        // used in the click listener.
        if (getData() != null) {
            int pos = 0;
            for (CollectionMineBean item : getData()) {
                if (selectedPositions.get(pos)) {
                    result.add(item);
                }
                pos++;
            }
        }
        return result;
    }
}
