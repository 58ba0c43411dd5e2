/*
 * Shows a horizontal, single-row strip of tags inside a FrameLayout. The constructor inflates a
 * layout holding a RecyclerView and wires it to a private adapter. setTags hides the box for a
 * null or empty list; otherwise it copies the exposure-tracking state (visible flag, tracker bus,
 * disposable) into the adapter and then hands it the list. The adapter uses each tag's tagStyle as
 * the view type: style 0 is tracked, themed and opens the category list on a text tap, style 1 is
 * plain grey text, and style 2 opens the category list on a tap anywhere on the item.
 */
package com.galtenor.kxqp.ui.detail;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.appstore.common.ViewHolder;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.ui.detail.category.CategoryListActivity;
import com.galtenor.kxqp.ui.detail.category.HorizontalTagBoxBean;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

public class HorizontalTagBox extends FrameLayout {

    private Context context;
    private TagAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Exposure flag forwarded to the adapter and passed to tracking when style-0 tags are bound.
     */
    private boolean visible;
    private ViewTrackerRxBus viewTrackerRxBus;

    /**
     * Only stored here; the adapter receives it at the next setTags, so it must be set before
     * setTags to affect tracking.
     */
    public void setViewTrackerRxBus(ViewTrackerRxBus viewTrackerRxBus) {
        this.viewTrackerRxBus = viewTrackerRxBus;
    }

    /**
     * Unlike the bus and the disposable, the flag is pushed to the adapter straight away.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (adapter != null) {
            adapter.setVisible2(visible);
        }
    }

    protected CompositeDisposable compositeDisposable;

    public void setCompositeDisposable(CompositeDisposable compositeDisposable) {
        this.compositeDisposable = compositeDisposable;
    }

    public HorizontalTagBox(Context context) {
        this(context, null);
    }

    public HorizontalTagBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with attachToRoot true into this frame, so findViewById below can locate
        // recycler_view.
        LayoutInflater.from(context).inflate(ResourceUtil2.getLayoutId(context, "layout_horizontal_box"), this, true);
        this.context = context;
        adapter = new TagAdapter(context);
        recyclerView = (RecyclerView) findViewById(ResourceUtil2.getId(context, "recycler_view"));
        // Horizontal and not reversed; nested scrolling is disabled for the strip.
        recyclerView.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
    }


    public void setTags(List<HorizontalTagBoxBean> tagList) {
        // A null or empty list hides the whole box (GONE takes no space) and leaves the adapter's
        // previous list in place.
        if (tagList == null || tagList.size() == 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            // Tracking state is copied before the data so binding uses current values.
            adapter.bindTracking(visible, viewTrackerRxBus, compositeDisposable);
            adapter.setTags2(tagList);
        }
    }

    /**
     * Static, so it holds no reference to the box; context and tracking state are passed in
     * explicitly.
     */
    private static class TagAdapter extends RecyclerView.Adapter {

        protected CompositeDisposable compositeDisposable;
        private boolean visible;
        private ViewTrackerRxBus viewTracker;
        private int itemPaddingH = 12;
        private int itemPaddingV = 12;
        private int itemSpacingH = 4;
        private int itemSpacingV = 4;
        private List<HorizontalTagBoxBean> tagList;
        private Context context;


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        TagAdapter(Context context) {
            this.context = context;
        }

        /**
         * Replaces all three tracking values in one call.
         */
        public void bindTracking(boolean visible, ViewTrackerRxBus viewTracker, CompositeDisposable compositeDisposable) {
            this.visible = visible;
            this.viewTracker = viewTracker;
            this.compositeDisposable = compositeDisposable;
        }

        public void setVisible2(boolean visible) {
            this.visible = visible;
        }

        /**
         * Stores the given list reference and redraws all items; returns the adapter for chaining.
         */
        TagAdapter setTags2(List<HorizontalTagBoxBean> tags) {
            try {
                this.tagList = tags;
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return this;
        }


        /**
         * The layout is chosen from the view type; an unknown type (-1) yields null.
         */
        public ViewHolder createHolder(ViewGroup parent, int viewType) {
            int layoutId = layoutForType(viewType, parent);
            if (layoutId != -1) {
                return ViewHolder.create(this.context, parent, layoutId);
            }
            return null;
        }

        public void bindHolder(ViewHolder holder, int position) {
            //设置数据，点击事件。
            HorizontalTagBoxBean item = tagList.get(position);
            if (item.tagStyle == 0) {

                // Binds exposure tracking to the item view with its position and the tag's
                // appInfo.
                BiUploadHelper.getInstance().bindTrackerViewRanking(((RecyclerView.ViewHolder) holder).itemView, true, visible, viewTracker, compositeDisposable, item, 0, position, item.appInfo);

                TextView textView = (TextView) holder.findView(R.id.tag_tv);
                // Background and text colour follow the active theme.
                if(ThemeColors.isNewTheme(context)){
                    textView.setBackgroundResource(R.drawable.bg_tag_active_new_theme);
                    textView.setTextColor(context.getResources().getColor(R.color.new_main_color));
                }else{
                    textView.setBackgroundResource(R.drawable.bg_tag_active);
                    textView.setTextColor(Color.parseColor("#249D57"));
                }
                // A tap on the text opens CategoryListActivity with the tag's id, text and style,
                // then reports the click.
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        CategoryListActivity.startSelf(context, item.tagId, item.tag, item.tagStyle);

                        //"tag处埋点"
                        BiUploadHelper.getInstance().reportClickSimple("详情页", null, "主页", item.tag, "去"+item.tag+"列表");

                    }
                });
                textView.setText(item.tag);
            } else if (item.tagStyle == 1) {
                TextView textView = (TextView) holder.findView(R.id.tag_tv);
                textView.setBackgroundResource(R.drawable.bg_tag_normal);
                textView.setTextColor(Color.parseColor("#999999"));
                textView.setText(item.tag);

            } else if (item.tagStyle == 2) {
                TextView textView = (TextView) holder.findView(R.id.tag_tv);
                textView.setTextColor(context.getResources().getColor(R.color.new_main_color));
                textView.setText(item.tag);

                holder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        CategoryListActivity.startSelf(context, item.tagId, item.tag, item.tagStyle);

                        //"tag处埋点"
                        BiUploadHelper.getInstance().reportClickSimple("详情页", null, "主页", item.tag, "去"+item.tag+"列表");
                    }
                });
            }

        }

        @Override
        public int getItemCount() {
            // A null list counts as 0 items, so the adapter can be attached before setTags.
            return tagList == null ? 0 : tagList.size();
        }


        @Override
        public int getItemViewType(int position) {
            // The style becomes the view type; e.g. styles [0, 2] give types 0 and 2, which map to
            // the main and hot layouts.
            return tagList.get(position).tagStyle;
        }

        /**
         * Styles 0 and 1 share one layout but keep separate view types, so their recycled holders
         * stay apart.
         */
        protected int layoutForType(int viewType, ViewGroup parent) {
            if (viewType == 1 || viewType == 0) {
                return R.layout.layout_rank_detail_tag_main;
            } else if (viewType == 2) {
                return R.layout.layout_rank_detail_tag_hot;
            }
            return -1;
        }


    }
}
