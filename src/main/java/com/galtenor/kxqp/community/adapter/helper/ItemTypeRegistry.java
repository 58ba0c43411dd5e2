/*
 * Maps integer item view types to ItemViewFactory instances and resolves a factory for a given
 * type. The static block fills a SparseArray once, when the class loads, and getHandler only reads
 * it afterwards. Because each factory is built once and held in a static field, every caller of
 * getHandler shares the same instance for a type. Key 2000 holds the fallback factory, and any
 * type without an entry resolves to it. The same numbers drive the span cases in
 * MultiSpanSizeLookupHelper (18, 19, 31, 32, 37), so renumbering a type here means renumbering it
 * there too.
 */
package com.galtenor.kxqp.community.adapter.helper;

import android.util.SparseArray;

import com.galtenor.kxqp.community.adapter.base.ItemViewFactory;
import com.galtenor.kxqp.community.adapter.community.AccessedCommunitiesAdapter;
import com.galtenor.kxqp.community.adapter.community.AllPlanetAdapter;
import com.galtenor.kxqp.community.adapter.community.ArticleAdapter;
import com.galtenor.kxqp.community.adapter.community.ArticleBottomAdapter;
import com.galtenor.kxqp.community.adapter.community.ArticleBriefAdapter;
import com.galtenor.kxqp.community.adapter.community.ArticleCommentAdapter;
import com.galtenor.kxqp.community.adapter.community.ArticleCommentDetailAdapter;
import com.galtenor.kxqp.community.adapter.community.ArticleCommentHeaderAdapter;
import com.galtenor.kxqp.community.adapter.community.ArticleNewsAdapter;
import com.galtenor.kxqp.community.adapter.community.ArticleReplyAdapter;
import com.galtenor.kxqp.community.adapter.community.ArticleRichTextAdapter;
import com.galtenor.kxqp.community.adapter.community.ArticleSearchAdapter;
import com.galtenor.kxqp.community.adapter.community.ArticleSecondCreationAdapter;
import com.galtenor.kxqp.community.adapter.community.ArticleStickAdapter;
import com.galtenor.kxqp.community.adapter.community.ArticleTopAdapter;
import com.galtenor.kxqp.community.adapter.community.ArticleTopicsAdapter;
import com.galtenor.kxqp.community.adapter.community.ArticleVideoAdapter2;
import com.galtenor.kxqp.community.adapter.community.ArticleVideoPreviewAdapter;
import com.galtenor.kxqp.community.adapter.community.CircleOperateAdapter;
import com.galtenor.kxqp.community.adapter.community.CircleOperateGroupAdapter;
import com.galtenor.kxqp.community.adapter.community.CommunitiesAdapter2;
import com.galtenor.kxqp.community.adapter.community.CommunityCreationTalentsAdapter;
import com.galtenor.kxqp.community.adapter.community.CommunityManagementTeamAdapter;
import com.galtenor.kxqp.community.adapter.community.CommunityMemberMyselfAdapter;
import com.galtenor.kxqp.community.adapter.community.CommunityRoleGroupAdapter;
import com.galtenor.kxqp.community.adapter.community.DefaultAdapter;
import com.galtenor.kxqp.community.adapter.community.JoinedCommunityAdapter;
import com.galtenor.kxqp.community.adapter.community.LineAdapter;
import com.galtenor.kxqp.community.adapter.community.PictureAdapter;
import com.galtenor.kxqp.community.adapter.community.PlanetsKolUserAdapter;
import com.galtenor.kxqp.community.adapter.community.PlanetsKolUsersCardAdapter;
import com.galtenor.kxqp.community.adapter.community.PopularTopicsAdapter;
import com.galtenor.kxqp.community.adapter.community.RecommendCommunityAdapter;
import com.galtenor.kxqp.community.adapter.community.SingleCommunityRankingAdapter;
import com.galtenor.kxqp.community.adapter.community.SingleCommunityRankingItemAdapter;
import com.galtenor.kxqp.community.adapter.community.TeamRequirementGroupAdapter;
import com.galtenor.kxqp.community.adapter.community.TeamRequirementGroupFighterAdapter;
import com.galtenor.kxqp.community.adapter.community.TextOperateAdapter;
import com.galtenor.kxqp.community.adapter.community.TitleAdapter;
import com.galtenor.kxqp.community.adapter.community.TopicAdapter2;
import com.galtenor.kxqp.community.adapter.community.TopicDetailAdapter;
import com.galtenor.kxqp.community.adapter.community.TopicsAdapter;
import com.galtenor.kxqp.community.adapter.community.VoiceRoomAdapter;
import com.galtenor.kxqp.community.adapter.community.VoiceRoomHeaderAdapter;
import com.galtenor.kxqp.community.adapter.community.VoiceRoomWechatAdapter;

