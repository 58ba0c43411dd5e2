/*
 * Shows one recommended media post as a ListView whose three header views hold the title, the body
 * and the comment sort bar, with comments as the list rows and a floating bottom bar underneath.
 * The fragment reads the media id from its arguments and builds a DetailPresenter around itself.
 * loadData then resets every view and paging field before asking the presenter for the detail, the
 * first comment page and an optional web URL. Results reach the views through the public methods,
 * such as bindDetail, addContentBlocks, showComments, the like and collect callbacks and
 * onDeleteSuccess. Comment paging runs on the shared fields pageNumber, hasMore and commentType,
 * while liked, collected and their cached counts are mirrored on both the body icons and the
 * bottom-bar icons.
 */
package com.galtenor.kxqp.gs.discover.detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.community.ui.AppDetailActivity;
import com.galtenor.kxqp.gs.callback2.ActionCallback;
import com.galtenor.kxqp.gs.discover.DiscoverHelper;
import com.galtenor.kxqp.gs.discover.comment.CommentActivity;
import com.galtenor.kxqp.gs.discover.comment.SubCommentActivity;
import com.galtenor.kxqp.widget.CircleTransform;
import com.mibelor.glide.transformation.BlurTransformation;
import com.galtenor.kxqp.gs.discover.common.ImagePreviewActivity;
import com.galtenor.kxqp.gs.discover.common.ImagePreviewFragment;
import com.galtenor.kxqp.gs.discover.common.SafeClickListener;
import com.galtenor.kxqp.gs.discover.common.SafeItemClickListener;
import com.galtenor.kxqp.gs.discover.model.CommentItem;
import com.galtenor.kxqp.gs.discover.model.MediaDetail;
import com.galtenor.kxqp.gs.discover.user.UserActivity;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia;
import com.galtenor.kxqp.gs.ui.share.core.helper.ShareHelper;
import com.galtenor.kxqp.gs.util.DialogHelper;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.view.refresh.PullToRefreshView;
import com.galtenor.kxqp.swipe.util.ResourceHelper;
import com.galtenor.kxqp.task.center.TaskCenter;
import com.galtenor.kxqp.task.center.TaskUtil;
import com.android.app.util.resource.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 推荐详情页面。
 */
public class RecommendDetailFragment extends Fragment {

    /**
     * 跳转到ImagePreviewActivity的方法所处的类。
     */
    private class ImagePreviewJsBridge {

        /**
         * 以图片URL为参数打开预览页面。
         *
         * @param url 图片的URL。
         */
        @JavascriptInterface
        public void startImagePreviewActivity(String url) {
            // The "image" extra carries the src of the tapped page image, passed in by the script
            // from getImagePreviewScript through the "imagePreview" name that createWebView
            // registers. The @JavascriptInterface annotation is what lets page script see this
            // method.
            Intent intent = new Intent(getActivity(), ImagePreviewActivity.class);
            intent.putExtra("image", url);
            startActivity(intent);
        }
    }

    /** 获取内容数据的presenter实现类。 */
    private DetailPresenter detailPresenter;

    /** 评论数据管理类。 */
    private CommentManager commentManager;

    /**
     * 正文中的视频视图列表。
     *
     * 视图销毁时需要释放所有MediaTextureView的资源，所以这里单独把它放到列表里。
     */
    private List<MediaTextureView> mediaTextureViews = new ArrayList<>();

    /** 分享浮层。 */
    private SharePopup sharePopup;

    /** 列表中的下拉刷新布局。 */
    private PullToRefreshView refreshView;
    /** 标题栏文字。 */
    private TextView titleBarText;
    /** 分享文字。 */
    private TextView shareText;
    /** 分享布局。 */
    private LinearLayout shareLayout;
    /** 右上角按钮。 */
    private View menuButton;
    /** 右上角操作菜单。 */
    private View operationMenu;
    /** 右上角操作菜单中的分享按钮。 */
    private View menuShareButton;
    /** 右上角操作菜单中的删除按钮。 */
    private View menuDeleteButton;
    /** 标题栏的分享按钮。 */
    private View titleShareIcon;
    /** 标题栏的返回键。 */
    private ImageView backButton;

    /** 推荐详情列表。 */
    private ListView detailList;
    /** 推荐详情中offset>=2时的头部。 */
    private View listHeaderOverlay;
    /** 用于显示评论数量的文字。 */
    private TextView replyNumText;
    /**
     * Copy of replyNumText inside the comment header that sits in the list; the other copy lives
     * in the overlay shown once the list has scrolled past the body, so both copies are kept in
     * step.
     */
    private TextView commentReplyNumText;
    /** 按热度排序按钮。 */
    private TextView hotButton;
    /**
     * Hot-sort button inside the list's comment header; sortByHot and sortByDate recolor it
     * together with hotButton in the overlay.
     */
    private TextView commentHotButton;
    /** 按日期排序按钮。 */
    private TextView dateButton;
    /**
     * Date-sort button inside the list's comment header, recolored together with dateButton by
     * both sort methods.
     */
    private TextView commentDateButton;
    /** 标题部分的头部视图。 */
    private View detailTitleView;
    /** 正文部分的头部视图。 */
    private View contentView;
    /** 评论列表的头部。 */
    private View commentHeaderView;
    /** 列表底部浮动部分的布局。 */
    private View bottomFloatView;
    /** 标题部分的视图。 */
    private TextView titleText;
    /** 用于显示media发布者图像的view。 */
    private ImageView authorIcon;
    /** 用于显示media发布者名称的view。 */
    private TextView authorName;
    /** VIP标识。 */
    private View vipIcon;
    /** 用于显示浏览量的view。 */
    private TextView lookNumText;
    /** 用于显示评论数量的view。 */
    private TextView commentNumText;
    /** 用于显示media发布者签名的view。 */
    private TextView authorSignature;
    /** 用于显示media发布日期的view。 */
    private TextView dateText;
    /** 用于显示media关联游戏图标的view。 */
    private ImageView gameIcon;
    /** 用于显示media关联游戏名称的view。 */
    private TextView gameNameText;
    /** 用于显示media关联游戏发行商的view。 */
    private TextView gameOwnerText;
    /** 用于显示media关联游戏评分的view。 */
    private TextView gameRankText;
    /** 正文内容块（文字、图片、视频）的容器。 */
    private LinearLayout contentContainer;
    /** 点赞按钮。 */
    private ImageView likeIcon;
    /**
     * Like icon in the floating bottom bar; showLiked and showUnliked switch its image together
     * with likeIcon, so both show the same state.
     */
    private ImageView commentLikeIcon;
    /** 用于显示已点赞数量的view。 */
    private TextView likedNumText;
    /**
     * Bottom-bar like count, written with the same value as likedNumText in bindDetail and in the
     * like callbacks.
     */
    private TextView commentLikedNumText;
    /** 收藏按钮。 */
    private ImageView collectIcon;
    /**
     * Bottom-bar collect icon, switched together with collectIcon by showCollected and
     * showUncollected.
     */
    private ImageView commentCollectIcon;
    /** 用于显示已收藏数量的view。 */
    private TextView collectedNumText;
    /**
     * Bottom-bar collect count, mirroring collectedNumText.
     */
    private TextView commentCollectedNumText;
    /** 用于显示media转发操作的view。 */
    private ImageView shareIcon;
    /**
     * Bottom-bar share icon; like shareIcon, it toggles the share popup.
     */
    private ImageView commentShareIcon;
    /** 用于显示media回复操作的view。 */
    private View replyView;

