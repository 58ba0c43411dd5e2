/*
 * Binds leaderboard rows in a paged list that also shows loading states. Each row shows a user's
 * avatar, nickname, like count, title image or tags, role badge, rank, follow button and up to
 * three of the user's posts. RankingViewHolder keeps the bound entry in currentItem, so click
 * handlers, the follow callback and the analytics provider all read that row's data instead of
 * looking it up by position again. Follow-state changes are written back into the entity, so a
 * later rebind shows the latest state. Post covers come from the first screenshot, a cover URL, or
 * a video frame extracted off the main thread.
 */
package com.galtenor.kxqp.community.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.mibelor.tracker.TrackParams;
import com.mibelor.tracker.Trackable;
import com.mibelor.tracker.ViewTracker;
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter;
import com.galtenor.kxqp.community.track.TrackReporter;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.FollowStateHelper;
import com.galtenor.kxqp.community.helper.UserPreferenceHelper;
import com.galtenor.kxqp.community.helper.VideoImageUploader;
import com.galtenor.kxqp.community.model.entity.AppScreenshot;
import com.galtenor.kxqp.community.model.entity.Article;
import com.galtenor.kxqp.community.model.entity.IFollowState;
import com.galtenor.kxqp.community.model.entity.SingleCommunityRanking;
import com.galtenor.kxqp.community.ui.ArticleDetailActivity;
import com.galtenor.kxqp.community.ui.PersonalHomeActivity;
import com.galtenor.kxqp.community.widgets.AvatarView;
import com.galtenor.kxqp.gs.thpool.ThreadPool;

import java.util.List;

/**
 * 游戏圈排行榜
 *
 */
public class CommunityRankingAdapter extends LoadingStateAdapter<SingleCommunityRanking> {

    /**
     * Each role tier pairs a text colour with the same hue at alpha 0x1A (about 10% opacity),
     * which is used as the badge background tint.
     */
    private static final int TEXT_GRAY = Color.parseColor("#999999");
    private static final int BG_GRAY = Color.parseColor("#1A999999");

    private static final int TEXT_BRONZE = Color.parseColor("#A74F00");
    private static final int BG_BRONZE = Color.parseColor("#1AA74F00");

    private static final int TEXT_TEAL = Color.parseColor("#10B8A1");
    private static final int BG_TEAL = Color.parseColor("#1A10B8A1");

    private static final int TEXT_GOLD = Color.parseColor("#FFCB00");
    private static final int BG_GOLD = Color.parseColor("#1AFFCB00");

    private static final int TEXT_RED = Color.parseColor("#FF0022");
    private static final int BG_RED = Color.parseColor("#1AFF0022");

    /**
     * Diffing goes to the entity's own areItemsTheSame and areContentsTheSame, so what counts as
     * the same row or changed content is decided by SingleCommunityRanking.
     */
    public CommunityRankingAdapter() {
        super(new PayloadItemCallback() {
            @Override
            public boolean areContentsTheSame(Object o, Object n) {
                return isSameContent((SingleCommunityRanking) o, (SingleCommunityRanking) n);
            }

            @Override
            public boolean areItemsTheSame(Object o, Object n) {
                return isSameItem((SingleCommunityRanking) o, (SingleCommunityRanking) n);
            }

            public boolean isSameItem(SingleCommunityRanking o, SingleCommunityRanking n) {
                return o.areItemsTheSame(n);
            }

            public boolean isSameContent(SingleCommunityRanking o, SingleCommunityRanking n) {
                return o.areContentsTheSame(n);
            }
        });
    }

