/*
 * Builds a clickable list of hot-search tags from the adapter held by the base tag layout, and
 * forwards taps to one registered listener. refreshTags rebuilds every child from the adapter.
 * Each SearchHotTag becomes an inflated tag view wrapped in a padded TagContainer, with the bean
 * stored as that inner view's tag. onClick reads the bean back, reports the tap to Tracker, and
 * passes the view and bean to the listener if one is set.
 */
package com.galtenor.kxqp.gs.ui.search.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.ui.search.SearchHotTag;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.view.taglayout.BaseTagLayoutView;
import com.galtenor.kxqp.gs.view.taglayout.TagAdapter;
import com.galtenor.kxqp.gs.view.taglayout.TagContainer;
import com.galtenor.kxqp.gs.view.taglayout.TagView;

public class HotRecommendTagViewLayout extends BaseTagLayoutView<SearchHotTag> implements View.OnClickListener {

    protected HotRecommendTagClickListener clickListener;

    public HotRecommendTagViewLayout(Context context) {
        super(context);
    }

    public HotRecommendTagViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HotRecommendTagViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void refreshTags() {
        // Clearing both the child views and tagViews keeps them in step, so that repeated
        // refreshes do not duplicate entries in tagViews.
        this.removeAllViews();
        tagViews.clear();
        TagAdapter adapter = this.adapter;

        // Builds one container per adapter position, in adapter order, and each container holds
        // exactly one inflated tag view.
        for (int i = 0; i < adapter.getCount(); i++) {
            SearchHotTag bean = (SearchHotTag) adapter.getItem(i);
            View rootView = View.inflate(context, ResourceUtil2.getLayoutId(context, "tag"), null);
            TagView tagTextView = (TagView) rootView.findViewById(ResourceUtil2.getId(context, "tagTextView"));
            tagTextView.setTextColor(getResources().getColor(R.color.share_friend_hint));
            tagTextView.setText(bean.name);
            tagTextView.setTextSize(14);
            TagContainer tagContainerView = new TagContainer(context);
            ViewGroup.MarginLayoutParams layoutParams =
                    new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
            tagContainerView.setLayoutParams(layoutParams);
            // Pads each container by 3 dp on every side after converting to pixels, which spaces
            // neighbouring tags apart.
            int padding = DensityUtil.dip2px(context, 3);
            tagContainerView.setPadding(padding, padding, padding, padding);
            tagContainerView.addView(rootView);
            // The bean and the click handler go on the inner inflated view rather than on the
            // container, because that inner view is the one passed to onClick.
            rootView.setTag(bean);
            rootView.setOnClickListener(this);
            tagViews.add(tagContainerView);
            addView(tagContainerView);
        }
    }


    @Override
    public void onClick(View v) {

        Tracker.onClick(v);
        SearchHotTag bean = (SearchHotTag) v.getTag();

        // With no listener set, a tap is only reported to Tracker.
        if (clickListener != null) {
            clickListener.onTagClick(v, bean);
        }
    }

    public void setHotRecommendTagClickListener(HotRecommendTagClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * The view passed in is the inner inflated tag view, not its padded container.
     */
    public interface HotRecommendTagClickListener {
        void onTagClick(View v, SearchHotTag bean);
    }
}