    /** 推荐详情列表的适配器。 */
    private CommentListAdapter commentAdapter;

    /** 参数传入的网页标识。 */
    private String webTag;
    /** 网页容器。 */
    private LinearLayout webViewContainer;
    /** 网页内容。 */
    private WebView webView;
    /** 游戏所在的布局 */
    private View gameView;

    /** 正文内容块的类型。 */
    private static final String CODE_TEXT = "p";
    /**
     * Block type for an image, whose value is the image URL handed to
     * detailPresenter.loadImageInto.
     */
    private static final String CODE_IMAGE = "img";
    /**
     * Block type for a video, whose value becomes the MediaTextureView data source.
     */
    private static final String CODE_VIDEO = "video";

    /** 是否已经点赞。 */
    private boolean liked = false;
    /** 是否已经收藏。 */
    private boolean collected = false;
    /** 用于dp换算的显示参数。 */
    private DisplayMetrics displayMetrics;
    /** 是否已经登陆。 */
    private boolean loggedIn = false;
    /** 是否还有更多评论。 */
    private boolean hasMore = true;
    /** 评论列表数据。 */
    private List<CommentItem> commentItems = new ArrayList<>();
    /** 分享提示。 */
    private View shareTipView;
    /** 操作菜单是否显示。 */
    private boolean operationMenuShown = false;
    /** media对应的id。 */
    private String mediaId;
    /** likeNum数量的缓存。  */
    private int likeCount = 0;
    /** collectNum数量的缓存。  */
    private int collectCount = 0;
    /** 当前listView的页码。  */
    private int pageNumber = 1;
    /** 评论排序的类型：11按时间，12按热度。默认按时间 */
    private int commentType = 11;
    /** 推荐详情的标题。 */
    private String title;
    /** 关联游戏的包名 */
    private String appPackageName;
    /** 作者的用户 id */
    private String userId;
    /** 分享使用的封面图 */
    private String coverImage;
    /** 评论数量。 */
    private int commentCount = 0;
    /** 分享描述。 */
    private String shareDescription;
    /**
     * URL last used as the share image: coverImage, or a path under PathUtil.ROOT_DIR when no
     * cover image came in the arguments.
     */
    private String shareImageUrl;

    /**
     * mediaId has to be read before bindViews, because the CommentListAdapter built there takes
     * it. Without a network only a toast is shown and nothing is requested, so the content appears
     * only after a later pull to refresh.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        detailPresenter = new DetailPresenter(this, getActivity());
        commentManager = CommentManager.getInstance();

        Bundle bundle = getArguments();
        // The arguments bundle must exist. getString returns null for any of these keys that was
        // never put in, and a null coverImage makes shareMedia fall back to the bundled logo path.
        mediaId = bundle.getString("media_id");
        webTag = bundle.getString("web_tag");
        coverImage = bundle.getString("cover_image");
        View root = inflater.inflate(ResourceHelper.getLayoutId(getActivity(), "recommend_fragment_detail_list"),
                container, false);
        // bindViews creates the adapter and the header views that bindListeners and loadData then
        // use, so these two calls cannot be swapped.
        bindViews(root);
        bindListeners();

        // 网络不可用，直接提示网络错误
        if (!NetworkStateUtils.isNetworkAvailable(getActivity())) {
            // 提示网络异常
            Toast.makeText(getActivity(), ResourceUtil2.getString(getActivity(), "net_unusable"), Toast.LENGTH_SHORT).show();
        } else {
            loadData();
        }

        return root;
    }

    /**
     * 初始化views。
     *
     * @param root 布局根view。
     */
    private void bindViews(View root) {
        // Views looked up in root belong to the fragment layout itself: the title bar, the list,
        // the overlay header and the bottom bar.
        refreshView = ViewUtils.findView("ptrv_refresh", root);
        titleBarText = ViewUtils.findView("tv_titlebar_text", root);
        backButton = ViewUtils.findView("iv_back", root);
        shareText = ViewUtils.findView("tv_share", root);
        shareLayout = ViewUtils.findView("ll_share", root);
        menuButton = ViewUtils.findView("iv_menu_button", root);
        operationMenu = ViewUtils.findView("ll_operation_menu", root);
        menuShareButton = ViewUtils.findView("tv_menu_share", root);
        menuDeleteButton = ViewUtils.findView("tv_menu_delete", root);
        titleShareIcon = ViewUtils.findView("iv_title_share", root);
        shareTipView = ViewUtils.findView("tv_share_tip", root);

        detailList = ViewUtils.findView("lv_detail", root);
        // The three header layouts are inflated on their own and are not children of root, so ids
        // they share with root, such as tv_reply_num, are looked up inside the header further
        // down.
        detailTitleView = ResourceHelper.getLayout(getActivity(), "recommend_detail_content_title");
        contentView = ResourceHelper.getLayout(getActivity(), "recommend_detail_content");
        commentHeaderView = ResourceHelper.getLayout(getActivity(), "recommend_comment_header");
        listHeaderOverlay = ViewUtils.findView("rl_list_header", root);
        // These sort controls come from root, where they belong to listHeaderOverlay, which
        // onScroll shows once the in-list comment header has scrolled away.
        replyNumText = ViewUtils.findView("tv_reply_num", root);
        hotButton = ViewUtils.findView("tv_hot_button", root);
        hotButton.setVisibility(View.VISIBLE);
        dateButton = ViewUtils.findView("tv_date_button", root);
        dateButton.setVisibility(View.VISIBLE);
        // Same ids as just above, but looked up in the comment header, so both copies can be
        // updated together.
        commentReplyNumText = ViewUtils.findView("tv_reply_num", commentHeaderView);
        commentHotButton = ViewUtils.findView("tv_hot_button", commentHeaderView);
        commentHotButton.setVisibility(View.VISIBLE);
        commentDateButton = ViewUtils.findView("tv_date_button", commentHeaderView);
        commentDateButton.setVisibility(View.VISIBLE);
        bottomFloatView = ViewUtils.findView("rl_bottom_float", root);
        commentLikeIcon = ViewUtils.findView("iv_comment_like", root);
        commentLikedNumText = ViewUtils.findView("tv_comment_liked_num", root);
        commentCollectIcon = ViewUtils.findView("iv_comment_collect", root);
        commentCollectedNumText = ViewUtils.findView("tv_comment_collected_num", root);
        commentShareIcon = ViewUtils.findView("iv_comment_share", root);
        replyView = ViewUtils.findView("rl_reply", root);


        // The adapter receives this fragment, the presenter and mediaId, so detailPresenter and
        // mediaId must already be set.
        commentAdapter = new CommentListAdapter(this, getActivity(), detailPresenter,mediaId);
        // Header order fixes the list positions: 0 is the title, 1 the body and 2 the comment
        // header. Comment rows therefore start at position 3, which the scroll and item-click
        // listeners rely on. All headers are added before setAdapter.
        detailList.addHeaderView(detailTitleView);
        detailList.addHeaderView(contentView);
        detailList.addHeaderView(commentHeaderView);
        detailList.setAdapter(commentAdapter);

        // Body views are bound from the inflated header views rather than from root.
        bindContentViews(contentView);

        // With a theme scheme enabled, only the title bar background takes ThemeColors.themeColor.
        if (ThemeColors.isSchemeEnabled(getActivity())) {
            View title = ViewUtils.findView("title_bar", root);
            title.setBackgroundColor(ThemeColors.themeColor);
        }
    }

