/*
 * Builds analytics event objects for the community screens (reviews, replies, dialogs, detail
 * tabs, app buttons) and passes each one to an uploader in the same call. Most tracker methods
 * start from a small builder that sets page_type and current_page, then add a game package and a
 * content key such as "evaluate_12" before setting button or dialog labels. current_page is
 * usually found by looking up the caller's Activity class in a static map. The nested trackers
 * hold no state; the only shared state is the two class-to-name maps, filled once in the static
 * initializer. The builder must run before labels are composed, because many labels are prefixed
 * with current_page or expose_banner_area read back from the half-built event.
 */
package com.galtenor.kxqp.community.helper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.mibelor.bytedancebi.bean.BiEventAppButtonClick;
import com.mibelor.bytedancebi.bean.BiEventBrowsePage;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventContent;
import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.bytedancebi.bean.BiEventFeatureDisplay;
import com.mibelor.bytedancebi.bean.BiEventPageOpen;
import com.mibelor.bytedancebi.bean.BiSendContentEvent;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.bytedancebi.upload.BiEventUploader;
import com.mibelor.bytedancebi.util.DurationUtil;
import com.mibelor.bytedancebi.viewtracker.TrackerViewHandle;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerUtil;
import com.galtenor.kxqp.bean.AppButtonDisplayResult;
import com.galtenor.kxqp.bitmap.bean.RankingItem;
import com.galtenor.kxqp.community.model.entity.AppComment;
import com.galtenor.kxqp.community.model.entity.ReasonResult;
import com.galtenor.kxqp.community.ui.AppCommentDetailActivity;
import com.galtenor.kxqp.community.ui.AppCommentFragment;
import com.galtenor.kxqp.community.ui.AppDetailActivity;
import com.galtenor.kxqp.community.ui.AppDetailFragment;
import com.galtenor.kxqp.community.ui.AppDetailUserRankFragment;
import com.galtenor.kxqp.community.ui.AppServiceFragment;
import com.galtenor.kxqp.community.ui.CommentHotActivity;
import com.galtenor.kxqp.community.ui.CommentHotFragment;
import com.galtenor.kxqp.community.ui.CommentPersonalHomeFragment;
import com.galtenor.kxqp.community.ui.CommunityHomeFragment;
import com.galtenor.kxqp.community.ui.LotteryActivity;
import com.galtenor.kxqp.community.ui.PersonalHomeActivity;
import com.galtenor.kxqp.community.ui.PublishCommentActivity;
import com.galtenor.kxqp.community.ui.TitleWallActivity;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.ui.accelerate.AccelerateActivity;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.mine.v3.MineFragment3;
import com.galtenor.kxqp.gs.ui.setting.v2.SettingActivity2;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import io.reactivex.disposables.CompositeDisposable;

import java.util.HashMap;

/**
 * 社区相关埋点上报工具类
 * <p>
 * 按事件类型分为不同的 Tracker（Click/BrowsePage/PageOpen 等）。
 */
public class CommunityTrackHelper {
    /** Shared handles some screens reach the trackers through. */
    public static final ClickTracker clickTracker = new ClickTracker();
    /**
     * The nested tracker classes have only static methods and no fields, so a call made through
     * one of these references runs the static method and uses no instance data.
     */
    public static final PageOpenTracker pageTracker = new PageOpenTracker();
    public static final ContentEventTracker reportTracker = new ContentEventTracker();

    // ==================== 配置映射 ====================

    /**
     * Activity到一级区域的映射
     */
    private static final HashMap<Class<? extends Activity>, String> activityPageNames = new HashMap<>();

    /**
     * Fragment到二级区域的映射
     */
    private static final HashMap<Class<? extends Fragment>, String> fragmentPageNames = new HashMap<>();

    static {
        // Both maps are filled once, when the class is first loaded. No code shown here changes
        // them afterward, so every lookup below only reads them.
        initFragmentPageNames();

        // Activity 页面映射（一级区域）
        activityPageNames.put(AppDetailActivity.class, "详情页");
        // Keys are exact Activity classes. getActivityPageName looks up activity.getClass(), so a
        // subclass of any activity listed here is not matched and gets the unknown-page label
        // instead.
        activityPageNames.put(AppCommentDetailActivity.class, "评价详情页");
        activityPageNames.put(PublishCommentActivity.class, "评价编辑页");
        activityPageNames.put(CommentHotActivity.class, "游评榜页");
        activityPageNames.put(TitleWallActivity.class, "称号墙");
        activityPageNames.put(LotteryActivity.class, "抽奖页");
        activityPageNames.put(PersonalHomeActivity.class, "个人主页");
        activityPageNames.put(AccelerateActivity.class, "游戏加速页");
        activityPageNames.put(SettingActivity2.class, "设置页面");
    }

    /**
     * Only one fragment class is registered, so getFragmentPageName returns a non-null name only
     * for CommunityHomeFragment. reportPageBrowse depends on that missing name to switch to
     * activity-plus-tab naming for every other fragment.
     */
    private static void initFragmentPageNames() {
        // 社区首页
        fragmentPageNames.put(CommunityHomeFragment.class, "社区首页");

    }

    // ==================== 配置方法 ====================

    /**
     * 根据 Activity 获取一级区域名称，未登记的页面返回"社区未知页面"
     */
    public static String getActivityPageName(Context context) {
        // The Context is resolved to its Activity through ActivityUtils.toActivity. A null result
        // falls back to the same unknown-page label used for unregistered screens.
        Activity activity = ActivityUtils.toActivity(context);
        if (activity == null) {
            return "社区未知页面";
        }
        // An unregistered activity gets the same fallback, so this method never returns null. A
        // screen missing from the map reports "社区未知页面" as its page.
        String name = activityPageNames.get(activity.getClass());
        return name != null ? name : "社区未知页面";
    }

    /**
     * 根据 Fragment 获取二级区域名称，未登记的 Fragment 返回 null
     */
    public static String getFragmentPageName(Fragment fragment) {
        // The empty cases return different values. A null fragment gives an empty string, while a
        // non-null fragment missing from the map gives null from HashMap.get. reportPageBrowse
        // tests the result with TextUtils.isEmpty, so both count as "no fragment name".
        if (fragment == null) {
            return "";
        }
        return fragmentPageNames.get(fragment.getClass());
    }

    /**
     * 获取Fragment的二级区域名称（处理特殊逻辑）
     */
    static String getFragmentSecondArea(Fragment fragment) {
        // Comment fragments are split by sort order. getSortType() equal to "hot" picks the
        // ranking-tab label, and any other value, including null, picks the ordinary comment-tab
        // label, because the constant's equals is called rather than the sort type's. Every other
        // fragment falls through to getFragmentTabName.
        if (fragment instanceof AppCommentFragment) {
            AppCommentFragment commentFragment = (AppCommentFragment) fragment;
            return "hot".equals(commentFragment.getSortType()) ? "游戏详情页游评分榜tab" : "详情页评价tab";
        }
        return getFragmentTabName(fragment);
    }

    /**
     * 获取Fragment的Tab名称，未识别的 Fragment 返回"未知tab"
     */
    static String getFragmentTabName(Fragment fragment) {
        // The instanceof checks run in order and the first match wins, so a subclass of one of
        // these fragments gets its parent's label. Anything unmatched, including a null fragment
        // (instanceof is false for null), returns "未知tab".
        if (fragment instanceof AppDetailFragment) {
            return "详情页详情tab";
        }
        if (fragment instanceof AppCommentFragment) {
            return "详情页评价tab";
        }
        if (fragment instanceof AppServiceFragment) {
            return "详情页服务tab";
        }
        if (fragment instanceof CommentHotFragment) {
            CommentHotFragment hotFragment = (CommentHotFragment) fragment;
            // getHotType() of 0 maps to the recommend tab, and every other value, including
            // negatives, maps to the overall ranking tab.
            return hotFragment.getHotType() == 0 ? "游评榜页_推荐tab" : "游评榜页_游评总榜tab";
        }
        if (fragment instanceof MineFragment3) {
            return "我的页面";
        }
        if (fragment instanceof CommentPersonalHomeFragment) {
            return "个人主页评价tab";
        }

        return "未知tab";
    }

    /**
     * 构建页面描述（一级页面 + 二级区域）
     */
    public static PageDes getPageDes(Fragment fragment) {
        // fragment must be non-null, because getActivity() is called on it directly. Example: a
        // comment fragment sorted by "hot" hosted in AppDetailActivity yields firstPage "详情页" and
        // secondArea "游戏详情页游评分榜tab".
        PageDes des = new PageDes();
        des.firstPage = getActivityPageName(fragment.getActivity());
        des.secondArea = getFragmentSecondArea(fragment);
        return des;
    }

    // ==================== 工具方法 ====================

    /**
     * 根据评价ID获取评价深联键
     *
     * @param evaluateId 评价ID
     * @return content 字段值，格式为 "evaluate_" + id
     */
    static String getEvaluateKey(int evaluateId) {
        // Review keys use the type-0 prefix, so id 57 gives "evaluate_57". There is no range check
        // here, so 0 or a negative id still produces a key. The click and send builders add a
        // position > 0 guard before calling this.
        return getEvaluatePrefix(0) + evaluateId;
    }

    /**
     * 根据回复ID获取回复深联键
     *
     * @param replyId 回复ID
     * @return content 字段值，格式为 "evaluate_reply_" + id
     */
    static String getEvaluateReplyKey(int replyId) {
        // Reply keys use the type-1 prefix, so reply id 9 gives "evaluate_reply_9". As with review
        // keys, there is no range check.
        return getEvaluatePrefix(1) + replyId;
    }

    /**
     * 判断 ssid 是否不属于当前用户
     *
     * @param context 上下文
     * @param ssid    用户ID
     * @return true 表示 context 为空，或 ssid 与当前用户 ID 不一致
     */
    public static boolean isDifferentChannel(Context context, int ssid) {
        // A null context cannot be compared with the signed-in user, so it counts as a different
        // user. Callers then report the other-user labels, or the is_elses_page flag, whenever no
        // context is available.
        if (context == null) {
            return true;
        }
        return ssid != getCurrentChannel(context);
    }

    /**
     * 获取当前用户ID
     *
     * @param context 上下文
     * @return 用户ID
     */
    private static int getCurrentChannel(Context context) {
        // The user id comes from UserPreferenceHelper.getUserId. isDifferentChannel compares it
        // with ssid by plain int equality.
        return UserPreferenceHelper.getUserId(context);
    }

    /**
     * Only 0 selects the review prefix. Any other value, such as 1, 2 or -1, selects the reply
     * prefix. Callers pass ReasonResult.type, complaint types or a second int argument here, so
     * each of those values follows this 0-means-review rule.
     */
    static String getEvaluatePrefix(int type) {
        return type == 0 ? "evaluate_" : "evaluate_reply_";
    }

    // ==================== Tracker内部类 ====================

    /**
     * 点击相关埋点 Tracker — BiEventClick
     */
    public static class ClickTracker {

        /**
         * This event is built by hand instead of through buildHomeClick, so current_page is the
         * caller's page string rather than the activity-map lookup. Both labels are plain
         * concatenations: page is prefixed to buttonText for button_name, and buttonFunction is
         * appended to the fixed ranking-page entry text for button_function.
         */
        public static void  trackHomeEntryClick(String page, String buttonText, String buttonFunction) {
            BiEventClick clickEvent = new BiEventClick();
            clickEvent.page_type = "主页";
            clickEvent.current_page = page;
            clickEvent.button_name = page + buttonText;
            clickEvent.button_function = "进入游评榜页" + buttonFunction;
            BiUploadHelper.getInstance().reportClick(clickEvent);
        }

