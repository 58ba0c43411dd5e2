/*
 * Shows history tags in a flow layout and reports taps on them with the tag's adapter position and
 * a display duration. setTagAdapter stores the adapter and calls populateTags. populateTags
 * inflates the "history_tag_v2" layout for each item, sets its title, wraps it in a padded
 * TagContainer, and stores the item as the view's tag. onClick reads that item back, looks up its
 * position with indexOfTag, and passes both to the listener. The duration it reports is measured
 * from the last populateTags run that added at least one tag.
 */
package com.galtenor.kxqp.gs.view.taglayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.ArrayList;
import java.util.List;

public class HistoryTagLayoutView extends FlowLayout implements View.OnClickListener {
    private TagAdapter adapter;
    /**
     * Holds the containers added by the last populateTags run, in adapter order. It is cleared at
     * the start of each rebuild.
     */
    private List<TagContainer> tags = new ArrayList<>();
    private OnTagClickListener listener;
    private Context context;
    /** 页面开始展示时间 */
    private long pageStartTime = 0;

    @Override
    public void onClick(View v) {
        // Reports the click to the applog tracker before the listener is called.
        Tracker.onClick(v);
        // The clicked view is the inflated tag layout, which populateTags tagged with its TagItem.
        TagItem item = (TagItem) v.getTag();
        int idx = indexOfTag(item);
        if (listener != null) {
            // The duration is computed only when a listener is set.
            long duration = getPageViewDuration();
            listener.onTagClick(v, item, idx, duration);
        }
    }

    private int indexOfTag(TagItem item) {
        int result = 0;
        // With no adapter or an empty adapter, the loop is skipped and the result stays 0.
        if (adapter != null && adapter.getCount() > 0) {
            for (int i = 0; i < adapter.getCount(); i++) {
                // Items are matched by reference, not by equals, so an equal but separate object
                // is not found. If no item matches, the result stays 0, so the first tag and an
                // unmatched item get the same index.
                if (item == adapter.getItem(i)) {
                    result = i;
                    break;
                }
            }
        }
        return result;
    }

    public void setTagAdapter(TagAdapter adapter) {
        this.adapter = adapter;
        populateTags();
    }

    public void populateTags() {
        // Removes the old views and containers first, so repeated calls rebuild the list instead
        // of adding to it.
        removeAllViews();
        tags.clear();
        boolean hasAd = false;
        // Reads the adapter directly, so an adapter must be set before this is called.
        for (int i = 0; i < adapter.getCount(); i++) {
            TagItem tag = (TagItem) adapter.getItem(i);
            View layout = View.inflate(context,
                    ResourceUtil2.getLayoutId(context, "history_tag_v2"), null);
            ((TextView) layout.findViewById(ResourceUtil2.getId(context, "tagTv")))
                    .setText(tag.getTitle());
            TagContainer tagContainer = new TagContainer(context);
            // -2 is WRAP_CONTENT for both width and height.
            ViewGroup.MarginLayoutParams param = new ViewGroup.MarginLayoutParams(- 2, - 2);
            tagContainer.setLayoutParams(param);
            // The 3dp padding is converted to pixels for this device's screen density.
            int padding = DensityUtil.dip2px(context, 3.0F);
            tagContainer.setPadding(padding, padding, padding, padding);
            tagContainer.addView(layout);
            // The item is stored on the inflated layout, not on the container, because the click
            // listener is attached to the layout.
            layout.setTag(tag);
            layout.setOnClickListener(this);
            tags.add(tagContainer);
            addView(tagContainer);
            hasAd = true;
        }
        // The start time is reset only when at least one tag was added. An empty adapter keeps the
        // previous start time.
        if (hasAd) {
            this.pageStartTime = System.currentTimeMillis();
        }
    }

    public interface OnTagClickListener {
        /**
         * idx is the item's adapter position, and duration is in milliseconds.
         */
        void onTagClick(View view, TagItem item, int idx, long duration);
    }

    public void setOnTagClickListener(OnTagClickListener l) {
        this.listener = l;
    }

    private void initContext(Context context) {
        this.context = context;
    }

    public HistoryTagLayoutView(Context context) {
        super(context);
        initContext(context);
    }

    public HistoryTagLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    public HistoryTagLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initContext(context);
    }

    /** 获取当前页面展示时长 */
    private long getPageViewDuration() {
        // Returns the milliseconds since pageStartTime was last set.
        return System.currentTimeMillis() - pageStartTime;
    }
}
