/*
 * Lays out comma-separated tags as small grey TextViews in one horizontal row, optionally led by a
 * green unit label. setTags reuses existing tag views and hides spares, while setTags2 discards
 * them and builds fresh ones, skipping empty items. onMeasure hides any child that would overflow
 * the available width, so extra tags are dropped instead of wrapped. setUnit keeps the unit label
 * at the front.
 */
package com.galtenor.kxqp.gs.ui.search.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * <pre>
 *     desc   : 首页tab页信息封装box（分类、类型、...）
 * </pre>
 */
public class TagLabelBox extends LinearLayout {
    private int tagCount;
    private TextView unitLabel;
    /**
     * Tag views in display order; the unit label is kept separately and is never in this list.
     */
    private List<TextView> tagViews;

    private int tagPadding;
    private int tagTextSize;
    private Context context;

    public TagLabelBox(Context context) {
        this(context, null);
    }

    public TagLabelBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        tagTextSize = 10;
        tagPadding = 2;

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(dpToPx(14));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        if (count == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Uses the spec size whatever the mode and ignores this view's padding; e.g. with
            // 100px and children 40, 30 and 20px wide, each with a 12px right margin, the running
            // width goes 52, 94, and the third (126) is hidden.
            int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
            int currentWidth = 0;
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                LayoutParams params = (LayoutParams) child.getLayoutParams();
                int nextWidth = currentWidth + child.getMeasuredWidth() + params.rightMargin;
                if (nextWidth > maxWidth) {
                    // A hidden child is skipped but the width is not advanced, so a narrower child
                    // later can still fit; it stays GONE until setTags makes it visible again.
                    child.setVisibility(View.GONE);
                } else {
                    currentWidth = nextWidth;
                }
            }
            // Runs after the hiding so LinearLayout leaves out the GONE children.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * 设置标签,以逗号分隔
     */
    public void setTags(String origin) {
        if (origin == null) {
            origin = "";
        }
        if (tagViews == null) {
            tagViews = new ArrayList<>();
        }
        // Java's split drops trailing empties: "a,b," gives two labels, ",a" gives an empty first
        // label, and "" gives one empty string, hence the reset to zero below.
        String[] labels = origin.split(",");
        tagCount = labels.length;
        if (TextUtils.isEmpty(origin)) {
            tagCount = 0;
        }
        int i = 0;
        // Reuses existing views for the first labels, making visible any hidden earlier.
        for (; i < tagViews.size() && i < tagCount; i++) {
            TextView textView = tagViews.get(i);
            textView.setVisibility(View.VISIBLE);
            textView.setText(labels[i]);
        }
        // Either the new text has more labels, so views are created, or the leftover views are
        // hidden; they are kept for reuse.
        if (i < tagCount) {
            for (; i < tagCount; i++) {
                TextView textView = createTagView(labels[i]);
                tagViews.add(textView);
                addView(textView);
            }
        } else {
            for (; i < tagViews.size(); i++) {
                TextView textView = tagViews.get(i);
                textView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * origin must be non-null here. Children are only cleared when tag views exist, and the unit
     * label is added back first so it keeps its leading place; "a,,b" yields two tags.
     */
    public void setTags2(String origin) {
        List<TextView> views = tagViews;
        if (views == null) {
            tagViews = new ArrayList<>();
        } else {
            if (views.size() != 0) {
                removeAllViews();
                if (unitLabel != null) {
                    addView(unitLabel);
                }
            }
        }

        tagViews.clear();
        List<String> items = Arrays.asList(origin.split(","));
        String item;
        for (Iterator<String> iterator = items.iterator(); iterator.hasNext(); ) {
            item = iterator.next();
            if (TextUtils.isEmpty(item)) {
                continue;
            }
            TextView tagView = createTagView(item);
            tagViews.add(tagView);
            addView(tagView);
        }
    }

    public TagLabelBox setUnit(String unit) {
        // An empty unit only hides an existing label; it is not removed, so a later non-empty call
        // reuses it.
        if (TextUtils.isEmpty(unit)) {
            if (unitLabel != null) {
                unitLabel.setVisibility(View.GONE);
            }
            return this;
        }
        if (unitLabel == null) {
            unitLabel = createTagView(unit);
            unitLabel.setTextColor(Color.parseColor("#249D57"));
            unitLabel.setBackgroundResource(ResourceUtil2.getDrawableId(context, "bg_unit_label"));
            // Index 0 places the unit ahead of any tags already added.
            addView(unitLabel, 0);
        } else {
            unitLabel.setText(unit);
        }
        unitLabel.setVisibility(View.VISIBLE);
        return this;
    }

    private TextView createTagView(String tag) {
        TextView textView = new TextView(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, dpToPx(12), 0);
        int padding = dpToPx(tagPadding);
        // Horizontal padding is twice the vertical, e.g. 2dp becomes 4dp at the sides and 2dp top
        // and bottom.
        textView.setPadding(padding * 2, padding, padding * 2, padding);
        textView.setBackgroundResource(ResourceUtil2.getDrawableId(context, "bg_tag_label"));
        textView.setText(tag);
        textView.setLayoutParams(params);
        textView.setTextSize(tagTextSize);
        textView.setTextColor(Color.parseColor("#999999"));
        return textView;
    }

    public int dpToPx(float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel, e.g. 2dp at density 1.5 gives 3.0 + 0.5,
        // truncated to 3.
        return (int) (dpValue * scale + 0.5f);
    }
}