        /**
         * 详情页 Tab 按钮点击埋点
         * 示例：ClickTracker.trackDetailClick(fragment, pkgName, buttonText)
         */
        public static void trackDetailClick(Fragment fragment, String pkgName, String buttonText) {
            // fillDetailButton picks the tab button name and function from the fragment type. The
            // "game" item is attached only when buttonText is non-empty, so a null or empty
            // buttonText sends the event with only game_packagename carrying the package.
            BiEventClick clickEvent = buildBaseClick(fragment.getActivity(), pkgName);
            fillDetailButton(clickEvent, fragment);
            if (!TextUtils.isEmpty(buttonText)) {
                clickEvent.set__items("game", pkgName);
            }
            BiUploadHelper.getInstance().reportClick(clickEvent);
        }

        /**
         * 游评榜页 Tab 按钮点击埋点
         * 示例：trackDetailPageClick(fragment)
         */
        public static void trackDetailPageClick(Fragment fragment) {
            // buildHomeClick must run first, because fillReviewTabButton reads
            // clickEvent.current_page to compose expose_banner_area. In the other order, the area
            // would be built from a current_page that has not been assigned yet.
            BiEventClick clickEvent = buildHomeClick(fragment.getActivity());
            fillReviewTabButton(clickEvent, fragment);
            BiUploadHelper.getInstance().reportClick(clickEvent);
        }

        /**
         * 详情页公告点击埋点
         * 示例：trackDetailNoticeClick(context, pkgName)
         */
        public static void trackDetailNoticeClick(Context context, String pkgName) {
            // No button_function is set for the notice button. Only the page, the package from
            // buildBaseClick and the fixed button name are reported.
            BiEventClick clickEvent = buildBaseClick(context, pkgName);
            clickEvent.button_name = "详情页公告按钮";
            BiUploadHelper.getInstance().reportClick(clickEvent);
        }

        /**
         * 应用介绍查看全部
         * 示例：trackSummaryMoreClick(fragment, pkgName)
         */
        public static void trackSummaryMoreClick(Fragment fragment, String pkgName) {
            // buildExposeClick puts the tab name in expose_banner_area, and that name becomes the
            // button-name prefix. Inside AppDetailFragment, the name becomes "详情页详情tab应用介绍查看全部".
            BiEventClick clickEvent = buildExposeClick(fragment, pkgName);
            clickEvent.button_name = clickEvent.expose_banner_area + "应用介绍查看全部";
            BiUploadHelper.getInstance().reportClick(clickEvent);
        }

        /**
         * 玩家评价查看全部
         * 示例：trackMoreEvaluationLabelClick(fragment, pkgName)
         */
        public static void trackMoreEvaluationLabelClick(Fragment fragment, String pkgName) {
            // The prefix is the tab name, and the function always points to the comment tab,
            // whichever fragment the button sits in.
            BiEventClick clickEvent = buildExposeClick(fragment, pkgName);
            clickEvent.button_name = clickEvent.expose_banner_area + "玩家评价查看全部";
            clickEvent.button_function = "进入评价tab";
            BiUploadHelper.getInstance().reportClick(clickEvent);
        }

        /**
         * 玩家评价更多评价
         * 示例：trackMoreEvaluationClick(fragment, pkgName)
         */
        public static void trackMoreEvaluationClick(Fragment fragment, String pkgName) {
            // Same construction as trackMoreEvaluationLabelClick. Only the button-name suffix
            // differs, and the function is the same comment-tab entry.
            BiEventClick clickEvent = buildExposeClick(fragment, pkgName);
            clickEvent.button_name = clickEvent.expose_banner_area + "玩家评价更多评价";
            clickEvent.button_function = "进入评价tab";
            BiUploadHelper.getInstance().reportClick(clickEvent);
        }

        /**
         * 缺少评价时去评价按钮点击埋点
         * 示例：trackMissingReviewClick(fragment, pkgName)
         */
        public static void trackMissingReviewClick(Fragment fragment, String pkgName) {
            // The function depends on where the button sits. In the detail tab it switches to the
            // comment tab, and in any other fragment, or a null fragment, it opens the comment
            // editor.
            BiEventClick clickEvent = buildExposeClick(fragment, pkgName);
            clickEvent.button_name = clickEvent.expose_banner_area + "缺少评价时去评价按钮";
            if (fragment instanceof AppDetailFragment) {
                clickEvent.button_function = "进入评价tab";
            } else {
                clickEvent.button_function = "进入评价编辑页";
            }
            BiUploadHelper.getInstance().reportClick(clickEvent);
        }

        // ===== 评价结果页埋点 =====

        /**
         * 评价相关按钮点击埋点（按钮功能由调用方传入）
         * 示例：trackResultButtonClick(context, buttonType, result, pkgName)
         */
        public static void trackResultButtonClick(Context context, String buttonType, ReasonResult result, String pkgName) {
            // buttonType is used twice: it is the middle of button_name and the whole of
            // button_function. On page "评价详情页" with buttonType "回复", the name is "评价详情页回复按钮" and
            // the function is "回复". result must be non-null, because buildResultClick reads its id
            // and type.
            BiEventClick clickEvent = buildResultClick(context, result, pkgName);
            clickEvent.button_name = clickEvent.current_page + buttonType + "按钮";
            clickEvent.button_function = buttonType;
            BiUploadHelper.getInstance().reportClick(clickEvent);
        }

        /**
         * 评价相关底部按钮点击埋点
         * 示例：trackBottomResultButtonClick(context, buttonType, result, pkgName)
         */
        public static void trackBottomResultButtonClick(Context context, String buttonType, ReasonResult result, String pkgName) {
            // Unlike trackResultButtonClick, this leaves button_function unset and puts the bottom
            // marker between the page and the button type in the name.
            BiEventClick clickEvent = buildResultClick(context, result, pkgName);
            clickEvent.button_name = clickEvent.current_page + "底部" + buttonType + "按钮";
            BiUploadHelper.getInstance().reportClick(clickEvent);
        }

        /**
         * 评价点赞/踩埋点
         * 示例：trackResultActionClick(context, type, result, pkgName)
         */
        public static void trackResultActionClick(Context context, int type, ReasonResult result, String pkgName) {
            // type goes through getEvaluateActionName, so type 3 on page "评价详情页" gives the name
            // "评价详情页取消评价点赞按钮". The same action text becomes the function.
            BiEventClick clickEvent = buildResultClick(context, result, pkgName);
            String action = getEvaluateActionName(type);
            clickEvent.button_name = clickEvent.current_page + action + "按钮";
            clickEvent.button_function = action;
            BiUploadHelper.getInstance().reportClick(clickEvent);
        }

        /**
         * 底部评价点赞/踩埋点
         * 示例：trackBottomResultActionClick(context, type, result, pkgName)
         */
        public static void trackBottomResultActionClick(Context context, int type, ReasonResult result, String pkgName) {
            // Same as trackResultActionClick, except that the bottom marker is inserted before the
            // action text in the name.
            BiEventClick clickEvent = buildResultClick(context, result, pkgName);

            String action = getEvaluateActionName(type);
            clickEvent.button_name = clickEvent.current_page + "底部" + action + "按钮";
            clickEvent.button_function = action;
            BiUploadHelper.getInstance().reportClick(clickEvent);
        }

        // ===== 详情页内点赞/踩按钮点击 =====

        /**
         * 点赞/取消点赞/踩/取消踩埋点（曝光区域为 Tab 名称）
         * 示例：trackExposeActionClick(fragment, type, position, pkgName)
         */
        public static void trackExposeActionClick(Fragment fragment, int type, int position, String pkgName) {
            // buildFragmentClick sets expose_banner_area to the tab name and attaches
            // "evaluate_"+position only when position is positive. A position of 0 still reports
            // the action, but without a content item.
            BiEventClick clickEvent = buildFragmentClick(fragment, pkgName, position);

            String action = getEvaluateActionName(type);
            clickEvent.button_name = clickEvent.expose_banner_area + action + "按钮";
            clickEvent.button_function = action;
            BiUploadHelper.getInstance().reportClick(clickEvent);
        }

        /**
         * 点赞/取消点赞/踩/取消踩埋点（曝光区域为二级区域）
         * 示例：trackExposeBottomActionClick(fragment, type, position, pkgName)
         */
        public static void trackExposeBottomActionClick(Fragment fragment, int type, int position, String pkgName) {
            // Differs from trackExposeActionClick only in the prefix source, which is
            // getFragmentSecondArea. Inside a comment fragment sorted by "hot", the prefix becomes
            // the ranking-tab label instead of the plain comment-tab label.
            BiEventClick clickEvent = buildFragmentExposeClick(fragment, pkgName, position);

            String action = getEvaluateActionName(type);
            clickEvent.button_name = clickEvent.expose_banner_area + action + "按钮";
            clickEvent.button_function = action;
            BiUploadHelper.getInstance().reportClick(clickEvent);
        }

        /**
         * 评价更多操作埋点（曝光区域为 Tab 名称）
         * 示例：trackReviewMoreClick(fragment, position, pkgName)
         */
        public static void trackReviewMoreClick(Fragment fragment, int position, String pkgName) {
            // position is a review id, not a list index. A positive value becomes the content key
            // "evaluate_"+position, and zero or a negative value adds no content item.
            BiEventClick clickEvent = buildFragmentClick(fragment, pkgName, position);

            clickEvent.button_name = clickEvent.expose_banner_area + "评价更多操作按钮";
            clickEvent.button_function = "评价更多操作";
            BiUploadHelper.getInstance().reportClick(clickEvent);
        }

        /**
         * 评价更多操作埋点（曝光区域为二级区域）
         * 示例：trackReviewMoreBottomClick(fragment, position, pkgName)
         */
        public static void trackReviewMoreBottomClick(Fragment fragment, int position, String pkgName) {
            // The labels match trackReviewMoreClick; only the expose area comes from the
            // second-area lookup instead of the tab name.
            BiEventClick clickEvent = buildFragmentExposeClick(fragment, pkgName, position);

            clickEvent.button_name = clickEvent.expose_banner_area + "评价更多操作按钮";
            clickEvent.button_function = "评价更多操作";
            BiUploadHelper.getInstance().reportClick(clickEvent);
        }

        /**
         * 评价进入按钮点击埋点（曝光区域为 Tab 名称）
         * 示例：trackReviewEntryClick(fragment, position, pkgName)
         */
        public static void trackReviewEntryClick(Fragment fragment, int position, String pkgName) {
            // In the detail tab the entry leads to the comment tab, and in every other fragment it
            // counts as a reply. The chosen text is used both as the button-name middle and as the
            // whole function.
            BiEventClick clickEvent = buildFragmentClick(fragment, pkgName, position);

            String buttonText;
            if (fragment instanceof AppDetailFragment) {
                buttonText = "进入评价tab";
            } else {
                buttonText = "评价回复";
            }
            clickEvent.button_name = clickEvent.expose_banner_area + buttonText + "按钮";
            clickEvent.button_function = buttonText;
            BiUploadHelper.getInstance().reportClick(clickEvent);
        }

