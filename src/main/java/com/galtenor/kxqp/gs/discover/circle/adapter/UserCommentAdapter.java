/*
 * Shows a user's comments in a ListAdapter, followed by a footer row. submitList appends an empty
 * UserCommentItem to any non-empty list so that the last position renders as the footer. DiffUtil
 * matches items by commentId and compares only their like state and like count. Other users' names
 * and avatars are masked or hidden according to their status flags, checked against the current
 * user's rid, which is read once in the constructor. Tapping like calls the comment API on an IO
 * thread; on success it flips the item's like state on the main thread and posts the item to
 * CircleUserCommendViewModel.likedCommentTrigger.
 */
package com.galtenor.kxqp.gs.discover.circle.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.widgets.AvatarView;
import com.galtenor.kxqp.gs.api.CommentApi;
import com.galtenor.kxqp.gs.bean.UserCommentItem;
import com.galtenor.kxqp.gs.discover.circle.CircleBlogDetailActivity;
import com.galtenor.kxqp.gs.discover.circle.list.CircleUserCommendViewModel;
import com.galtenor.kxqp.gs.discover.circle.util.TimeFormatter;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.repository.AppRepository;
import com.android.app.util.resource.ViewUtils;
import com.galtenor.kxqp.util.NickMasker;

import java.util.List;

public class UserCommentAdapter extends ListAdapter<UserCommentItem, RecyclerView.ViewHolder> {
    protected Context context;
    /**
     * Stays 0 when no rid is stored. A stored rid that is not numeric makes Integer.parseInt throw
     * NumberFormatException in the constructor.
     */
    private int currentUserRid;

    public UserCommentAdapter(Context context) {
        super(new DiffUtil.ItemCallback<UserCommentItem>() {
            @Override
            public boolean areItemsTheSame(@NonNull UserCommentItem oldItem, @NonNull UserCommentItem newItem) {
                return isSameItem(oldItem, newItem);
            }

            @Override
            public boolean areContentsTheSame(@NonNull UserCommentItem oldItem, @NonNull UserCommentItem newItem) {
                return isSameContent(oldItem, newItem);
            }
            public boolean isSameItem(UserCommentItem oldItem, UserCommentItem newItem) {
                // An old item with commentId 0 never matches anything, so DiffUtil treats it as
                // removed and inserts the new one.
                if (oldItem.commentId == 0) return false;
                return oldItem.commentId == newItem.commentId;
            }

            // Only isLike and likeCount are compared, so changes to any other field do not rebind
            // a matched item.
            public boolean isSameContent(UserCommentItem oldItem, UserCommentItem newItem) {
                boolean isLikeSame = oldItem.isLike == newItem.isLike;
                boolean isLikeCountSame = oldItem.likeCount == newItem.likeCount;
                return isLikeSame && isLikeCountSame;
            }
        });
        this.context = context;
        String rid = UserInfoHelper.getInstance().getUserRid(this.context);
        if(!TextUtils.isEmpty(rid)) {
            currentUserRid = Integer.parseInt(rid);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_user_comment_item, parent, false);
                holder = new CommentHolder(view);
                break;
            case 1:
                View footerView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.search_footer, parent, false);
                holder = new CommentFooterHolder(footerView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // All positions except the last are comments; the last is the footer, bound with the
        // loading flag.
        if (position < getItemCount() - 1) {
            UserCommentItem userCommentItem = getItem(position);
            if (holder instanceof CommentHolder) {
                ((CommentHolder) holder).bind(userCommentItem, position);
            }
        } else {
            if (holder instanceof CommentFooterHolder) {
                ((CommentFooterHolder) holder).bind(loading);
            }
        }
    }

    /**
     * Read by the footer's bind; showLoading and hideLoading take effect only once the footer row
     * is rebound.
     */
    public boolean loading;

    public void hideLoading() {
        this.loading = false;
    }

    public void showLoading() {
        this.loading = true;
    }

    @Override
    public int getItemViewType(int position) {
        if(position < getItemCount() - 1){
            return 0;
        }else{
            return 1;
        }
    }

    @Override
    public void submitList(List<UserCommentItem> list) {
        // A null or empty list passes through unchanged, giving no rows and no footer.
        if (list == null || list.size() == 0) {
            super.submitList(list);
        } else {
            // The placeholder is appended to the caller's own list. Example: five comments become
            // six items, with the footer at position 5.
            list.add(new UserCommentItem());
            super.submitList(list);
        }
    }

    class CommentFooterHolder extends RecyclerView.ViewHolder {
        private View progressBar;
        private TextView loadingText;

        public CommentFooterHolder(@NonNull View itemView) {
            super(itemView);
            progressBar = ViewUtils.findView("progressBar", itemView);
            loadingText = (TextView) ViewUtils.findView("loading_text", itemView);
        }

