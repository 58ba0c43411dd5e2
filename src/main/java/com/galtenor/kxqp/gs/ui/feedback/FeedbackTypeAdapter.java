/*
 * Backs a list of feedback type labels, each shown in a TextView from a row layout resolved by
 * name at runtime. The constructor picks the selected and normal backgrounds and text colors once,
 * based on whether the new-store theme is active, and both getView and updateSelection draw from
 * those four values. Labels are appended with addType and never removed. getView styles only row 0
 * as selected, and updateSelection later moves the selected styling between two row views that
 * getView created.
 */
package com.galtenor.kxqp.gs.ui.feedback;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class FeedbackTypeAdapter extends BaseAdapter {

    private Drawable selectedBackground;
    private Drawable normalBackground;
    private int selectedTextColor;
    private int normalTextColor;

    private Context context;
    private List<String> types;
    private final String itemLayoutName;

    /**
     * Uses the default row layout name; whichever layout is used must contain a TextView with id
     * feedback_types_item.
     */
    public FeedbackTypeAdapter(Context context) {
        this(context, "item_feedback_types");
    }

    public FeedbackTypeAdapter(Context context, String itemLayoutName) {
        this.context = context;
        this.itemLayoutName = itemLayoutName;
        types = new ArrayList<>();
        // Both themes share the same normal background and gray normal text; only the selected
        // background and the selected text color differ.
        if (ThemeColors.isNewStore(context)) {
            selectedBackground = ResourceUtil2.loadDrawable(context, "bg_text_border_green_solid_new_store");
            normalBackground = ResourceUtil2.loadDrawable(context, "bg_text_border");
            selectedTextColor = ThemeColors.newStoreTextColor;
            normalTextColor = Color.parseColor("#666666");
        } else {
            selectedBackground = ResourceUtil2.loadDrawable(context, "bg_text_border_green_solid");
            normalBackground = ResourceUtil2.loadDrawable(context, "bg_text_border");
            selectedTextColor = Color.parseColor("#0F9D58");
            normalTextColor = Color.parseColor("#666666");
        }
    }

    public void addType(String type) {
        types.add(type);
    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public Object getItem(int i) {
        return getType(i);
    }

    public String getType(int i) {
        return types.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        TextView typeTv = null;
        TypeViewHolder viewHolder = null;
        if (convertView == null) {
            // Each row view is inflated once and its holder stored as the view's tag;
            // updateSelection depends on that tag being a TypeViewHolder.
            view = View.inflate(context, SwipeResourceUtil.getResourceId(context, itemLayoutName), null);
            typeTv = (TextView) view.findViewById(SwipeResourceUtil.getId(context, "feedback_types_item"));
            viewHolder = new TypeViewHolder(view);
            viewHolder.textView = typeTv;
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (TypeViewHolder) view.getTag();
        }
        viewHolder.textView.setText(types.get(position));
        // Only row 0 gets selected styling here. Other rows are reset to the normal styling, so a
        // reused view does not keep its previous colors.
        if (position == 0) {
            viewHolder.textView.setTextColor(selectedTextColor);
            viewHolder.textView.setBackground(selectedBackground);
        } else {
            viewHolder.textView.setTextColor(normalTextColor);
            viewHolder.textView.setBackground(normalBackground);
        }
        return view;
    }

    /**
     * Holders touched by the latest updateSelection call; nothing else here reads them.
     */
    TypeViewHolder selectedHolder;
    TypeViewHolder preHolder;

    /**
     * Restyles selectedView as selected and preView as normal, without changing any data or
     * notifying the list. Both views must carry a TypeViewHolder tag from getView. The early
     * return fires only when position exceeds the label count, so with 3 labels, position 3 still
     * proceeds. If both arguments are the same view, the normal styling is applied last and wins.
     */
    public void updateSelection(int position, View selectedView, View preView) {
        if (position > types.size()) {
            return;
        }
        selectedHolder = (TypeViewHolder) selectedView.getTag();
        selectedHolder.textView.setTextColor(selectedTextColor);
        selectedHolder.textView.setBackground(selectedBackground);
        preHolder = (TypeViewHolder) preView.getTag();
        preHolder.textView.setTextColor(normalTextColor);
        preHolder.textView.setBackground(normalBackground);
    }

    class TypeViewHolder {
        View itemView;
        TextView textView;

        public TypeViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