        /**
         * 评价进入按钮点击埋点（曝光区域为二级区域）
         * 示例：trackReviewEntryBottomClick(fragment, position, pkgName)
         */
        public static void trackReviewEntryBottomClick(Fragment fragment, int position, String pkgName) {
            // Mirror of trackReviewEntryClick, with the prefix taken from the second-area lookup.
            BiEventClick clickEvent = buildFragmentExposeClick(fragment, pkgName, position);

            String buttonText;
            if (fragment instanceof AppDetailFragment) {
                buttonText = "进入评价tab";
            } else {
                buttonText = "评价回复";
            }
            clickEvent.button_name = clickEvent.expose_banner_area + buttonText + "按钮";
            clickEvent.button_function = buttonText;
            BiUploadHelper.getInstance().reportClick(clickEvent);
        }

        /**
         * 用户头像点击埋点（曝光区域为 Tab 名称）
         * 示例：trackAvatarClick(fragment, position, pkgName, ssid)
         */
        public static void trackAvatarClick(Fragment fragment, int position, String pkgName, int ssid) {
            // isDifferentChannel compares ssid with the signed-in user id and picks the other-user
            // or own-user labels. A fragment with no activity passes a null context, and that
            // selects the other-user labels.
            BiEventClick clickEvent = buildFragmentClick(fragment, pkgName, position);

            String buttonText;
            String buttonFunction;

            if (isDifferentChannel(fragment.getActivity(), ssid)) {
                buttonText = "评价他人头像按钮";
                buttonFunction = "进入他人个人主页";
            } else {
                buttonText = "评价自己头像按钮";
                buttonFunction = "进入自己个人主页";
            }
            clickEvent.button_name = clickEvent.expose_banner_area + buttonText;
            clickEvent.button_function = buttonFunction;
            BiUploadHelper.getInstance().reportClick(clickEvent);
        }

        /**
         * 用户头像点击埋点（曝光区域为二级区域）
         * 示例：trackAvatarBottomClick(fragment, position, pkgName, ssid)
         */
        public static void trackAvatarBottomClick(Fragment fragment, int position, String pkgName, int ssid) {
            // Mirror of trackAvatarClick, with the prefix taken from the second-area lookup
            // instead of the tab name.
            BiEventClick clickEvent = buildFragmentExposeClick(fragment, pkgName, position);

            String buttonText;
            String buttonFunction;

            if (isDifferentChannel(fragment.getActivity(), ssid)) {
                buttonText = "评价他人头像按钮";
                buttonFunction = "进入他人个人主页";
            } else {
                buttonText = "评价自己头像按钮";
                buttonFunction = "进入自己个人主页";
            }
            clickEvent.button_name = clickEvent.expose_banner_area + buttonText;
            clickEvent.button_function = buttonFunction;
            BiUploadHelper.getInstance().reportClick(clickEvent);
        }

        /**
         * 商店发现页用户头像点击埋点
         * 示例：trackContextAvatarClick(context, position, pkgName, ssid)
         */
        public static void trackContextAvatarClick(Context context, int position, String pkgName, int ssid) {
            // current_page is overwritten after the builder runs. The store discovery label
            // replaces the activity-map result and also becomes the button-name prefix.
            BiEventClick clickEvent = buildContextClick(context, pkgName, position);
            clickEvent.current_page = "商店发现页";

            String buttonText;
            String buttonFunction;

            if (isDifferentChannel(context, ssid)) {
                buttonText = "评价他人头像按钮";
                buttonFunction = "进入他人个人主页";
            } else {
                buttonText = "评价自己头像按钮";
                buttonFunction = "进入自己个人主页";
            }
            clickEvent.button_name = clickEvent.current_page + buttonText;
            clickEvent.button_function = buttonFunction;
            BiUploadHelper.getInstance().reportClick(clickEvent);
        }

        /**
         * 当前页面用户头像点击埋点
         * 示例：trackContextBottomAvatarClick(context, position, pkgName, ssid)
         */
        public static void trackContextBottomAvatarClick(Context context, int position, String pkgName, int ssid) {
            // Keeps the looked-up activity page as current_page and as the prefix. This is the one
            // difference from trackContextAvatarClick.
            BiEventClick clickEvent = buildContextClick(context, pkgName, position);

            String buttonText;
            String buttonFunction;

            if (isDifferentChannel(context, ssid)) {
                buttonText = "评价他人头像按钮";
                buttonFunction = "进入他人个人主页";
            } else {
                buttonText = "评价自己头像按钮";
                buttonFunction = "进入自己个人主页";
            }
            clickEvent.button_name = clickEvent.current_page + buttonText;
            clickEvent.button_function = buttonFunction;
            BiUploadHelper.getInstance().reportClick(clickEvent);
        }

        /**
         * 回复用户头像点击埋点
         * 示例：trackReplyAvatarClick(context, position, pkgName, ssid)
         */
        public static void trackReplyAvatarClick(Context context, int position, String pkgName, int ssid) {
            // Uses buildBottomContextClick, so a positive position is sent as a reply key
            // ("evaluate_reply_"+position) rather than a review key. The labels also name the
            // reply avatar instead of the review avatar.
            BiEventClick clickEvent = buildBottomContextClick(context, pkgName, position);

            String buttonText;
            String buttonFunction;

            if (isDifferentChannel(context, ssid)) {
                buttonText = "回复他人头像按钮";
                buttonFunction = "进入他人个人主页";
            } else {
                buttonText = "回复自己头像按钮";
                buttonFunction = "进入自己个人主页";
            }
            clickEvent.button_name = clickEvent.current_page + buttonText;
            clickEvent.button_function = buttonFunction;
            BiUploadHelper.getInstance().reportClick(clickEvent);
        }

        /**
         * 创作者中心点击埋点（Fragment）
         * 示例：trackCreatorCenterClick(fragment, pkgName)
         */
        public static void trackCreatorCenterClick(Fragment fragment, String pkgName) {
            // The Fragment form prefixes the tab name. trackContextCreatorCenterClick below builds
            // from a Context and prefixes the activity page name instead.
            BiEventClick clickEvent = buildExposeClick(fragment, pkgName);
            clickEvent.button_name = clickEvent.expose_banner_area + "创作者中心";
            clickEvent.button_function = "进入创作者中心";
            BiUploadHelper.getInstance().reportClick(clickEvent);
        }

        /**
         * 创作者中心点击埋点（Context）
         * 示例：trackContextCreatorCenterClick(context, pkgName)
         */
        public static void trackContextCreatorCenterClick(Context context, String pkgName) {
            // Built from the Context, so the prefix is the activity page name and a null pkgName
            // leaves the package unset.
            BiEventClick clickEvent = buildBaseClick(context, pkgName);
            clickEvent.button_name = clickEvent.current_page + "创作者中心";
            clickEvent.button_function = "进入创作者中心";
            BiUploadHelper.getInstance().reportClick(clickEvent);
        }

        /**
         * 探险家之都按钮点击埋点
         * 示例：trackAdventureEntryClick(fragment)
         */
        public static void trackAdventureEntryClick(Fragment fragment) {
            // Passes an empty string rather than null as the package, so buildBaseClick still
            // writes "" into game_packagename. The suffix has its own underscore, so inside
            // MineFragment3 the name reads "我的页面_探险家之都按钮".
            BiEventClick clickEvent = buildExposeClick(fragment, "");
            clickEvent.button_name = clickEvent.expose_banner_area + "_探险家之都按钮";
            clickEvent.button_function = "进入探险家之都页";
            BiUploadHelper.getInstance().reportClick(clickEvent);
        }

        /**
         * 荣誉殿堂按钮点击埋点
         * 示例：trackHonorHallClick(fragment)
         */
        public static void trackHonorHallClick(Fragment fragment) {
            // Same construction as trackAdventureEntryClick, including the empty package; only the
            // suffix and the function differ.
            BiEventClick clickEvent = buildExposeClick(fragment, "");
            clickEvent.button_name = clickEvent.expose_banner_area + "_荣誉殿堂按钮";
            clickEvent.button_function = "进入荣誉殿堂页";
            BiUploadHelper.getInstance().reportClick(clickEvent);
        }

        /**
         * 任务中心按钮点击埋点
         * 示例：trackTaskCenterClick(fragment)
         */
        public static void trackTaskCenterClick(Fragment fragment) {
            // Same construction again, with the task-center suffix and function.
            BiEventClick clickEvent = buildExposeClick(fragment, "");
            clickEvent.button_name = clickEvent.expose_banner_area + "_任务中心按钮";
            clickEvent.button_function = "进入任务中心页";
            BiUploadHelper.getInstance().reportClick(clickEvent);
        }

        /**
         * 打分按钮点击埋点
         * 示例：trackRatingClick(fragment, pkgName)
         */
        public static void trackRatingClick(Fragment fragment, String pkgName) {
            // The prefix is the tab name, and the function is always the comment editor, whatever
            // fragment is given.
            BiEventClick clickEvent = buildExposeClick(fragment, pkgName);
            clickEvent.button_name = clickEvent.expose_banner_area + "打分按钮";
            clickEvent.button_function = "进入评价编辑页";
            BiUploadHelper.getInstance().reportClick(clickEvent);
        }

        /**
         * 右下角写评价按钮点击埋点
         * 示例：trackWriteReviewClick(fragment, pkgName, position)
         */
        public static void trackWriteReviewClick(Fragment fragment, String pkgName, int position) {
            // position is attached as a review content key only when it is positive. The prefix is
            // the tab name from buildFragmentClick.
            BiEventClick clickEvent = buildFragmentClick(fragment, pkgName, position);
            clickEvent.button_name = clickEvent.expose_banner_area + "右下角写评价按钮";
            clickEvent.button_function = "进入评价编辑页";
            BiUploadHelper.getInstance().reportClick(clickEvent);
        }

        /**
         * 游评公约按钮点击埋点（Fragment）
         * 示例：trackReviewCovenantClick(fragment, pkgName)
         */
        public static void trackReviewCovenantClick(Fragment fragment, String pkgName) {
            // Fragment form: the prefix is the tab name from buildExposeClick.
            BiEventClick clickEvent = buildExposeClick(fragment, pkgName);
            clickEvent.button_name = clickEvent.expose_banner_area + "游评公约按钮";
            clickEvent.button_function = "进入游评公约";
            BiUploadHelper.getInstance().reportClick(clickEvent);
        }

        /**
         * 游评公约按钮点击埋点（Context）
         * 示例：trackContextConventionClick(context, pkgName)
         */
        public static void trackContextConventionClick(Context context, String pkgName) {
            // Context form of the covenant click: the prefix is the activity page name rather than
            // a tab name.
            BiEventClick clickEvent = buildBaseClick(context, pkgName);
            clickEvent.button_name = clickEvent.current_page + "游评公约按钮";
            clickEvent.button_function = "进入游评公约";
            BiUploadHelper.getInstance().reportClick(clickEvent);
        }

        /**
         * 游评发布时温馨提示弹窗--游评公约按钮点击事件
         * 示例：trackWarmTipConventionClick(context)
         */
        public static void trackWarmTipConventionClick(Context context) {
            // Dialog clicks go through buildPopupClick, so page_type is the dialog page type. No
            // package is passed, and the button name is written out in full instead of being built
            // from dialog_name.
            BiEventClick clickEvent = buildPopupClick(context, null);
            clickEvent.dialog_name = "游评发布时温馨提示弹窗";
            clickEvent.button_name = "游评发布时温馨提示弹窗游评公约按钮";
            clickEvent.button_function = "进入游评公约";
            BiUploadHelper.getInstance().reportClick(clickEvent);
        }