/**
 * 条目类型到对应处理者的映射，未注册的类型使用默认处理者（2000）
 */
public class ItemTypeRegistry {
    /**
     * Keyed by view type. append is cheapest when keys arrive in ascending order, as they do
     * throughout the static block.
     */
    private final static SparseArray<ItemViewFactory> handlers = new SparseArray<>();

    static {
        // Keys must stay unique. A repeated key would replace the earlier factory, because append
        // falls back to a normal put for a key that is not above the last one.
        handlers.append(0, new CommunitiesAdapter2());
        handlers.append(1, new TitleAdapter());
        handlers.append(2, new TopicAdapter2());
        handlers.append(3, new ArticleBriefAdapter());
        // No factory is registered for type 4, so getHandler(4) returns the default factory stored
        // at 2000.
        handlers.append(5, new TopicsAdapter());
        handlers.append(6, new TopicDetailAdapter());
        handlers.append(7, new ArticleCommentDetailAdapter());
        handlers.append(8, new CommunityManagementTeamAdapter());
        handlers.append(9, new CommunityMemberMyselfAdapter());
        handlers.append(10, new CommunityCreationTalentsAdapter());
        handlers.append(11, new CommunityRoleGroupAdapter());
        handlers.append(12, new ArticleReplyAdapter());
        handlers.append(13, new PictureAdapter());
        handlers.append(14, new ArticleBottomAdapter());
        handlers.append(15, new PopularTopicsAdapter());
        handlers.append(16, new ArticleAdapter());
        handlers.append(17, new AccessedCommunitiesAdapter());
        handlers.append(18, new RecommendCommunityAdapter());
        handlers.append(19, new JoinedCommunityAdapter());
        handlers.append(20, new ArticleCommentAdapter());
        handlers.append(21, new ArticleTopAdapter());
        handlers.append(22, new ArticleCommentHeaderAdapter());
        handlers.append(23, new ArticleVideoAdapter2());
        handlers.append(24, new ArticleRichTextAdapter());
        handlers.append(25, new ArticleTopicsAdapter());
        handlers.append(26, new ArticleStickAdapter());
        handlers.append(27, new LineAdapter());
        handlers.append(28, new SingleCommunityRankingAdapter());
        handlers.append(29, new SingleCommunityRankingItemAdapter());

        // Types 31 and 32 also get fractional widths in MultiSpanSizeLookupHelper, a fifth and a
        // third of the row.
        handlers.append(30, new ArticleVideoPreviewAdapter());
        handlers.append(31, new CircleOperateAdapter());
        handlers.append(32, new CircleOperateGroupAdapter());
        handlers.append(33, new TextOperateAdapter());

        // Type 37 is given half a row in MultiSpanSizeLookupHelper, the same as type 19.
        handlers.append(34, new ArticleSearchAdapter());
        handlers.append(35, new PlanetsKolUsersCardAdapter());
        handlers.append(36, new PlanetsKolUserAdapter());
        handlers.append(37, new AllPlanetAdapter());
        handlers.append(38, new TeamRequirementGroupAdapter());
        handlers.append(39, new VoiceRoomAdapter());
        handlers.append(40, new VoiceRoomWechatAdapter());

        handlers.append(41, new ArticleNewsAdapter());
        //二创帖子item
        handlers.append(42, new ArticleSecondCreationAdapter());
        handlers.append(43, new VoiceRoomHeaderAdapter());
        // 44 is the highest regular type; the fallback key 2000 is appended after it, which keeps
        // the keys ascending.
        handlers.append(44, new TeamRequirementGroupFighterAdapter());

        // 默认
        handlers.append(2000, new DefaultAdapter());
    }

    /**
     * Never returns null while key 2000 is registered. For example, getHandler(16) returns the
     * ArticleAdapter instance, and getHandler(4) or getHandler(-1) returns the DefaultAdapter
     * instance.
     */
    public static ItemViewFactory getHandler(int itemViewType) {
        ItemViewFactory handler = handlers.get(itemViewType);
        if (handler == null) {
            // Any type not in the array, including negative or never-registered values, lands on
            // the default factory.
            handler = handlers.get(2000);
        }
        return handler;
    }
}
