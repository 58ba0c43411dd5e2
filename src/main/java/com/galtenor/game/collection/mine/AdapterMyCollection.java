/*
 * Lays out two collapsible sections in one RecyclerView: a header at position 0, the created
 * items, a second header, and then the others items. Row positions come from the two lists' sizes
 * and the createdExpanded and othersExpanded flags. The public position helpers expose the same
 * arithmetic to ActivityMyCollection, which uses it for clicks and targeted notifications. Each
 * bind sets click listeners that capture the bound position and forward it to the
 * itemClickListener or childClickListener inherited from BaseMultiListAdapter, so rows must be
 * rebound whenever positions shift.
 */
package com.galtenor.game.collection.mine;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bytedance.applog.tracker.Tracker;
import com.galtenor.game.collection.R;
import com.galtenor.game.collection.base.BaseMultiListAdapter;
import com.galtenor.game.collection.base.adapter.ViewHolder;
import com.galtenor.game.collection.bean.CollectionMineBean;
import com.galtenor.kxqp.widget.RoundedCornerTransform;

import java.util.ArrayList;
import java.util.List;

public class AdapterMyCollection extends BaseMultiListAdapter {

    /**
     * 由我创建标题
     */
    public static final int TYPE_CREATED_HEADER = 0;
    /**
     * 由我创建列表项目
     */
    public static final int TYPE_CREATED_ITEM = 1;
    /**
     * 更多收藏标题
     */
    public static final int TYPE_OTHERS_HEADER = 2;
    /**
     * 更多收藏列表项目
     */
    public static final int TYPE_OTHERS_ITEM = 3;

    private Context context;

    /**
     * Neither list is ever null, because the constructor and both setters replace null with a new
     * empty list.
     */
    private List<CollectionMineBean> createdList;
    private List<CollectionMineBean> othersList;

    /**
     * Both sections start expanded. A collapsed section hides its items, but its header stays
     * visible.
     */
    private boolean createdExpanded = true;
    private boolean othersExpanded = true;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createHolder, which builds this ViewHolder type, so the cast
        // holds.
        bindItem((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public AdapterMyCollection(Context context, List<CollectionMineBean> createdList, List<CollectionMineBean> othersList) {
        this.context = context;
        this.createdList = createdList == null ? new ArrayList<CollectionMineBean>() : createdList;
        this.othersList = othersList == null ? new ArrayList<CollectionMineBean>() : othersList;
    }

    public void bindItem(ViewHolder holder, final int position) {
        // New listeners are set on every bind, and each captures this position. After rows shift,
        // a row keeps reporting its old position until it is rebound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                if (AdapterMyCollection.this.itemClickListener != null) {
                    AdapterMyCollection.this.itemClickListener.onItemClick(view, position);
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (AdapterMyCollection.this.itemLongClickListener != null) {
                    AdapterMyCollection.this.itemLongClickListener.onItemLongClick(view, position);
                }
                // Returns true, so a long press is consumed even when no listener is set.
                return true;
            }
        });