        /**
         * 欢迎游评创作弹窗--游评公约按钮点击事件
         * 示例：trackWelcomeConventionClick(context)
         */
        public static void trackWelcomeConventionClick(Context context) {
            // Same dialog page type. The covenant button name is spelled out rather than
            // concatenated, so renaming dialog_name does not change it.
            BiEventClick clickEvent = buildPopupClick(context, null);
            clickEvent.dialog_name = "欢迎游评创作弹窗";
            clickEvent.button_name = "欢迎游评创作弹窗游评公约按钮";
            clickEvent.button_function = "进入游评公约";
            BiUploadHelper.getInstance().reportClick(clickEvent);
        }

        /**
         * 欢迎游评创作弹窗--我知道了按钮点击事件
         * 示例：trackWelcomeKnowClick(context)
         */
        public static void trackWelcomeKnowClick(Context context) {
            // The acknowledge button in the welcome dialog is reported as leading to the comment
            // editor.
            BiEventClick clickEvent = buildPopupClick(context, null);
            clickEvent.dialog_name = "欢迎游评创作弹窗";
            clickEvent.button_name = "欢迎游评创作弹窗我知道了按钮";
            clickEvent.button_function = "进入评价编辑页";
            BiUploadHelper.getInstance().reportClick(clickEvent);
        }

        /**
         * 发布按钮点击埋点
         * 示例：trackPublishClick(context, pkgName)
         */
        public static void trackPublishClick(Context context, String pkgName) {
            // Only the name is set. No function and no content key are attached, even when a
            // review is being published.
            BiEventClick clickEvent = buildBaseClick(context, pkgName);

            clickEvent.button_name = clickEvent.current_page + "发布按钮";
            BiUploadHelper.getInstance().reportClick(clickEvent);
        }

        /**
         * 分享按钮点击埋点
         * 示例：trackShareClick(context, pkgName, position)
         */
        public static void trackShareClick(Context context, String pkgName, int position) {
            // A positive position attaches a review key, which ties the share event to the review
            // being shared.
            BiEventClick clickEvent = buildContextClick(context, pkgName, position);

            clickEvent.button_name = clickEvent.current_page + "分享按钮";
            BiUploadHelper.getInstance().reportClick(clickEvent);
        }

        /**
         * 底部分享按钮点击埋点
         * 示例：trackBottomShareClick(context, pkgName, position)
         */
        public static void trackBottomShareClick(Context context, String pkgName, int position) {
            // Same as trackShareClick, except for the bottom marker in the name.
            BiEventClick clickEvent = buildContextClick(context, pkgName, position);

            clickEvent.button_name = clickEvent.current_page + "底部分享按钮";
            BiUploadHelper.getInstance().reportClick(clickEvent);
        }

        /**
         * 评价更多操作弹窗按钮点击埋点
         * 示例：trackMoreOptionsDialogClick(context, "取消按钮", pkgName, position)
         */
        public static void trackMoreOptionsDialogClick(Context context, String buttonType, String pkgName, int position) {
            // The dialog name is built from current_page, so this dialog reports a different name
            // on each screen. On "评价详情页" it is "评价详情页_更多操作弹窗", and buttonType "取消按钮" gives the
            // button "评价详情页_更多操作弹窗_取消按钮".
            BiEventClick clickEvent = buildContentClick(context, pkgName, position);
            clickEvent.dialog_name = clickEvent.current_page + "_更多操作弹窗";
            clickEvent.button_name = clickEvent.dialog_name + "_" + buttonType;
            BiUploadHelper.getInstance().reportClick(clickEvent);
        }

        /**
         * 评价是否确认删除弹窗埋点
         * 示例：trackDeleteConfirmClick(context, "取消按钮", pkgName, position)
         */
        public static void trackDeleteConfirmClick(Context context, String buttonType, String pkgName, int position) {
            // The dialog name is fixed here, and the button name is that fixed text followed by
            // buttonType, with no separator.
            BiEventClick clickEvent = buildContentClick(context, pkgName, position);
            clickEvent.dialog_name = "评价是否确认删除弹窗";
            clickEvent.button_name = "评价是否确认删除弹窗" + buttonType;
            BiUploadHelper.getInstance().reportClick(clickEvent);
        }

        /**
         * 评价回复更多操作弹窗按钮点击埋点
         * 示例：trackMoreOptionsActionClick(context, "取消按钮", pkgName, position)
         */
        public static void trackMoreOptionsActionClick(Context context, String buttonType, String pkgName, int position) {
            // A positive position becomes a reply key. button_function is set only for the four
            // listed button types, and any other buttonType leaves it unset. The constants' equals
            // is called, so a null buttonType matches none of them.
            BiEventClick clickEvent = buildPopupContentClick(context, pkgName, position);
            clickEvent.dialog_name = clickEvent.current_page + "_更多操作弹窗";
            clickEvent.button_name = clickEvent.dialog_name + "_" + buttonType;
            if ("取消按钮".equals(buttonType)) {
                clickEvent.button_function = "关闭弹窗";
            } else if ("分享按钮".equals(buttonType)) {
                clickEvent.button_function = "分享评价";
            } else if ("修改按钮".equals(buttonType)) {
                clickEvent.button_function = "进入评价编辑页";
            } else if ("举报按钮".equals(buttonType)) {
                clickEvent.button_function = "进入举报页";
            }
            BiUploadHelper.getInstance().reportClick(clickEvent);
        }

        /**
         * 评价回复是否确认删除弹窗按钮点击埋点
         * 示例：trackReplyDeleteActionClick(context, "取消按钮", pkgName, position)
         */
        public static void trackReplyDeleteActionClick(Context context, String buttonType, String pkgName, int position) {
            // Only the cancel button gets a function; every other buttonType sends the name alone.
            BiEventClick clickEvent = buildPopupContentClick(context, pkgName, position);
            clickEvent.dialog_name = "评价回复是否确认删除弹窗";
            clickEvent.button_name = "评价回复是否确认删除弹窗" + buttonType;
            if ("取消按钮".equals(buttonType)) {
                clickEvent.button_function = "关闭弹窗";
            }
            BiUploadHelper.getInstance().reportClick(clickEvent);
        }

        /**
         * 首次完成评价弹窗点击事件
         * 示例：trackFirstReviewDialogClick(context, pkgName, isCriticMedalLayout)
         */
        public static void trackFirstReviewDialogClick(Context context, String pkgName, boolean isCriticMedalLayout) {
            // One flag picks both the dialog name and the button suffix. The critic layout reports
            // the wear button, and the other layout reports the join button.
            BiEventClick clickEvent = buildPopupClick(context, pkgName);
            if (isCriticMedalLayout) {
                clickEvent.dialog_name = "首次完成评价弹窗（评鉴师）";
                clickEvent.button_name = clickEvent.dialog_name + "去佩戴按钮";
            } else {
                clickEvent.dialog_name = "首次完成评价弹窗（非评鉴师）";
                clickEvent.button_name = clickEvent.dialog_name + "去加入按钮";
            }
            BiUploadHelper.getInstance().reportClick(clickEvent);
        }

        /**
         * 游戏结束邀请写评价弹窗点击事件
         * 示例：trackInviteReviewClick(pkgName, isReviewed, isComplete)
         */
        public static void trackInviteReviewClick(String pkgName, boolean isReviewed, boolean isComplete) {
            // Called with no context, so current_page is never assigned. isReviewed picks the
            // dialog name and isComplete picks the function on its own, so all four combinations
            // can be reported.
            BiEventClick clickEvent = buildPopupClick(null, pkgName);
            if (isReviewed) {
                clickEvent.dialog_name = "游戏结束邀请写评价弹窗（已评价）";
            } else {
                clickEvent.dialog_name = "游戏结束邀请写评价弹窗（未评价）";
            }
            clickEvent.button_name = clickEvent.dialog_name + "去评价按钮";
            if (isComplete) {
                clickEvent.button_function = "关闭弹窗";
            } else {
                clickEvent.button_function = "进入评价编辑页";
            }
            BiUploadHelper.getInstance().reportClick(clickEvent);
        }

        /**
         * 游戏结束邀请探险家之都弹窗开启按钮点击事件
         * 示例：trackAdventureInviteOpenClick()
         */
        public static void trackAdventureInviteOpenClick() {
            // No context and no package: only page_type, the dialog name, the button name and the
            // function are filled.
            BiEventClick clickEvent = buildPopupClick(null, null);
            clickEvent.dialog_name = "游戏结束邀请探险家之都弹窗";
            clickEvent.button_name = clickEvent.dialog_name + "开启按钮";
            clickEvent.button_function = "进入探险家之都页";
            BiUploadHelper.getInstance().reportClick(clickEvent);
        }

        /**
         * 游戏结束邀请探险家之都弹窗取消按钮点击事件
         * 示例：trackAdventureInviteCancelClick()
         */
        public static void trackAdventureInviteCancelClick() {
            // Same dialog as trackAdventureInviteOpenClick, with the cancel suffix and the
            // close-dialog function.
            BiEventClick clickEvent = buildPopupClick(null, null);
            clickEvent.dialog_name = "游戏结束邀请探险家之都弹窗";
            clickEvent.button_name = clickEvent.dialog_name + "取消按钮";
            clickEvent.button_function = "关闭弹窗";
            BiUploadHelper.getInstance().reportClick(clickEvent);
        }

        /**
         * 引导页按钮点击事件（第 1~3 页，跳过 / 下一步 / 我知道了）
         * 示例：trackGuideClick(context, pkgName, pageIndex, isSkip)
         */
        public static void trackGuideClick(Context context, String pkgName, int pageIndex, boolean isSkip) {
            // pageIndex 1 and 2 map to the first and second guide pages, and any other value maps
            // to the third page label. The suffix is the skip button whenever isSkip is true.
            // Otherwise it is the got-it button only for pageIndex 3 and the next button for every
            // other index. Examples: index 2 without skip gives "第二页引导下一步按钮", and index 3 without
            // skip gives "第三页引导我知道了按钮".
            BiEventClick clickEvent = buildBaseClick(context, pkgName);
            String pageText = pageIndex != 1 ? pageIndex != 2 ? "第三页引导" : "第二页引导"
                    : "第一页引导";
            clickEvent.button_name = new StringBuilder().append(pageText)
                    .append(isSkip ? "跳过按钮"
                    : pageIndex == 3 ? "我知道了按钮" : "下一步按钮").toString();
            BiUploadHelper.getInstance().reportClick(clickEvent);
        }

        /**
         * 个人评价分享弹窗按钮点击事件
         * 示例：trackShareDialogClick(context, buttonType, pkgName, position)
         */
        public static void trackShareDialogClick(Context context, String buttonType, String pkgName, int position) {
            // Fixed dialog name; the button name is that name followed by buttonType with no
            // separator. A positive position adds a review key.
            BiEventClick clickEvent = buildContentClick(context, pkgName, position);
            clickEvent.dialog_name = "个人评价分享弹窗";
            clickEvent.button_name = "个人评价分享弹窗" + buttonType;
            BiUploadHelper.getInstance().reportClick(clickEvent);
        }

