/*
 * Feeds a RecyclerView of collection cards followed by one footer row that shows one of four load
 * states. getItemCount is always the data size plus one, and the last position is the footer.
 * Category rows show a cover, a blurred copy of it as header background, an avatar, a like count
 * and up to iconCount game icons, whose number and spacing are computed once from the screen
 * width. appendData and replaceData change the rows and then set the footer state. A scroll
 * listener calls LoadListener.onLoadMore when the list settles with the footer visible in the
 * loading state, and a tap on the failed footer calls onRetry.
 */
package com.galtenor.game.collection.store.category;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bytedance.applog.tracker.Tracker;
import com.galtenor.game.collection.R;
import com.galtenor.game.collection.base.BaseMultiListAdapter;
import com.galtenor.game.collection.base.adapter.ViewHolder;
import com.galtenor.game.collection.bean.CollectionCategoryBean;
import com.galtenor.game.collection.utils.DisplayUtils;
import com.galtenor.game.collection.utils.StackBlur;
import com.galtenor.kxqp.gs.util.ImageBlurHelper;
import com.galtenor.kxqp.widget.RoundedCornerTransform;

import java.util.ArrayList;
import java.util.List;

public class AdapterCollectionCategory extends BaseMultiListAdapter {
    // view types
    private static final int TYPE_CATEGORY = 1;
    private static final int TYPE_FOOTER = 2;

    // footer states
    private static final int STATE_EMPTY = 1;
    private static final int STATE_LOADING = 2;
    private static final int STATE_COMPLETE = 3;
    private static final int STATE_FAILED = 4;

    /**
     * Receives load-more and retry requests; while null, neither is sent.
     */
    protected LoadListener listener;

    private Context context;
    private List<CollectionCategoryBean> data;
    /**
     * Chooses which footer layout bindFooter shows; starting as complete means a new, empty
     * adapter shows the complete footer.
     */
    private int state = STATE_COMPLETE;
    /**
     * Keeps the scroll listener from asking for the next page twice; set there, cleared when
     * appendData or replaceData delivers.
     */
    private boolean loadingMore = false;

