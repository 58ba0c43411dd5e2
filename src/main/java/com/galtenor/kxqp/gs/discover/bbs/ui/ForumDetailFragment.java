/*
 * Shows one forum's detail screen: a header with icon, name, counts, moderators and a follow
 * button, followed by a paged list of the forum's topics. onCreate takes the forum from the
 * arguments. initViews wires two copies of the all/essence tabs and the sort button: one scrolls
 * as a list header and the other is pinned above the list. onVisible and onResume call
 * refreshData, which requests page 1 and the forum detail. Scrolling to the end calls
 * loadNextPage, and topicCallback merges each result using the shared page, loadingMore and noMore
 * fields. Following, posting and uploading a video go through ForumService or activities whose
 * results come back in followCallback and onActivityResult.
 */
package com.galtenor.kxqp.gs.discover.bbs.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.community.helper.CommunityHelper;
import com.galtenor.kxqp.community.ui.AppDetailActivity;
import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.base.GSBaseActivity;
import com.galtenor.kxqp.gs.callback2.ActionCallback;
import com.galtenor.kxqp.gs.discover.DiscoverHelper;
import com.galtenor.kxqp.gs.discover.bbs.adapter.TopicAdapter;
import com.galtenor.kxqp.gs.discover.bbs.presenter.ForumService;
import com.galtenor.kxqp.gs.discover.bbs.presenter.TopicListPresenter;
import com.galtenor.kxqp.gs.discover.detail.RecommendDetailActivity;
import com.galtenor.kxqp.gs.discover.model.Forum;
import com.galtenor.kxqp.gs.discover.model.Topic;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.ui.medal.helper.AvatarManager;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.view.refresh.PullToRefreshView;
import com.galtenor.kxqp.ui.detail.MyScrollView;
import com.galtenor.kxqp.ui.detail.RankingDetailInfo;
import com.galtenor.kxqp.widget.CircleTransform;
import com.galtenor.kxqp.widget.RoundedCornerTransform;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ForumDetailFragment extends LazyViewFragment implements AdapterView.OnItemClickListener, PullToRefreshView.OnRefreshListener
{
    private View headerView;
    private View footerView;
    private View topSortLayout;
    private ListView listView;
    private View noDataView;
    private TextView retryView;
    private View gameDetailButton;
    private ImageView iconView;
    private TextView nameView;
    private TextView followCountView;
    private TextView cardCountView;
    private TextView readerCountView;
    private LinearLayout moderatorLayout;
    private Button followButton;
    private Button btnPost;
    private TopicAdapter topicAdapter;
    /**
     * Height of the forum header, captured once from the first layout pass that reports a nonzero
     * height. The no-data and retry views use it as their top margin so that they sit below the
     * header rather than over it.
     */
    private int headerHeight;
    private Button btnPostVideo;
    private MyScrollView scrollView;
    private PullToRefreshView refreshView;
    /**
     * Set only at the end of initViews, so onVisible binds and loads only after every view field
     * has been looked up.
     */
    private boolean viewReady;

    private RelativeLayout allTabHeader;
    private TextView allTabText;
    private TextView allUnderline;
    private RelativeLayout essenceTabHeader;
    private TextView essenceText;
    private TextView essenceUnderline;
    private Button btnSortTimeHeader;

    private RelativeLayout allTabTop;
    private TextView allTabTextTop;
    private TextView allUnderlineTop;
    private RelativeLayout essenceTabTop;
    private TextView essenceTextTop;
    private TextView essenceUnderlineTop;
    private Button btnSortTimeTop;

    /**
     * 0 is set by the popup's tv_reply_time entry and 1 by its tv_post_time entry. It goes
     * unchanged into every loadTopics call, so a new value takes effect on the next reload.
     */
    private int sortType;
    //0默认,1精华
    private int tabType;
    private View sortHeaderView;

    private LoadingDialog loadingDialog;
    private ForumService forumService;
    /**
     * Starts as an empty Forum, so forumId may be empty until arguments or refreshData supply one.
     * refreshData returns early in that case.
     */
    private Forum forum = new Forum();
    /**
     * Pages are 1-based. Only reload and refreshData set page back to 1, loadNextPage
     * pre-increments it (a failed next page steps it back), and topicCallback uses page > 1 to
     * choose between addData and setData.
     */
    private int page = 1;
    /**
     * True while a next-page request is in flight. It stops the idle-scroll check from sending a
     * second request and tells onError whether page must be stepped back.
     */
    private boolean loadingMore;
    /**
     * Set once a page after the first comes back empty. Only reload and refreshData clear it.
     */
    private boolean noMore;
    /**
     * Defaults to 2, but Bundle.getInt returns 0 for a missing key, so any arguments bundle
     * without "from" sets it to 0. Only the value 1 changes behaviour, in initViews.
     */
    private int source = 2;

    @Override
    public BasePresenter createPresenter()
    {
        return createTopicPresenter();
    }

    /**
     * Also creates forumService as a side effect, so forumService exists only once the presenter
     * has been built. refreshData and the follow click depend on it.
     */
    public TopicListPresenter createTopicPresenter()
    {
        forumService = new ForumService(mContext);
        return new TopicListPresenter(mContext);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A serialized Forum takes precedence over a bare "forumId" string. The id is used
            // only when no Forum came in, and only if it is non-empty.
            Serializable fSerializable = arguments.getSerializable("forum");
            String id = arguments.getString("forumId");
            source = arguments.getInt("from");
            if (fSerializable != null && fSerializable instanceof Forum) {
                forum = (Forum) fSerializable;
            } else if (!TextUtils.isEmpty(id))
                forum.forumId = id;
        }
    }

    @Override
    protected void initViews() {
        // Two header views are inflated. The second one holds the sort tabs that scroll with the
        // list, while the same ids looked up with findView below belong to the pinned copy in the
        // fragment layout.
        headerView = ResourceUtil2.inflate(mContext, "header_forum_detail");
        sortHeaderView = ResourceUtil2.inflate(mContext, "header_forum_detail_sort");

        topSortLayout = findView("ll_top_sort");
        footerView = findView("rl_footer");
        listView = (ListView) findView("list_view");
        refreshView = (PullToRefreshView) findView("refreshView");
        noDataView = findView("tv_no_data");
        // The numbers passed to the tagged lookups match the cases in singleClick: 1 all, 2
        // essence, 3 follow, 4 post, 5 video, 6 sort, 7 game detail, 8 retry.
        retryView = (TextView) findTaggedView("tv_try", 8);

        iconView = (ImageView) findViewIn("iv_icon", headerView);
        nameView = (TextView) findViewIn("tv_name", headerView);
        followCountView = (TextView) findViewIn("tv_follow_count", headerView);
        cardCountView = (TextView) findViewIn("tv_card_count", headerView);
        readerCountView  = (TextView) findViewIn("tv_reader_cout", headerView);
        moderatorLayout = (LinearLayout) findViewIn("ll_moderator", headerView);
        gameDetailButton = findTaggedViewIn("btn_game_detail", 7, headerView);

        allTabHeader = (RelativeLayout) findTaggedViewIn("rl_all_tab", 1, sortHeaderView);
        allTabText = (TextView) findViewIn("tv_all", sortHeaderView);
        allUnderline = (TextView) findViewIn("tv_all_underline", sortHeaderView);
        essenceTabHeader = (RelativeLayout) findTaggedViewIn("rl_essence_tab", 2, sortHeaderView);
        essenceText = (TextView) findViewIn("tv_essence", sortHeaderView);
        essenceUnderline = (TextView) findTaggedViewIn("tv_essence_underline", 2, sortHeaderView);
        btnSortTimeHeader = (Button) findTaggedViewIn("btn_sort_time", 6, sortHeaderView);

        allTabTop = (RelativeLayout) findTaggedView("rl_all_tab", 1);
        allTabTextTop = (TextView) findView("tv_all");
        allUnderlineTop = (TextView) findView("tv_all_underline");
        essenceTabTop = (RelativeLayout) findTaggedView("rl_essence_tab", 2);
        essenceTextTop = (TextView) findView("tv_essence");
        essenceUnderlineTop = (TextView) findTaggedView("tv_essence_underline", 2);
        btnSortTimeTop = (Button) findTaggedView("btn_sort_time", 6);

        followButton = (Button) findTaggedView("btn_follow", 3);
        btnPost = (Button) findTaggedView("btn_post", 4);
        btnPostVideo = (Button) findTaggedView("btn_post_video", 5);

        // Header order matters: headerView is list position 0 and sortHeaderView is position 1.
        // onScroll relies on that to show the pinned bar once firstVisibleItem reaches 1.
        listView.addHeaderView(headerView);
        listView.addHeaderView(sortHeaderView);

        // These visibilities only hold until bindForum runs, which sets the footer from ishide and
        // the game button from appid.
        if (source == 1) {
            gameDetailButton.setVisibility(View.INVISIBLE);
        } else
            footerView.setVisibility(View.VISIBLE);

        bindListeners();
        viewReady = true;
    }

    @Override
    protected int getLayoutId()
    {
        return ResourceUtil2.getLayoutId(mContext, "fragment_forum_detail");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        initAdapter();
    }

    private void bindListeners()
    {
        followButton.setOnClickListener(this);
        btnPost.setOnClickListener(this);
        btnPostVideo.setOnClickListener(this);
        btnSortTimeHeader.setOnClickListener(this);
        btnSortTimeTop.setOnClickListener(this);
        retryView.setOnClickListener(this);
        refreshView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        allTabHeader.setOnClickListener(this);
        allTabTop.setOnClickListener(this);
        essenceTabHeader.setOnClickListener(this);
        essenceTabTop.setOnClickListener(this);
        gameDetailButton.setOnClickListener(this);

        headerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener stays registered, but the guard keeps the first nonzero
                // measurement. Later layouts of a taller or shorter header do not change it.
                if (headerHeight == 0) {
                    headerHeight = headerView.getMeasuredHeight();
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Pages only when scrolling stops on the last data row. List positions count the
                // headers and the adapter does not. Example: with 2 headers and 10 adapter rows,
                // the last row is at position 10 - 1 + 2 = 11.
                if (scrollState == SCROLL_STATE_IDLE
                        && topicAdapter != null
                        && !loadingMore && !noMore
                        && listView.getLastVisiblePosition() >=
                            topicAdapter.getCount() - 1 + listView.getHeaderViewsCount()) {
                    loadNextPage();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                LogUtil.d(TAG, "firstVisibleItem:" + firstVisibleItem +" visibleItemCount:" + visibleItemCount +" totalItemCount:"+ totalItemCount);
                // Position 0 is the forum header. Once it scrolls off, the pinned sort bar is
                // shown so the tabs stay reachable, and it is hidden again when the header
                // returns.
                if (firstVisibleItem >= 1) {
                    topSortLayout.setVisibility(View.VISIBLE);
                } else
                    topSortLayout.setVisibility(View.GONE);
            }
        });
    }

    public void loadNextPage() {
        // The flag is set before the request so that another idle event arriving before the result
        // cannot request the same page twice.
        loadingMore = true;
        ((TopicListPresenter) mPresenter).loadTopics(forum.forumId, tabType, sortType, ++page, topicCallback);
        topicAdapter.resetFooter();
        topicAdapter.showLoadMore();
    }

    private void initAdapter() {
        // The adapter starts with one Topic whose type is set to -9999. Later data calls go
        // through topicAdapter's own methods.
        List<Topic> topics = new ArrayList<Topic>();

        Topic topicTabs = new Topic();
        topicTabs.type = -9999;
        topics.add(topicTabs);

        topicAdapter = new TopicAdapter(mContext, topics, (TopicListPresenter) mPresenter);
        listView.setAdapter(topicAdapter);
    }

    @Override
    public void onVisible()
    {
        super.onVisible();
        if (scrollView != null) {
            scrollView.setInterceptListener(new MyScrollView.InterceptListener() {
                @Override
                public boolean onInterceptMove(float y) {
                    if (y > 0) {
                        return scrollView.canScrollVertically(1);
                    } else {
                        return listView.getFirstVisiblePosition() == 0 &&
                                listView.getChildAt(0).getTop() == 0;
                    }
                }
            });
        }
        // Binds the forum already held (from the arguments) so the header is filled at once, then
        // fetches fresh data.
        if (viewReady) {
            bindForum(forum);
            refreshData();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reloads page 1 and the forum detail each time the fragment resumes, including after
        // returning from activities started here.
        refreshData();
    }

    /**
     * 刷新帖子列表和论坛信息
     */
    public void refreshData()
    {
        // A forum id from CommunityHelper's ranking detail, when present, replaces the one from
        // the arguments. An empty or "0" id stops here, so no request is made without a usable id.
        RankingDetailInfo p = CommunityHelper.getRankingDetailInfo(getActivity());
        if (p != null)
            forum.forumId = p.getForumId();

        if (TextUtils.isEmpty(forum.forumId) || TextUtils.equals("0", forum.forumId))
            return;

        // Unlike reload, this does not hide noDataView itself. topicCallback.onStart hides it when
        // the request begins.
        page = 1;
        loadingMore = false;
        noMore = false;
        ((TopicListPresenter) mPresenter).loadTopics(forum.forumId, tabType, sortType, page, topicCallback);
        // The forum detail is requested alongside the topics. Only a non-null result is bound, and
        // errors leave the header as it was.
        forumService.getForumDetail(forum.forumId, new ActionCallback<Forum>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResult(Forum f, Object... obj) {
                if (f != null) {
                    bindForum(f);
                }
            }

            @Override
            public void onError(String s) {
            }

            @Override
            public void onFinish() {

            }
        });
    }

    private ActionCallback<List<Topic>> topicCallback = new ActionCallback<List<Topic>>()
    {
        @Override
        public void onStart()
        {
            // Both empty-state views are hidden while a request runs, so a stale message does not
            // stay up during a retry.
            retryView.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
        }

        @Override
        public void onResult(List<Topic> o, Object... obj)
        {
            refreshView.setRefreshing(false);
            loadingMore = false;
            // An empty result means the end of the list when it answers a next page. Example: page
            // 3 returns nothing, noMore becomes true, and scrolling stops requesting until reload
            // or refreshData resets it. page stays at 3.
            if (o == null || o.size() == 0) {
                if (page > 1) {
                    noMore = true;
                    topicAdapter.setNoMore();
                    retryView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.GONE);
                } else {
                    // For page 1, the no-data view appears only if the adapter holds nothing. Its
                    // margin needs headerHeight, which is 0 if the header has not been laid out
                    // yet.
                    if (topicAdapter.getData() == null
                            || topicAdapter.getData().size() == 0) {
                        noDataView.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) noDataView.getLayoutParams();
                        relParams.topMargin = headerHeight;
                        noDataView.setLayoutParams(relParams);
                    } else {
                        noDataView.setVisibility(View.GONE);
                    }
                    topicAdapter.hideLoadMore();
                    retryView.setVisibility(View.GONE);
                }
            } else {
                noDataView.setVisibility(View.GONE);
                retryView.setVisibility(View.GONE);
                topicAdapter.hideLoadMore();
                // Pages after the first are appended and page 1 replaces the adapter's data. That
                // is why every reset path sets page back to 1 before loading.
                if (page > 1) {
                    topicAdapter.addData(o);
                } else
                    topicAdapter.setData(o);
            }
        }

        @Override
        public void onError(String s)
        {
            refreshView.setRefreshing(false);
            // Undoes the pre-increment from loadNextPage. Example: page 2 moves to 3 and fails,
            // page returns to 2, and the next scroll asks for 3 again. A failed page-1 load leaves
            // page at 1.
            if (loadingMore) {
                page--;
            }
            loadingMore = false;
            topicAdapter.hideLoadMore();
            ToastUtil.showToast(mContext, s);
            noDataView.setVisibility(View.GONE);
            // The retry view is shown only when the list is empty. A failed next page with rows
            // already shown just shows the toast.
            if (topicAdapter.getData() != null && topicAdapter.getData().size() > 0) {
                retryView.setVisibility(View.GONE);
            } else {
                retryView.setVisibility(View.VISIBLE);
            }
            RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) retryView.getLayoutParams();
            relParams.topMargin = headerHeight;
            retryView.setLayoutParams(relParams);
        }

        @Override
        public void onFinish()
        {
        }
    };

    private void bindForum(Forum forum)
    {
        // Only counts, follow state, appid and ishide are copied into the held forum. Name, icon
        // and moderators are shown from the argument but not stored, so forum.name passed to
        // TopicPostActivity stays whatever the held forum already had.
        if (forum == null)
            return;
        this.forum.readerCount = forum.readerCount;
        this.forum.followCount = forum.followCount;
        this.forum.cardCount = forum.cardCount;
        this.forum.essenceCount = forum.essenceCount;
        this.forum.islike = forum.islike;
        this.forum.appid = forum.appid;
        this.forum.ishide = forum.ishide;
        footerView.setVisibility(this.forum.ishide == 1 ? View.GONE : View.VISIBLE);
        gameDetailButton.setVisibility(TextUtils.isEmpty(this.forum.appid) ? View.INVISIBLE : View.VISIBLE);

        Glide.with(mContext).load(forum.iconUrl).transform(
                new CenterCrop(),
                new RoundedCornerTransform(mContext, 7)).
                placeholder(ResourceUtil2.getDrawableId(mContext, "icon_share")).
                error(ResourceUtil2.getDrawableId(mContext, "icon_share")).
                into(iconView);
        nameView.setText(forum.name);
        followCountView.setText("关注：" + forum.followCount);
        cardCountView.setText("帖子：" + forum.cardCount);
        readerCountView.setText("阅读：" + forum.readerCount);

        // The button's selected state mirrors islike. followCallback later reads that selected
        // state to decide which way the follow toggled.
        followButton.setText(forum.islike == 1 ? "已关注" : "关注");
        followButton.setSelected(forum.islike == 1);

        // The moderator row is rebuilt only when the list is non-empty. An empty or null ownerlist
        // leaves any avatars already shown in place.
        if (forum.ownerlist != null && forum.ownerlist.size() > 0) {
            moderatorLayout.removeAllViews();
            for (Forum.Owner owner : forum.ownerlist) {
                ImageView ivIcon = new ImageView(mContext);
                // Each moderator avatar is a 20dp square with a 5dp gap on its right, loaded as a
                // circle with the default avatar as placeholder and error image.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        DensityUtil.dip2px(mContext,20), DensityUtil.dip2px(mContext, 20));
                lp.rightMargin = DensityUtil.dip2px(mContext, 5);
                Glide.with(mContext).load(owner.header).
                        transform(
                                new CenterCrop(),
                                new CircleTransform(mContext)).
                        placeholder(AvatarManager.getDefaultAvatarRes()).
                        error(AvatarManager.getDefaultAvatarRes()).
                        into(ivIcon);
                moderatorLayout.addView(ivIcon, lp);
            }
        }
    }

    private void dismissLoading() {
        // Skips the dismiss while the host activity is finishing, as well as when no dialog exists
        // or it is not showing.
        if (loadingDialog != null && loadingDialog.isShowing() && !mActivity.isFinishing())
            loadingDialog.dismiss();
    }

    private void showLoading(String text) {
        // The dialog is created lazily and reused. A second call while it is showing keeps the
        // first message instead of showing another.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(mContext);
            loadingDialog.showWithMessage(text);
        } else {
            if (!loadingDialog.isShowing()) {
                loadingDialog.showWithMessage(text);
            }
        }
    }

    @Override
    public void singleClick(View v) {
        // Every view registered in bindListeners carries an integer tag. A view without one would
        // fail here when its tag is unboxed.
        switch ((int) v.getTag()) {
            case 1:
                //all
                tabType = 0;
                allTabText.setTextColor(ResourceUtil2.getColor(mContext, "green_main_theme"));
                allTabTextTop.setTextColor(ResourceUtil2.getColor(mContext, "green_main_theme"));
                essenceText.setTextColor(ResourceUtil2.getColor(mContext, "simple_text_color"));
                essenceTextTop.setTextColor(ResourceUtil2.getColor(mContext, "simple_text_color"));
                essenceUnderlineTop.setVisibility(View.GONE);
                essenceUnderline.setVisibility(View.GONE);
                allUnderline.setVisibility(View.VISIBLE);
                allUnderlineTop.setVisibility(View.VISIBLE);

                // The list is cleared before reload so rows from the other tab are not shown while
                // the new page 1 loads.
                topicAdapter.clear();
                reload();
                break;
            case 2:
                //essence
                tabType = 1;
                essenceText.setTextColor(ResourceUtil2.getColor(mContext, "green_main_theme"));
                essenceTextTop.setTextColor(ResourceUtil2.getColor(mContext, "green_main_theme"));
                allTabText.setTextColor(ResourceUtil2.getColor(mContext, "simple_text_color"));
                allTabTextTop.setTextColor(ResourceUtil2.getColor(mContext, "simple_text_color"));
                essenceUnderlineTop.setVisibility(View.VISIBLE);
                essenceUnderline.setVisibility(View.VISIBLE);
                allUnderline.setVisibility(View.GONE);
                allUnderlineTop.setVisibility(View.GONE);

                topicAdapter.clear();
                reload();
                break;
            case 3:
                // Sends action 2 when the forum is already followed and 1 otherwise. Logged-out
                // users are sent to login and no request is made.
                if (UserInfoHelper.getInstance().isLogin(mContext))
                    forumService.follow(forum.forumId,
                            forum.islike == 1 ? 2 : 1,
                            followCallback);
                else
                    RouterServices.accountRouter.invokeLogin(mContext);
                break;
            case 4:
                if (UserInfoHelper.getInstance().isLogin(mContext)) {
                    Intent intent = new Intent(mContext, TopicPostActivity.class);
                    intent.putExtra("forumId", forum.forumId);
                    intent.putExtra("forumName", forum.name);
                    // Request code 9 comes back to onActivityResult, which adds the returned topic
                    // to the list.
                    startActivityForResult(intent, 9);
                } else
                    RouterServices.accountRouter.invokeLogin(mContext);
                break;
            case 5:
                if (UserInfoHelper.getInstance().isLogin(mContext)) {
                    // Leads to request code 1, then to VideoUploadActivity under request code 10.
                    pickVideo();
                } else
                    RouterServices.accountRouter.invokeLogin(mContext);
                break;
            case 6:
                showSortPopup();
                break;
            case 7:
                AppDetailActivity.start(mContext, forum.appid, "other");
                break;
            case 8:
                ((TopicListPresenter) mPresenter).loadTopics(forum.forumId, tabType, sortType, page, topicCallback);
                break;
        }
    }

    private void pickVideo() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        intent = Intent.createChooser(intent, "选择视频");
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = mActivity;
        // Only RESULT_OK results are handled. Cancelled pickers or posts change nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    Uri uri = data.getData();
                    // The picked content Uri is resolved to a file path. Only a path that
                    // DiscoverHelper accepts as a video goes on to upload, and anything else shows
                    // a toast.
                    String videoPath = DiscoverHelper.getPath(mActivity, uri);
                    LogUtil.d(TAG, "videoPath:" + videoPath);
                    if (DiscoverHelper.isVideo(videoPath)) {
                        Intent intent = new Intent(mContext, VideoUploadActivity.class);
                        intent.putExtra("videoPath", videoPath);
                        intent.putExtra("forumId", forum.forumId);
                        startActivityForResult(intent, 10);
                    } else
                        ToastUtil.showToast(mContext, "请选择正确的视频~");
                    break;
                // Text posts (9) and video uploads (10) both return the new Topic under the
                // "topic" extra and insert it the same way.
                case 9:
                    Topic topic = (Topic) data.getSerializableExtra("topic");
                    topicAdapter.addTopic(topic);
                    break;
                case 10:
                    topic = (Topic) data.getSerializableExtra("topic");
                    topicAdapter.addTopic(topic);
                    break;
            }
        }
    }

    private ActionCallback<Object> followCallback = new ActionCallback<Object>()
    {
        @Override
        public void onStart()
        {
            showLoading("请稍后...");
        }

        @Override
        public void onResult(Object o, Object... obj)
        {
            // The new state comes from the button's current selected state, not from the response.
            // Example: not selected with 10 followers gives isLike 1, count 11, label "已关注", and
            // then the button is set to selected.
            int isLike = !followButton.isSelected() ? 1 : 0;
            followButton.setText(isLike == 1 ? "已关注" : "关注");
            forum.islike = isLike;
            forum.followCount = forum.followCount + (isLike == 1 ? 1 : -1);
            followCountView.setText("关注：" + forum.followCount);
            // Flipped last because isLike above was computed from the old selected state.
            followButton.setSelected(!followButton.isSelected());
        }

        @Override
        public void onError(String s)
        {
            ToastUtil.showToast(mContext, s);
        }

        @Override
        public void onFinish()
        {
            // Runs on both success and error, so the dialog opened in onStart is always closed.
            dismissLoading();
        }
    };

    /**
     * Builds a 112x80dp popup dropped under the sort button on screen (the pinned one once the
     * header has scrolled away), shifted 56dp left. The entry
     * matching the current sortType gets the check drawable.
     */
    private void showSortPopup() {
        PopupWindow pop = new PopupWindow(
                DensityUtil.dip2px(mContext, 112),
                DensityUtil.dip2px(mContext, 80));
        View view = ResourceUtil2.inflate(mContext, "pop_bbs_sort_time");
        TextView replyView = view.findViewById(ResourceUtil2.getId(mContext, "tv_reply_time"));
        TextView postView = view.findViewById(ResourceUtil2.getId(mContext, "tv_post_time"));
        replyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Tracker.onClick(v);
                // sortType is set before reload so the request uses the new order. Because it was
                // just set to 0, the second branch below marks this entry.
                sortType = 0;
                reload();
                Drawable drawable= ResourceUtil2.getDrawable(mContext, "ic_bbs_sort_time_choice");
                // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set
                // from its minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
                if (sortType == 1) {
                    postView.setCompoundDrawables(null, null, drawable, null);
                    replyView.setCompoundDrawables(null, null, null, null);
                } else if (sortType == 0) {
                    replyView.setCompoundDrawables(null, null, drawable, null);
                    postView.setCompoundDrawables(null, null, null, null);
                }
                // Both sort buttons get the chosen label, keeping the header and pinned copies
                // alike.
                btnSortTimeHeader.setText(replyView.getText());
                btnSortTimeTop.setText(replyView.getText());
                pop.dismiss();
            }
        });
        postView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // sortType is set to 1 before reload, so the first branch below marks the
                // post-time entry.
                sortType = 1;
                reload();
                Drawable drawable= ResourceUtil2.getDrawable(mContext, "ic_bbs_sort_time_choice");
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
                if (sortType == 1) {
                    postView.setCompoundDrawables(null, null, drawable, null);
                    replyView.setCompoundDrawables(null, null, null, null);
                } else if (sortType == 0) {
                    replyView.setCompoundDrawables(null, null, drawable, null);
                    postView.setCompoundDrawables(null, null, null, null);
                }
                btnSortTimeHeader.setText(postView.getText());
                btnSortTimeTop.setText(postView.getText());
                pop.dismiss();
            }
        });
        // Marks the entry for the current sortType when the popup opens. Any value other than 0 or
        // 1 marks neither.
        Drawable drawable= ResourceUtil2.getDrawable(mContext, "ic_bbs_sort_time_choice");
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
        if (sortType == 1) {
            postView.setCompoundDrawables(null, null, drawable, null);
        } else if (sortType == 0) {
            replyView.setCompoundDrawables(null, null, drawable, null);
        }
        pop.setContentView(view);
        // With a background drawable and outside touch enabled, a tap outside the popup dismisses
        // it.
        pop.setOutsideTouchable(true);
        pop.setTouchable(true);
        pop.setBackgroundDrawable(ResourceUtil2.getDrawable(mContext, "card_bg"));

        // The pinned button is visible only after the header has scrolled off, so the popup hangs
        // under whichever sort button the user can see.
        View anchor = topSortLayout.getVisibility() == View.VISIBLE ? btnSortTimeTop : btnSortTimeHeader;
        int width = anchor.getWidth();
        int offsetX = -DensityUtil.dip2px(mContext, 56);
        pop.showAsDropDown(anchor, offsetX, 0);
    }

    @Override
    public void reload() {
        // Resets paging like refreshData, but keeps the current forum id without consulting
        // CommunityHelper and does not request the forum detail.
        page = 1;
        loadingMore = false;
        noMore = false;
        noDataView.setVisibility(View.GONE);
        ((TopicListPresenter) mPresenter).loadTopics(forum.forumId, tabType, sortType, page, topicCallback);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Tracker.onItemClick(parent, view, position, id);
        // The Topic is read from a tag stored on the row view under id_topic_id. Rows without that
        // tag do nothing.
        Topic topic = (Topic) view.getTag(ResourceUtil2.getId(mContext, "id_topic_id"));
        if (topic != null) {
            Intent intent = new Intent(mContext, RecommendDetailActivity.class);
            intent.putExtra("media_id", topic.newsid);
            startActivity(intent);
            // The transition is applied only when the host is a GSBaseActivity.
            if(mActivity instanceof GSBaseActivity){
                ((GSBaseActivity)mActivity).overridePendingTransition();
            }
        }
    }

    @Override
    public void onDestroy(){
        ((TopicListPresenter) mPresenter).release();
        super.onDestroy();
    }
}
