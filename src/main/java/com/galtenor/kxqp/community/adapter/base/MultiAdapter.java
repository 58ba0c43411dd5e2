/*
 * Shows AdapterItem rows of many kinds on top of LoadingStateAdapter's state rows. Diffing calls
 * the old item's own areItemsTheSame and areContentsTheSame with the new item, and each item
 * supplies its view type. Data holders are built by the ItemViewFactory that ItemTypeRegistry
 * returns for the type, and new holders receive the lifecycle owner and the item click handler. On
 * bind, holders implementing LifecycleBinder get the item directly and others use the base
 * bindData path; leaving the window and recycling both call onDetach.
 */
package com.galtenor.kxqp.community.adapter.base;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.adapter.helper.ItemTypeRegistry;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.model.entity.LineBean;

/**
 * 多种item的adapter，处理了空数据等状态。
 *
 * @see ItemTypeRegistry 按类型创建ViewHolder
 */
public class MultiAdapter extends LoadingStateAdapter<AdapterItem> implements LifecycleBindable {

    /**
     * Given to holders only when they are created. Holders made before bindLifecycle runs keep the
     * value current at that time, possibly null.
     */
    private LifecycleOwner lifecycleOwner;


    public MultiAdapter() {
        super(new PayloadItemCallback<AdapterItem>() {
            private boolean isSameItem(@NonNull AdapterItem oldItem, @NonNull AdapterItem newItem) {
                    return oldItem.areItemsTheSame(newItem);
            }

            private boolean isSameContent(@NonNull AdapterItem oldItem, @NonNull AdapterItem newItem) {
                return oldItem.areContentsTheSame(newItem);
            }

            @Override
            public boolean areContentsTheSame(@NonNull AdapterItem oldItem, @NonNull AdapterItem newItem) {
                return isSameContent(oldItem, newItem);
            }

            @Override
            public boolean areItemsTheSame(@NonNull AdapterItem oldItem, @NonNull AdapterItem newItem) {
                return isSameItem(oldItem, newItem);
            }
        });
    }

    @Override
    protected int getEmptyLayoutRes() {
        return R.layout.view_empty_data_article;
    }

    @Override
    protected int getDataItemType(int position) {
        // A null item maps to type 2000 instead of being dereferenced.
        AdapterItem item = getItem(position);
        return item == null ? 2000 : item.getItemViewType();
    }


    @Override
    protected LoadingStateAdapter.LoadingStateViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        ItemViewFactory handler = ItemTypeRegistry.getHandler(viewType);
        final LoadingStateAdapter.LoadingStateViewHolder holder = handler.createHolder(parent);
        if (holder instanceof LifecycleBindable) {
            ((LifecycleBindable) holder).bindLifecycle(lifecycleOwner);
        }
        // The handler is installed only if a listener is set when the holder is created; setting
        // one later doesn't reach existing holders.
        if(itemClickListener != null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    if(ClickGuard.isFastClick(v)){
                        return;
                    }
                    // The position is read at click time because holders are reused for other
                    // rows. NO_POSITION, as during a removal or a pending update, is ignored.
                    final int position = holder.getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        itemClickListener.onClick(position, getItem(position));
                    }
                }
            });
        }
        return holder;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull LoadingStateAdapter.LoadingStateViewHolder holder) {
        applyFullSpan(holder);
    }

    @Override
    public void onViewDetachedFromWindow(LoadingStateAdapter.LoadingStateViewHolder holder) {
        detachHolder(holder);
    }

    @Override
    public void onViewRecycled(LoadingStateAdapter.LoadingStateViewHolder holder) {
        recycleHolder(holder);
    }

    /**
     * A VisibilityListener holder is told true when it is the first row or follows a LineBean; for
     * example, position 4 after a LineBean at position 3 gets true.
     */
    @Override
    public void onBindViewHolder(@NonNull LoadingStateAdapter.LoadingStateViewHolder holder, int position) {
        // 横线处理
        if (holder instanceof VisibilityListener) {
            ((VisibilityListener) holder).onVisibilityChanged(position == 0 || getItem(position - 1) instanceof LineBean);
        }

        // State rows don't implement LifecycleBinder, so they take the base path, which attaches
        // the adapter and calls bindData.
        if (holder instanceof LifecycleBinder) {
            ((LifecycleBinder) holder).bind(position, getItem(position));
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    /**
     * Applies only under StaggeredGridLayoutManager: the empty, error and footer rows are set to
     * span all columns, and data rows are left as they are.
     */
    public void applyFullSpan(@NonNull LoadingStateAdapter.LoadingStateViewHolder holder) {
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            int itemViewType = holder.getItemViewType();
            StaggeredGridLayoutManager.LayoutParams staggeredParams = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
            if (!staggeredParams.isFullSpan() && (itemViewType == VIEW_TYPE_EMPTY || itemViewType == VIEW_TYPE_ERROR || itemViewType == VIEW_TYPE_LOAD_MORE)) {
                staggeredParams.setFullSpan(true);
            }
        }
    }

    /**
     * Called on window detach and again on recycle, so a holder can receive onDetach twice.
     */
    public void detachHolder(@NonNull LoadingStateAdapter.LoadingStateViewHolder holder) {
        if (holder instanceof LifecycleBinder) {
            ((LifecycleBinder) holder).onDetach();
        }
    }

    public void recycleHolder(@NonNull LoadingStateAdapter.LoadingStateViewHolder holder) {
        if (holder instanceof LifecycleBinder) {
            ((LifecycleBinder) holder).onDetach();
        }
    }

    @Override
    public void bindLifecycle(LifecycleOwner owner) {
        this.lifecycleOwner = owner;
    }
}