    /**
     * Number of icon views per card, at most six; overwritten by computeLayoutSizes in the
     * constructor.
     */
    private int iconCount = 6;
    /**
     * Pixels left after the icons, spread as margins by addIconViews.
     */
    private int iconSpacing = 0;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Every holder is cast to the project's ViewHolder, the type buildViewHolder returns in
        // all branches.
        bindItem((ViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return buildViewHolder(viewGroup, viewType);
    }

    public AdapterCollectionCategory(Context context, List<CollectionCategoryBean> list) {
        this.context = context;
        // A null list becomes an empty one, so getItemCount is 1 and only the footer shows.
        this.data = list == null ? new ArrayList<CollectionCategoryBean>() : list;
        computeLayoutSizes();
    }

    private void computeLayoutSizes() {
        int w = context.getResources().getDisplayMetrics().widthPixels;
        // Reserves 48dp plus 32dp of the row width and splits the rest into 32dp icon slots.
        // Example: with a 1080px screen, 48dp as 144px and 32dp as 96px, available is 840, 840/96
        // is 8, capped to 6 icons, and spacing is 840 - 576 = 264px.
        int sum = (DisplayUtils.dpToPx(context, 48.0F) + DisplayUtils.dpToPx(context, 32.0F));
        int available = w - sum;
        iconCount = Math.min(6, available / DisplayUtils.dpToPx(context, 32.0F));
        iconSpacing = available - DisplayUtils.dpToPx(context, 32.0F) * iconCount;
    }

    public ViewHolder buildViewHolder(ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case TYPE_CATEGORY:
                View view = LayoutInflater.from(context).inflate(R.layout.collection_item_store_collection, viewGroup, false);
                // Icon views are added once per created holder and reached through the container's
                // tag when the row is rebound.
                addIconViews(view);
                return new ViewHolder(context, view);
            case TYPE_FOOTER:
                return ViewHolder.inflate2(context, viewGroup, R.layout.collection_item_store_collection_footer);
        }
        return new ViewHolder(context, viewGroup);
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is always the last position: with 3 rows, positions 0 to 2 are cards and 3 is
        // the footer.
        if (position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        return TYPE_CATEGORY;
    }

    @Override
    public int getItemCount() {
        return data.size() + 1;
    }

    public void bindItem(ViewHolder holder, int position) {
        // Listeners are set on every bind, footer rows included, and report the position given to
        // this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemLongClickListener != null) {
                    itemLongClickListener.onItemLongClick(v, position);
                }
                // Long presses are always consumed, even with no listener, so a long press never
                // also fires a click.
                return true;
            }
        });
        switch (getItemViewType(position)) {
            case TYPE_CATEGORY:
                bindCategory(holder, position);
                break;
            case TYPE_FOOTER:
                bindFooter(holder, position);
                break;
        }
    }

    private void bindCategory(ViewHolder holder, int position) {
        // Skips the footer position and any index past the data.
        if (position >= 0 && position < data.size()) {
            CollectionCategoryBean category = data.get(position);
            ViewGroup layoutTop = (ViewGroup) holder.findView(R.id.layout_top);
            ImageView topImage = (ImageView) holder.findView(R.id.iv_top);
            TextView tvName = (TextView) holder.findView(R.id.tv_name);
            ImageView portrait = (ImageView) holder.findView(R.id.iv_portrait);
            TextView tvNickName = (TextView) holder.findView(R.id.tv_nickname);
            ImageView cover = (ImageView) holder.findView(R.id.iv_cover);
            TextView love = (TextView) holder.findView(R.id.tv_like);
            LinearLayout icons = (LinearLayout) holder.findView(R.id.layout_game_icons);
            TextView count = (TextView) holder.findView(R.id.tv_count);

            tvName.setText(category.title);
            int width = DisplayUtils.dpToPx(context, 32.0F);
            int height = DisplayUtils.dpToPx(context, 32.0F);
            // The cover is loaded as a 32dp by 32dp bitmap, center-cropped with rounded corners;
            // when ready it is shown as is on the cover and blurred for the header image.
            Glide.with(context)
                    .asBitmap()
                    .load(category.coverUrl)
                    .transform(new CenterCrop(), new RoundedCornerTransform(context, 5))
                    .placeholder(R.drawable.collection_icon_default)
                    .error(R.drawable.collection_icon_default)
                    .into(new CustomTarget<Bitmap>(width, height) {
                        @Override
                        public void onResourceReady(@NonNull Bitmap o, @Nullable Transition<? super Bitmap> objectCpt) {
                            showBitmap(o, objectCpt);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }

                        public void showBitmap(Bitmap bitmap, Transition<? super Bitmap> objectCpt) {
                            // The cover is set before blurring so it shows the sharp bitmap.
                            cover.setImageBitmap(bitmap);
                            bitmap = blurBitmap(bitmap);
                            topImage.setImageBitmap(bitmap);
                        }
                    });
            tvNickName.setText(category.nickName);
            Glide.with(context)
                    .load(category.portrait)
                    .placeholder(R.drawable.collection_icon_head)
                    .transform(new CircleCrop())
                    .into(portrait);
            love.setText(String.valueOf(category.likeNum));
            love.setSelected(category.isLike);
            if (category.appList != null && category.appList.size() > 0) {
                // The tag holds the views built by addIconViews; only the first min(icon views,
                // apps) get an image. Example: 6 views and 4 apps loads icons 0 to 3.
                List<ImageView> imageList = (List<ImageView>) icons.getTag();
                for (int i = 0; i < imageList.size(); i++) {
                    if (i >= category.appList.size()) {
                        break;
                    }
                    Glide.with(context)
                            .load(category.appList.get(i).apkIcon)
                            .transform(new CenterCrop(), new RoundedCornerTransform(context, 2))
                            .error(R.drawable.collection_icon_default)
                            .placeholder(R.drawable.collection_icon_default)
                            .into(imageList.get(i));
                }
            }
            count.setText(category.gameCount + "款");
        }
    }

    private void bindFooter(ViewHolder holder, int position) {
        if (holder != null) {
            if (listener != null) {
                // Tapping the footer retries only in the failed state; taps in other states do
                // nothing.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        if (state == STATE_FAILED) {
                            listener.onRetry();
                        }
                    }
                });
            }
            // All four layouts are hidden first because holders are recycled, then exactly one is
            // shown for the current state.
            holder.setVisibility(R.id.layout_loading, View.GONE);
            holder.setVisibility(R.id.layout_empty, View.GONE);
            holder.setVisibility(R.id.layout_complete, View.GONE);
            holder.setVisibility(R.id.layout_failed, View.GONE);
            switch (state) {
                case STATE_LOADING:
                    holder.setVisibility(R.id.layout_loading, View.VISIBLE);
                    break;
                case STATE_EMPTY:
                    holder.setVisibility(R.id.layout_empty, View.VISIBLE);
                    break;
                case STATE_COMPLETE:
                    holder.setVisibility(R.id.layout_complete, View.VISIBLE);
                    break;
                case STATE_FAILED:
                    holder.setVisibility(R.id.layout_failed, View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * loadingMore is cleared first so the next scroll to the end can fire again. Example: 5 old
     * rows plus 5 new ones are inserted at positions 5 to 9, and the footer moves to 10.
     */
    public void appendData(boolean result, List<CollectionCategoryBean> list, boolean loading) {
        this.loadingMore = false;
        int originSize = data.size();
        if (list != null) {
            data.addAll(list);
            notifyItemRangeInserted(originSize, list.size());
        }
        // A successful append with a full page keeps the footer loading so another scroll can
        // fetch more, a short page marks it complete, and a failure shows the retry footer; rows
        // already added stay even on failure.
        if (result) {
            if (loading) {
                showLoading();
            } else {
                showComplete();
            }
        } else {
            showFailed();
        }
    }

    public void replaceData(boolean result, List<CollectionCategoryBean> list, boolean loading) {
        this.loadingMore = false;
        // The given list becomes the backing list itself rather than being added to the old one.
        data = list == null ? new ArrayList<CollectionCategoryBean>() : list;
        notifyDataSetChanged();
        if (result) {
            // An empty successful result shows the empty footer even when loading is true.
            if (data.size() == 0) {
                showEmpty();
            } else if (loading) {
                showLoading();
            } else {
                showComplete();
            }
        } else {
            showFailed();
        }
    }

    public List<CollectionCategoryBean> getData() {
        return data;
    }

    private void addIconViews(View rootView) {
        LinearLayout icons = (LinearLayout) rootView.findViewById(R.id.layout_game_icons);
        TextView count = (TextView) icons.findViewById(R.id.tv_count);
        List<ImageView> imageList = new ArrayList<>();
        for(int i = 0; i < iconCount; i++) {
            ImageView iconView = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(context, 32.0F), DisplayUtils.dpToPx(context, 32.0F));
            // Each gap is iconSpacing / (iconCount * 2); the first icon has no left margin and the
            // count label gets one left margin. Example: 264px over 6 icons gives 22px, and 6
            // right margins, 5 left margins and the label's 22px add up to 264.
            params.rightMargin = iconSpacing / (iconCount * 2);
            params.leftMargin = i == 0 ? 0 : iconSpacing / (iconCount * 2);
            iconView.setLayoutParams(params);
            // Inserting at index i keeps the icons in order, ahead of the children already in the
            // layout.
            icons.addView(iconView, imageList.size());
            imageList.add(iconView);
        }

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) count.getLayoutParams();
        params.rightMargin = 0;
        params.leftMargin = iconSpacing / (iconCount * 2);
        count.setLayoutParams(params);
        // Stored as the tag so bindCategory can reach the views without looking them up again.
        icons.setTag(imageList);
    }

    private Bitmap blurBitmap(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // On API 17 and up a mutable copy is blurred with radius 25; older versions use
            // StackBlur with the same radius.
            Bitmap copyBitmap = bitmap.copy(bitmap.getConfig(), true);
            bitmap = ImageBlurHelper.blurBitmap(context, copyBitmap, 25.0F);
        } else {
            bitmap = StackBlur.blur(bitmap, 25, false);
        }
        return bitmap;
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The layout manager is read once, here, so it must be set before the adapter is attached,
        // and it must be a LinearLayoutManager for the cast below.
        final RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastPosition = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
                    // Fires only when scrolling has stopped, the footer is visible, its state is
                    // loading and no request is pending.
                    if (!loadingMore && state == STATE_LOADING && lastPosition == getItemCount() - 1) {
                        loadingMore = true;
                        if (listener != null) {
                            listener.onLoadMore();
                        }
                    }
                }
            }
        });
    }

    private void setFooterState(int state) {
        this.state = state;
        // Only the footer row is redrawn; card rows are untouched.
        notifyItemChanged(getItemCount() - 1);
    }

    public void showLoading() {
        setFooterState(STATE_LOADING);
    }

    public void showEmpty() {
        setFooterState(STATE_EMPTY);
    }

    public void showComplete() {
        setFooterState(STATE_COMPLETE);
    }

    public void showFailed() {
        setFooterState(STATE_FAILED);
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    public interface LoadListener {
        void onLoadMore();

        void onRetry();
    }
}
