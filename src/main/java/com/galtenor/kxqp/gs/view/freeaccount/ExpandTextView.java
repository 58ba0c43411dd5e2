/*
 * Shows a text view fixed to maxLines lines, with a toggle text view that switches it between its
 * full line count and maxLines. maxLines comes from the "expandLines" attribute when one is given,
 * otherwise it stays 3. Both children are found by id name in onFinishInflate, and each toggle
 * updates the level of the toggle's right-hand drawable and its label.
 */
package com.galtenor.kxqp.gs.view.freeaccount;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.util.AttrUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

public class ExpandTextView extends RelativeLayout implements View.OnClickListener {
    private TextView textView;
    private TextView toggleView;
    int maxLines = 3;
    /**
     * True while the text is limited to maxLines; onClick flips it only when the text has more
     * lines than maxLines.
     */
    private boolean collapsed = true;

    public ExpandTextView(Context context) {
        super(context);

        readAttributes(context, null);
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs);
    }

    public ExpandTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs){
        if(attrs != null){
            // The attribute id is resolved by name at runtime; the single-entry array is why the
            // value is read at index 0 below.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[]{ResourceUtil2.getAttrId(context, "expandLines")});
            int lines = AttrUtil.getInt(typedArray, 0, 3);
            maxLines = lines;
            typedArray.recycle();
            Log.d("ExpandableTextView", "init maxExpandLines: " + maxLines);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        textView = (TextView) findViewById(ResourceUtil2.getId(getContext(), "id_expand_textview_txt"));
        toggleView = (TextView) findViewById(ResourceUtil2.getId(getContext(), "id_expand_textview_locker"));
        if(toggleView != null){
            toggleView.setOnClickListener(this);
        }
        if(textView != null){
            // setLines fixes the height to exactly maxLines lines, so a short text still takes
            // that much space.
            textView.setLines(maxLines);
        }
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // With maxLines 3 and a 5-line text, the first click sets 5 lines, level 1 and the
        // collapse label, and the next click sets 3 lines again; with 3 or fewer lines neither
        // branch runs and the click does nothing.
        int lineCount = textView.getLineCount();
        Log.d("ExpandableTextView", "onClick lineCount: " + lineCount);
        if(collapsed && lineCount > maxLines){
            textView.setLines(lineCount);
            switchDrawable(toggleView, 1);
            collapsed = false;
        } else if(!collapsed && lineCount > maxLines){
            textView.setLines(maxLines);
            switchDrawable(toggleView, 0);
            collapsed = true;
        }
    }

    private void switchDrawable(TextView textView, int position){
        // Index 2 of the compound drawables is the right-hand one; position 0 means collapsed and
        // 1 means expanded.
        Drawable drawable = textView.getCompoundDrawables()[2];
        Log.d("ExpandableTextView", "switchDrawable: " + drawable);
        if(drawable != null){
            drawable.setLevel(position);
        }
        // Position 0 shows the "read more" label for the collapsed state, and 1 shows the
        // "collapse" label for the expanded state.
        if(position == 0){
            textView.setText("展开阅读更多");
        } else if(position == 1){
            textView.setText("折叠");
        }
    }
}
