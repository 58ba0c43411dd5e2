/*
 * A custom RelativeLayout that builds its own three children in code (an icon, a memory label and
 * a name label) and positions them in onLayout by child index instead of using RelativeLayout
 * rules. The icon and name come from resources looked up by name in the app's own package, so
 * callers pass resource names, not ids. onMeasure sizes the view to twice the largest child plus
 * padding, unless the parent gives an exact size. onLayout places the memory label beside the icon
 * and the name under the memory label, then shifts every child by one shared horizontal margin.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.kxqp.swipe.util.ResourceHelper;
import com.galtenor.kxqp.gs.util.DensityUtil;

public class TaskManagerRelativeLayout extends RelativeLayout {
    /**
     * Holds the id from the most recent name lookup; setDrawableName and setNameText both
     * overwrite it.
     */
    private int resourceId;
    private Context context;
    private String packageName;
    private Resources resources;

    private TextView memoryView;
    private ImageView iconView;
    private TextView nameView;
    private int maxChildWidth;

    public TaskManagerRelativeLayout(Context context) {
        this(context, null);
    }

    public TaskManagerRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskManagerRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.resources = context.getResources();
        this.packageName = context.getPackageName();
        initViews();
    }


    /**
     * getIdentifier gives 0 for an unknown name, so an unmatched drawable name leaves the current
     * icon in place.
     */
    public void setDrawableName(String drawableName) {
        resourceId = getResourceId(drawableName, "drawable");

        if (resourceId > 0) {
            iconView.setImageDrawable(resources.getDrawable(resourceId));
        }
    }

    public void setMemoryText(String memory) {
        // Adds a " M" suffix, so "128" is shown as "128 M".
        memoryView.setText(memory + " M");
    }

    /**
     * Looks up a string resource by name; an unknown name leaves the current text unchanged.
     */
    public void setNameText(String strNmae) {
        resourceId = getResourceId(strNmae, "string");

        if (resourceId > 0 && nameView != null) {
            nameView.setText(resources.getString(resourceId));
        }
    }

    private void initViews() {
        // The icon and the memory label share this one params object, so a change made through
        // either view affects both.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        iconView = new ImageView(context);
        iconView.setLayoutParams(layoutParams);

        memoryView = new TextView(context);
        memoryView.setLayoutParams(layoutParams);
        memoryView.setTextSize(14);
        int tvMemoryColor = ResourceHelper.getcolor(context, "tv_memory_color");
        memoryView.setTextColor(tvMemoryColor);

        // The name label has a fixed width of 60dp. Together with single-line mode and END
        // ellipsizing, this cuts longer names off with an ellipsis.
        LayoutParams nameLayoutParams = new LayoutParams(DensityUtil.dip2px(context, 60.0F),
                LayoutParams.WRAP_CONTENT);
        nameView = new TextView(context);
        nameView.setTextSize(12);
        int tvNameColor = ResourceHelper.getcolor(context, "tv_name_color");
        nameView.setTextColor(tvNameColor);
        nameView.setSingleLine();
        nameView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        nameView.setLayoutParams(nameLayoutParams);

        // The order of addView matters: onLayout treats child 0 as the icon, child 1 as the memory
        // label and child 2 as the name.
        this.addView(iconView);
        this.addView(memoryView);
        this.addView(nameView);
    }

    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Children are measured again with the parent's own specs, so the loop below reads fresh
        // measured sizes.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int childWidth = 0;
        int childHeight = 0;

        int childCount = getChildCount();

        // The largest width and the largest height are tracked separately, so they can come from
        // different children.
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            int tempChildWidth = childView.getMeasuredWidth();
            int tempChildHeight = childView.getMeasuredHeight();

            if (childWidth <= tempChildWidth) {
                childWidth = tempChildWidth;
            }

            if (childHeight <= tempChildHeight) {
                childHeight = tempChildHeight;
            }
        }

        maxChildWidth = childWidth;

        // Both paddings come out to 20.
        int paddingWidth = Math.max(20, 10);
        int paddingHeight = Math.max(20, 10);

        // For example, a widest child of 60 and a tallest of 30 give width 60+60+20=140 and height
        // 30+30+20=80; without an EXACTLY width spec the width then grows to 160.
        int width = childWidth+childWidth + paddingWidth;
        int height = childHeight+childHeight + paddingHeight;

        if (widthMode != MeasureSpec.EXACTLY) {
            width = width + 20;
        } else {
            width = widthSize;
        }

        // The height is replaced only when the spec is EXACTLY; otherwise the doubled-height value
        // is kept.
        if (heightMode != MeasureSpec.EXACTLY) {
        } else {
            height = heightSize;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int top, left;
        int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            int measuredWidth = childView.getMeasuredWidth();
            int measuredHeight = childView.getMeasuredHeight();

            // Each child's padding is cleared on every layout pass.
            childView.setPadding(0, 0, 0, 0);

            top = 0;
            left = 0;
            switch (i) {
                case 0:
                    break;
                case 1:

                    // The memory label starts 20px right of the icon and is centred against it
                    // vertically: an icon 48 high and a label 20 high give top = -(20-48)/2 = 14.
                    // A label taller than the icon gets a negative top.
                    left = getChildAt(0).getMeasuredWidth() + 20;
                    top = -(getChildAt(1).getMeasuredHeight() - getChildAt(0).getMeasuredHeight()) / 2;
                    break;
                case 2:
                    left = getChildAt(0).getMeasuredWidth() + 20;
                    // The name sits 10px below the bottom of the memory label, in the same column.
                    top = getChildAt(1).getMeasuredHeight() + 10;
                    break;
            }

            // The same margin is added to every child, the icon included. For a width of 300 and
            // an icon 48 wide, it is (300-240-20)/2 = 20, and it goes negative when the view is
            // narrower than five icon widths plus 20.
            int margin = (getMeasuredWidth() - getChildAt(0).getMeasuredWidth() * 5 - 20) / 2;
            left = left + margin;
            childView.layout(left, top, measuredWidth + left, measuredHeight + top);
        }
    }

    private int getResourceId(String name, String type) {
        // Returns 0 when no resource of that name and type exists in this package.
        return resources.getIdentifier(name, type, packageName);
    }
}
