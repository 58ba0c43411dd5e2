/*
 * A reusable header row that shows an author's avatar, name, title image, time, circle, circle
 * role, level icon, ranking and follow button. The constructor reads three XML flags before
 * initViews inflates the layout, because initViews uses them to set initial visibility. setData
 * fills every view from an IArticleHeader and keeps that header so onClick and the follow callback
 * can read it later. Clicks pass a fast-click guard and then open a profile or circle page, change
 * the follow state, or open an operate menu. Follow changes are shown on the button and also
 * written back into the header.
 */
package com.galtenor.kxqp.community.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.community.track.TrackReporter;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.CommentActionHelper;
import com.galtenor.kxqp.community.helper.FollowStateHelper;
import com.galtenor.kxqp.community.helper.ReplyMenuHelper;
import com.galtenor.kxqp.community.helper.UserPreferenceHelper;
import com.galtenor.kxqp.community.listerner.ArticleDataSetter;
import com.galtenor.kxqp.community.model.entity.ArticleComment;
import com.galtenor.kxqp.community.model.entity.ArticleCommentReply;
import com.galtenor.kxqp.community.model.entity.IArticleHeader;
import com.galtenor.kxqp.community.model.entity.IFollowState;
import com.galtenor.kxqp.community.ui.CommunityDetailActivity;
import com.galtenor.kxqp.community.ui.PersonalHomeActivity;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;

/**
 * 文章评论等复用的头部
 * 包含头像、姓名、称号图标、时间、所属圈子、圈子角色、等级图标、排名、关注状态
 * 可以控制显示圈子、操作按钮和时间 (通过 show_community show_operate show_time 控制)
 */
public class ArticleHeaderView extends FrameLayout implements View.OnClickListener, ArticleDataSetter {
    //1 2 3名排名颜色
    public static final int RANK1_COLOR = Color.parseColor("#FF3535");
    /**
     * Each background colour uses the same RGB as its text colour, with a low alpha of 0x1A in the
     * leading ARGB byte, so the ranking badge gets a faint tint of its text colour.
     */
    public static final int RANK1_BG_COLOR = Color.parseColor("#1AFF3535");
    public static final int RANK2_COLOR = Color.parseColor("#FF8015");
    public static final int RANK2_BG_COLOR = Color.parseColor("#1AFF8015");
    public static final int RANK3_COLOR = Color.parseColor("#10B8A1");
    public static final int RANK3_BG_COLOR = Color.parseColor("#1A10B8A1");
    public static final int DEFAULT_RANK_COLOR = Color.parseColor("#999999");
    public static final int DEFAULT_RANK_BG_COLOR = Color.parseColor("#1A999999");

    private AvatarView avatarView;
    private TextView nameView;
    private TextView tagsView;
    private ImageView titleImage;
    private TextView publishTimeView;
    private TextView communityView;
    private TextView communityRoleView;
    private ImageView levelImage;
    private View operateView;
    private TextView rankingView;
    private TextView followStateView;
    private View amazingReplyView;

    /**
     * This is the last value passed to setData, even when that value was null or deleted. onClick
     * and the follow result check read this field, not the views.
     */
    private IArticleHeader header;

    /**
     * Both menu helpers are created lazily by the getters below, so a view that is never tapped
     * never builds them.
     */
    private CommentActionHelper commentMenuHelper;
    private ReplyMenuHelper replyMenuHelper;

    private final boolean showCommunity;
    private final boolean showOperate;
    private final boolean showTime;

    /**
     * The helper is built only on the first call. Later calls ignore the activity argument and
     * return that first helper.
     */
    public CommentActionHelper getCommentMenuHelper(FragmentActivity activity) {
        if (commentMenuHelper == null) {
            commentMenuHelper = new CommentActionHelper(activity);
        }
        return commentMenuHelper;
    }

    public ReplyMenuHelper getReplyMenuHelper(FragmentActivity activity) {
        if (replyMenuHelper == null) {
            replyMenuHelper = new ReplyMenuHelper(activity);
        }
        return replyMenuHelper;
    }

    public ArticleHeaderView(Context context) {
        this(context, null);
    }