        /**
         * 游评发布时温馨提示弹窗--按钮点击事件
         * 示例：trackWarmTipContinueClick(context, pkgName, isCriticMedalLayout)
         */
        public static void trackWarmTipContinueClick(Context context, String pkgName, boolean isCriticMedalLayout) {
            // The flag chooses between the continue-publishing and the re-edit button names; the
            // dialog name stays fixed.
            BiEventClick clickEvent = buildPopupClick(context, pkgName);
            clickEvent.dialog_name = "游评发布时温馨提示弹窗";
            if (isCriticMedalLayout) {
                clickEvent.button_name = clickEvent.dialog_name + "继续发布按钮";
            } else {
                clickEvent.button_name = clickEvent.dialog_name + "重新修改按钮";
            }
            BiUploadHelper.getInstance().reportClick(clickEvent);
        }

        /**
         * 提交按钮点击事件
         * 示例：trackSubmitClick(context, evaluateId, type)
         */
        public static void trackSubmitClick(Context context, int position, int totalPage) {
            // position is passed as the review id and totalPage as the prefix selector. totalPage
            // 0 gives "evaluate_"+position, any other value gives "evaluate_reply_"+position, and
            // a position of 0 or less adds no content item.
            BiEventClick clickEvent = buildReviewClick(context, position, totalPage);
            clickEvent.button_name = clickEvent.current_page + "提交按钮";
            BiUploadHelper.getInstance().reportClick(clickEvent);
        }

        /**
         * 商店发现页游评tab区域点击事件
         * 示例：trackStoreDetailClick(context, evaluateId, pkgName, isAppInfoArea)
         */
        public static void trackStoreDetailClick(Context context, int total, String page, boolean isDifferent) {
            // page is passed into buildContextClick's package slot and total into its content
            // slot, so page lands in game_packagename and a positive total becomes
            // "evaluate_"+total. current_page is then replaced by the store discovery label.
            // isDifferent chooses the app-info area, which opens the detail page, or the content
            // area, which opens the review detail page.
            BiEventClick clickEvent = buildContextClick(context, page, total);
            clickEvent.current_page = "商店发现页";
            if (isDifferent) {
                clickEvent.button_name = "商店发现页游评tab应用信息区域";
                clickEvent.button_function = "进入详情页";
            } else {
                clickEvent.button_name = "商店发现页游评tab内容区域";
                clickEvent.button_function = "进入评价详情页";
            }
            BiUploadHelper.getInstance().reportClick(clickEvent);
        }

        /**
         * 评价区域点击埋点
         * 示例：trackReviewContentClick(fragment, position, pkgName)
         */
        public static void trackReviewContentClick(Fragment fragment, int position, String pkgName) {
            // The prefix is the tab name, and a positive position adds the review key of the
            // review that was opened.
            BiEventClick clickEvent = buildFragmentClick(fragment, pkgName, position);

            clickEvent.button_name = clickEvent.expose_banner_area + "评价内容";
            clickEvent.button_function = "进入评价详情页";
            BiUploadHelper.getInstance().reportClick(clickEvent);
        }

        /** The detail tab names the comment clicks after the comment; they report as the review clicks. */
        public static void trackCommentReplyClick(Fragment fragment, int position, String pkgName) {
            trackReviewContentClick(fragment, position, pkgName);
        }

        /**
         * Comment-list more button: reports exactly as the review more button, with the tab name
         * as the prefix.
         */
        public static void trackCommentMoreClick(Fragment fragment, int position, String pkgName) {
            trackReviewMoreClick(fragment, position, pkgName);
        }

        /**
         * Delegates with type unchanged, so the same 1/2/3/4 action mapping applies to comment
         * likes.
         */
        public static void trackCommentLikeClick(Fragment fragment, int type, int position, String pkgName) {
            trackExposeActionClick(fragment, type, position, pkgName);
        }

        /**
         * Delegates to the tab-named avatar click, so the own/other choice uses the same ssid
         * comparison.
         */
        public static void trackCommentAvatarClick(Fragment fragment, int position, String pkgName, int ssid) {
            trackAvatarClick(fragment, position, pkgName, ssid);
        }

        /**
         * Score clicks are reported as the rating button, with the comment-editor function.
         */
        public static void trackScoreClick(Fragment fragment, String pkgName) {
            trackRatingClick(fragment, pkgName);
        }

        /**
         * 应用信息区域点击埋点
         * 示例：trackAppInfoClick(fragment, position, pkgName)
         */
        public static void trackAppInfoClick(Fragment fragment, int position, String pkgName) {
            // The prefix is current_page, not the tab name, even though buildFragmentClick has
            // also set expose_banner_area to the tab name.
            BiEventClick clickEvent = buildFragmentClick(fragment, pkgName, position);

            clickEvent.button_name = clickEvent.current_page + "应用信息区域";
            clickEvent.button_function = "进入详情页";
            BiUploadHelper.getInstance().reportClick(clickEvent);
        }

        /**
         * 应用信息区域点击埋点（Context）
         * 示例：trackAppInfoAreaClick(context, appInfo)
         */
        public static void trackAppInfoAreaClick(Context context, GaltenorAppInfo appInfo) {
            // appInfo must be non-null; its appPackageName becomes game_packagename through
            // buildBaseClick.
            BiEventClick clickEvent = buildBaseClick(context, appInfo.appPackageName);
            clickEvent.button_name = clickEvent.current_page + "应用信息区域";
            clickEvent.button_function = "进入详情页";
            BiUploadHelper.getInstance().reportClick(clickEvent);
        }

        /**
         * 双通道加速开关按钮点击事件
         * 示例：trackDualChannelToggleClick(context, isOpen)
         */
        public static void trackDualChannelToggleClick(Context context, boolean isOpen) {
            // Built with buildHomeClick, so no package is attached. The function text reports the
            // state the toggle was switched to.
            BiEventClick clickEvent = buildHomeClick(context);
            clickEvent.button_name = clickEvent.current_page + "_双通道加速开关按钮";
            clickEvent.button_function = isOpen ? "打开双通道" : "关闭双通道";
            BiUploadHelper.getInstance().reportClick(clickEvent);
        }

        // ==================== 专用 BiEventClick 构建方法（内嵌） ====================

        /**
         * 填充详情页各 tab 按钮信息
         */
        static void fillDetailButton(BiEventClick clickEvent, Fragment fragment) {
            // These defaults are kept when the fragment matches none of the checks. The
            // player-rank tab sends an empty function string rather than the default.
            String buttonName = "详情页tab按钮";
            String buttonFunction = "详情页tab功能";

            if (fragment instanceof AppDetailFragment) {
                buttonName = "详情页详情按钮";
                buttonFunction = "进入详情tab";
            } else if (fragment instanceof AppCommentFragment) {
                buttonName = "详情页评价按钮";
                buttonFunction = "进入评价tab";
            } else if (fragment instanceof AppServiceFragment) {
                buttonName = "详情页服务按钮";
                buttonFunction = "进入服务tab";
            } else if (fragment instanceof CommunityHomeFragment) {
                buttonName = "详情页社区按钮";
                buttonFunction = "进入游戏社区页";
            } else if (fragment instanceof AppDetailUserRankFragment) {
                buttonName = "详情页玩家排名按钮";
                buttonFunction = "";
            }

            clickEvent.button_name = buttonName;
            clickEvent.button_function = buttonFunction;
        }

        /**
         * 填充游评榜页 tab 按钮信息
         */
        static void fillReviewTabButton(BiEventClick clickEvent, Fragment fragment) {
            // The function must run after current_page is set, because the expose area is built
            // from it. Any fragment that is not a CommentHotFragment keeps the default labels and
            // gets an empty expose area.
            String buttonName = "游评总榜页tab按钮";
            String buttonFunction = "游评总榜页tab功能";
            String exposeArea = "";

            if (fragment instanceof CommentHotFragment) {
                CommentHotFragment hotFragment = (CommentHotFragment) fragment;
                if (hotFragment.getHotType() == 0) {
                    buttonName = "游评总榜页推荐按钮";
                    buttonFunction = "进入游评总榜页推荐tab";
                    // With current_page "游评榜页", the recommend tab area becomes "游评榜页_推荐tab".
                    exposeArea = clickEvent.current_page + "_推荐tab";
                } else {
                    buttonName = "游评总榜页游评总榜按钮";
                    buttonFunction = "游评总榜页游评总榜tab";
                    exposeArea = clickEvent.current_page + "_游评总榜tab";
                }
            }

            clickEvent.button_name = buttonName;
            clickEvent.button_function = buttonFunction;
            clickEvent.expose_banner_area = exposeArea;
        }

        /**
         * 构建评价结果点击事件（含评价ID）
         */
        static BiEventClick buildResultClick(Context context, ReasonResult reasonResult, String pkgName) {
            // reasonResult must be non-null. Its id is the content id and its type selects the
            // prefix, so id 30 with type 1 gives "evaluate_reply_30". A null pkgName leaves
            // game_packagename unset.
            BiEventClick clickEvent = buildReviewClick(context, reasonResult.id, reasonResult.type);
            if (pkgName != null) {
                clickEvent.game_packagename = pkgName;
            }
            return clickEvent;
        }

        /**
         * 构建带评价ID的点击事件
         */
        static BiEventClick buildReviewClick(Context context, int reviewId, int position) {
            // The third argument selects the prefix through getEvaluatePrefix rather than acting
            // as a list position. A reviewId of 0 or less adds no content item.
            BiEventClick clickEvent = buildHomeClick(context);
            if (reviewId > 0) {
                clickEvent.set__items("content", getEvaluatePrefix(position) + reviewId);
            }
            return clickEvent;
        }

        /**
         * 构建Fragment曝光点击事件（含二级区域）
         */
        static BiEventClick buildFragmentExposeClick(Fragment fragment, String pkgName, int position) {
            // fragment must be non-null. Its getActivity() supplies the context, so a fragment not
            // attached to an activity passes null into the page lookup.
            BiEventClick clickEvent = buildContextClick(fragment.getActivity(), pkgName, position);
            clickEvent.expose_banner_area = getFragmentSecondArea(fragment);
            return clickEvent;
        }

        /**
         * 构建Fragment点击事件（含游戏和评价ID）
         */
        static BiEventClick buildFragmentClick(Fragment fragment, String pkgName, int position) {
            BiEventClick clickEvent = buildContextClick(fragment.getActivity(), pkgName, position);
            // Differs from buildFragmentExposeClick only in using the tab name instead of the
            // second area. For a comment fragment sorted by "hot", this gives the plain
            // comment-tab label, where the other builder gives the ranking-tab label.
            clickEvent.expose_banner_area = getFragmentTabName(fragment);
            return clickEvent;
        }

        /**
         * 构建Context点击事件（含游戏和评价ID）
         */
        static BiEventClick buildContextClick(Context context, String pkgName, int position) {
            // A positive position is treated as a review id, so 15 becomes "evaluate_15". Zero or
            // negative values skip the content item.
            BiEventClick clickEvent = buildBaseClick(context, pkgName);
            if (position > 0) {
                clickEvent.set__items("content", getEvaluateKey(position));
            }
            return clickEvent;
        }

        /**
         * 构建Context点击事件（含游戏和评价回复ID）
         */
        static BiEventClick buildBottomContextClick(Context context, String pkgName, int position) {
            // Reply form of buildContextClick: a positive position becomes
            // "evaluate_reply_"+position.
            BiEventClick clickEvent = buildBaseClick(context, pkgName);
            if (position > 0) {
                clickEvent.set__items("content", getEvaluateReplyKey(position));
            }
            return clickEvent;
        }

