/*
 * Lays its children out in a grid of columnCount columns, filling row by row, with each row as
 * tall as the tallest child. Column count, child size, spacings and gravity come from attributes
 * looked up by name at runtime. onMeasure works out the child width for the pass, measures every
 * child, records the tallest and sets itself as each child's click listener. It then sizes itself
 * to rows × tallest plus the gaps between rows, and onLayout places children by index. Clicks go
 * to a BaseCardAdapter, which returns the selected index; a non-negative index updates every
 * child's state and requests layout.
 */
package com.galtenor.kxqp.gs.view.other;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.ui.googlecard.BaseCardAdapter;

public class CardRadioGroup extends ViewGroup implements View.OnClickListener {

    private int columnCount = 2;
    private int childHeight = LayoutParams.WRAP_CONTENT;
    private int childWidth = LayoutParams.WRAP_CONTENT;
    private int horizontalSpacing = 0, verticalSpacing = 0;
    private int maxItemHeight;
    private int padding = 0;
    private BaseCardAdapter adapter;
    private int gravity = 0; //对齐 0居左 1居中, 目前只处理左对齐情况
    private boolean fitTargetSdk = false;

    public CardRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // True only on API 17 or later with a target SDK above 17. In that case a negative
        // childHeight (WRAP_CONTENT or MATCH_PARENT) is measured UNSPECIFIED rather than EXACTLY.
        fitTargetSdk =
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && context.getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.JELLY_BEAN_MR1;
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // The indices 0 to 5 read below follow the order of the array that getStyleableIds
        // returns.
        final TypedArray a = context.obtainStyledAttributes(attrs, getStyleableIds(context));
        columnCount = a.getInt(0, columnCount);
        float tempChildW = a.getDimension(1, LayoutParams.WRAP_CONTENT);
        float tempChildH = a.getDimension(2, LayoutParams.WRAP_CONTENT);
        float tempHorizontalSpacing = a.getDimension(3, 0);
        float tempVerticalSpacing = a.getDimension(4, -0);
        int tempGravity = a.getInt(5, 0);

        // 只接受 WRAP_CONTENT、MATCH_PARENT 或非负值
        if(tempChildW == LayoutParams.WRAP_CONTENT || tempChildW == LayoutParams.MATCH_PARENT || tempChildW >= 0) {
            // Other negative dimensions leave the WRAP_CONTENT default unchanged.
            childWidth = (int)tempChildW;
        }
        if(tempChildH == LayoutParams.WRAP_CONTENT || tempChildH == LayoutParams.MATCH_PARENT || tempChildH >= 0) {
            childHeight = (int)tempChildH;
        }
        if (tempHorizontalSpacing >= 0) {
            horizontalSpacing = (int) tempHorizontalSpacing;
        } else {
            horizontalSpacing = 0;
        }

