package com.galtenor.game.collection.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.galtenor.game.collection.R;

/**
 * Row of tab titles over a ViewPager: the current page's title is drawn in the main colour and
 * larger, and a tap on a title turns the pager to its page.
 */
public class Collection_RankingCollectionIndicator extends LinearLayout {
    private String[] titles = new String[0];
    private ViewPager viewPager;

    public Collection_RankingCollectionIndicator(Context context) {
        this(context, null);
    }

    public Collection_RankingCollectionIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setTabTitles(String[] titles) {
        this.titles = titles == null ? new String[0] : titles;
        removeAllViews();
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < this.titles.length; i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(this.titles[i]);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(index);
                    }
                }
            });
            addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        select(viewPager == null ? 0 : viewPager.getCurrentItem());
    }

    public void setViewPager(ViewPager viewPager, int position) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        if (viewPager.getAdapter() != null) {
            viewPager.setCurrentItem(position);
        }
        select(position);
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == position;
            tab.setSelected(selected);
            tab.setTextColor(getResources().getColor(selected ? R.color.collection_main_color : R.color.collection_grey_color));
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? 16 : 14);
        }
    }
}