        /**
         * 构建Fragment曝光事件
         */
        static BiEventClick buildExposeClick(Fragment fragment, String pkgName) {
            BiEventClick clickEvent = buildBaseClick(fragment.getActivity(), pkgName);
            // Inside MineFragment3, the activity-derived page is replaced by the fixed mine-page
            // label, and expose_banner_area is still set from the tab lookup.
            if (fragment instanceof MineFragment3) {
                clickEvent.current_page = "我的页面";
            }
            clickEvent.expose_banner_area = getFragmentTabName(fragment);
            return clickEvent;
        }

        /**
         * 构建基础点击事件
         */
        static BiEventClick buildBaseClick(Context context, String pkgName) {
            BiEventClick clickEvent = buildHomeClick(context);
            // A null pkgName leaves game_packagename untouched, but an empty string is still
            // written.
            if (pkgName != null) {
                clickEvent.game_packagename = pkgName;
            }
            return clickEvent;
        }

        /**
         * 构建主页点击事件（通用入口）
         */
        static BiEventClick buildHomeClick(Context context) {
            // Every non-dialog click passes through here. page_type is the fixed main-page type,
            // and current_page is always resolved, using the unknown-page label when the activity
            // is missing.
            BiEventClick clickEvent = new BiEventClick();
            clickEvent.page_type = "主页";
            clickEvent.current_page = getActivityPageName(context);
            return clickEvent;
        }

        /**
         * 构建弹窗页点击事件（含游戏包名和评价ID）
         */
        static BiEventClick buildContentClick(Context context, String pkgName, int position) {
            // Dialog builder with a review key: a positive position becomes "evaluate_"+position.
            BiEventClick clickEvent = buildPopupClick(context, pkgName);
            if (position > 0) {
                clickEvent.set__items("content", getEvaluateKey(position));
            }
            return clickEvent;
        }

        /**
         * 构建弹窗页点击事件（含评价回复ID）
         */
        static BiEventClick buildPopupContentClick(Context context, String pkgName, int position) {
            // Dialog builder with a reply key: a positive position becomes
            // "evaluate_reply_"+position.
            BiEventClick clickEvent = buildPopupClick(context, pkgName);
            if (position > 0) {
                clickEvent.set__items("content", getEvaluateReplyKey(position));
            }
            return clickEvent;
        }

        /**
         * 构建弹窗页点击事件基础
         */
        static BiEventClick buildPopupClick(Context context, String pkgName) {
            // Dialog clicks use their own page_type. With a null context current_page is not
            // assigned at all, unlike buildHomeClick, which always resolves a name.
            BiEventClick clickEvent = new BiEventClick();
            clickEvent.page_type = "弹框页";
            if (context != null) {
                clickEvent.current_page = getActivityPageName(context);
            }
            if (pkgName != null) {
                clickEvent.game_packagename = pkgName;
            }
            return clickEvent;
        }

        /**
         * 获取评价操作名称
         */
        static String getEvaluateActionName(int type) {
            // 1 is a like, 3 cancels a like, 2 is a dislike and 4 cancels a dislike. Any other
            // value, including 0, gives the combined like/dislike label.
            if (type == 1) {
                return "评价点赞";
            } else if (type == 3) {
                return "取消评价点赞";
            } else if (type == 2) {
                return "评价点踩";
            } else if (type == 4) {
                return "取消评价点踩";
            }
            return "评价点赞/踩";
        }
    }

    /**
     * 页面浏览埋点 Tracker — BiEventBrowsePage
     */
    public static class BrowsePageTracker {

        /**
         * 上报页面浏览事件
         * <p>
         * 示例：BrowsePageTracker.reportPageBrowse(fragment, durationMs)
         */
        public static void reportPageBrowse(Fragment fragment, long durationMs) {
            // The fragment-level name wins when it is registered, which only the community home
            // fragment is. For every other fragment the event falls back to the host activity page
            // plus the tab label, so expose_banner_area is filled only in that fallback.
            BiEventBrowsePage pageEvent = new BiEventBrowsePage();
            pageEvent.current_page = getFragmentPageName(fragment);
            if (TextUtils.isEmpty(pageEvent.current_page)) {
                pageEvent.current_page = getActivityPageName(fragment.getActivity());
                pageEvent.expose_banner_area = getFragmentTabName(fragment);
            }
            // durationMs goes through DurationUtil.formatDuration, and the result is converted
            // with String.valueOf before being stored as text.
            pageEvent.pageview_duration = String.valueOf(DurationUtil.formatDuration(durationMs));
            BiUploadHelper.getInstance().reportBrowsePage(pageEvent);
        }
    }

    /**
     * 页面打开埋点 Tracker — BiEventPageOpen
     */
    public static class PageOpenTracker {

        /**
         * 上报双通道功能说明页打开事件
         */
        public static void trackDualChannelIntro() {
            // Fixed page name, with no context lookup and no package.
            BiEventPageOpen pageOpenEvent = new BiEventPageOpen();
            pageOpenEvent.current_page = "双通道功能说明页";
            BiUploadHelper.getInstance().reportPageOpenEvent(pageOpenEvent);
        }


        public static void trackPageOpen(Context context) {
            // -1 means "no owner check" and null means "no package"; the two convenience methods
            // below each fill in one of these.
            trackPageOpenFull(context, -1, null);
        }

        public static void trackPageOpenWithGame(Context context, String pkgName) {
            trackPageOpenFull(context, -1, pkgName);
        }

        public static void trackPageOpenWithSsid(Context context, int ssid) {
            trackPageOpenFull(context, ssid, null);
        }

        /**
         * 上报页面打开事件
         *
         * @param context 上下文
         * @param ssid    页面所属用户ID，-1 表示不区分
         * @param pkgName 游戏包名
         */
        public static void trackPageOpenFull(Context context, int ssid, String pkgName) {
            BiEventPageOpen pageOpenEvent = buildPageOpenEvent(context, pkgName);
            // An ssid of -1 skips the owner check. Otherwise a different owner, or a null context,
            // marks the page as someone else's and stores ssid as text: ssid 1024 viewed by user
            // 77 gives is_elses_page "是" and elses_page_ssid "1024". When the ssid is the current
            // user's, both fields stay unset.
            if (ssid != -1 && isDifferentChannel(context, ssid)) {
                pageOpenEvent.is_elses_page = "是";
                pageOpenEvent.elses_page_ssid = String.valueOf(ssid);
            }
            BiUploadHelper.getInstance().reportPageOpenEvent(pageOpenEvent);
        }

        /**
         * 构建页面打开事件
         */
        static BiEventPageOpen buildPageOpenEvent(Context context, String pkgName) {
            BiEventPageOpen pageOpenEvent = new BiEventPageOpen();
            // current_page always comes from the activity map. A non-null pkgName is recorded
            // twice, as game_packagename and as the "game" item.
            pageOpenEvent.current_page = getActivityPageName(context);
            if (pkgName != null) {
                pageOpenEvent.game_packagename = pkgName;
                pageOpenEvent.set__items("game", pkgName);
            }
            return pageOpenEvent;
        }
    }

    /**
     * Dialog 弹窗显示埋点 Tracker — BiEventDialogShow
     */
    public static class DialogTracker {

        /**
         * 上报 "评价更多操作弹窗" 显示事件
         * 示例：DialogTracker.trackMoreOptionsDialog(context, pkgName)
         */
        public static void trackMoreOptionsDialog(Context context, String pkgName) {
            // Each dialog tracker shares buildDialogEvent and only sets the dialog name before
            // reporting.
            BiEventDialogShow dialogEvent = buildDialogEvent(context, pkgName);
            dialogEvent.dialog_name = "评价更多操作弹窗";
            BiUploadHelper.getInstance().reportDialogShowEvent(dialogEvent);
        }

        /**
         * 上报 "评价是否确认删除弹窗" 显示事件
         * 示例：DialogTracker.trackDeleteConfirmDialog(context, pkgName)
         */
        public static void trackDeleteConfirmDialog(Context context, String pkgName) {
            BiEventDialogShow dialogEvent = buildDialogEvent(context, pkgName);
            dialogEvent.dialog_name = "评价是否确认删除弹窗";
            BiUploadHelper.getInstance().reportDialogShowEvent(dialogEvent);
        }

        /**
         * 上报 "评价回复更多操作弹窗" 显示事件
         * 示例：DialogTracker.trackReplyMoreOptionsDialog(context, pkgName)
         */
        public static void trackReplyMoreOptionsDialog(Context context, String pkgName) {
            BiEventDialogShow dialogEvent = buildDialogEvent(context, pkgName);
            dialogEvent.dialog_name = "评价回复更多操作弹窗";
            BiUploadHelper.getInstance().reportDialogShowEvent(dialogEvent);
        }

        /**
         * 上报 "评价回复是否确认删除弹窗" 显示事件
         * 示例：DialogTracker.trackReplyDeleteDialog(context, pkgName)
         */
        public static void trackReplyDeleteDialog(Context context, String pkgName) {
            BiEventDialogShow dialogEvent = buildDialogEvent(context, pkgName);
            dialogEvent.dialog_name = "评价回复是否确认删除弹窗";
            BiUploadHelper.getInstance().reportDialogShowEvent(dialogEvent);
        }

        /**
         * 上报 "欢迎游评创作弹窗" 显示事件
         * 示例：DialogTracker.trackWelcomeDialog(context, pkgName)
         */
        public static void trackWelcomeDialog(Context context, String pkgName) {
            BiEventDialogShow dialogEvent = buildDialogEvent(context, pkgName);
            dialogEvent.dialog_name = "欢迎游评创作弹窗";
            BiUploadHelper.getInstance().reportDialogShowEvent(dialogEvent);
        }

        /**
         * 上报 "游评发布时温馨提示弹窗" 显示事件
         * 示例：DialogTracker.trackWarmTipDialog(context, pkgName)
         */
        public static void trackWarmTipDialog(Context context, String pkgName) {
            BiEventDialogShow dialogEvent = buildDialogEvent(context, pkgName);
            dialogEvent.dialog_name = "游评发布时温馨提示弹窗";
            BiUploadHelper.getInstance().reportDialogShowEvent(dialogEvent);
        }

        /**
         * 上报 "个人评价分享弹窗" 显示事件
         * 示例：DialogTracker.trackShareDialog(context, pkgName)
         */
        public static void trackShareDialog(Context context, String pkgName) {
            BiEventDialogShow dialogEvent = buildDialogEvent(context, pkgName);
            dialogEvent.dialog_name = "个人评价分享弹窗";
            BiUploadHelper.getInstance().reportDialogShowEvent(dialogEvent);
        }

        /**
         * 上报“游戏结束邀请写评价弹窗” 显示事件
         * 示例：DialogTracker.trackGameInviteWrittenDialog(pkgName, isCommented)
         */
        public static void trackGameInviteWrittenDialog (String pkgName, boolean isCommented) {
            // No context is available, so current_page is not assigned. The flag picks the
            // reviewed or not-reviewed dialog name.
            BiEventDialogShow dialogEvent = buildDialogEvent(null, pkgName);
            if (isCommented) {
                dialogEvent.dialog_name = "游戏结束邀请写评价弹窗（已评价）";
            } else {
                dialogEvent.dialog_name = "游戏结束邀请写评价弹窗（未评价）";
            }
            BiUploadHelper.getInstance().reportDialogShowEvent(dialogEvent);
        }

