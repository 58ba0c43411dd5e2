/*
 * Binds featured-comment beans from the base adapter's dataList into rows of a single layout,
 * filling a title and a content text. getBean also serves the fragment's click handler and
 * getItem, so all three read items the same way.
 */
package com.galtenor.kxqp.ui.comment.message.excellent;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.appstore.common.ViewHolder;
import com.galtenor.kxqp.ui.comment.BasicRecyclerAdapter;
import com.galtenor.kxqp.ui.comment.message.data.ExcellentCommentBean;

import java.util.List;

public class ExcellentCommentAdapter extends BasicRecyclerAdapter {

    public ExcellentCommentAdapter(Context context, List strings) {
        super(context, strings);
    }

    @Override
    protected int getLayoutType(int viewType, ViewGroup parent) {
        // Every row uses the same layout, whatever its viewType.
        return R.layout.item_comment_excellent_comment;
    }

    @Override
    protected void bindItem(ViewHolder holder, int position) {
        bindComment(holder, position);
    }

    public ExcellentCommentBean getBean(int position) {
        // Returns null only when no list is set. A position outside the list throws from get.
        return dataList == null? null : (ExcellentCommentBean) dataList.get(position);
    }

    private void bindComment(ViewHolder holder, int position) {
        // The range check keeps bind requests for positions outside the current list from reaching
        // getBean.
        if (position >= 0 && position < dataList.size()) {
            ExcellentCommentBean bean = getBean(position);
            if (bean == null) {
                return;
            }

            TextView tvTitle = (TextView) holder.findView(R.id.tv_title);
            TextView tvTitleContent = (TextView) holder.findView(R.id.tv_comment_content);
            tvTitle.setText(bean.title);
            tvTitleContent.setText(bean.content);
        }
    }

    @Override
    public Object getItem(int position) {
        return getBean(position);
    }
}
