/*
 * Binds one row of a comment list from a MyComment model held in the base adapter's dataList. The
 * row's header (avatar, nickname, VIP badge) is read from UserInfoHelper for the current user
 * rather than from the comment. The rating, time, text, game block and like state come from the
 * comment. Five child views pass taps to the inherited childClickListener, each with the row
 * position captured at bind time, so the hosting screen decides what each tap does.
 */
package com.galtenor.kxqp.ui.comment.mine;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.Glide;
import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.appstore.common.ViewHolder;
import com.galtenor.kxqp.gs.ui.medal.helper.AvatarManager;
import com.galtenor.kxqp.gs.util.NumberUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.ui.comment.BasicRecyclerAdapter;
import com.galtenor.kxqp.ui.comment.CommentTimeFormatter;
import com.galtenor.kxqp.widget.CircleTransform;
import com.galtenor.kxqp.widget.RoundedCornerTransform;
import com.galtenor.kxqp.widget.SimpleRatingBar;
import com.mibelor.ggspace.main.R;

import java.util.List;

/**
 * All rows use one layout and one content view type, and items are expected to be MyComment
 * instances because getComment casts without checking.
 */
public class CommentMineAdapter extends BasicRecyclerAdapter {

    public CommentMineAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    protected void bindItem(ViewHolder viewHolder, int position) {
        bindView(viewHolder, position);
    }

    /**
     * Returns null only when the list itself is null; an out-of-range index goes to List.get
     * unchecked, so callers such as bindView check bounds first.
     */
    public MyComment getComment(int position) {
        return dataList == null ? null : (MyComment) dataList.get(position);
    }

    @Override
    protected int getLayoutType(int viewType, ViewGroup parent) {
        return R.layout.item_comment_mine;
    }

    @Override
    public Object getItem(int position) {
        return getComment(position);
    }

    /**
     * Returns the same constant for every position, so every row is of one kind and inflates
     * item_comment_mine.
     */
    @Override
    public int getContentViewType(int position) {
        return 2;
    }

    private void bindView(final ViewHolder viewHolder, final int position) {
        // Skips binding for a position outside the current list, for example a position that is
        // stale because the list shrank.
        if (position < 0 || position >= dataList.size()) {
            return;
        }
        final MyComment comment = getComment(position);
        // Trims the text inside the model itself, so later readers of the same object, such as
        // sharing in the hosting screen, get the trimmed value too.
        if (!TextUtils.isEmpty(comment.content)) {
            comment.content = comment.content.trim();
        }
        final ImageView iv_portrait = (ImageView) viewHolder.findView(R.id.iv_portrait);
        final TextView tv_name = (TextView) viewHolder.findView(R.id.tv_name);
        final ImageView iv_vip = (ImageView) viewHolder.findView(R.id.iv_vip);
        final SimpleRatingBar rating_bar = (SimpleRatingBar) viewHolder.findView(R.id.rating_bar);
        final TextView tv_time = (TextView) viewHolder.findView(R.id.tv_time);

        final TextView tv_more = (TextView) viewHolder.findView(R.id.tv_more);
        final TextView tv_content = (TextView) viewHolder.findView(R.id.tv_content);
        final ViewGroup layout_game = (ViewGroup) viewHolder.findView(R.id.layout_game);
        final ImageView iv_game_icon = (ImageView) viewHolder.findView(R.id.iv_game_icon);
        final TextView tv_game_name = (TextView) viewHolder.findView(R.id.tv_game_name);
        final SimpleRatingBar rating_bar_game = (SimpleRatingBar) viewHolder.findView(R.id.rating_bar_game);
        final TextView tv_grade = (TextView) viewHolder.findView(R.id.tv_grade);
        final TextView tv_share = (TextView) viewHolder.findView(R.id.tv_share);
        final TextView tv_like = (TextView) viewHolder.findView(R.id.tv_like);
        final TextView tv_comment = (TextView) viewHolder.findView(R.id.tv_comment);

        // The avatar is loaded only when a URL exists; it is cropped to a circle, with the default
        // avatar as both placeholder and error image.
        String header = UserInfoHelper.getInstance().getAvatarUrl(context);
        if (!TextUtils.isEmpty(header)) {
            Glide.with(context)
                    .load(header)
                    .transform(new CircleTransform(context))
                    .error(AvatarManager.getDefaultAvatarRes())
                    .placeholder(AvatarManager.getDefaultAvatarRes())
                    .into(iv_portrait);
        }
        tv_name.setText(UserInfoHelper.getInstance().getNickName(context));
        iv_vip.setVisibility(UserInfoHelper.getInstance().isVip(context) ? View.VISIBLE : View.GONE);
        float starRating = NumberUtil.toFloat(comment.grade);
        rating_bar.setRating(starRating);
        tv_time.setText(CommentTimeFormatter.formatTimeAgo(context, Long.valueOf(comment.time)));
        tv_content.setText(comment.content);

        // Uses the first star value when it is positive and otherwise falls back to the second.
        // For example, xsstar "0" and gpStar "4.5" give 4.5, and the grade text then shows the
        // value doubled as "9.0".
        float xsStar = NumberUtil.toFloat(comment.xsstar);
        float gpStar = NumberUtil.toFloat(comment.gpStar);
        float gameRating = xsStar > 0 ? xsStar : gpStar;
        rating_bar_game.setRating(gameRating);
        // Uses the application context and center-crops before rounding corners with radius 12,
        // falling back to default_icon.
        Glide.with(context.getApplicationContext())
                .load(comment.gameIcon)
                .transform(new CenterCrop(), new RoundedCornerTransform(context, 12))
                .error(R.drawable.default_icon)
                .placeholder(R.drawable.default_icon)
                .into(iv_game_icon);
        tv_game_name.setText(comment.gameName);
        tv_grade.setText(String.valueOf(gameRating * 2));

        // A count of zero or less shows the localized like label instead of a number, and the view
        // is selected when isLiked parses above zero.
        int likeNum = NumberUtil.toInt(comment.likeNum);
        tv_like.setText(likeNum <= 0 ? context.getString(R.string.comment_item_like) : String.valueOf(likeNum));
        tv_like.setSelected(NumberUtil.toInt(comment.isLiked) > 0);
        // Each listener records the click with the tracker and then hands the position bound here
        // and the tapped view to childClickListener, which may be null; the host tells the targets
        // apart by view id.
        layout_game.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (childClickListener != null) {
                    childClickListener.onChildClick(position, v);
                }
            }
        });
        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (childClickListener != null) {
                    childClickListener.onChildClick(position, v);
                }
            }
        });
        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (childClickListener != null) {
                    childClickListener.onChildClick(position, v);
                }
            }
        });
        tv_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (childClickListener != null) {
                    childClickListener.onChildClick(position, v);
                }
            }
        });
        tv_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (childClickListener != null) {
                    childClickListener.onChildClick(position, v);
                }
            }
        });
    }
}