    /**
     * 绑定内容部分的views。
     *
     * @param contentView 包含内容的view。
     */
    private void bindContentViews(View contentView) {
        // titleText comes from the separate title header, not from the contentView parameter.
        titleText = ViewUtils.findView("tv_title", detailTitleView);
        authorIcon = ViewUtils.findView("iv_author_icon", contentView);
        authorName = ViewUtils.findView("tv_author_name", contentView);
        vipIcon = ViewUtils.findView("iv_vip", contentView);
        lookNumText = ViewUtils.findView("tv_num_look", contentView);
        commentNumText = ViewUtils.findView("tv_num_comment", contentView);
        authorSignature = ViewUtils.findView("tv_author_sig", contentView);
        dateText = ViewUtils.findView("tv_date", contentView);
        gameIcon = ViewUtils.findView("iv_game_icon", contentView);
        gameNameText = ViewUtils.findView("tv_game_name", contentView);
        gameOwnerText = ViewUtils.findView("tv_game_owner", contentView);
        gameRankText = ViewUtils.findView("tv_game_rank", contentView);
        contentContainer = ViewUtils.findView("ll_content", contentView);
        likeIcon = ViewUtils.findView("iv_like", contentView);
        likedNumText = ViewUtils.findView("tv_liked_num", contentView);
        collectIcon = ViewUtils.findView("iv_collect", contentView);
        collectedNumText = ViewUtils.findView("tv_collected_num", contentView);
        shareIcon = ViewUtils.findView("iv_share", contentView);
        // webViewContainer and contentContainer are alternatives; bindDetail, showWebContent and
        // loadWebContent decide which of them is visible.
        webViewContainer = ViewUtils.findView("wv_container", contentView);
        gameView = ViewUtils.findView("rl_game", contentView);
    }

    /**
     * 开始加载数据。
     */
    private void loadData() {
        // 重置界面
        webViewContainer.removeAllViews();
        // The web container is emptied just above so loadWebContent can attach the same WebView
        // again, since addView throws IllegalStateException for a view that still has a parent.
        // contentContainer is cleared because addContentBlocks only appends.
        contentContainer.removeAllViews();
        commentItems.clear();
        commentManager.reset();
        commentManager.setListener(null);
        // Each video view made by addContentBlocks is destroyed before the list is cleared,
        // because once cleared this list no longer reaches them.
        for (MediaTextureView videoTextureView : mediaTextureViews) {
            if (null != videoTextureView) {
                videoTextureView.destroy();
            }
        }
        mediaTextureViews.clear();
        // The adapter gets the now empty list and paging restarts at page 1 with hasMore true, so
        // the scroll listener may ask for page 2 once the first page is shown.
        commentAdapter.setData(commentItems);
        pageNumber = 1;
        hasMore = true;

        // 加载数据
        detailPresenter.loadDetail(mediaId);
        // Comments are requested in pages of 10 using the current commentType, so a refresh keeps
        // the sort order the user picked.
        detailPresenter.loadComments(mediaId, pageNumber, 10, commentType);
        // Login state is recorded so that onResume can tell whether it changed while the page was
        // hidden, and reload the detail if so.
        loggedIn = UserInfoHelper.getInstance().isLoggedIn(getActivity());
        // A null web URL from the presenter leaves the WebView out entirely, because
        // loadWebContent returns at once.
        loadWebContent(detailPresenter.getWebUrl(mediaId));
    }

