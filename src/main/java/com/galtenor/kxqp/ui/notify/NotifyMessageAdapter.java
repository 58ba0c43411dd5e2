/*
 * Binds one push message per row into the notify-message layout for the notification list, in the
 * same way as the dynamics adapter but with the page type "notify". Title, formatted time and
 * content are always set. The remark's image and action text control the poster and the divider
 * with its "more" text. The base adapter supplies getItem, the context and the holders.
 */
package com.galtenor.kxqp.ui.notify;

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

public class NotifyMessageAdapter extends BaseMessageAdapter<PushItem> {

    public NotifyMessageAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindItem(ViewHolder holder, int position) {
        // remark may be null; each branch sets visibility explicitly, so a holder bound again for
        // another item keeps nothing from the earlier one.
        PushItem item = getItem(position);
        PushItem.Remark remark = item.remark;
        TextView title = holder.getView(R.id.tv_title);
        TextView tvTime = holder.getView(R.id.tv_time);
        TextView tvContent = holder.getView(R.id.tv_content);
        ImageView poster = holder.getView(R.id.iv_poster);
        View line = holder.getView(R.id.v_line);
        TextView tvMore = holder.getView(R.id.tv_more);
        title.setText(item.title);
        // createTime is read as seconds; the 1000L factor makes the product a long, so a value
        // such as 1,700,000,000 does not overflow on the way to milliseconds.
        tvTime.setText(CommonUtil.formatTime(item.createTime * 1000L));
        tvContent.setText(item.content);
        // Without a remark, the poster, the divider and the "more" text are all hidden.
        if (remark == null) {
            poster.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
            tvMore.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(remark.contentImg)) {
                poster.setVisibility(View.GONE);
            } else {
                poster.setVisibility(View.VISIBLE);
                // Glide fetches the image asynchronously and puts it into the poster view.
                Glide.with(context).load(remark.contentImg).into(poster);
            }

            // The divider and the "more" text share one condition: a non-empty action text.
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
        return "notify";
    }

    @Override
    protected int getLayoutId(int viewType, ViewGroup parent) {
        return R.layout.message_jar_item_notify_message;
    }
}