        /**
         * 上报“游戏结束邀请探险家之都弹窗” 显示事件
         * 示例：DialogTracker.trackGameInviteExplorerDialog(pkgName)
         */
        public static void trackGameInviteExplorerDialog(String pkgName) {
            BiEventDialogShow dialogEvent = buildDialogEvent(null, pkgName);
            dialogEvent.dialog_name = "游戏结束邀请探险家之都弹窗";
            BiUploadHelper.getInstance().reportDialogShowEvent(dialogEvent);
        }

        /**
         * 上报具名弹窗显示事件
         * 示例：DialogTracker.trackNamedDialog(pkgName, dialogName)
         */
        public static void trackNamedDialog(String pkgName, String dialogName) {
            // The dialog name is whatever the caller passes; no context is used.
            BiEventDialogShow dialogEvent = buildDialogEvent(null, pkgName);
            dialogEvent.dialog_name = dialogName;
            BiUploadHelper.getInstance().reportDialogShowEvent(dialogEvent);
        }

        /**
         * 上报首次完成评价弹窗显示事件
         * 示例：DialogTracker.trackFirstReviewDialog(context, pkgName, isCritic)
         */
        public static void trackFirstReviewDialog(Context context, String pkgName, boolean isCritic) {
            // The critic flag picks the dialog name, matching the names used by
            // trackFirstReviewDialogClick.
            BiEventDialogShow dialogEvent = buildDialogEvent(context, pkgName);
            if (isCritic) {
                dialogEvent.dialog_name = "首次完成评价弹窗（评鉴师）";
            } else {
                dialogEvent.dialog_name = "首次完成评价弹窗（非评鉴师）";
            }
            BiUploadHelper.getInstance().reportDialogShowEvent(dialogEvent);
        }

        /**
         * 构建弹窗显示事件
         */
        static BiEventDialogShow buildDialogEvent(Context context, String pkgName) {
            BiEventDialogShow dialogEvent = new BiEventDialogShow();
            // Unlike the click builders, pkgName is written even when it is null.
            dialogEvent.dialog_type = "弹窗";
            if (context != null) {
                dialogEvent.current_page = getActivityPageName(context);
            }
            dialogEvent.game_packagename = pkgName;
            return dialogEvent;
        }
    }

    /**
     * 编辑内容发送事件 Tracker — BiSendContentEvent
     */
    public static class ContentEventTracker {

        /**
         * 上报评价发送事件（调用发送 api 时）
         * 示例：ContentEventTracker.trackGameReview(context, evaluateId, pkgName, position)
         */
        public static void trackGameReview(Context context, int evaluateId, String pkgName, int position) {
            // A positive evaluateId adds a review key. is_first_send comes from the flag that
            // PublishStateStore holds, read through the app context: a stored true reports "否" and
            // false reports "是".
            BiSendContentEvent sendEvent = buildApiEvent(context, evaluateId, pkgName);
            sendEvent.content_type = "游戏评价";
            boolean hasSentBefore = PublishStateStore.getInstance(ActivityUtils.getAppContext(context))
                    .getHasPublishedComment();
            sendEvent.is_first_send = hasSentBefore ? "否" : "是";
            sendEvent.set__items("game", pkgName);
            BiUploadHelper.getInstance().reportSendContent(sendEvent);
        }

        /**
         * 上报评价结果事件（收到服务端回调后）
         * 示例：ContentEventTracker.trackReviewResult(context, reasonResult, pkgName, position)
         */
        public static void trackReviewResult(Context context, ReasonResult reasonResult, String pkgName, int position) {
            // Uses the same first-send rule, but the situation is the server callback, and the
            // success or failure fields come from reasonResult.
            BiSendContentEvent sendEvent = buildResponseEvent(context, reasonResult, pkgName);
            sendEvent.content_type = "游戏评价";
            boolean hasSentBefore = PublishStateStore.getInstance(ActivityUtils.getAppContext(context))
                    .getHasPublishedComment();
            sendEvent.is_first_send = hasSentBefore ? "否" : "是";
            sendEvent.set__items("game", pkgName);
            BiUploadHelper.getInstance().reportSendContent(sendEvent);
        }

        /**
         * 上报评价举报事件（调用发送 api 时）
         * 示例：ContentEventTracker.trackReportReview(context, evaluateId, type, reason, pkgName)
         */
        public static void trackReportReview(Context context, int evaluateId, int complaintType, String content, String pkgName) {
            // complaintType selects the prefix: 0 gives a review key and any other value a reply
            // key, in both cases only when evaluateId is positive. content is stored as
            // complaint_reason.
            BiSendContentEvent sendEvent = buildReportEvent(context, evaluateId, complaintType);

            sendEvent.content_type = "游戏评价举报";
            sendEvent.complaint_reason = content;

            sendEvent.set__items("game", pkgName);
            BiUploadHelper.getInstance().reportSendContent(sendEvent);
        }

        /**
         * 上报举报结果事件（收到服务端回调后）
         * 示例：ContentEventTracker.trackReportResult(context, reasonResult, pkgName)
         */
        public static void trackReportResult(Context context, ReasonResult reasonResult, String pkgName) {
            // game_packagename comes from reasonResult.pkgName, while the "game" item uses the
            // pkgName argument, so the two fields can hold different packages.
            BiSendContentEvent sendEvent = buildResponseEventNoPkg(context, reasonResult);
            sendEvent.game_packagename = reasonResult.pkgName;
            sendEvent.content_type = "游戏评价举报";
            sendEvent.complaint_reason = reasonResult.content;

            sendEvent.set__items("game", pkgName);
            BiUploadHelper.getInstance().reportSendContent(sendEvent);
        }

        /**
         * 上报回复发送事件（调用发送 api 时，先将 id 置 0，不带深联标识）
         * 示例：ContentEventTracker.trackReplyWithReset(context, reasonResult, pkgName, position)
         */
        public static void trackReplyWithReset(Context context, ReasonResult reasonResult, String pkgName, int position) {
            // The caller's reasonResult is changed: its id becomes 0 and stays 0 after this call.
            // As a result buildReportEvent adds no content key to this event.
            reasonResult.id = 0;
            BiSendContentEvent sendEvent = buildReplyEvent(context, reasonResult, pkgName);
            sendEvent.content_type = "游戏评价回复";
            sendEvent.set__items("game", pkgName);
            BiUploadHelper.getInstance().reportSendContent(sendEvent);
        }

        /**
         * 上报回复结果事件（收到服务端回调后）
         * 示例：ContentEventTracker.trackReplyEvent(context, reasonResult, pkgName, position)
         */
        public static void trackReplyEvent(Context context, ReasonResult reasonResult, String pkgName, int position) {
            // Result counterpart of trackReplyWithReset. Here the id is kept, so a positive id
            // adds a key with type as the prefix selector.
            BiSendContentEvent sendEvent = buildResponseEvent(context, reasonResult, pkgName);
            sendEvent.content_type = "游戏评价回复";
            sendEvent.set__items("game", pkgName);
            BiUploadHelper.getInstance().reportSendContent(sendEvent);
        }

        /**
         * 构建发送前事件（含游戏包名，调用发送 api 时）
         */
        static BiSendContentEvent buildApiEvent(Context context, int evaluateId, String packageName) {
            // Only a positive evaluateId adds a content key, and it is always a review key.
            // packageName is written even when null.
            BiSendContentEvent sendEvent = new BiSendContentEvent();
            sendEvent.current_situation = "调用发送api";
            sendEvent.current_page = getActivityPageName(context);
            if (evaluateId > 0) {
                sendEvent.set__items("content", getEvaluateKey(evaluateId));
            }
            sendEvent.game_packagename = packageName;
            return sendEvent;
        }

        /**
         * 构建基础结果事件（含游戏包名）
         */
        static BiSendContentEvent buildResponseEvent(Context context, ReasonResult reasonResult, String packageName) {
            // Builds the shared result event, then sets game_packagename from the argument,
            // overwriting nothing else.
            BiSendContentEvent resultEvent = buildResponseEventNoPkg(context, reasonResult);
            resultEvent.game_packagename = packageName;
            return resultEvent;
        }

        /**
         * 构建回复发送前事件（含游戏包名，调用发送 api 时）
         */
        static BiSendContentEvent buildReplyEvent(Context context, ReasonResult reasonResult, String packageName) {
            // reasonResult must be non-null; its type picks the review or reply prefix in
            // buildReportEvent.
            BiSendContentEvent sendEvent = buildReportEvent(context, reasonResult.id, reasonResult.type);
            sendEvent.game_packagename = packageName;
            return sendEvent;
        }

        /**
         * 构建发送前事件（不含游戏包名，按类型拼接内容ID）
         */
        static BiSendContentEvent buildReportEvent(Context context, int evaluateId, int evaluateType) {
            // Shared by report and reply sends. Only the content key depends on the id and type
            // arguments.
            BiSendContentEvent sendEvent = new BiSendContentEvent();
            sendEvent.current_situation = "调用发送api";
            sendEvent.current_page = getActivityPageName(context);
            if (evaluateId > 0) {
                sendEvent.set__items("content", getEvaluatePrefix(evaluateType) + evaluateId);
            }
            return sendEvent;
        }

        /**
         * 构建结果事件（收到服务端回调，不含游戏包名）
         */
        static BiSendContentEvent buildResponseEventNoPkg(Context context, ReasonResult reasonResult) {
            // A positive id adds a key with type as the prefix selector. On failure,
            // failure_reason copies reasonResult.reason, and on success it is left unset.
            BiSendContentEvent resultEvent = new BiSendContentEvent();
            resultEvent.current_page = getActivityPageName(context);
            resultEvent.current_situation = "收到服务端回调";
            if (reasonResult.id > 0) {
                resultEvent.set__items("content", getEvaluatePrefix(reasonResult.type) + reasonResult.id);
            }
            if (reasonResult.isSuccess) {
                resultEvent.is_succeed = "成功";
            } else {
                resultEvent.is_succeed = "失败";
                resultEvent.failure_reason = reasonResult.reason;
            }
            return resultEvent;
        }
    }

    /**
     * 功能展示埋点 Tracker — BiEventFeatureDisplay
     *
     * <p>使用示例：
     * <pre>{@code
     * // 双通道加速开关展示
     * CommunityTrackHelper.FeatureDisplayTracker.trackDualChannelToggle(context);
     * }</pre>
     */
    public static class FeatureDisplayTracker {

        /**
         * 上报双通道加速开关展示事件
         */
        public static void trackDualChannelToggle(Context context) {
            // The function name is fixed; the page comes from the activity map through
            // buildFeatureDisplay.
            BiEventFeatureDisplay event = buildFeatureDisplay(context, "双通道加速开关功能");
            BiUploadHelper.getInstance().reportFeatureDisplay(event);
        }

        /**
         * 构建基础功能展示事件
         */
        static BiEventFeatureDisplay buildFeatureDisplay(Context context, String functionName) {
            // The function name goes through setFunction_name rather than a direct field write.
            BiEventFeatureDisplay event = new BiEventFeatureDisplay();
            event.current_page = getActivityPageName(context);
            event.setFunction_name(functionName);
            return event;
        }
    }

    /**
     * 内容事件 Tracker — BiEventContent
     */
    public static class DetailContentTracker {