        if (tempVerticalSpacing >= 0) {
            verticalSpacing = (int) tempVerticalSpacing;
        } else {
            verticalSpacing = 0;
        }
        // A negative gravity keeps 0 (left).
        if (tempGravity >= 0) {
            gravity = tempGravity;
        }
        a.recycle();
    }

    private int[] getStyleableIds(Context context){
        Resources resources = context.getResources();
        return new int[] {
                resources.getIdentifier("CardLineCount", "attr", context.getPackageName()),
                resources.getIdentifier("childW", "attr", context.getPackageName()),
                resources.getIdentifier("childH", "attr", context.getPackageName()),
                resources.getIdentifier("horizontalMargin", "attr", context.getPackageName()),
                resources.getIdentifier("verticalMargin", "attr", context.getPackageName()),
                resources.getIdentifier("myGravity", "attr", context.getPackageName())
        };
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.i("CardRadioGroup", "onMeasure: ");
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // The width is forced to EXACTLY, so the group always takes the full width it is offered.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
        int childCount = getChildCount();
        int childWidthMode;
        //选取子视图最大高度
        maxItemHeight = 0;

        // 如果子视图固定宽度，并且总宽 > tabGroup宽，计算共用宽
        childWidthMode = MeasureSpec.EXACTLY;
        // The width for this pass is worked out here; the configured childWidth is kept.
        int measureChildWidth = childWidth;
        if(childWidth > 0){
            int columnSpaceW = (columnCount - 1) * horizontalSpacing;
            // Example: width 1000, 2 columns, spacing 20 and childWidth 600. 1200 + 20 exceeds
            // 1000, so each child gets (1000 − 20) / 2 = 490. With childWidth 300 and left gravity
            // the result is also 490, so only a non-left gravity keeps the configured 300.
            if(childWidth * columnCount + columnSpaceW > widthSize){
                measureChildWidth = (int)((widthSize - horizontalSpacing * (columnCount - 1)) * 1.0f / columnCount);
            } else if (gravity == 0) {
                measureChildWidth = (int)((widthSize - (columnCount - 1) * horizontalSpacing) * 1.0f / columnCount);
            }
        }else{
            // 子view 宽度未固定时，按列数平分宽度，去除间距
            measureChildWidth = (int)((widthSize - (columnCount - 1) * horizontalSpacing) * 1.0f / columnCount);
            // With no fixed width the share is only a hint, and each child picks its own width.
            childWidthMode = MeasureSpec.UNSPECIFIED;
        }
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            int childTempHeightMode = this.fitTargetSdk && childHeight < 0 ?
                    MeasureSpec.UNSPECIFIED: MeasureSpec.EXACTLY;
            child.measure(MeasureSpec.makeMeasureSpec(measureChildWidth, childWidthMode),
                    MeasureSpec.makeMeasureSpec(childHeight, childTempHeightMode));
            int csHeight = child.getMeasuredHeight();
            Log.d("CardRadioGroup", "onMeasure getMeasuredWidth: " + child.getMeasuredWidth() + " childWidth: " + measureChildWidth);
            maxItemHeight = csHeight >= maxItemHeight ? csHeight : maxItemHeight;
            // Reassigned on every measure, so children added later also report clicks here.
            child.setOnClickListener(this);
        }

        // Rows are rounded up: 5 children in 2 columns make 3 rows, giving a height of 3 × tallest
        // + 2 × verticalSpacing. With no children the height is 0.
        int line = (int)Math.ceil(childCount * 1f / columnCount);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxItemHeight * line + verticalSpacing * Math.max(line - 1, 0), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Log.i("CardRadioGroup", "onLayout: ");
        int childCount = getChildCount();
        int[] childLeft = new int[columnCount];
        for (int i = 0; i < childCount; i++) {
            View childAt = getChildAt(i);
            int measuredWidth = childAt.getMeasuredWidth();
            int measuredHeight = childAt.getMeasuredHeight();
            if(i < columnCount){
                // 首行确定各列的 x 坐标，后续行沿用
                childLeft[i] = i % columnCount * (measuredWidth + horizontalSpacing);
            }
            int left = childLeft[i % columnCount];
            // Every row starts at a multiple of the tallest child's height plus spacing. Shorter
            // children sit at the top of their row.
            int top = (i / columnCount) * (maxItemHeight + verticalSpacing);

            int right = left + measuredWidth;
            int bottom = top + measuredHeight;
            childAt.layout(left, top, right, bottom);
            Log.d("CardRadioGroup", "onLayout childAt: " + childAt);
        }
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if (adapter != null) {
            // The adapter decides which index is selected; a negative result means nothing is
            // updated.
            int index = adapter.onItemClicked(this, v);
            Log.d("CardRadioGroup", "onClick onItemClicked: " + index);
            if (index >= 0) {
                int count = getChildCount();
                for (int i = 0; i < count; i++) {
                    View childAt = getChildAt(i);
                    // Each child receives the selected index and its own position. Layout is
                    // requested afterwards because a state change may alter child sizes.
                    adapter.updateItemState(childAt, index, i);
                }
                requestLayout();
            }
        }
    }


    public void setAdapter(BaseCardAdapter adapter) {
        this.adapter = adapter;
    }

    public BaseCardAdapter getBaseCardAdapter() {
        return adapter;
    }
}
