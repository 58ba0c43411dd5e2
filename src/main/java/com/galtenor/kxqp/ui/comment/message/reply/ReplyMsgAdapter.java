/*
 * Binds reply-message rows, all from a single layout. For each row, bindItem reads the
 * ReplyMessageBean at that position. It fills in the avatar, nickname, the reply text, the text of
 * the comment replied to and a formatted time. The fragment's click handler uses getMessage to
 * find the tapped bean.
 */
package com.galtenor.kxqp.ui.comment.message.reply;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galtenor.kxqp.gs.ui.medal.helper.AvatarManager;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.appstore.common.ViewHolder;
import com.galtenor.kxqp.gs.util.TimeUtil;
import com.galtenor.kxqp.ui.comment.BasicRecyclerAdapter;
import com.galtenor.kxqp.ui.comment.message.data.ReplyMessageBean;
import com.galtenor.kxqp.widget.CircleTransform;

import java.util.Date;
import java.util.List;

public class ReplyMsgAdapter extends BasicRecyclerAdapter {//回复消息

    public ReplyMsgAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    @Override
    protected void bindItem(ViewHolder holder, int position) {
        bindMessage(holder, position);
    }

    public ReplyMessageBean getMessage(int position) {
        // Returns null before any data is set. Otherwise it casts the entry, so the list must
        // contain only ReplyMessageBean objects.
        return dataList == null ? null : (ReplyMessageBean) dataList.get(position);
    }

    @Override
    protected int getLayoutType(int viewType, ViewGroup parent) {
        // The viewType is ignored, so every row inflates the same layout.
        return R.layout.item_comment_reply_message;
    }

    private void bindMessage(ViewHolder holder, int position) {
        // A bad position or a null entry returns before any view is touched, so the recycled row
        // keeps its old content.
        if (position < 0 || position >= dataList.size()) return;
        ReplyMessageBean message = getMessage(position);
        if (message == null) return;
        ImageView ivPortrait = (ImageView) holder.findView(R.id.iv_portrait);
        TextView tvNickname = (TextView) holder.findView(R.id.tv_nickname);
        TextView tvTime = (TextView) holder.findView(R.id.tv_time);
        TextView tvReplyContent = (TextView) holder.findView(R.id.tv_reply_content);
        TextView tvCommentContent = (TextView) holder.findView(R.id.tv_comment_content);

        // Loads the sender's icon into the portrait view through CircleTransform, passing
        // PortraitHelper's default portrait twice in the chain.
        Glide.with(context).load(message.icon)
                .placeholder(AvatarManager.getDefaultAvatarRes())
                .error(AvatarManager.getDefaultAvatarRes())
                .transform(new CircleTransform(context)).into(ivPortrait);
        tvNickname.setText(message.nickName);
        // The reply goes into the reply view and content into the comment view, so each row shows
        // both texts.
        tvReplyContent.setText(message.reply);
        tvCommentContent.setText(message.content);
        // The seconds are cast to long before multiplying by 1000. Millisecond values above the
        // int range, which starts at about 2,147,483 seconds, therefore do not wrap.
        String timeStr = TimeUtil.formatTime((long) message.time * 1000);
        tvTime.setText(timeStr);
    }
}
