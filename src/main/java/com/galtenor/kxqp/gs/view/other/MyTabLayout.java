/*
 * A tab bar that inflates one child view per TabItem and draws its icon, title, text color and tip
 * dot from the item's fields. updateTabs rebuilds the children only when the tab ids, their order
 * or their visibility change. Afterwards selectTab, showTip and hideTip change the stored TabItem
 * objects and rebind the child at the same index, so child index must equal list index. A click
 * never changes the selection by itself: it only reports the old and new index to the listener,
 * and the caller is expected to call selectTab.
 */
package com.galtenor.kxqp.gs.view.other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.annotation.JSONField;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义TabLayout，不需要处理选中逻辑
 *
 */
public class MyTabLayout extends LinearLayout implements View.OnClickListener {
    private List<TabItem> tabs;
    private int selectedIndex;
    private OnTabCheckedListener checkedListener;

    public MyTabLayout(Context context) {
        this(context, null);
    }

    public MyTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public MyTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        tabs = new ArrayList<>();
        // -1 means no tab is selected yet, so the first click can report -1 as oldIndex.
        selectedIndex = -1;
    }

    public boolean updateTabs(List<TabItem> items) {
        if (ListUtil.isEmpty(items)) {
            return false;
        }
        //如果数据相同，不需要更新
        boolean isDiff = isDataDifferent(items);
        // Only tabId and visible are compared, so a list with the same ids but a different title,
        // icon or selected flag returns false and leaves the views as they are.
        if (!isDiff) {
            LogUtil2.d("MyTabLayout", "data is same, do not updata");
            return false;
        }

        // The list holds the caller's TabItem references, so selectTab and setTipVisible later
        // change those same objects.
        tabs.clear();
        tabs.addAll(items);
        // All children are cleared before inflating so that child i always matches tabs.get(i),
        // which the index lookups rely on.
        removeAllViews();

        int layoutId = R.layout.tab_item;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        int size = tabs.size();
        for (int i = 0; i < size; i++) {
            TabItem tab = tabs.get(i);
            // Inflating with this parent but attachToRoot false gives the view this layout's
            // params, and addView then appends it in list order.
            View tabView = inflater.inflate(layoutId, this, false);
            addView(tabView);
            if (tab.selected) {
                // If several items are flagged selected, the last one wins; if none is,
                // selectedIndex keeps its previous value.
                selectedIndex = i;
            }
            bindTabView(tabView, tab);
        }
        return true;
    }

    private boolean isDataDifferent(List<TabItem> newTabs) {
        boolean isDataDifferent = false;
        //大小不同，数据一定不同
        if (newTabs.size() != tabs.size()) {
            return true;
        }
        for (int i = 0; i < newTabs.size(); i++) {
            TabItem newTab = newTabs.get(i);
            TabItem oldTab = tabs.get(i);
            //顺序、id 或者 可见性不同肯定会触发 UI 的变化
            if (!newTab.tabId.equals(oldTab.tabId) || newTab.visible != oldTab.visible) {
                return true;
            }
        }
        return isDataDifferent;
    }

    /**
     * 隐藏索引处的tip
     */
    public void hideTip(int index) {
        setTipVisible(index, false);
    }

    /**
     * 显示索引处的tip
     */
    public void showTip(int index) {
        setTipVisible(index, true);
    }

    private void setTipVisible(int index, boolean visible) {
        int size = tabs.size();
        if (index >= size || index < 0) {
            return;
        }
        // This skips the update while the children are out of step with the list, for example
        // before any updateTabs.
        if (getChildCount() != size) {
            return;
        }
        TabItem item = tabs.get(index);
        // The stored flag is set first, so a repeated call does nothing, and the view is touched
        // only on a real change.
        if (item.showTip == visible) {
            return;
        }
        item.showTip = visible;
        View tabView = getChildAt(index);
        updateTipView(tabView, item);
    }

    public void selectTab(int index) {
        final int size = tabs.size();
        if (index < 0 || index >= size) {
            return;
        }
        if (getChildCount() != size) {
            return;
        }
        for (int i = 0; i < size; i++) {
            TabItem tab = tabs.get(i);
            boolean selected = (index == i);
            // Only tabs whose state changes are rebound; moving from 0 to 2 rebinds children 0 and
            // 2 only.
            if (tab.selected != selected) {
                tab.selected = selected;
                View tabView = getChildAt(i);
                bindTabView(tabView, tab);
            }
        }
        selectedIndex = index;
    }

    public void setOnCheckedChangeListener(OnTabCheckedListener listener) {
        this.checkedListener = listener;
    }

    @Override
    public void onClick(View v) {
        // 点击埋点上报
        Tracker.onClick(v);

        // indexOfChild returns -1 for a view that is not a direct child.
        int index = indexOfChild(v);
        if (index < 0) {
            return;
        }
        if (checkedListener != null) {
            checkedListener.onTabChanged(selectedIndex, index);
        }
    }

    private void bindTabView(View tabView, TabItem tab) {
        if (tabView == null) {
            return;
        }
        if (!tab.visible) {
            // A hidden tab returns before its click listener is set and takes no space.
            tabView.setVisibility(GONE);
            return;
        }
        tabView.setVisibility(VISIBLE);
        tabView.setOnClickListener(this);
        Context context = getContext();
        // Icon and title are resource names, resolved by name at bind time.
        String iconName = tab.selected ? tab.selectedIcon : tab.icon;
        int colorResId = tab.selected ? R.color.new_main_color : R.color.tab_color_unchecked;
        ImageView iconView = (ImageView) tabView.findViewById(R.id.iv_icon);
        TextView titleView = (TextView) tabView.findViewById(R.id.tv_title);
        iconView.setImageDrawable(SwipeResourceUtil.getDrawable(context, iconName));
        titleView.setText(SwipeResourceUtil.getString(context, tab.title));
        titleView.setTextColor(context.getResources().getColor(colorResId));
        updateTipView(tabView, tab);
    }

    private void updateTipView(View tabView, TabItem item) {
        if (tabView == null) {
            return;
        }
        View redPointView = tabView.findViewById(R.id.v_tip);
        int visibility = item.showTip ? VISIBLE : GONE;
        // The null check allows a tab layout without a tip view.
        if (redPointView != null && redPointView.getVisibility() != visibility) {
            redPointView.setVisibility(visibility);
        }
    }

    public static class TabGroup implements Serializable {
        @JSONField(name = "items")
        public List<TabItem> items;
    }

    /**
     * Fields map to JSON keys; note that visible is read from the key "show".
     */
    public static class TabItem implements Serializable {
        @JSONField(name = "tabId")
        public String tabId;
        @JSONField(name = "title")
        public String title;
        @JSONField(name = "className")
        public String className;
        @JSONField(name = "desc")
        public String desc;
        @JSONField(name = "icon")
        public String icon;
        @JSONField(name = "selectedIcon")
        public String selectedIcon;
        @JSONField(name = "selected")
        public boolean selected;
        @JSONField(name = "show")
        public boolean visible;
        @JSONField(name = "showTip")
        public boolean showTip;
    }

    public interface OnTabCheckedListener {
        /**
         * oldIndex is selectedIndex at click time and may be -1 or equal to newIndex.
         */
        void onTabChanged(int oldIndex, int newIndex);
    }
}
