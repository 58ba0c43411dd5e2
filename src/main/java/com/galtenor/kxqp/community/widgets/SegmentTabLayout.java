package com.galtenor.kxqp.community.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtenor.kxqp.community.listerner.TabSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 分段选择标签：点击某段即选中并回调 TabSelectListener，setCurrentTab 只改变选中状态不回调
 */
public class SegmentTabLayout extends LinearLayout {

    /**
     * 点击标签时先询问，返回 true 表示拦截此次点击，不切换标签
     */
    public interface InterceptTabClickedListener {
        boolean onIntercept(int position);
    }

    private static final int SELECTED_TEXT_COLOR = 0xFFFFFFFF;
    private static final int NORMAL_TEXT_COLOR = 0xFF666666;
    private static final int SELECTED_BACKGROUND = 0xFF1A8CFF;

    private final List<String> titles = new ArrayList<>();
    private TabSelectListener tabSelectListener;
    private InterceptTabClickedListener interceptListener;
    private int currentTab;

    public SegmentTabLayout(Context context) {
        this(context, null);
    }

    public SegmentTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabData(List<String> tabTitles) {
        titles.clear();
        if (tabTitles != null) {
            titles.addAll(tabTitles);
        }
        notifyDataSetChanged();
    }

    /**
     * 按当前标题重新生成标签
     */
    public void notifyDataSetChanged() {
        removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            addView(createTab(i, titles.get(i)));
        }
        if (currentTab >= titles.size()) {
            currentTab = 0;
        }
        updateTabSelection();
    }

    public void setOnTabSelectListener(TabSelectListener listener) {
        this.tabSelectListener = listener;
    }

    public void setInterceptTabClickedListener(InterceptTabClickedListener listener) {
        this.interceptListener = listener;
    }

    public void setCurrentTab(int index) {
        if (index < 0 || (index >= getTabCount() && getTabCount() > 0)) {
            return;
        }
        currentTab = index;
        updateTabSelection();
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public int getTabCount() {
        return titles.size();
    }

    private TextView createTab(final int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        tab.setPadding(padding, 0, padding, 0);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interceptListener != null && interceptListener.onIntercept(position)) {
                    return;
                }
                setCurrentTab(position);
                if (tabSelectListener != null) {
                    tabSelectListener.onTabSelect(position);
                }
            }
        });
        tab.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return tab;
    }

    private void updateTabSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == currentTab;
            tab.setTextColor(selected ? SELECTED_TEXT_COLOR : NORMAL_TEXT_COLOR);
            tab.setTypeface(Typeface.DEFAULT, selected ? Typeface.BOLD : Typeface.NORMAL);
            if (selected) {
                GradientDrawable background = new GradientDrawable();
                background.setColor(SELECTED_BACKGROUND);
                background.setCornerRadius(getResources().getDisplayMetrics().density * 12);
                tab.setBackground(background);
            } else {
                tab.setBackground(null);
            }
        }
    }
}