    @Override
    protected LoadingStateViewHolder onCreateDataViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_community_ranking, parent, false);
        return new RankingViewHolder(root);
    }

    /**
     * One holder serves as the click listener for every tappable child and as the analytics
     * parameter provider, dispatching on which view was hit.
     */
    class RankingViewHolder extends LoadingStateViewHolder implements View.OnClickListener, Trackable {
        private final AvatarView avatarView;
        private final TextView nameText;
        private final TextView userTagsView;
        private final ImageView titleImage;
        private final TextView goodCountText;
        private final TextView communityRoleText;
        private final TextView rankingText;
        private final TextView followStateText;

        private final Group oneGroup;
        private final ImageView oneImage;
        private final TextView oneText;

        private final Group twoGroup;
        private final ImageView twoImage1;
        private final TextView twoText1;
        private final ImageView twoImage2;
        private final TextView twoText2;

        private final Group threeGroup;
        private final ImageView threeImage1;
        private final TextView threeText1;
        private final ImageView threeImage2;
        private final TextView threeText2;
        private final ImageView threeImage3;
        private final TextView threeText3;

        /**
         * Set on each bind, including to null. Clicks, the follow callback and trackParams all
         * check it before use, so a recycled holder never acts on an entry it no longer shows.
         */
        private SingleCommunityRanking currentItem;

        public RankingViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.v_avatar);
            nameText = itemView.findViewById(R.id.tv_name);
            userTagsView = itemView.findViewById(R.id.v_user_tags);
            titleImage = itemView.findViewById(R.id.iv_title);
            goodCountText = itemView.findViewById(R.id.tv_good_count);
            communityRoleText = itemView.findViewById(R.id.tv_community_role);
            rankingText = itemView.findViewById(R.id.tv_ranking);
            followStateText = itemView.findViewById(R.id.tv_follow_state);

            oneGroup = itemView.findViewById(R.id.g_one);
            oneImage = itemView.findViewById(R.id.iv_one);
            oneText = itemView.findViewById(R.id.tv_one);

            twoGroup = itemView.findViewById(R.id.g_two);
            twoImage1 = itemView.findViewById(R.id.iv_two_1);
            twoText1 = itemView.findViewById(R.id.tv_two_1);
            twoImage2 = itemView.findViewById(R.id.iv_two_2);
            twoText2 = itemView.findViewById(R.id.tv_two_2);

            threeGroup = itemView.findViewById(R.id.g_three);
            threeImage1 = itemView.findViewById(R.id.iv_three_1);
            threeText1 = itemView.findViewById(R.id.tv_three_1);
            threeImage2 = itemView.findViewById(R.id.iv_three_2);
            threeText2 = itemView.findViewById(R.id.tv_three_2);
            threeImage3 = itemView.findViewById(R.id.iv_three_3);
            threeText3 = itemView.findViewById(R.id.tv_three_3);

            // Only the avatar, the follow button and the post images and titles react to taps; the
            // rest of the row is not clickable here.
            avatarView.setOnClickListener(this);
            followStateText.setOnClickListener(this);
            oneImage.setOnClickListener(this);
            oneText.setOnClickListener(this);
            twoImage1.setOnClickListener(this);
            twoText1.setOnClickListener(this);
            twoImage2.setOnClickListener(this);
            twoText2.setOnClickListener(this);
            threeImage1.setOnClickListener(this);
            threeText1.setOnClickListener(this);
            threeImage2.setOnClickListener(this);
            threeText2.setOnClickListener(this);
            threeImage3.setOnClickListener(this);
            threeText3.setOnClickListener(this);

            // Registers this holder so the tracker can pull row parameters through trackParams
            // when it needs them.
            ViewTracker.setParamsProvider(itemView, this);
        }

        @Override
        protected void bindData(int position) {
            SingleCommunityRanking item = getItem(position);
            // currentItem is assigned before the null check, so a null entry clears the holder's
            // state rather than leaving the previous row's entry in place.
            currentItem = item;
            if (item == null) {
                return;
            }
            Context context = itemView.getContext();
            // 头像
            avatarView.setAvatarWithFrame(item.getAvatar(), item.getAvatarFrame());
            // 昵称
            String nickname = item.getNickname();
            // A missing nickname falls back to a localized placeholder, so the name slot is never
            // blank.
            if (TextUtils.isEmpty(nickname)){
                nickname = context.getString(R.string.comment_unknown_user);
            }
            nameText.setText(nickname);
            // 点赞数量
            String goodCount = item.getGoodNum();
            goodCountText.setText(goodCount);
            // A like count that is null, empty or exactly "0" is hidden with INVISIBLE rather than
            // GONE, which keeps its space in the layout.
            goodCountText.setVisibility(!TextUtils.isEmpty(goodCount) && !"0".equals(goodCount) ? View.VISIBLE : View.INVISIBLE);
            // 用户称号
            String userTitle = item.getUserTitle();
            if (TextUtils.isEmpty(userTitle)) {
                titleImage.setVisibility(View.GONE);
            } else {
                ImageLoader.with(context)
                        .load(userTitle)
                        .into(titleImage);
                titleImage.setVisibility(View.VISIBLE);
            }
            // 社区角色
            bindRole(item.getUserLevel(), item.getCommunityRole());
            // 用户标签
            String userTag = item.getUserTags();
            if (TextUtils.isEmpty(userTag)) {
                userTagsView.setVisibility(View.GONE);
            } else {
                // When tags are present they replace the title image, hiding it even if it was
                // just loaded above. The title is shown only for users without tags.
                titleImage.setVisibility(View.GONE);
                userTagsView.setText(userTag);
                userTagsView.setVisibility(View.VISIBLE);
            }
            // 排行名次
            bindRanking(item.getRanking());
            // 关注状态
            bindFollowState(item);
            // 作品
            bindPosts(item.getPostList());
        }

        /**
         * Colours the role badge by level band. For example, level 25 fails the 10 and 20 checks
         * and passes 30, so it gets the teal pair. Levels of 10 or less, including zero and
         * negatives, are grey; anything above 40 is red.
         */
        public void bindRole(int level, String role) {
            if (TextUtils.isEmpty(role)) {
                communityRoleText.setVisibility(View.GONE);
            } else {
                int textColor;
                int backColor;
                if (level <= 10) {
                    textColor = TEXT_GRAY;
                    backColor = BG_GRAY;
                } else if (level <= 20) {
                    textColor = TEXT_BRONZE;
                    backColor = BG_BRONZE;
                } else if (level <= 30) {
                    textColor = TEXT_TEAL;
                    backColor = BG_TEAL;
                } else if (level <= 40) {
                    textColor = TEXT_GOLD;
                    backColor = BG_GOLD;
                } else {
                    textColor = TEXT_RED;
                    backColor = BG_RED;
                }
                // Tinting the background keeps the badge's drawable shape and only recolours it.
                communityRoleText.setBackgroundTintList(ColorStateList.valueOf(backColor));
                communityRoleText.setTextColor(textColor);
                communityRoleText.setText(role);
                communityRoleText.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Ranks 1 to 3 use medal drawables with empty text; any rank of 0 or less hides the view.
         */
        public void bindRanking(int ranking) {
            if (ranking <= 0){
                rankingText.setVisibility(View.GONE);
                return;
            }
            switch (ranking) {
                case 1:
                    rankingText.setText("");
                    rankingText.setBackgroundResource(R.drawable.ic_community_ranking_one);
                    break;
                case 2:
                    rankingText.setText("");
                    rankingText.setBackgroundResource(R.drawable.ic_community_ranking_two);
                    break;
                case 3:
                    rankingText.setText("");
                    rankingText.setBackgroundResource(R.drawable.ic_community_ranking_three);
                    break;
                default:
                    // Higher ranks show the number and clear the background, so a recycled view
                    // that last held a medal does not keep it. For example, rank 7 shows "7" with
                    // no background.
                    rankingText.setText(String.valueOf(ranking));
                    rankingText.setBackground(null);
                    break;
            }
            rankingText.setVisibility(View.VISIBLE);
        }

        private void bindFollowState(IFollowState item) {
            long userId = UserPreferenceHelper.getUserId(itemView.getContext());
            // The follow button is hidden on the signed-in user's own row, found by comparing the
            // stored user id with the entry's rid.
            if (userId == item.getRid()) {
                followStateText.setVisibility(View.GONE);
            } else {
                updateFollowState(item.getFollowState());
                followStateText.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Maps 2, 1 and 0 to three labels, with grey text for 1 and 2 and dark text for 0. The
         * chosen state is then copied into currentItem, so the entity stays in step with what the
         * button shows.
         */
        private void updateFollowState(int followState) {
            switch (followState) {
                case 2:
                    this.followStateText.setText(R.string.msgsnd);
                    this.followStateText.setTextColor(0xFF999999);
                    break;
                case 1:
                    followStateText.setText(R.string.greet);
                    followStateText.setTextColor(0xFF999999);
                    break;
                case 0:
                    followStateText.setText(R.string.community_join);
                    followStateText.setTextColor(0xFF333333);
                    break;
                default:
                    followStateText.setVisibility(View.GONE);
                    break;
            }
            if (currentItem != null) {
                currentItem.setFollowState(followState);
            }
        }

        private void bindPosts(List<Article> posts) {
            // A null list is treated as empty. Exactly one of the three layout groups is shown for
            // 1, 2 or 3+ posts.
            int postCount = posts == null ? 0 : posts.size();
            switch (postCount) {
                case 0:
                    oneGroup.setVisibility(View.GONE);
                    twoGroup.setVisibility(View.GONE);
                    threeGroup.setVisibility(View.GONE);
                    break;
                case 1:
                    oneGroup.setVisibility(View.VISIBLE);
                    twoGroup.setVisibility(View.GONE);
                    threeGroup.setVisibility(View.GONE);
                    bindPost(posts.get(0), oneImage, oneText);
                    break;
                case 2:
                    oneGroup.setVisibility(View.GONE);
                    twoGroup.setVisibility(View.VISIBLE);
                    threeGroup.setVisibility(View.GONE);
                    bindPost(posts.get(0), twoImage1, twoText1);
                    bindPost(posts.get(1), twoImage2, twoText2);
                    break;
                // Three or more posts all use the three-slot group, and only the first three are
                // bound. For example, five posts show items 0, 1 and 2.
                default:
                    oneGroup.setVisibility(View.GONE);
                    twoGroup.setVisibility(View.GONE);
                    threeGroup.setVisibility(View.VISIBLE);
                    bindPost(posts.get(0), threeImage1, threeText1);
                    bindPost(posts.get(1), threeImage2, threeText2);
                    bindPost(posts.get(2), threeImage3, threeText3);
                    break;
            }
        }

        /**
         * Fills one post slot. The cover source is tried in this order: first screenshot
         * thumbnail, then cover URL, then an extracted video frame, then the default banner.
         */
        public void bindPost(Article post, ImageView imageView, TextView textView) {
            // Clearing the tag first cancels, in effect, any frame still loading for this slot
            // from an earlier bind, because that result only applies when the tag still equals its
            // URL.
            textView.setTag("");
            if (post == null) {
                imageView.setImageResource(R.drawable.default_banner_ic);
                textView.setText("");
                return;
            }
            // 标题
            String title = post.title;
            textView.setText(title);
            // 封面图片
            // 获取第一张图片
            List<AppScreenshot> imgList = post.getImgList();
            if (imgList != null && !imgList.isEmpty()) {
                AppScreenshot appScreenshot = imgList.get(0);
                ImageLoader.with(itemView.getContext())
                        .load(appScreenshot.getThumbnail())
                        .placeholder(R.drawable.default_banner_ic)
                        .into(imageView);
            } else if (!TextUtils.isEmpty(post.cover)) {
                // 看看有没有封面
                ImageLoader.with(itemView.getContext())
                        .load(post.cover)
                        .placeholder(R.drawable.default_banner_ic)
                        .into(imageView);
            } else if (!TextUtils.isEmpty(post.video)){
                // 都没图片就用帧图
                String videoUrl = post.video;
                // The video URL is stored on the title view as a marker of which post this slot
                // currently shows.
                textView.setTag(videoUrl);
                // Frame extraction runs on the IO pool, and the bitmap is handed back to the main
                // thread because views may only be touched there.
                ThreadPool.io(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap bitmap = VideoImageUploader.extractVideoFrame(videoUrl);
                        ThreadPool.mainThread(new Runnable() {
                            @Override
                            public void run() {
                                Object tag = textView.getTag();
                                // Applies the frame only if the slot was not rebound to other
                                // content while extraction ran. A recycled holder has a different
                                // or empty tag, so the stale bitmap is dropped.
                                if (tag instanceof String && TextUtils.equals(videoUrl, (String) tag)) {
                                    imageView.setImageBitmap(bitmap);
                                }
                            }
                        });
                    }
                });
            } else {
                imageView.setImageResource(R.drawable.default_banner_ic);
            }
        }

        @Override
        public void onClick(View v) {
            // The tap is reported to analytics before the guards, so ignored taps are still
            // recorded.
            Tracker.onClick(v);
            // Taps are dropped when the row has no entry or the same view was tapped again too
            // quickly.
            if (currentItem == null || ClickGuard.isFastClick(v)) {
                return;
            }

            if (v == avatarView) {
                PersonalHomeActivity.start(v.getContext(), currentItem.getRid());
                TrackReporter.trackUserZoneClick(v, currentItem.getRid());
            } else if (v == followStateText) {
                // The follow request finishes asynchronously. By then the holder may show another
                // user, which the callback checks before updating the button.
                FollowStateHelper.onFollowClick(itemView.getContext(), currentItem, new FollowStateHelper.SessionResultCallback(currentItem.getRid()) {
                    @Override
                    public void handleResult(int followState) {
                        // 这里需要判断一下是否操作的是当前的item。
                        // 回调过来的时候可能已经滚动复用了
                        if (currentItem != null && currentItem.getRid() == resultCode) {
                            updateFollowState(followState);
                        }
                    }
                });
            } else if (v == oneImage || v == oneText) {
                // Each slot opens the post at its index within the visible group; the first slot
                // of every group maps to index 0.
                openPost(0);
            } else if (v == twoImage1 || v == twoText1) {
                openPost(0);
            } else if (v == twoImage2 || v == twoText2) {
                openPost(1);
            } else if (v == threeImage1 || v == threeText1) {
                openPost(0);
            } else if (v == threeImage2 || v == threeText2) {
                openPost(1);
            } else if (v == threeImage3 || v == threeText3) {
                openPost(2);
            }
        }

        private void openPost(int position) {
            List<Article> posts = currentItem.getPostList();
            // The bounds and null checks keep a tap from failing if the post list changed or holds
            // null entries; nothing opens in that case.
            if (posts != null && position < posts.size()) {
                Article post = posts.get(position);
                if (post != null) {
                    // The video's height and width are passed along with the id when opening the
                    // detail screen.
                    ArticleDetailActivity.startWithVideoSize(itemView.getContext(), post.id, post.getVideoHeight(), post.getVideoWidth());
                }
            }
        }

        @Override
        public void trackParams(@NonNull TrackParams trackParams) {
            // With no bound entry, the parameters are cleared so no data from an earlier row is
            // reported.
            if (currentItem == null) {
                trackParams.clear();
                return;
            }
            TrackReporter.fillContentParams(trackParams, currentItem, getAdapterPosition());
        }
    }
}
