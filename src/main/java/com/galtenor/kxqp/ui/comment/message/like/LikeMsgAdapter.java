/*
 * Binds like-message rows, all from a single layout. BasicRecyclerAdapter calls bindItem for each
 * row. bindItem reads the LikeMessageBean at that position and fills in the avatar, nickname,
 * comment text and formatted time. The fragment's click handler also uses getMessage to find the
 * bean for the tapped row.
 */
package com.galtenor.kxqp.ui.comment.message.like;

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
import com.galtenor.kxqp.ui.comment.message.data.LikeMessageBean;
import com.galtenor.kxqp.widget.CircleTransform;

import java.util.Date;
import java.util.List;

public class LikeMsgAdapter extends BasicRecyclerAdapter {//点赞消息

    public LikeMsgAdapter(Context context, List data) {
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

    public LikeMessageBean getMessage(int position) {
        // Returns null when no data has been set. Otherwise it casts the entry, so the list must
        // hold only LikeMessageBean objects.
        return dataList == null ? null : (LikeMessageBean) dataList.get(position);
    }

    @Override
    protected int getLayoutType(int viewType, ViewGroup parent) {
        // The viewType is ignored, so every row uses the same layout.
        return R.layout.item_comment_like_message;
    }

    private void bindMessage(ViewHolder holder, int position) {
        // An out-of-range position or a null entry returns early and leaves the recycled row's
        // views as they were.
        if (position < 0 || position >= dataList.size()) return;
        LikeMessageBean message = getMessage(position);
        if (message == null) return;
        ImageView ivPortrait = (ImageView) holder.findView(R.id.iv_portrait);
        TextView tvNickname = (TextView) holder.findView(R.id.tv_nickname);
        TextView tvTime = (TextView) holder.findView(R.id.tv_time);
        TextView tvCommentContent = (TextView) holder.findView(R.id.tv_comment_content);

        // Loads the sender's icon into the portrait view through CircleTransform, passing
        // PortraitHelper's default portrait twice in the chain.
        Glide.with(context).load(message.icon)
                .placeholder(AvatarManager.getDefaultAvatarRes())
                .error(AvatarManager.getDefaultAvatarRes())
                .transform(new CircleTransform(context)).into(ivPortrait);
        tvNickname.setText(message.nickName);
        tvCommentContent.setText(message.content);
        // The time is in seconds. The cast applies before the multiply, so the milliseconds are
        // computed as a long; an int product would wrap once the seconds passed about 2,147,483.
        String timeStr = TimeUtil.formatTime((long) message.time * 1000);
        tvTime.setText(timeStr);
    }
}