        /**
         * 上报详情页内容事件
         */
        public static void reportAppDetail(GaltenorAppInfo appInfo) {
            // A null appInfo still uploads an event carrying only content_type. Every other field
            // below is filled only when appInfo is present.
            BiEventContent contentEvent = new BiEventContent();
            contentEvent.content_type = "详情页";
            if (appInfo != null) {
                contentEvent.current_page = appInfo.fromPage;
                contentEvent.expose_banner_area = appInfo.fromPageArea;
                // The position goes through setPositionWithSpecilOp rather than being stored
                // directly; serverVc is converted to text with String.valueOf.
                contentEvent.setPositionWithSpecilOp(appInfo.fromPageAreaPosition);
                contentEvent.game_packagename = appInfo.appPackageName;
                contentEvent.game_update_time = appInfo.appUpdateTime;
                contentEvent.game_version = String.valueOf(appInfo.serverVc);
                contentEvent.set__items("game", appInfo.appPackageName);
            }
            BiEventUploader.getInstance().uploadContentClickEvent(contentEvent);
        }

        /**
         * 上报评价详情内容事件
         */
        public static void reportCommentDetail(AppComment comment) {
            // content_type is the detail-page type even for a comment. reportReview below differs
            // only in its content_type. comment.id gets no positive check here, so an id of 0
            // becomes "evaluate_0".
            BiEventContent contentEvent = new BiEventContent();
            contentEvent.content_type = "详情页";
            if (comment != null) {
                contentEvent.current_page = comment.fromPage;
                contentEvent.expose_banner_area = comment.fromPageArea;
                contentEvent.setPositionWithSpecilOp(comment.fromPageAreaPosition);
                contentEvent.game_packagename = comment.getPkgName();
                // appInfo on the comment is optional; without it, update time and version are not
                // set.
                if (comment.appInfo != null) {
                    contentEvent.game_update_time = comment.appInfo.appUpdateTime;
                    contentEvent.game_version = String.valueOf(comment.appInfo.serverVc);
                }
                contentEvent.set__items("game", comment.getPkgName());
                contentEvent.set__items("content", getEvaluateKey(comment.id));
            }
            BiEventUploader.getInstance().uploadContentClickEvent(contentEvent);
        }

        /**
         * 上报评价内容事件
         */
        public static void reportReview(AppComment comment) {
            // Same fields as reportCommentDetail, with the review content type.
            BiEventContent contentEvent = new BiEventContent();
            contentEvent.content_type = "评价";
            if (comment != null) {
                contentEvent.current_page = comment.fromPage;
                contentEvent.expose_banner_area = comment.fromPageArea;
                contentEvent.setPositionWithSpecilOp(comment.fromPageAreaPosition);
                contentEvent.game_packagename = comment.getPkgName();
                if (comment.appInfo != null) {
                    contentEvent.game_update_time = comment.appInfo.appUpdateTime;
                    contentEvent.game_version = String.valueOf(comment.appInfo.serverVc);
                }
                contentEvent.set__items("game", comment.getPkgName());
                contentEvent.set__items("content", getEvaluateKey(comment.id));
            }
            BiEventUploader.getInstance().uploadContentClickEvent(contentEvent);
        }

        /**
         * 上报标签内容事件
         */
        public static void reportLabel(String labelName, String pkgName) {
            // Fixed page, area and order "1". Unlike trackLabelExposure, this does not set
            // game_packagename and uses the click upload path.
            BiEventContent contentEvent = new BiEventContent();
            contentEvent.current_page = "详情页";
            contentEvent.content_type = "标签";
            contentEvent.expose_banner_area = "详情页游戏图标右方";
            contentEvent.expose_banner_order = "1";
            contentEvent.label_name = labelName;
            contentEvent.set__items("game", pkgName);
            BiEventUploader.getInstance().uploadContentClickEvent(contentEvent);
        }
    }

    /**
     * 内容展示事件 Tracker（View 可见性曝光 ViewTracker 版本）— BiEventContent
     */
    public static class ViewExposureTracker {

        /**
         * 应用信息区域内容展示事件
         */
        public static void bindAppInfoExposure(View view, boolean detachedClear, ViewTrackerRxBus rxBus,
                                              CompositeDisposable trackerDisposables, GaltenorAppInfo info) {
            // Only views that implement TrackerViewHandle are bound, and any other view is skipped
            // with no event. The event is handed to ViewTrackerUtil rather than uploaded here,
            // with the caller's bus and disposable container passed through.
            if (view instanceof TrackerViewHandle) {
                BiEventContent contentEvent = new BiEventContent();
                contentEvent.content_type = "详情页";
                if (info != null) {
                    contentEvent.current_page = info.fromPage;
                    contentEvent.expose_banner_area = info.fromPageArea;
                    contentEvent.setPositionWithSpecilOp(info.fromPageAreaPosition);
                    contentEvent.game_packagename = info.appPackageName;
                    contentEvent.game_update_time = info.appUpdateTime;
                    contentEvent.game_version = String.valueOf(info.serverVc);
                    contentEvent.set__items("game", info.appPackageName);
                }
                // The remaining arguments are fixed constants, so every exposure binder in this
                // class binds with the same options, apart from detachedClear, which comes from
                // the caller.
                ViewTrackerUtil.getInstance().bindData(view, contentEvent, true, detachedClear, rxBus, trackerDisposables, 0, true);
            }
        }

        /**
         * 评论区内容展示事件
         */
        public static void bindCommentExposure(View view, boolean detachedClear, ViewTrackerRxBus rxBus,
                                               CompositeDisposable trackerDisposables, AppComment comment) {
            // Comment exposure with the detail-page content type. A null comment still binds an
            // event carrying only content_type.
            if (view instanceof TrackerViewHandle) {
                BiEventContent contentEvent = new BiEventContent();
                contentEvent.content_type = "详情页";
                if (comment != null) {
                    contentEvent.current_page = comment.fromPage;
                    contentEvent.expose_banner_area = comment.fromPageArea;
                    contentEvent.setPositionWithSpecilOp(comment.fromPageAreaPosition);
                    contentEvent.game_packagename = comment.getPkgName();
                    if (comment.appInfo != null) {
                        contentEvent.game_update_time = comment.appInfo.appUpdateTime;
                        contentEvent.game_version = String.valueOf(comment.appInfo.serverVc);
                    }
                    contentEvent.set__items("game", comment.getPkgName());
                    // As in reportCommentDetail, the id is not checked, so 0 produces
                    // "evaluate_0".
                    contentEvent.set__items("content", getEvaluateKey(comment.id));
                }
                ViewTrackerUtil.getInstance().bindData(view, contentEvent, true, detachedClear, rxBus, trackerDisposables, 0, true);
            }
        }

        /**
         * 评价内容展示事件
         */
        public static void bindReviewExposure(View view, boolean detachedClear, ViewTrackerRxBus rxBus,
                                              CompositeDisposable trackerDisposables, AppComment comment) {
            // Same as bindCommentExposure, except that content_type is the review type.
            if (view instanceof TrackerViewHandle) {
                BiEventContent contentEvent = new BiEventContent();
                contentEvent.content_type = "评价";
                if (comment != null) {
                    contentEvent.current_page = comment.fromPage;
                    contentEvent.expose_banner_area = comment.fromPageArea;
                    contentEvent.setPositionWithSpecilOp(comment.fromPageAreaPosition);
                    contentEvent.game_packagename = comment.getPkgName();
                    if (comment.appInfo != null) {
                        contentEvent.game_update_time = comment.appInfo.appUpdateTime;
                        contentEvent.game_version = String.valueOf(comment.appInfo.serverVc);
                    }
                    contentEvent.set__items("game", comment.getPkgName());
                    contentEvent.set__items("content", getEvaluateKey(comment.id));
                }
                ViewTrackerUtil.getInstance().bindData(view, contentEvent, true, detachedClear, rxBus, trackerDisposables, 0, true);
            }
        }

        /**
         * 标签内容展示事件
         */
        public static void trackLabelExposure(String labelName, String pkgName) {
            // Reported immediately as an exposure rather than bound to a view, and
            // game_packagename is set as well as the "game" item.
            BiEventContent contentEvent = new BiEventContent();
            contentEvent.current_page = "详情页";
            contentEvent.content_type = "标签";
            contentEvent.expose_banner_area = "详情页游戏图标右方";
            contentEvent.expose_banner_order = "1";
            contentEvent.label_name = labelName;
            contentEvent.game_packagename = pkgName;
            contentEvent.set__items("game", pkgName);

            BiEventUploader.getInstance().uploadContentExposureEvent(contentEvent);
        }
    }

    /**
     * App按键点击事件 Tracker — BiEventAppButtonClick
     *
     * <p>使用示例：
     * <pre>{@code
     * AppButtonTracker.reportAppButtonClick(appInfo, buttonName, buttonFunction);
     * AppButtonTracker.reportAppButtonState(context, appInfo);
     * }</pre>
     */
    public static class AppButtonTracker {

        /**
         * 上报App按键点击事件
         * <p>通用字段由 buildAppButtonEvent 填充，此处设置 button_name / button_function。</p>
         */
        public static void reportAppButtonClick(GaltenorAppInfo info, String buttonName, String buttonFunction) {
            // info must be non-null, because buildAppButtonEvent reads its fields directly. The
            // caller's name and function overwrite nothing set by the builder.
            BiEventAppButtonClick event = buildAppButtonEvent(info);
            event.button_name = buttonName;
            event.button_function = buttonFunction;
            BiEventUploader.getInstance().uploadAppButtonClickEvent(event);
        }

        /**
         * 根据按钮状态上报App按键点击事件，仅在按钮功能为"更新"时上报
         */
        public static void reportAppButtonState(Context context, GaltenorAppInfo info) {
            // Uploads only when the computed function text equals "更新"; TextUtils.equals also
            // accepts null. The displayed button text becomes button_name.
            AppButtonDisplayResult result = RankingItem.getStateNameResult(context, info);
            if (TextUtils.equals("更新", result.appButtonTextFunction.function)) {
                BiEventAppButtonClick event = buildAppButtonEvent(info);
                event.button_name = result.text;
                event.button_function = result.appButtonTextFunction.function;
                BiEventUploader.getInstance().uploadAppButtonClickEvent(event);
            }
        }

        /**
         * 构建App按键点击事件对象
         * <p>预填通用字段（游戏版本号、更新时间、当前页面、包名、区域、业务类型、标签、位置）</p>
         */
        static BiEventAppButtonClick buildAppButtonEvent(GaltenorAppInfo info) {
            BiEventAppButtonClick event = new BiEventAppButtonClick();
            // serverVc is converted to text. game_packagename comes from getAppPackageName(),
            // while the "game" item reads the appPackageName field.
            event.game_version = String.valueOf(info.serverVc);
            event.game_update_time = info.appUpdateTime;
            event.current_page = info.fromPage;
            event.game_packagename = info.getAppPackageName();
            event.expose_banner_area = info.fromPageArea;
            event.business_type = info.getBusinessType();
            event.game_tag = info.game_tag;
            event.set__items("game", info.appPackageName);
            // 优先使用 fromPageAreaPlacement，否则回退到 fromPageAreaPosition
            if (!TextUtils.isEmpty(info.fromPageAreaPlacement)) {
                event.expose_banner_order = info.fromPageAreaPlacement;
            } else {
                event.setPositionWithSpecilOp(info.fromPageAreaPosition);
            }
            // is_to_gp is "1" only when getOnline() returns exactly 3; any other value gives "0".
            event.is_to_gp = (info.getOnline() == 3) ? "1" : "0";
            return event;
        }
    }
}