    /**
     * 绑定监听器。
     */
    private void bindListeners() {
        // Pull to refresh reruns loadData. Without a network it only ends the refresh indicator,
        // so the indicator does not keep spinning.
        refreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 网络不可用，提示错误
                if (!NetworkStateUtils.isNetworkAvailable(getActivity())) {
                    // 提示网络异常
                    Toast.makeText(getActivity(), ResourceUtil2.getString(getActivity(), "net_unusable"), Toast.LENGTH_SHORT).show();
                    stopRefreshing();
                } else {
                    loadData();
                }
            }
        });
        detailList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    //判断是否滚动到底部
                    int lastVisiblePosition = view.getLastVisiblePosition();
                    // Detects the last comment row: with 3 header views, the adapter's last index
                    // plus 3 is the list position of its last row. For example, an adapter count
                    // of 10 gives 9 + 3 = 12, so the next page is requested only when position 12
                    // is the last one visible and hasMore is still true.
                    int adapterInnerCount = commentAdapter.getCount() - 1;
                    //headerView的数目
                    int headerViewsCount = 3;
                    if (hasMore && adapterInnerCount + headerViewsCount == lastVisiblePosition) {
                        loadNextPage();
                    }

                    //静止时使用软件层，滚动时使用硬件层
                    if (detailList.getLayerType() != View.LAYER_TYPE_SOFTWARE) {
                        detailList.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }
                } else {
                    if (detailList.getLayerType() != View.LAYER_TYPE_HARDWARE) {
                        detailList.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Position 0 is the title header. While it is at the top, the bar shows the
                // generic recommend_detail string and the share text; once it has scrolled off,
                // the media title from bindDetail takes its place, and that title is null until
                // the detail has arrived.
                if (firstVisibleItem < 1) {
                    titleBarText.setText(ResourceHelper.getString(getActivity(), "recommend_detail"));
                    shareText.setVisibility(View.VISIBLE);
                } else {
                    titleBarText.setText(title);
                    shareText.setVisibility(View.GONE);
                }

                // From position 2 onward the title and body headers have scrolled away, so the
                // overlay copy of the comment sort bar stands in for the one in the list.
                if (firstVisibleItem >= 2) {
                    listHeaderOverlay.setVisibility(View.VISIBLE);
                } else {
                    listHeaderOverlay.setVisibility(View.GONE);
                }
            }
        });

        // A tap sends like or unlike depending on the liked flag. The count and icons change only
        // when onLikeAdded or onLikeRemoved runs, not here. A logged-out user is sent to the login
        // flow instead.
        likeIcon.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (UserInfoHelper.getInstance().isLoggedIn(getActivity())) {
                    if (liked) {
                        detailPresenter.unlikeMedia(mediaId);
                    } else {
                        detailPresenter.likeMedia(mediaId);
                    }
                } else {
                    RouterServices.accountRouter.invokeLogin(getActivity());
                }
            }
        });
        // Same pattern for collecting: the collected flag picks the request, and onCollectAdded or
        // onCollectRemoved update the views.
        collectIcon.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (UserInfoHelper.getInstance().isLoggedIn(getActivity())) {
                    if (collected) {
                        detailPresenter.uncollectMedia(mediaId);
                    } else {
                        detailPresenter.collectMedia(mediaId);
                    }
                } else {
                    RouterServices.accountRouter.invokeLogin(getActivity());
                }
            }
        });
        // The plain click listeners report the click to Tracker themselves before acting.
        // getSharePopup creates and shows the popup on first use, and toggle is then called on it.
        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                getSharePopup().toggle();
            }
        });
        // The title-bar share icon also hides the share tip; the next bindDetail may show the tip
        // again.
        titleShareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                getSharePopup().toggle();
                shareTipView.setVisibility(View.GONE);
            }
        });
        // Bottom-bar copy of the like handler, so both like icons behave the same way.
        commentLikeIcon.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (UserInfoHelper.getInstance().isLoggedIn(getActivity())) {
                    if (liked) {
                        detailPresenter.unlikeMedia(mediaId);
                    } else {
                        detailPresenter.likeMedia(mediaId);
                    }
                } else {
                    RouterServices.accountRouter.invokeLogin(getActivity());
                }
            }
        });
        // Bottom-bar copy of the collect handler.
        commentCollectIcon.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (UserInfoHelper.getInstance().isLoggedIn(getActivity())) {
                    if (collected) {
                        detailPresenter.uncollectMedia(mediaId);
                    } else {
                        detailPresenter.collectMedia(mediaId);
                    }
                } else {
                    RouterServices.accountRouter.invokeLogin(getActivity());
                }
            }
        });
        commentShareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                getSharePopup().toggle();
            }
        });
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // 为事件拦截而设置，具体逻辑不用去实现
            }
        });
        // Toggles the top-right menu through operationMenuShown. The delete entry is offered only
        // when the logged-in user id equals the author id stored by bindDetail. The local userId
        // shadows the field, which is why the field is reached through
        // RecommendDetailFragment.this.
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (operationMenuShown) {
                    operationMenu.setVisibility(View.GONE);
                    operationMenuShown = false;
                } else {
                    String userId = DiscoverHelper.getCurrentUserId(getActivity());
                    // A null current user id, or an author id that has not loaded yet, keeps
                    // delete hidden.
                    if (userId != null && userId.equals(RecommendDetailFragment.this.userId)) {
                        menuDeleteButton.setVisibility(View.VISIBLE);
                    } else {
                        menuDeleteButton.setVisibility(View.GONE);
                    }
                    operationMenu.setVisibility(View.VISIBLE);
                    operationMenuShown = true;
                }
            }
        });
        // Sharing from the menu also closes the menu and resets operationMenuShown, so the next
        // tap on the menu button opens it again.
        menuShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                getSharePopup().toggle();
                operationMenu.setVisibility(View.GONE);
                operationMenuShown = false;
            }
        });
        // Delete closes the menu and asks for confirmation first. Only onConfirm sends
        // deleteMedia; onDeleteSuccess then leaves the page.
        menuDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                operationMenu.setVisibility(View.GONE);
                operationMenuShown = false;
                DialogHelper.createConfirmDialog(getActivity(), ResourceHelper.getString(getActivity(), "delete_confirm"), false,
                        ResourceHelper.getString(getActivity(), "cancel"), ResourceHelper.getString(getActivity(), "confirm"), new DialogHelper.DialogButtonListener() {
                            @Override
                            public void onCancel(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onConfirm(Dialog dialog) {
                                detailPresenter.deleteMedia(mediaId);
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                getActivity().finish();
            }
        });
        detailList.setOnItemClickListener(new SafeItemClickListener() {
            @Override
            protected void onSafeItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 2 are the headers. Subtracting 3 maps a list position to a
                // comment index: position 3 opens commentItems[0] and position 5 opens
                // commentItems[2]. Positions beyond the comment list are ignored.
                if (position <= 2) return;
                position = position - 3;
                if (position >= commentItems.size()) return;
                CommentItem commentItem = commentItems.get(position);
                Intent intent = new Intent(getActivity(), SubCommentActivity.class);
                intent.putExtra("media_id", mediaId);
                intent.putExtra("comment_id", commentItem.commentId);
                startActivity(intent);
                int animId = ResourceUtil2.getAnimId(getActivity(), "slide_left_out");
                int animId2 = ResourceUtil2.getAnimId(getActivity(), "slide_right_in");
                // overridePendingTransition takes the enter animation first, so the new screen
                // slides in with slide_right_in while this one leaves with slide_left_out.
                getActivity().overridePendingTransition(animId2, animId);
            }
        });
        // Returning true consumes every touch on the bottom bar, so touches do not fall through to
        // the list rows beneath it.
        bottomFloatView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Opens the comment editor for result with request code 11; onActivityResult raises the
        // count and reloads the comments when it returns RESULT_OK. An exit animation id of 0
        // means this page plays no exit animation.
        replyView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (UserInfoHelper.getInstance().isLoggedIn(getActivity())) {
                    Intent intent = new Intent(getActivity(), CommentActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("layout_id", "recommend_comment_edit_big");
                    intent.putExtra("media_id", mediaId);
                    startActivityForResult(intent, 11);
                    int animId = ResourceUtil2.getAnimId(getActivity(), "bottom_ok_in");
                    getActivity().overridePendingTransition(animId, 0);
                } else {
                    RouterServices.accountRouter.invokeLogin(getActivity());
                }
            }
        });
        // Both copies of each sort button call the same method, and that method ignores the tap
        // when its order is already active.
        commentHotButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                sortByHot();
            }
        });
        hotButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                sortByHot();
            }
        });

        commentDateButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                sortByDate();
            }
        });
        dateButton.setOnClickListener(new SafeClickListener() {

            @Override
            protected void onSafeClick(View v) {
                sortByDate();
            }
        });
        listHeaderOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 这里主要是为了阻塞掉事件的传播
                return true;
            }
        });

        // The author name and the avatar both open the author page.
        authorName.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                openAuthorPage();
            }
        });

        authorIcon.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                openAuthorPage();
            }
        });
        // The game row opens the app detail page only once bindDetail has stored a package name.
        // Its visibility, however, is decided by appId.
        gameView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                if (appPackageName != null){
                    AppDetailActivity.start(getActivity(), appPackageName, "other");
                }

            }
        });
    }

    /**
     *打开作者主页。
     */
    private void openAuthorPage() {
        // userId is null until bindDetail has run, so a tap before then passes a null user_id
        // extra.
        Intent intent = new Intent(getActivity(), UserActivity.class);
        intent.putExtra("user_id", userId);
        startActivity(intent);
    }

    /**
     * 按日期排序。
     */
    private void sortByDate() {
        // Acts only when sorting by heat (12), so a repeated tap does not fetch again. It swaps
        // the colors of both button copies, scrolls to position 2 (the comment header) and
        // restarts paging at page 1. The request passes 11 directly, so it does not depend on
        // commentType, which is switched only afterwards.
        if (commentType == 12) {
            hotButton.setTextColor(Color.parseColor("#999999"));
            commentHotButton.setTextColor(Color.parseColor("#999999"));
            dateButton.setTextColor(Color.parseColor("#0F9D58"));
            commentDateButton.setTextColor(Color.parseColor("#0F9D58"));

            detailList.smoothScrollToPosition(2);
            pageNumber = 1;
            hasMore = true;
            detailPresenter.loadComments(mediaId, pageNumber, 10, 11);
            commentType = 11;
        }
    }

    /**
     * 按热度排序。
     */
    private void sortByHot() {
        // Mirror of sortByDate: it runs only from date order (11), requests page 1 with type 12,
        // then records 12 in commentType.
        if (commentType == 11) {
            hotButton.setTextColor(Color.parseColor("#0F9D58"));
            commentHotButton.setTextColor(Color.parseColor("#0F9D58"));
            dateButton.setTextColor(Color.parseColor("#999999"));
            commentDateButton.setTextColor(Color.parseColor("#999999"));

            detailList.smoothScrollToPosition(2);
            pageNumber = 1;
            hasMore = true;
            detailPresenter.loadComments(mediaId, pageNumber, 10, 12);
            commentType = 12;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        // Each lifecycle and visibility override reports to Tracker before calling super.
        Tracker.onResume(this);
        super.onResume();
        // If the login state changed since it was last recorded, the detail is fetched again so
        // the liked and collected states match the current user. The body is cleared first because
        // addContentBlocks appends. Without a network only the stored flag is updated, so a later
        // resume does not retry.
        boolean loggedInNow = UserInfoHelper.getInstance().isLoggedIn(getActivity());
        if (loggedInNow != loggedIn) {
            if (NetworkStateUtils.isNetworkAvailable(getActivity())) {
                contentContainer.removeAllViews();
                detailPresenter.loadDetail(mediaId);
            }
            loggedIn = loggedInNow;
        }

        // Task info is fetched on every resume while tasks are enabled. The result is posted to
        // the UI thread, where it is copied into TaskCenter.INSTANCE and refresh runs.
        if (null != detailPresenter && TaskUtil.isTaskEnabled(getActivity())) {
            detailPresenter.loadTaskInfo(new ActionCallback<TaskCenter.TaskInfo>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResult(TaskCenter.TaskInfo taskInfo, Object... params) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TaskCenter.INSTANCE.taskData.data = taskInfo.data;
                            TaskCenter.INSTANCE.refresh();
                        }
                    });
                }

                @Override
                public void onError(String msg) {

                }

                @Override
                public void onFinish() {

                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The shared CommentManager instance is reset each time the page stops, as loadData also
        // does before each new load.
        commentManager.reset();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The WebView is detached from its container. The presenter is then released and dropped,
        // each video view is destroyed and the manager listener is cleared before the video list
        // is emptied.
        webViewContainer.removeAllViews();

        detailPresenter.release();
        detailPresenter = null;
        for (MediaTextureView videoTextureView : mediaTextureViews) {
            if (null != videoTextureView) {
                videoTextureView.destroy();
            }
        }
        commentManager.setListener(null);
        mediaTextureViews.clear();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 11 is the comment editor opened from replyView. On success the shown count grows by
        // one, for example 12 becomes 13, and comments reload from page 1 in the current order.
        // Code 13 brings an edited comment's new text and id in its extras.
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            commentNumText.setText(String.valueOf(++commentCount));
            pageNumber = 1;
            hasMore = true;
            commentItems.clear();
            detailPresenter.loadComments(mediaId, pageNumber, 10, commentType);
        } else if (requestCode == 13 && resultCode == Activity.RESULT_OK) {
            // A result without an Intent carries no comment to apply.
            if (null == data) {
                return;
            }
            String comment = data.getStringExtra("comment");
            String commentId = data.getStringExtra("comment_id");
            for (CommentItem commentItem : commentItems) {
                // Only the first item with a matching id is changed. Its span is cleared because
                // it was built from the old text; updateCommentSpan can set it again.
                if (commentItem.commentId.equals(commentId)) {
                    commentItem.comment = comment;
                    commentItem.spanComment = null;
                    break;
                }
            }
            commentAdapter.setData(commentItems);
        }
    }

    /**
     * 根据评论id移除评论。
     *
     * @param commentId 评论id。
     */
    public void removeComment(String commentId) {
        // Removing through the iterator avoids ConcurrentModificationException while walking the
        // list. Only the first match goes, and the adapter is refreshed even when nothing matched.
        Iterator<CommentItem> iterator = commentItems.iterator();
        while (iterator.hasNext()) {
            if (commentId.equals(iterator.next().commentId)) {
                iterator.remove();
                break;
            }
        }
        commentAdapter.setData(commentItems);
    }

    /**
     * 加载下一页评论。
     */
    private void loadNextPage() {
        // 网络不可用，提示错误
        if (!NetworkStateUtils.isNetworkAvailable(getActivity())) {
            // 提示网络异常
            Toast.makeText(getActivity(), ResourceUtil2.getString(getActivity(), "net_unusable"), Toast.LENGTH_SHORT).show();
        } else {
            // The page number is raised before the call, so after page 1 the request asks for page
            // 2. Without a network the number stays as it was, and the same page can be tried
            // again.
            detailPresenter.loadComments(mediaId, ++pageNumber, 10, commentType);
        }
    }

    /**
     * @param commentItems 评论信息。
     */
    public void showComments(List<CommentItem> commentItems) {
        // The given list replaces the shown comments rather than being added to them.
        this.commentItems.clear();
        this.commentItems.addAll(commentItems);
        commentAdapter.setData(this.commentItems);

        // 评论不满10条，没有下一页
        if (commentItems.size() < 10) {
            // The page size is 10, so a result of, say, 7 items marks the end of the list. Exactly
            // 10 keeps hasMore true, allowing one more request.
            hasMore = false;
            commentAdapter.setNoMore();
        }
        refreshComments();
    }

    /**
     * 刷新评论。
     */
    public void refreshComments() {
        // Redraws the rows from the data the adapter already holds, without changing commentItems.
        commentAdapter.notifyDataChanged();
    }

    /**
     * 获取分享弹窗，不存在时先创建。
     */
    private SharePopup getSharePopup() {
        // The title is passed only when the popup is created. A newly created popup is shown at
        // once, before the caller's toggle runs on it.
        if (sharePopup == null) {
            sharePopup = new SharePopup(getActivity(), title);
            sharePopup.setListener(sharePopupListener);
            sharePopup.show();
        }
        return  sharePopup;
    }

    /**
     * Platform choices from the popup are turned into share actions by shareToPlatform.
     */
    private SharePopup.OnPlatformSelectedListener sharePopupListener = new SharePopup.OnPlatformSelectedListener() {
        @Override
        public void onPlatformSelected(int platform) {
            shareToPlatform(platform);
        }
    };


    /**
     * 停止下拉刷新。
     */
    public void stopRefreshing() {
        // Ends the pull-to-refresh indicator. Within this class it is called only when a refresh
        // is attempted without a network.
        refreshView.setRefreshing(false);
    }

    /**
     * 绑定media相关的信息。
     *
     * @param mediaDetail media详情。
     */
    public void bindDetail(MediaDetail mediaDetail) {
        // Stores the package name, title and author id for the game row, the title bar, sharing
        // and the delete menu. Text views keep their earlier content when a value is null.
        this.appPackageName = mediaDetail.appPackageName;
        this.title = mediaDetail.title;
        this.userId = mediaDetail.userId;

        if (mediaDetail.title != null) {
            titleText.setText(mediaDetail.title);
        }
        if (mediaDetail.userName != null) {
            authorName.setText(mediaDetail.userName);
        }
        if (mediaDetail.signature != null) {
            authorSignature.setText(mediaDetail.signature);
        }

        // A vipTag of 0 hides the badge; any other value shows it.
        if (mediaDetail.vipTag == 0) {
            vipIcon.setVisibility(View.GONE);
        } else {
            vipIcon.setVisibility(View.VISIBLE);
        }
        if (mediaDetail.lookNum != null) {
            lookNumText.setText(mediaDetail.lookNum);
        }
        if (mediaDetail.commentNum != null) {
            // commentNum must be numeric text, or Integer.valueOf throws NumberFormatException. It
            // seeds commentCount, which onActivityResult then increments.
            commentCount = Integer.valueOf(mediaDetail.commentNum);
            commentNumText.setText(mediaDetail.commentNum);
        }
        if (mediaDetail.time != null) {
            // time is in seconds and is multiplied by 1000 to give the milliseconds Date expects;
            // for example, 1500000000 becomes 1500000000000 before it is formatted as yyyy-MM-dd
            // HH:mm:ss.
            Long time = Long.valueOf(mediaDetail.time) * 1000L;
            String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
            dateText.setText(date);
        }
        if (mediaDetail.rankName != null) {
            gameNameText.setText(mediaDetail.rankName);
        }
        if (mediaDetail.publisher != null) {
            gameOwnerText.setText(mediaDetail.publisher);
        }
        if (mediaDetail.rankStar != null) {
            // The game_score resource is a format string that receives rankStar.
            gameRankText.setText(String.format(
                    ResourceHelper.getString(getActivity(), "game_score"), mediaDetail.rankStar));
        }

        // The avatar is center-cropped and then made circular, with me_head shown until it loads.
        Glide.with(this).load(mediaDetail.header).transform(
                        new CenterCrop(),
                        new CircleTransform(getActivity())
                ).placeholder(ResourceHelper.getDrawable(getActivity(), "me_head")).into(authorIcon);
        // The game icon is loaded only when a URL exists, and is cropped and then blurred.
        if (mediaDetail.rankIcon != null) {
            Glide.with(this).load(mediaDetail.rankIcon)
                    .transform(
                                    new CenterCrop(),
                                    new BlurTransformation(20)
                    ).into(gameIcon);
        }

        if (mediaDetail.appId != null) {
            gameView.setVisibility(View.VISIBLE);
        } else {
            gameView.setVisibility(View.GONE);
        }

        // A webTag of "0" shows the native block container and hides the web container. "1" does
        // the reverse only when no WebView was created, that is, when loadData got no web URL. Any
        // other value changes nothing.
        if ("0".equals(mediaDetail.webTag)) {
            showWebContent();
        } else if ("1".equals(mediaDetail.webTag)) {
            if (webView == null) {
                contentContainer.setVisibility(View.GONE);
                webViewContainer.setVisibility(View.VISIBLE);
            }
        }

        // likeNum and collectNum must be numeric text. Their values seed the counts that the like
        // and collect callbacks move up or down, and each is written to both the body and the
        // bottom-bar text views.
        likeCount = Integer.valueOf(mediaDetail.likeNum);
        likedNumText.setText(mediaDetail.likeNum);
        commentLikedNumText.setText(mediaDetail.likeNum);
        collectCount = Integer.valueOf(mediaDetail.collectNum);
        collectedNumText.setText(mediaDetail.collectNum);
        commentCollectedNumText.setText(mediaDetail.collectNum);

        // Only the string "0" counts as not liked or not collected; any other value, including
        // null, shows the liked or collected state.
        if ("0".equals(mediaDetail.liked)) {
            showUnliked();
        } else {
            showLiked();
        }
        if ("0".equals(mediaDetail.collected)) {
            showUncollected();
        } else {
            showCollected();
        }

        // The title share icon and its tip appear only when the share tag allows sharing and tasks
        // are enabled.
        if (DiscoverHelper.isShareEnabled(mediaDetail.shareTag) && TaskUtil.isTaskEnabled(getActivity())) {
            titleShareIcon.setVisibility(View.VISIBLE);
            shareTipView.setVisibility(View.VISIBLE);
        } else {
            titleShareIcon.setVisibility(View.GONE);
            shareTipView.setVisibility(View.GONE);
        }

        // Kept as the share text passed by shareMedia.
        shareDescription = mediaDetail.shareDescript;
    }

    /**
     * 当收到点赞成功时响应。
     */
    public void onLikeAdded() {
        // Counts from the cached likeCount, for example 5 becomes 6, and writes the value to both
        // text views before switching the icons and the liked flag.
        ++likeCount;
        likedNumText.setText(String.valueOf(likeCount));
        commentLikedNumText.setText(String.valueOf(likeCount));
        showLiked();
    }

    /**
     * 当收到取消点赞成功时响应。
     */
    public void onLikeRemoved() {
        // Mirror of onLikeAdded: for example, 6 becomes 5 and the unliked icons are shown.
        --likeCount;
        likedNumText.setText(String.valueOf(likeCount));
        commentLikedNumText.setText(String.valueOf(likeCount));
        showUnliked();
    }

    /**
     * 更新为已点赞状态。
     */
    private void showLiked() {
        // Sets both like icons and the flag that the click handlers read to choose between like
        // and unlike.
        likeIcon.setImageResource(
                ResourceHelper.getIdOfDrawable(getActivity(), "recommend_icon_liked"));
        commentLikeIcon.setImageResource(
                ResourceHelper.getIdOfDrawable(getActivity(), "recommend_icon_liked"));
        liked = true;
    }

    /**
     * 更新为未点赞状态。
     */
    private void showUnliked() {
        // Sets both icons back and clears the flag, so the next tap sends likeMedia.
        likeIcon.setImageResource(
                ResourceHelper.getIdOfDrawable(getActivity(), "recommend_icon_unlike"));
        commentLikeIcon.setImageResource(
                ResourceHelper.getIdOfDrawable(getActivity(), "recommend_icon_unlike"));
        liked = false;
    }

    /**
     * 当收到收藏成功时响应。
     */
    public void onCollectAdded() {
        // Same as onLikeAdded for collecting, for example 3 becomes 4.
        ++collectCount;
        collectedNumText.setText(String.valueOf(collectCount));
        commentCollectedNumText.setText(String.valueOf(collectCount));
        showCollected();
    }

    /**
     * 当收到取消收藏成功时响应。
     */
    public void onCollectRemoved() {
        // For example, 4 becomes 3, and the uncollected icons are shown.
        --collectCount;
        collectedNumText.setText(String.valueOf(collectCount));
        commentCollectedNumText.setText(String.valueOf(collectCount));
        showUncollected();
    }

    /**
     * 更新为未收藏状态。
     */
    private void showUncollected() {
        // Sets both collect icons and the flag that chooses between collectMedia and
        // uncollectMedia.
        collectIcon.setImageResource(
                ResourceHelper.getIdOfDrawable(getActivity(), "recommend_icon_uncollect"));
        commentCollectIcon.setImageResource(
                ResourceHelper.getIdOfDrawable(getActivity(), "recommend_icon_uncollect"));
        collected = false;
    }

    /**
     * 更新为已收藏状态。
     */
    private void showCollected() {
        // Sets both icons and the flag, so the next tap sends uncollectMedia.
        collectIcon.setImageResource(
                ResourceHelper.getIdOfDrawable(getActivity(), "recommend_icon_collected"));
        commentCollectIcon.setImageResource(
                ResourceHelper.getIdOfDrawable(getActivity(), "recommend_icon_collected"));
        collected = true;
    }

    /**
     * 显示原生正文内容，隐藏网页容器。
     */
    private void showWebContent() {
        // Called from bindDetail when webTag is "0".
        contentContainer.setVisibility(View.VISIBLE);
        webViewContainer.setVisibility(View.GONE);
    }

    /**
     * 加载网页内容。
     *
     * @param url 网页url。
     */
    private void loadWebContent(String url) {
        // A null URL means there is no web content. The WebView is created once and reused;
        // loadData empties the container beforehand, which lets addView attach it again.
        if (url == null) {
            return;
        }
        if (webView == null) {
            webView = createWebView();
        }
        // The URL is loaded through Tracker.loadUrl, which receives both the view and the URL.
        Tracker.loadUrl(webView, url);
        webViewContainer.addView(webView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public DisplayMetrics getDisplayMetrics() {
        // Metrics are read once from the default display and cached. While there is no activity,
        // the method returns null without caching anything, so a later call tries again.
        if (displayMetrics == null) {
            if (getActivity() == null) {
                return null;
            } else {
                displayMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            }
        }
        return displayMetrics;
    }

    public int dpToPx(int unit, int value) {
        // unit is a TypedValue unit code. Callers here pass 1, TypedValue.COMPLEX_UNIT_DIP, so
        // value is read as dp and multiplied by the screen density; for example, 17 dp at density
        // 2.0 gives 34 px, and the result is truncated to an int.
        return (int) TypedValue.applyDimension(unit, value, getDisplayMetrics());
    }

    /**
     * 向正文部分添加内容块。
     *
     * @param blocks 正文内容块，按顺序添加文字、图片、视频。
     */
    public void addContentBlocks(List<ReceiveContract.ReceivePresenter> blocks) {

        // Blocks are appended in list order, so calling this twice without clearing
        // contentContainer duplicates the body. Types other than p, img and video are skipped.
        for (ReceiveContract.ReceivePresenter receivePresenter : blocks) {
            final String type = receivePresenter.type;
            final String value = receivePresenter.value;
            if (CODE_TEXT.equals(type)) {
                // Text blocks get 17 dp margins on every side and 15 sp text.
                TextView textView = new TextView(getActivity());
                LinearLayout.LayoutParams params
                        = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(dpToPx(1, 17), dpToPx(1, 17), dpToPx(1, 17), dpToPx(1, 17));
                textView.setTextColor(Color.parseColor("#ff333333"));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                textView.setLayoutParams(params);
                textView.setText(value);
                contentContainer.addView(textView);
            } else if (CODE_IMAGE.equals(type)) {
                LinearLayout.LayoutParams params
                        = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(dpToPx(1, 17), dpToPx(1, 17), dpToPx(1, 17), dpToPx(1, 17));
                ImageView imageView = new ImageView(getActivity());
                // The image is capped at DiscoverHelper's maximum width and keeps its aspect ratio
                // through adjustViewBounds.
                imageView.setMaxWidth(DiscoverHelper.getMaxImageWidth(getActivity()));
                imageView.setAdjustViewBounds(true);
                LinearLayout imageLayout = new LinearLayout(getActivity());
                // Only the empty wrapper is added here, in block order. The ImageView itself is
                // not added here; both are handed to loadImageInto.
                contentContainer.addView(imageLayout, params);
                // value is final so the listener can capture the URL and open the in-page preview
                // fragment.
                imageView.setOnClickListener(new SafeClickListener() {

                    @Override
                    protected void onSafeClick(View view) {
                        openImagePreview(value);
                    }
                });
                detailPresenter.loadImageInto(imageView, imageLayout, value);

            } else if (CODE_VIDEO.equals(type)) {
                // Each video gets a frame 202 dp high with the same 17 dp margins, and the texture
                // view fills it and is centered in it.
                RelativeLayout videoLayout = new RelativeLayout(getActivity());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.height = dpToPx(1, 202);
                params.setMargins(dpToPx(1, 17), dpToPx(1, 17), dpToPx(1, 17), dpToPx(1, 17));
                MediaTextureView videoTextureView = new MediaTextureView(getActivity());
                videoTextureView.setDataSource(value);
                RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                videoParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
                videoLayout.addView(videoTextureView, videoParams);
                // The controller and the view are linked both ways, and the controller also
                // receives the presenter.
                VideoController videoController = new VideoController(getActivity());
                videoController.setVideoView(videoTextureView);
                videoController.setPresenter(detailPresenter);
                videoTextureView.setController(videoController);
                videoTextureView.loadCovers();
                // Recorded so that loadData and onDestroyView can destroy the player.
                mediaTextureViews.add(videoTextureView);
                contentContainer.addView(videoLayout, params);
            }
        }
    }

    /**
     * 打开图片预览界面。
     *
     * @param imageUrl 要预览的图片的URL。
     */
    private void openImagePreview(String imageUrl) {
        // The preview is added on top of fl_content rather than replacing it, and it goes on the
        // back stack, so Back removes it and returns here.
        ImagePreviewFragment fragment = new ImagePreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("image", imageUrl);
        fragment.setArguments(bundle);
        getFragmentManager().beginTransaction().add(ResourceHelper.getId(getActivity(), "fl_content"), fragment).addToBackStack(null).commit();
    }

    /**
     * 分享到指定平台。
     *
     * @param platform 平台。
     */
    private void shareToPlatform(int platform) {
        // Each case handles a single code from the popup. A code not listed, including a
        // combination such as 6, shares nothing.
        switch (platform) {
            case 2:
                shareMedia(SocializeMedia.WEIXIN_MONMENT);
                break;
            case 4:
                shareMedia(SocializeMedia.WEIXIN);
                break;
            case 8:
                shareMedia(SocializeMedia.QZONE);
                break;
            case 16:
                shareMedia(SocializeMedia.QQ);
                break;
            case 32:
                shareMedia(SocializeMedia.SINA);
                break;
            case 64:
                shareMedia(SocializeMedia.MORESHARE);
                break;
            default:
                break;
        }
    }

    /**
     * 分享media。
     *
     * @param media 分享到的平台。
     */
    private void shareMedia(SocializeMedia media) {
        // The share sends the title, shareDescription from bindDetail, the cover image or the
        // fallback path, and the presenter's share URL for mediaId. sharePopup is non-null here
        // because the only way in is the listener installed by getSharePopup.
        ShareHelper shareHelper = ShareHelper.instance(getActivity());
        shareImageUrl = coverImage;
        if (coverImage == null) {
            shareImageUrl = PathUtil.ROOT_DIR +"xspace/xspacelogo.png";
        }
        shareHelper.shareMediaTo(media, title, shareDescription, shareImageUrl, detailPresenter.getShareUrl(mediaId));
        sharePopup.dismiss();
    }

    /**
     * 评论是否被加载。
     *
     * @return 如果已加载则返回true，否则false。
     */
    public boolean hasCommentsLoaded() {
        // Answers from the shared CommentManager, not from commentItems.
        return commentManager.isLoaded();
    }

    /**
     * 更新评论的span。
     *
     * @param commentId 评论id。
     * @param spanComment span化后的评论内容。
     */
    public void updateCommentSpan(String commentId, CharSequence spanComment) {
        // Only the first comment with the id gets the span, and an unknown id leaves the list
        // unchanged. The adapter is handed the list again either way.
        for (CommentItem commentItem : commentItems) {
            if (commentItem.commentId.equals(commentId)) {
                commentItem.spanComment = spanComment;
                break;
            }
        }
        commentAdapter.setData(commentItems);
    }

    /**
     * 收到删除media成功时响应。
     *
     * @param mediaId 被删除的media id。
     */
    public void onDeleteSuccess(String mediaId) {
        // Shows has_delete, then leaves through the activity's back handling.
        Toast.makeText(getActivity(), ResourceHelper.getString(getActivity(), "has_delete"), Toast.LENGTH_SHORT).show();
        getActivity().onBackPressed();
    }

    /**
     * 创建WebView。
     *
     * @return webview。
     */
    private WebView createWebView() {
        // Builds the single WebView that loadWebContent reuses, with scroll bars hidden.
        WebView webView = new WebView(getActivity());
        // 隐藏滚动条
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // The bridge is registered only above API 17. Page script sees it as imagePreview, the
        // name the script from getImagePreviewScript calls.
        if (Build.VERSION.SDK_INT > 17) {
            webView.addJavascriptInterface(new ImagePreviewJsBridge(), "imagePreview");
        }
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        WebSettings webSettings = webView.getSettings();
        // JavaScript has to be on for both the page and the injected preview script.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //支持插件
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        //设置自适应屏幕，两者合用
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        //LOAD_DEFAULT: （默认）根据cache-control决定是否从网络上取数据。
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //开启DOM storage API功能
        webSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webSettings.setSafeBrowsingEnabled(false);
        }

        // Load errors are only logged. For SSL errors the superclass handling is kept, which
        // cancels the load, and the error is then logged.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                Log.e("RecommendDetailFragment", "RecommendDetailFragment/onReceivedError:" + webResourceError.toString());
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                Log.e("RecommendDetailFragment", "RecommendDetailFragment/onReceivedSslError:" + sslError.toString());
            }

            // Runs after each finished page load, so every img on a newly loaded page also gets
            // the click handler. The field webView is used here; it holds the same view this
            // client is attached to.
            @Override
            public void onPageFinished(WebView view, String url) {
                // 页面加载结束后，注入图片点击预览的JavaScript代码
                Tracker.loadUrl(RecommendDetailFragment.this.webView, "javascript:("+ getImagePreviewScript() + ")()");
            }
        });

        return webView;
    }

    /**
     * 获取图片预览的js。
     *
     * @return 图片预览的js。
     */
    private String getImagePreviewScript() {
        // The script sets onclick on every img present when it runs, and each handler calls the
        // imagePreview bridge with that image's src. Images the page adds afterwards get no
        // handler.
        return "function()\n" +
                "{\n" +
                "    var imgs = document.getElementsByTagName(\"img\");\n" +
                "    for(var i = 0; i < imgs.length; i++)\n" +
                "    {\n" +
                "        imgs[i].onclick = function()\n" +
                "        {\n" +
                "            imagePreview.startImagePreviewActivity(this.src);\n" +
                "        }\n" +
                "    }\n" +
                "}";
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        Tracker.onHiddenChanged(this,hidden);
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        Tracker.onPause(this);
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isUserVisible) {
        Tracker.setUserVisibleHint(this, isUserVisible);
        super.setUserVisibleHint(isUserVisible);
    }
}