    public ArticleHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArticleHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Defaults apply when an attribute is missing: the circle and the time are shown, and the
        // operate button is hidden.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ArticleHeaderView);
        showCommunity = typedArray.getBoolean(R.styleable.ArticleHeaderView_show_community, true);
        showOperate = typedArray.getBoolean(R.styleable.ArticleHeaderView_show_operate, false);
        showTime = typedArray.getBoolean(R.styleable.ArticleHeaderView_show_time, true);
        // The TypedArray must be recycled only after all three flags have been read into the final
        // fields.
        typedArray.recycle();
        initViews();
    }

    private void initViews() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.view_article_header, this, true);
        avatarView = root.findViewById(R.id.v_avatar);
        nameView = root.findViewById(R.id.tv_name);
        tagsView = root.findViewById(R.id.v_user_tags);
        titleImage = root.findViewById(R.id.iv_title);
        publishTimeView = root.findViewById(R.id.tv_publish_time);
        communityView = root.findViewById(R.id.tv_community);
        // INVISIBLE, not GONE, so the circle slot keeps its space in the row even when it is
        // hidden.
        communityView.setVisibility(showCommunity ? VISIBLE : INVISIBLE);
        communityRoleView = root.findViewById(R.id.tv_community_role);
        levelImage = root.findViewById(R.id.iv_planet_level);
        operateView = root.findViewById(R.id.v_operate);
        operateView.setVisibility(showOperate ? VISIBLE : GONE);
        rankingView = root.findViewById(R.id.tv_ranking);
        followStateView = root.findViewById(R.id.tv_follow_state);
        amazingReplyView = root.findViewById(R.id.v_amazing_reply);
        avatarView.setOnClickListener(this);
        operateView.setOnClickListener(this);
        communityView.setOnClickListener(this);
        followStateView.setOnClickListener(this);

        // With the time hidden, the circle label's left padding is set to 0 while its top, right
        // and bottom padding are kept.
        if (!showTime) {
            communityView.setPadding(0, communityView.getPaddingTop(), communityView.getPaddingRight(), communityView.getPaddingBottom());
        }
    }

    @Override
    public <T extends IArticleHeader> void setData(T header) {
        this.header = header;
        // For a null or deleted header the views are left as they were, but the header field above
        // has already been replaced.
        if (header != null && !header.isDeleted()) {
            avatarView.setAvatarWithFrame(header.getAvatar(), header.getAvatarFrame());
            String name = header.getNickname();
            nameView.setText(TextUtils.isEmpty(name) ? getContext().getString(R.string.comment_unknown_user) : name);
            // When time is disabled, an empty string is written so that a reused view does not
            // keep an old time.
            publishTimeView.setText(showTime ? header.getLastModifyTime() : "");

            // When showCommunity is false this block is skipped, and the label stays INVISIBLE
            // from initViews.
            if (showCommunity) {
                //需要展示圈子
                String community = header.getCommunity();
                if (TextUtils.isEmpty(community)) {
                    communityView.setVisibility(INVISIBLE);
                } else {
                    communityView.setText(community);
                    communityView.setVisibility(VISIBLE);
                }
            }

            String title = header.getUserTitle();
            if (TextUtils.isEmpty(title)) {
                titleImage.setVisibility(GONE);
            } else {
                // The user title is passed to the image loader as its source, so the title appears
                // as an image, not as text.
                ImageLoader.with(getContext()).load(title).into(titleImage);
                titleImage.setVisibility(VISIBLE);
            }

            setupLevel(header.getUserLevel());

            String roleName = header.getCommunityRole();
            if (TextUtils.isEmpty(roleName)) {
                communityRoleView.setVisibility(GONE);
            } else {
                communityRoleView.setText(roleName);
                communityRoleView.setVisibility(VISIBLE);
            }

            String tags = header.getUserTags();
            if (TextUtils.isEmpty(tags)) {
                tagsView.setVisibility(GONE);
            } else {
                tagsView.setText(tags);
                tagsView.setVisibility(VISIBLE);
            }

            setupRanking(header.getRanking());

            amazingReplyView.setVisibility(header.isAmazing() ? VISIBLE : GONE);

            // Only headers that implement IFollowState update the follow button. For other headers
            // the button keeps its current state.
            if (header instanceof IFollowState) {
                setupFollowState((IFollowState) header);
            }
        }
    }

    /**
     * A level of 0 or below hides the icon, and higher levels are capped at 20. For example, level
     * 7 loads the drawable ic_planet_level_7, and level 25 loads ic_planet_level_20.
     */
    public void setupLevel(int level) {
        if (level <= 0) {
            levelImage.setVisibility(GONE);
        } else {
            level = Math.min(level, 20);
            String resIconName = "ic_planet_level_" + level;
            int id = getContext().getResources().getIdentifier(resIconName, "drawable", getContext().getPackageName());
            levelImage.setImageResource(id);
            levelImage.setVisibility(VISIBLE);
        }
    }

    public void setupRanking(int ranking) {
        // Only rankings from 1 to 100 are shown. Any value outside that range hides the badge.
        if (ranking <= 0 || ranking > 100) {
            rankingView.setVisibility(GONE);
        } else {
            int rankColor;
            int rankBgColor;
            // Ranks 1, 2 and 3 each get their own colour pair. Every other shown rank gets the
            // grey pair.
            switch (ranking) {
                case 1:
                    rankColor = RANK1_COLOR;
                    rankBgColor = RANK1_BG_COLOR;
                    break;
                case 2:
                    rankColor = RANK2_COLOR;
                    rankBgColor = RANK2_BG_COLOR;
                    break;
                case 3:
                    rankColor = RANK3_COLOR;
                    rankBgColor = RANK3_BG_COLOR;
                    break;
                default:
                    rankColor = DEFAULT_RANK_COLOR;
                    rankBgColor = DEFAULT_RANK_BG_COLOR;
                    break;
            }
            rankingView.setBackgroundTintList(ColorStateList.valueOf(rankBgColor));
            rankingView.setTextColor(rankColor);
            int textSize;
            // The text shrinks as the number gets longer, so "NO.x" fits the badge. For example, 7
            // gives 12sp, 42 gives 10sp and 100 gives 8sp (setTextSize(float) uses sp units).
            if (ranking < 10) {
                textSize = 12;
            } else if (ranking < 100) {
                textSize = 10;
            } else {
                textSize = 8;
            }
            rankingView.setTextSize(textSize);
            rankingView.setText("NO." + ranking);
            rankingView.setVisibility(VISIBLE);
        }
    }

    private void setupFollowState(IFollowState itemInfo) {
        // The signed-in user's id is compared with the author's rid, so the follow button never
        // appears on the user's own entries.
        if (UserPreferenceHelper.getUserId(getContext()) == itemInfo.getRid()) {
            //隐藏自己
            followStateView.setVisibility(GONE);
        } else {
            setupFollowStateInner(itemInfo.getFollowState());
            followStateView.setVisibility(VISIBLE);
        }
    }

    /**
     * States 0, 1 and 2 each set their own label and colour. Any other value sets the button to
     * GONE here.
     */
    private void setupFollowStateInner(int state) {
        switch (state) {
            case 0:
                followStateView.setText(R.string.community_join);
                followStateView.setTextColor(0xff333333);
                break;
            case 1:
                followStateView.setText(R.string.greet);
                followStateView.setTextColor(0xff999999);
                break;
            case 2:
                followStateView.setText(R.string.msgsnd);
                followStateView.setTextColor(0xff999999);
                break;
            default:
                followStateView.setVisibility(GONE);
                break;
        }
        // The state is stored back into the bound header, so rebinding the same item later shows
        // the latest follow state.
        if (header instanceof IFollowState) {
            ((IFollowState) header).setFollowState(state);
        }
    }

    @Override
    public void onClick(View v) {
        // Tracker.onClick runs before the guard, so it sees every tap, including ignored ones.
        Tracker.onClick(v);
        // Nothing happens when no header is bound or when ClickGuard reports a repeated fast tap.
        if (header != null && !ClickGuard.isFastClick(v)) {
            if (v == avatarView) {
                PersonalHomeActivity.start(v.getContext(), header.getRid());
                TrackReporter.trackUserZoneClick(v, header.getRid());
            } else if (v == communityView) {
                CommunityDetailActivity.start(v.getContext(), header.getCommunityId());
            } else if (v == followStateView) {
                if (header instanceof IFollowState) {
                    FollowStateHelper.onFollowClick(getContext(), (IFollowState) header,
                            new FollowStateHelper.SessionResultCallback(header.getRid()) {
                                @Override
                                public void handleResult(int result) {
                                    //仍是同一用户时才更新状态
                                    if (ArticleHeaderView.this.header != null && ArticleHeaderView.this.header.getRid() == resultCode) {
                                        setupFollowStateInner(result);
                                    }
                                }
                            });
                }
            } else if (v == operateView) {
                // The menus need a FragmentActivity. If the view's context does not resolve to
                // one, the tap is ignored.
                Activity activity = ActivityUtils.toActivity(v.getContext());
                if (!(activity instanceof FragmentActivity)) {
                    return;
                }
                if (header instanceof ArticleComment) {
                    // A comment opens its menu only when its item view type is 20. A reply always
                    // opens its menu.
                    if (((ArticleComment) header).getItemViewType() == 20) {
                        getCommentMenuHelper((FragmentActivity) activity).showOperateMenu((ArticleComment) header);
                    }
                } else if (header instanceof ArticleCommentReply) {
                    getReplyMenuHelper((FragmentActivity) activity).showOperateMenu((ArticleCommentReply) header);
                }
            }
        }
    }
}
