/*
 * Fills the shared notification-message row layout from PushItem data for the activity message
 * list. The base adapter creates the holders and wires the clicks. A row whose remark is absent
 * shows only its title, time and content.
 */
package com.galtenor.kxqp.ui.activities;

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

public class ActivityMessageAdapter extends BaseMessageAdapter<PushItem> {
    public ActivityMessageAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindItem(ViewHolder holder, int position) {
        PushItem pushItem = getItem(position);
        PushItem.Remark remark = pushItem.remark;

        TextView tvTitle = holder.getView(R.id.tv_title);
        TextView txTime = holder.getView(R.id.tv_time);
        TextView tvContent = holder.getView(R.id.tv_content);
        ImageView ivPoster = holder.getView(R.id.iv_poster);
        View vLine = holder.getView(R.id.v_line);
        TextView tvMore = holder.getView(R.id.tv_more);

        tvTitle.setText(pushItem.title);
        // createTime is scaled by 1000, treating it as seconds, so formatTime receives
        // milliseconds. The 1000L literal makes the product a long, so 1,700,000,000 becomes
        // 1,700,000,000,000 without int overflow.
        txTime.setText(CommonUtil.formatTime(pushItem.createTime * 1000L));
        tvContent.setText(pushItem.content);

        // Row views are recycled, so every branch sets each view's visibility explicitly.
        // Otherwise a poster or action row left visible by an earlier item would reappear on this
        // one.
        if (remark == null) {
            ivPoster.setVisibility(View.GONE);
            vLine.setVisibility(View.GONE);
            tvMore.setVisibility(View.GONE);
        } else {
            // The poster is loaded only when contentImg holds a non-empty value; null or empty
            // hides it.
            if (TextUtils.isEmpty(remark.contentImg)) {
                ivPoster.setVisibility(View.GONE);
            } else {
                ivPoster.setVisibility(View.VISIBLE);
                Glide.with(context).load(remark.contentImg).into(ivPoster);
            }

            // The divider and the action text are shown and hidden together, both keyed on
            // contentActionText.
            if (TextUtils.isEmpty(remark.contentActionText)) {
                vLine.setVisibility(View.GONE);
                tvMore.setVisibility(View.GONE);
            } else {
                vLine.setVisibility(View.VISIBLE);
                tvMore.setVisibility(View.VISIBLE);
                tvMore.setText(remark.contentActionText);
            }
        }
    }

    @Override
    protected int getLayoutId(int position, ViewGroup parent) {
        // Every position uses this one layout; it is used only when the base adapter has no
        // DataChangeListener renderer.
        return R.layout.message_jar_item_notify_message;
    }

    @Override
    protected String getPageType() {
        // Given to a DataChangeListener renderer as the page type when the renderer builds the
        // rows.
        return "page_activity";
    }
}