        public void bind(boolean showLoading) {
            // When the footer is the only row, both the progress bar and the text are hidden.
            if (getItemCount() == 1) {
                progressBar.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);
            } else {
                if (showLoading) {
                    progressBar.setVisibility(View.VISIBLE);
                    final String loadingPrefix = ResourceUtil2.getText(context, "onloading");
                    if (!TextUtils.isEmpty(loadingPrefix)) {
                        loadingText.setText(loadingPrefix);
                        loadingText.setVisibility(View.VISIBLE);
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    String loadingPrefix = ResourceUtil2.getText(context, "no_more");
                    if (!TextUtils.isEmpty(loadingPrefix)) {
                        loadingText.setText(loadingPrefix);
                        loadingText.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    class CommentHolder extends RecyclerView.ViewHolder {
        private AvatarView avatarView;
        public TextView nameView;
        public TextView timeFromView;
        public RelativeLayout likeLayout;
        public TextView likeCountView;
        public ImageView likeIconView;
        public TextView contentView;
        public TextView originContentView;

        public CommentHolder(View view) {
            super(view);
            avatarView = view.findViewById(R.id.v_avatar);
            nameView = view.findViewById(R.id.item_user_name_tv);
            timeFromView = view.findViewById(R.id.time_and_from_tv);
            likeLayout = view.findViewById(R.id.like_rl);
            likeCountView = view.findViewById(R.id.like_tv);
            likeIconView = view.findViewById(R.id.like_iv);
            contentView = view.findViewById(R.id.content_tv);
            originContentView = view.findViewById(R.id.origin_blog_content_tv);
        }

        /**
         * The avatar is blanked when headStu is 0 and the comment is by someone other than the
         * current user. The frame is set in every case.
         */
        public void bind(UserCommentItem item, int position) {
            if(item.headStu == 0 && item.rid != currentUserRid) {
                avatarView.setAvatar("");
            }else{
                avatarView.setAvatar(item.headIcon);
            }
            avatarView.setAvatarFrame(item.avatarFrame);
            // Uses the same masking as the name: "用户" plus at most 10 characters of the masked
            // nick, applied only to other users whose nickStu is 0.
            if (item.nickStu == 0 && item.rid != currentUserRid) {
                if (!TextUtils.isEmpty(item.nickName)) {
                    StringBuilder sb = new StringBuilder("用户");
                    String nick = NickMasker.mask(item.nickName);
                    if (nick.length() > 10) {
                        sb.append(nick.substring(0, 10));
                    } else {
                        sb.append(nick);
                    }
                    nameView.setText(sb.toString());
                }
            } else {
                nameView.setText(item.nickName);
            }
            // The time is formatted from createTime using the item's own dateFormat.
            timeFromView.setText(TimeFormatter.formatTime(context, item.createTime, item.dateFormat));
            if (!TextUtils.isEmpty(item.content)) {
                contentView.setText(item.content);
            } else {
                contentView.setText("");
            }
            // The original blog line is the author's name (masked by the same rule), then "：",
            // then the blog text; with no text it shows one "[图片]" per image, so imgCount 3 gives
            // three. Without blogInfo this view is left unchanged.
            if (item.blogInfo != null) {
                StringBuilder blogContent = null;
                if (item.blogInfo.rid != currentUserRid && item.blogInfo.nickStu == 0) {
                    StringBuilder sb = new StringBuilder("用户");
                    String nick = NickMasker.mask(item.blogInfo.nickName);
                    if (nick.length() > 10) {
                        sb.append(nick.substring(0, 10));
                    } else {
                        sb.append(nick);
                    }
                    blogContent = new StringBuilder(sb + "：");
                } else {
                    blogContent = new StringBuilder(item.blogInfo.nickName + "：");
                }
                if (!TextUtils.isEmpty(item.blogInfo.content)) {
                    blogContent.append(item.blogInfo.content);
                } else if (item.blogInfo.imgCount > 0) {
                    for (int i = 0; i < item.blogInfo.imgCount; i++) {
                        blogContent.append("[图片]");
                    }
                }
                originContentView.setText(blogContent.toString());
            }
            // A count above 0 is shown as the number; otherwise the like label string is shown.
            likeCountView.setText(item.likeCount > 0 ? String.valueOf(item.likeCount) : context.getResources().getString(R.string.comment_item_like));
            likeCountView.setTextColor(item.isLike == 1 ? context.getResources().getColor(R.color.new_main_color) : context.getResources().getColor(R.color.gray_999999));
            likeIconView.setImageResource(item.isLike == 1 ? R.drawable.circle_liked_ic : R.drawable.circle_unlike_ic);

            // The click listener holds whatever AppRepository.resolveItem returns for this item,
            // and that is the object it updates after a successful like.
            likeLayout.setOnClickListener(new CommentLikeClickListener(AppRepository.resolveItem(item)));
            // Tapping the row opens the blog detail only when the comment has blogInfo.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    if(item.blogInfo != null){
                        CircleBlogDetailActivity.startById(context,item.blogInfo.blogId);
                    }
                }
            });
        }
    }

    /**
     * Holds the item whose like fields it toggles.
     */
    class CommentLikeClickListener implements View.OnClickListener {
        private UserCommentItem item;

        public CommentLikeClickListener(UserCommentItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            // The request runs on an IO thread, and only the success callback is handled, so a
            // failed request leaves the item unchanged.
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    CommentApi.getInstance(context).likeComment(context, item.commentId, new CommentApi.LikeCallback() {
                        @Override
                        public void onSuccess() {
                            ThreadPool.mainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The toggle runs on the main thread. For example, isLike 1
                                    // with likeCount 4 becomes 0 and 3, while isLike 0 with count
                                    // 2 becomes 1 and 3.
                                    if (item.isLike == 1) {
                                        item.isLike = 0;
                                        item.likeCount--;
                                    } else {
                                        item.isLike = 1;
                                        item.likeCount++;
                                    }
                                    // The item is changed in place and then posted, so observers
                                    // receive the same object with its new like state.
                                    CircleUserCommendViewModel.likedCommentTrigger.postValue(item);
                                }
                            });
                        }
                    });
                }
            });
        }
    }
}
