/*
 * Binds one push message per row into the notify-message layout for the dynamics list. It fills
 * the title, time and content, then uses the item's remark to decide whether the poster image and
 * the divider with its "more" text are shown. The base adapter supplies getItem, the context and
 * the row holders, and it asks this class for the page type and the layout.
 */
package com.galtenor.kxqp.ui.dynamics;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.spush.PushItem;
import com.bumptech.glide.Glide;
import com.galtenor.kxqp.ui.base.adapter.BaseMessageAdapter;
import com.galtenor.kxqp.ui.base.adapter.ViewHolder;
import com.galtenor.kxqp.util.CommonUtil;
import com.tool.sdk_show_custom.R;

public class DynamicMessageAdapter extends BaseMessageAdapter<PushItem> {

    public DynamicMessageAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindItem(ViewHolder holder, int position) {
        // remark may be null; every branch below sets visibility explicitly, so a holder that is
        // bound again for another item never keeps the previous item's poster or action text.
        PushItem item = getItem(position);
        PushItem.Remark remark = item.remark;
        TextView title = holder.getView(R.id.tv_title);
        TextView tvTime = holder.getView(R.id.tv_time);
        TextView tvContent = holder.getView(R.id.tv_content);
        ImageView poster = holder.getView(R.id.iv_poster);
        View line = holder.getView(R.id.v_line);
        TextView tvMore = holder.getView(R.id.tv_more);
        title.setText(item.title);
        // createTime is treated as seconds and scaled to milliseconds in long arithmetic; for
        // example, 1,700,000,000 × 1000 would overflow an int but fits in a long.
        tvTime.setText(CommonUtil.formatTime(item.createTime * 1000L));
        tvContent.setText(item.content);
        // A null remark hides all three optional views at once.
        if (remark == null) {
            poster.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
            tvMore.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(remark.contentImg)) {
                poster.setVisibility(View.GONE);
            } else {
                poster.setVisibility(View.VISIBLE);
                // Glide loads the image asynchronously into the poster, tied to the adapter's
                // context.
                Glide.with(context).load(remark.contentImg).into(poster);
            }

            // The divider and the "more" text always show or hide together, depending only on the
            // action text.
            if (TextUtils.isEmpty(remark.contentActionText)) {
                line.setVisibility(View.GONE);
                tvMore.setVisibility(View.GONE);
            } else {
                line.setVisibility(View.VISIBLE);
                tvMore.setVisibility(View.VISIBLE);
                tvMore.setText(remark.contentActionText);
            }
        }
    }

    @Override
    protected String getPageType() {
        // Page type the base adapter asks for; the notify adapter returns "notify" here instead.
        return "page_dynamic";
    }

    @Override
    protected int getLayoutId(int viewType, ViewGroup parent) {
        // Every view type uses the same row layout.
        return R.layout.message_jar_item_notify_message;
    }
}