        int type = getItemViewType(position);
        switch (type) {
            case TYPE_CREATED_HEADER:
                bindCreatedHeader(holder, position);
                break;
            case TYPE_CREATED_ITEM:
                bindCreatedItem(holder, position);
                break;
            case TYPE_OTHERS_HEADER:
                bindOthersHeader(holder, position);
                break;
            case TYPE_OTHERS_ITEM:
                bindOthersItem(holder, position);
                break;
        }
    }

    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        return ViewHolder.inflate2(context, parent, layoutForType(viewType));
    }

    private int layoutForType(int itemViewType) {
        // An unknown view type yields layout 0.
        int layout = 0;
        switch (itemViewType) {
            case TYPE_CREATED_HEADER:
                layout = R.layout.collection_item_my_collections_created_header;
                break;
            case TYPE_CREATED_ITEM:
                layout = R.layout.collection_item_my_collections_created;
                break;
            case TYPE_OTHERS_HEADER:
                layout = R.layout.collection_item_my_collections_others_header;
                break;
            case TYPE_OTHERS_ITEM:
                layout = R.layout.collection_item_my_collections_others;
                break;
        }
        return layout;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 2 created items expanded, position 0 is the created header, 1 and 2 are
        // created items, 3 is the others header, and 4 onward are others items. With the created
        // section collapsed, position 1 is the others header.
        if (position == 0) {
            return TYPE_CREATED_HEADER;
        } else if (position < (createdExpanded ? createdList.size() + 1 : 1)) {
            return TYPE_CREATED_ITEM;
        } else if (position == (createdExpanded ? createdList.size() + 1 : 1)) {
            return TYPE_OTHERS_HEADER;
        } else {
            return TYPE_OTHERS_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        // The two headers always count, and a collapsed section adds no items. Example: 3 created
        // items expanded and 2 others collapsed gives 3 + 0 + 2 = 5.
        return (createdExpanded ? createdList.size() : 0) + 0 +
                (othersExpanded ? othersList.size() : 0) + 2;
    }

    private void bindCreatedHeader(ViewHolder holder, final int position) {
        ImageView expandView = (ImageView) holder.findView(R.id.iv_expand);
        TextView countView = (TextView) holder.findView(R.id.tv_count);
        ImageView addView = (ImageView) holder.findView(R.id.iv_add);

        // The expand icon's selected state mirrors the expanded flag.
        expandView.setSelected(createdExpanded);
        // The count shows the full list size even while the section is collapsed.
        countView.setText(String.format(context.getString(R.string.collection_mine_list_count_format), createdList.size()));
        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                if (AdapterMyCollection.this.childClickListener != null) {
                    AdapterMyCollection.this.childClickListener.onChildClick(position, view);
                }
            }
        });
    }

    private void bindCreatedItem(ViewHolder holder, final int position) {
        // Position 1 is the first created item, so it reads list index 0.
        final CollectionMineBean bean = createdList.get(position - 1);
        ImageView coverView = (ImageView) holder.findView(R.id.iv_cover);
        TextView nameView = (TextView) holder.findView(R.id.tv_name);
        TextView countView = (TextView) holder.findView(R.id.tv_count);
        ImageView shareView = (ImageView) holder.findView(R.id.iv_share);
        ImageView moreView = (ImageView) holder.findView(R.id.iv_more);

        // Loads the cover into the small application-context image, center-cropped and then given
        // rounded corners of 12. The default icon shows while it loads and if the load fails.
        Glide.with(context.getApplicationContext()).load(bean.iconUrl)
                .transform(new CenterCrop(), new RoundedCornerTransform(context, 12))
                .error(R.drawable.collection_icon_default)
                .placeholder(R.drawable.collection_icon_default)
                .into(coverView);

        nameView.setText(bean.title);
        countView.setText(String.format(context.getString(R.string.collection_mine_game_count_format), bean.count));
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                if (AdapterMyCollection.this.childClickListener != null) {
                    AdapterMyCollection.this.childClickListener.onChildClick(position, view);
                }
            }
        });
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                if (AdapterMyCollection.this.childClickListener != null) {
                    AdapterMyCollection.this.childClickListener.onChildClick(position, view);
                }
            }
        });
    }

    private void bindOthersHeader(ViewHolder holder, final int position) {
        ImageView expandView = (ImageView) holder.findView(R.id.iv_expand);
        TextView countView = (TextView) holder.findView(R.id.tv_count);

        expandView.setSelected(othersExpanded);
        // The others header has no add button, so only the expand state and the count are bound.
        countView.setText(String.format(context.getString(R.string.collection_mine_list_count_format), othersList.size()));
    }

    private void bindOthersItem(ViewHolder holder, final int position) {
        // Subtracts the two headers and any visible created rows. Example: with 3 created items
        // expanded, position 6 gives 6 - 2 - 3 = 1, the same index ActivityMyCollection derives
        // from othersHeaderPosition.
        final CollectionMineBean bean = othersList.get(position - 2 - (createdExpanded ? createdList.size() : 0));
        ImageView coverView = (ImageView) holder.findView(R.id.iv_cover);
        TextView nameView = (TextView) holder.findView(R.id.tv_name);
        TextView countView = (TextView) holder.findView(R.id.tv_count);
        ImageView shareView = (ImageView) holder.findView(R.id.iv_share);
        ImageView moreView = (ImageView) holder.findView(R.id.iv_more);

        Glide.with(context.getApplicationContext()).load(bean.iconUrl)
                .transform(new CenterCrop(), new RoundedCornerTransform(context, 12))
                .error(R.drawable.collection_icon_default)
                .placeholder(R.drawable.collection_icon_default)
                .into(coverView);

        nameView.setText(bean.title);
        countView.setText(String.format(context.getString(R.string.collection_mine_game_count_format), bean.count));
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                if (AdapterMyCollection.this.childClickListener != null) {
                    AdapterMyCollection.this.childClickListener.onChildClick(position, view);
                }
            }
        });
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                if (AdapterMyCollection.this.childClickListener != null) {
                    AdapterMyCollection.this.childClickListener.onChildClick(position, view);
                }
            }
        });
    }

    public void toggleCreated() {
        createdExpanded = !createdExpanded;
        // Toggling shifts every later position, so the whole list is rebound rather than a range.
        notifyDataSetChanged();
    }

    public void toggleOthers() {
        othersExpanded = !othersExpanded;
        notifyDataSetChanged();
    }

    public void setCreatedList(List<CollectionMineBean> createdList) {
        // The given list is kept as is and not copied. ActivityMyCollection later edits it through
        // getCreatedList and then sends its own notifications.
        this.createdList = createdList == null ? new ArrayList<CollectionMineBean>() : createdList;
        notifyDataSetChanged();
    }

    public void setOthersList(List<CollectionMineBean> othersList) {
        this.othersList = othersList == null ? new ArrayList<CollectionMineBean>() : othersList;
        notifyDataSetChanged();
    }

    public List<CollectionMineBean> getCreatedList() {
        return createdList;
    }

    public List<CollectionMineBean> getOthersList() {
        return othersList;
    }

    /**
     * Created item index i sits at row 1 + i. The method returns -1 while the section is
     * collapsed, because that row is not shown.
     */
    public int createdPosition(int index) {
        if (createdExpanded) {
            return 1 + index;
        } else {
            return -1;
        }
    }

    public int othersHeaderPosition() {
        // The others header follows the created header and, when expanded, all created items.
        return createdExpanded ? createdList.size() + 1 : 1;
    }

    public int othersPosition(int index) {
        if (othersExpanded) {
            // Example: with 3 created items expanded, others index 0 is at 1 + 3 + 1 + 0 = 5,
            // right after the header at 4. The method returns -1 while the others section is
            // collapsed.
            return 1 + (createdExpanded ? createdList.size() : 0) + 1 + index;
        } else {
            return -1;
        }
    }

    public int createdHeaderPosition() {
        // The created header is fixed at the top of the list.
        return 0;
    }
}
