/*
 * Collects layout resource ids for multi-type list items as public static final int constants
 * inside the nested ItemLayouts class. Factories and view holders can then reference each item
 * layout under one name. Every value comes straight from the R.layout class of the
 * com.mibelor.ggspace.main package, so these constants only rename resources and hold no logic.
 * Some resources are reached through more than one constant: groupLayout and groupAliasLayout both
 * point at item_multi_group.
 */
package com.galtenor.kxqp.community.adapter.helper;

import com.mibelor.ggspace.main.R;

/**
 * Outer holder with no members of its own; every id lives in ItemLayouts. New item layouts belong
 * there next to the related entries. A constant should only be removed after checking every
 * factory that reads it, because these names are the only link from code to the layout files.
 */
public class LayoutIds {

    /**
     * 多布局
     */
    public static class ItemLayouts {
        /**
         * 默认一个view
         */
        public static final int defaultLayout= R.layout.item_multi_default;
        /**
         * 社区
         */
        public static final int communitiesLayout= R.layout.item_multi_communities;
        /**
         * 标题
         */
        public static final int titleLayout= R.layout.item_multi_title;
        /**
         * 单个话题
         */
        public static final int topicLayout= R.layout.item_multi_topic;
        /**
         * 帖子
         */
        public static final int articleLayout= R.layout.item_multi_article;
        /**
         * 话题
         */
        public static final int topicsLayout= R.layout.item_multi_topics;
        /**
         * 话题详情
         */
        public static final int topicIntroLayout= R.layout.item_multi_topic_intro;
        /**
         * 评论详情
         */
        public static final int articleCommentDetailLayout= R.layout.item_multi_article_comment_detail;
        /**
         * 社区管理团队
         */
        public static final int communityManagementTeamLayout= R.layout.item_multi_community_management_team;
        /**
         * 社区成员我自己
         */
        public static final int communityMemberMyselfLayout= R.layout.item_multi_community_member_myself;
        /**
         * 社区创作达人
         */
        public static final int communityCreationTalentsLayout= R.layout.item_multi_community_creation_talents;
        /**
         * 社区人员分组
         */
        public static final int communityRoleGroupLayout= R.layout.item_multi_community_role_group;
        /**
         * 回复评论
         */
        public static final int articleReplyLayout= R.layout.item_multi_article_reply;
        /**
         * 图片
         */
        public static final int pictureLayout= R.layout.item_multi_picture;
        /**
         * 帖子底部
         */
        public static final int articleBottomLayout= R.layout.item_multi_article_bottom;
        /**
         * 热门话题
         */
        public static final int popularTopicsLayout= R.layout.item_multi_popular_topics;
        /**
         * 热门帖子
         */
        public static final int popularArticleLayout= R.layout.item_multi_popular_article;
        /**
         * 横向滚动
         */
        public static final int singleRowScrollLayout= R.layout.item_multi_single_row_scroll;
        /**
         * 推荐社区
         */
        public static final int recommendCommunityLayout= R.layout.item_multi_recommend_community;
        /**
         * 加入的社区
         */
        public static final int joinedCommunitiesLayout= R.layout.item_multi_joined_communitie;
        /**
         * 帖子评论
         */
        public static final int articleCommentLayout= R.layout.item_multi_article_comment;
        /**
         * 帖子顶部
         */
        public static final int articleTopLayout= R.layout.item_multi_article_top;
        /**
         * 评论标题
         */
        public static final int articleCommentHeaderLayout= R.layout.item_multi_article_comment_header;
        /**
         * 帖子视频
         */
        public static final int articleVideoLayout= R.layout.item_multi_article_video;
        /**
         * 富文本
         */
        public static final int richTextLayout= R.layout.item_multi_rich_text;
        /**
         * 帖子话题
         */
        public static final int articleTopicsLayout= R.layout.item_multi_article_topics;
        /**
         * 帖子置顶
         */
        public static final int articleStickLayout= R.layout.item_multi_article_stick;
        /**
         * 竖线
         */
        public static final int lineLayout= R.layout.item_multi_line;
        /**
         * 单个社区所属下的排行榜
         */
        public static final int singleCommunityRankingLayout= R.layout.item_multi_single_community_ranking;
        /**
         * 社区所属排行榜单个内容
         */
        public static final int singleCommunityRankingItemLayout= R.layout.item_multi_single_community_ranking_item;
        /**
         * 竖版视频帖子
         */
        public static final int articleVideoVerticalLayout= R.layout.item_multi_article_video_vertical;
        /**
         * 圈子操作层
         */
        public static final int circleOperateLayout= R.layout.item_multi_circle_operate;
        /**
         * 圈子操作层2
         */
        public static final int circleOperateTwoLayout= R.layout.item_multi_circle_operate_two;
        /**
         * 文字操作层
         */
        public static final int textOperateLayout= R.layout.item_multi_text_operate;
        /**
         * 圈子帖子搜索结果页面
         */
        public static final int articleSearchLayout= R.layout.item_multi_article_search;
        /**
         * Layout for the card that groups planet KOL users; paired with the single-user layout
         * below.
         */
        public static final int planetKolUsersCardLayout= R.layout.item_multi_planet_kol_users_card;
        /**
         * Layout for a single planet KOL user entry.
         */
        public static final int planetKolUserLayout= R.layout.item_multi_planet_kol_user;
        /**
         * Layout for the all-planet entry.
         */
        public static final int allPlanetLayout= R.layout.item_multi_all_planet;
        /**
         * 群组
         */
        public static final int groupLayout = R.layout.item_multi_group;
        /**
         * 房间
         */
        public static final int voiceRoomLayout = R.layout.item_multi_voice_room;
        /**
         * 房间
         */
        public static final int voiceRoomFighterLayout = R.layout.item_multi_voice_room_fighter;
        /**
         * 微信号
         */
        public static final int voiceRoomWechatLayout = R.layout.item_multi_voice_room_wechat;
        /**
         * 一条动态中关联的新闻样式
         */
        public static final int articleNewsLayout = R.layout.item_multi_article_news;
        /**
         * Layout for the second-creation article item, the type that ItemTypeRegistry registers
         * under 42 with its 二创帖子 comment.
         */
        public static final int articleSecondCreationLayout = R.layout.item_multi_article_second_creation;
        //房间列表的header
        public static final int roomListHeaderLayout = R.layout.item_multi_room_list_header;
        //房间列表的header
        public static final int roomListHeaderFighterLayout = R.layout.item_multi_room_list_header_fighter;
        //     群组别名布局
        public static final int groupAliasLayout = R.layout.item_multi_group;
    }
}
