/*
 * Draws a configurable divider: padding, line height and colour all come from a LineBean on each
 * bind.
 */
package com.galtenor.kxqp.community.adapter.vh;

import android.view.View;
import android.view.ViewGroup;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.adapter.base.BaseMultiViewHolder;
import com.galtenor.kxqp.community.model.entity.LineBean;

public class LineViewHolder extends BaseMultiViewHolder {
    private final View lineView;

    public LineViewHolder(View itemView) {
        super(itemView);
        lineView = itemView.findViewById(R.id.v_line);
    }

    @Override
    public void bindData(int position, AdapterItem item) {
        if (item instanceof LineBean) {
            LineBean lineBean = (LineBean) item;
            // Padding is set on the whole row, so the line is inset by the bean's left, top, right
            // and bottom values.
            itemView.setPadding(lineBean.left, lineBean.top, lineBean.right, lineBean.bottom);

            ViewGroup.LayoutParams params = lineView.getLayoutParams();
            // Layout params are reassigned only when the height changes, since setLayoutParams
            // requests a new layout.
            if (params.height != lineBean.height) {
                params.height = lineBean.height;
                lineView.setLayoutParams(params);
            }

            lineView.setBackgroundColor(lineBean.color);
        }
    }
}
