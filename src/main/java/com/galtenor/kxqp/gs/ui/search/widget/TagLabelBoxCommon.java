/*
 * Lays out a horizontal row of short text tags built from a list of beans, with each tag's style
 * chosen by the bean's type. setTags rebuilds the child views and records them in tagViews.
 * onMeasure then compares each tag's measured height with the first tag's height, and hides the
 * first taller tag along with every tag after it. As a result, a tag whose text wraps onto more
 * lines is cut from the row together with the tags that follow it. Sizes given in dp go through
 * dpToPx, which relies on the context stored by initView.
 */
package com.galtenor.kxqp.gs.ui.search.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.ui.search.TagLabelBoxBean;

import java.util.ArrayList;
import java.util.List;

public class TagLabelBoxCommon extends LinearLayout {

    private static final String TAG = "TagLabelBox";

    private List<TagLabelBoxBean> tags;
    private Context context;
    /**
     * Set to the size of the list passed to setTags. It also counts tags with empty text, which
     * get no view.
     */
    private int tagCount;//标签数量
    private int textSize;//标签字体大小
    private int padding;//标签文字 上下左右的 内边距
    /**
     * Holds only the views actually added, in order. onMeasure indexes into this list, not into
     * tags.
     */
    private List<View> tagViews; //所有子 View 的集合

    public TagLabelBoxCommon(Context context) {
        this(context, null);
    }

    public TagLabelBoxCommon(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    /**
     * 初始化
     *
     * @param context 上下文
     */
    private void initView(Context context) {
        this.context = context;
        // Passed to TextView.setTextSize, which reads the number as sp. The padding value is in dp
        // and is converted in createTagView.
        this.textSize = 10;
        this.padding = 2;
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The row is at least 14 dp tall even when it has no tags.
        setMinimumHeight(dpToPx(14));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent measure runs first so each child's getMeasuredHeight is valid for the
        // comparison below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (tagViews == null || tagViews.size() == 0) {
            return;
        }
        int textPadding = dpToPx(12);

        int firstHeight = tagViews.get(0).getMeasuredHeight();
        Log.d(TAG, "onMeasure22: firstHeight = " + firstHeight);
        int height;
        // Bounded by both counts, because tagViews is shorter than tagCount when tags with empty
        // text were skipped.
        for (int i = 1; i < tagCount && i < tagViews.size(); i++) {
            View child = tagViews.get(i);
            height = child.getMeasuredHeight();
            Log.d(TAG, "onMeasure22: height = " + height);
            // Example: heights of 20, 20, 34 and 20 px stop at i = 2, which sets views 2 and 3 to
            // GONE and returns. Hidden views stay hidden until setTags replaces them with new
            // views.
            if (height > firstHeight) {
                for (int j = i; j < tagViews.size(); j++) {
                    Log.d(TAG, "onMeasure22: height = " + child.getMeasuredHeight() + " i:" + i);
                    tagViews.get(j).setVisibility(GONE);
                }
                return;
            }
        }
    }

    public void setTags(List<TagLabelBoxBean> tags) {
        // The old children and the list are cleared before the null check, so passing null leaves
        // an empty row. tags and tagCount keep their old values, but onMeasure returns early
        // because tagViews is empty.
        removeAllViews();
        if (tagViews == null) {
            tagViews = new ArrayList<>();
        }
        tagViews.clear();
        if (tags == null) {
            return;
        }
        this.tags = tags;
        tagCount = tags.size();
        if (tagCount > 0) {
            for (int i = 0; i < tags.size() && i < tagCount; i++) {
                // TextUtils.isEmpty is true for both null and empty text, so neither creates a
                // view.
                if (TextUtils.isEmpty(tags.get(i).text)) {
                    continue;
                }

                View tagView = createTagView(tags.get(i), context);
                // createTagView returns null for any type other than 1, 2 or 3, so such tags are
                // dropped.
                if (tagView != null) {
                    tagViews.add(tagView);
                    addView(tagView);
                }
            }
        }
    }

    public int dpToPx(float dp) {
        DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
        // Adding 0.5 before truncating rounds to the nearest pixel. Example: 2 dp at density 2.75
        // gives 5.5 + 0.5 = 6 px.
        return (int) (dp * metrics.density + 0.5F);
    }

    /**
     * 创建子view
     *
     * @param tagLabelBoxBean 单个标签数据
     * @param context         上下文
     */
    private View createTagView(TagLabelBoxBean tagLabelBoxBean, Context context) {
        Log.d(TAG, "createView: tagLabelBoxBean =" + tagLabelBoxBean);
        TextView tagView = null;
        View view = null;
        // Types 1 and 2 build plain TextViews with the same padding and a 12 dp right margin, and
        // differ only in background and text color. Type 3 inflates a layout and sets only the
        // text and color of its inner TextView.
        if (tagLabelBoxBean.type == 1) {
            view = tagView = new TextView(this.context);
            LayoutParams layoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParam.setMargins(0, 0, dpToPx(12), 0);
            int i = dpToPx(padding);
            // Horizontal padding is twice the vertical padding. At density 2, padding 2 dp gives i
            // = 4, so 8 px left and right and 4 px top and bottom.
            tagView.setPadding(2 * i, i, 2*i, i);
            tagView.setBackgroundResource(R.drawable.bg_unit_label);
            tagView.setText(tagLabelBoxBean.text);
            tagView.setLayoutParams(layoutParam);
            tagView.setTextSize(this.textSize);
            tagView.setTextColor(this.context.getResources().getColor(R.color.new_main_color));
        } else if (tagLabelBoxBean.type == 2) {
            view = tagView = new TextView(this.context);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, dpToPx(12), 0);
            int i = dpToPx(padding);
            tagView.setPadding(2 * i, i, 2*i, i);
            tagView.setBackgroundResource(R.drawable.bg_tag_label);
            tagView.setText(tagLabelBoxBean.text);
            tagView.setLayoutParams(layoutParams);
            tagView.setTextSize(this.textSize);
            tagView.setTextColor(Color.parseColor("#999999"));
        } else if (tagLabelBoxBean.type == 3) {
            // The view is inflated against this layout without attaching it, so it gets
            // LinearLayout params, and setTags adds it to the row itself.
            view = LayoutInflater.from(context).inflate(R.layout.layout_tag_item_hot, this, false);
            tagView = (TextView) view.findViewById(R.id.tag_tv);

            tagView.setText(tagLabelBoxBean.text);
            tagView.setTextColor(this.context.getResources().getColor(R.color.new_main_color));
        }

        return view;
    }
}
