package com.galtenor.kxqp.gs.discover.circle.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.galtenor.kxqp.gs.api.CommentApi;
import com.galtenor.kxqp.gs.bean.CircleCommentItem;
import com.galtenor.kxqp.gs.bean.CircleCommentReplyBean;
import com.galtenor.kxqp.gs.discover.circle.DisplayImageDialog;
import com.galtenor.kxqp.gs.discover.circle.util.TimeFormatter;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.medal.helper.AvatarManager;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.util.NickMasker;
import com.galtenor.kxqp.widget.CircleTransform;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.ggspace.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A blog's comments, each with its replies under it. As UserCommentAdapter, a non-empty list gets a
 * placeholder item at its end (the view model takes it off again before it adds the next page):
 * its row is the list's foot, which says "No more" after the last page.
 * A tap on a comment asks for a reply to it (type 1, the comment's id), a tap on a reply for a
 * reply to that reply (type 2, the reply's id); both carry the comment's place in the list. The
 * viewer's own comments can be deleted.
 */
public class CircleCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnCommentClickListener {
        void onCommentClick(int type, int parentId, int replyId);
    }

    public interface OnCommentDeleteListener {
        void onCommentDeleted();
    }

    private static final int TYPE_COMMENT = 0;
    private static final int TYPE_FOOT = 1;

    private final Context context;
    private final List<CircleCommentItem> items = new ArrayList<>();
    private boolean noMore;
    private OnCommentClickListener clickListener;
    private OnCommentDeleteListener deleteListener;
    private PageDes pageDes;

    public CircleCommentAdapter(Context context) {
        this.context = context;
    }

    public void setOnCommentClickListener(OnCommentClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnCommentDeleteListener(OnCommentDeleteListener listener) {
        this.deleteListener = listener;
    }

    public void setPageDes(PageDes pageDes) {
        this.pageDes = pageDes;
    }

    /** Shows the comments; a non-empty list gets the foot's placeholder added at its end. */
    public void submitList(List<CircleCommentItem> comments) {
        items.clear();
        if (comments != null && !comments.isEmpty()) {
            comments.add(new CircleCommentItem());
            items.addAll(comments);
        }
        notifyDataSetChanged();
    }

    public void showNoMore() {
        if (!noMore) {
            noMore = true;
            notifyDataSetChanged();
        }
    }

    public void reset() {
        items.clear();
        noMore = false;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position < items.size() - 1 ? TYPE_COMMENT : TYPE_FOOT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_FOOT) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_circle_comment_footer, parent, false)) { };
        }
        return new CommentHolder(inflater.inflate(R.layout.item_circle_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CommentHolder) {
            ((CommentHolder) holder).bind(items.get(position));
        } else {
            holder.itemView.setVisibility(noMore ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /** The signed-in user's id, 0 when there is none. */
    static int currentUid(Context context) {
        String userId = UserInfoHelper.getInstance().getUserId(context);
        try {
            return TextUtils.isEmpty(userId) ? 0 : Integer.parseInt(userId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The name as the circle shows one the server hasn't approved: "用户" and at most 10 mask characters. */
    static String shownName(String nickName, int nickStu, boolean own) {
        if (nickStu != 0 || own || TextUtils.isEmpty(nickName)) {
            return nickName == null ? "" : nickName;
        }
        String mask = NickMasker.mask(nickName);
        return "用户" + (mask.length() > 10 ? mask.substring(0, 10) : mask);
    }

    /** An approved (or the user's own) avatar, round; any other the default one. */
    static void bindAvatar(Context context, ImageView avatarView, String headIcon, boolean shown) {
        if (shown) {
            Glide.with(context)
                    .load(headIcon)
                    .transform(new CenterCrop(), new CircleTransform(context))
                    .placeholder(AvatarManager.getDefaultAvatarRes())
                    .error(AvatarManager.getDefaultAvatarRes())
                    .into(avatarView);
        } else {
            avatarView.setImageResource(AvatarManager.getDefaultAvatarRes());
        }
    }

    private void reportClick(String buttonName) {
        BiEventClick event = new BiEventClick();
        if (pageDes != null) {
            event.current_page = pageDes.firstPage;
            event.expose_banner_area = pageDes.secondArea;
        }
        event.button_name = buttonName;
        event.button_function = buttonName;
        BiUploadHelper.getInstance().reportClick(event);
    }

    class CommentHolder extends RecyclerView.ViewHolder {
        final ImageView avatarView;
        final TextView nameView;
        final ImageView likeIconView;
        final TextView likeCountView;
        final TextView contentView;
        final ImageView imageView;
        final LinearLayout repliesLayout;
        final TextView timeView;
        final TextView deleteView;

        CommentHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.circle_comment_avatar_iv);
            nameView = itemView.findViewById(R.id.circle_comment_name_tv);
            likeIconView = itemView.findViewById(R.id.circle_comment_like_iv);
            likeCountView = itemView.findViewById(R.id.circle_comment_like_tv);
            contentView = itemView.findViewById(R.id.circle_comment_content_tv);
            imageView = itemView.findViewById(R.id.circle_comment_image_iv);
            repliesLayout = itemView.findViewById(R.id.circle_comment_replies_ll);
            timeView = itemView.findViewById(R.id.circle_comment_time_tv);
            deleteView = itemView.findViewById(R.id.circle_comment_delete_tv);
        }

        void bind(final CircleCommentItem item) {
            int uid = currentUid(context);
            boolean own = uid != 0 && uid == item.rid;
            bindAvatar(context, avatarView, item.headIcon, item.headStu != 0 || own);
            nameView.setText(shownName(item.nickName, item.nickStu, own));
            timeView.setText(TimeFormatter.format(context, item.createTime, item.dateFormat));
            contentView.setText(item.content);
            contentView.setVisibility(TextUtils.isEmpty(item.content) ? View.GONE : View.VISIBLE);

            if (item.imgs != null && !item.imgs.isEmpty()) {
                imageView.setVisibility(View.VISIBLE);
                Glide.with(context.getApplicationContext())
                        .load(item.imgs.get(0))
                        .placeholder(R.drawable.default_icon_v1)
                        .error(R.drawable.default_icon_v1)
                        .into(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DisplayImageDialog dialog = new DisplayImageDialog(context);
                        dialog.setmImageList(item.imgs);
                        dialog.setCurrentItem(0);
                        dialog.show();
                    }
                });
            } else {
                imageView.setVisibility(View.GONE);
                imageView.setOnClickListener(null);
            }

            bindLike(item);
            View.OnClickListener likeClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleLike(item);
                }
            };
            likeIconView.setOnClickListener(likeClick);
            likeCountView.setOnClickListener(likeClick);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onCommentClick(1, item.commentId, getAdapterPosition());
                    }
                }
            });

            repliesLayout.removeAllViews();
            if (item.replys != null) {
                for (final CircleCommentReplyBean reply : item.replys) {
                    TextView replyView = new TextView(context);
                    String replier = shownName(reply.replierNickname, reply.nickStu, uid != 0 && uid == reply.replierRid);
                    replyView.setText(context.getString(R.string.circle_reply_format, replier,
                            reply.targetNickname == null ? "" : reply.targetNickname,
                            reply.content == null ? "" : reply.content));
                    replyView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (clickListener != null) {
                                clickListener.onCommentClick(2, reply.id, getAdapterPosition());
                            }
                        }
                    });
                    repliesLayout.addView(replyView);
                }
            }
            repliesLayout.setVisibility(repliesLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);

            deleteView.setVisibility(own ? View.VISIBLE : View.GONE);
            deleteView.setOnClickListener(own ? new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteComment(item);
                }
            } : null);
        }

        void bindLike(CircleCommentItem item) {
            likeCountView.setText(item.likeCount > 0 ? String.valueOf(item.likeCount) : context.getString(R.string.comment_item_like));
            likeCountView.setTextColor(context.getResources().getColor(item.isLike == 1 ? R.color.new_main_color : R.color.gray_999999));
            likeIconView.setImageResource(item.isLike == 1 ? R.drawable.circle_liked_ic : R.drawable.circle_unlike_ic);
        }
    }

    private void toggleLike(final CircleCommentItem item) {
        reportClick("点赞");
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                CommentApi.getInstance(context).likeComment(context, item.commentId, new CommentApi.LikeCallback() {
                    @Override
                    public void onSuccess() {
                        ThreadPool.mainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (item.isLike == 1) {
                                    item.isLike = 0;
                                    item.likeCount--;
                                } else {
                                    item.isLike = 1;
                                    item.likeCount++;
                                }
                                int index = items.indexOf(item);
                                if (index >= 0) {
                                    notifyItemChanged(index);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    private void deleteComment(final CircleCommentItem item) {
        reportClick("删除");
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                final boolean deleted = CommentApi.getInstance(context).deleteComment(context, item.commentId);
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!deleted) {
                            return;
                        }
                        int index = items.indexOf(item);
                        if (index >= 0) {
                            items.remove(index);
                            notifyItemRemoved(index);
                        }
                        if (deleteListener != null) {
                            deleteListener.onCommentDeleted();
                        }
                    }
                });
            }
        });
    }
}
