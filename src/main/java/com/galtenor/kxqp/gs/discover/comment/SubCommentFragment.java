/*
 * Shows one top-level comment in a list header and pages its replies below it, ten at a time.
 * onCreateView reads media_id and comment_id from the arguments and builds a CommentDataLoader
 * that is handed this fragment. initViews then wires the views and, when online, requests the
 * comment and the first page. The public methods bindComment, appendSubComments,
 * setCommentContent, removeSubComment and stopRefreshing take loaded results back into the views.
 * The fields page, hasMore and subComments hold the paging state. Scroll-to-end loading advances
 * that state, while pull-to-refresh and a successful reply (request code 12) reset it to page 1.
 */
package com.galtenor.kxqp.gs.discover.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.discover.DiscoverHelper;
import com.galtenor.kxqp.widget.CircleTransform;
import com.galtenor.kxqp.gs.discover.common.SafeClickListener;
import com.galtenor.kxqp.gs.discover.common.SafeItemClickListener;
import com.galtenor.kxqp.gs.discover.model.CommentItem;
import com.galtenor.kxqp.gs.discover.model.SubCommentItem;
import com.galtenor.kxqp.gs.discover.user.UserActivity;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.view.refresh.PullToRefreshView;
import com.galtenor.kxqp.swipe.util.ResourceHelper;
import com.android.app.util.resource.ViewUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 二级评论列表
 */
public class SubCommentFragment extends Fragment {

    private ListView commentList;
    private ImageView backButton;
    private SubCommentAdapter adapter;
    /**
     * Becomes false once a page comes back with fewer than 10 items; while false, reaching the end
     * of the list loads nothing.
     */
    private boolean hasMore = true;
    /**
     * One-based page number of the last page requested; the first request uses 1.
     */
    private int page = 1;
    /**
     * Holds every reply loaded so far across pages; the adapter is given this same list through
     * setData.
     */
    private List<SubCommentItem> subComments = new ArrayList<>();
    private String mediaId;
    private String commentId;
    private View listHeader;
    private View bottomBar;
    private View mainLayout;
    private View headerLayout;
    private PullToRefreshView refreshLayout;

    // header
    private ImageView authorAvatar;
    private TextView authorName;
    private TextView authorSignature;
    private TextView commentTime;
    private View vipBadge;
    private TextView commentContent;
    private ImageView likeButton;
    private TextView likedNumView;

    private CommentDataLoader dataLoader;

    private View replyBar;
    private View sendButton;
    /**
     * Set only by bindComment to the top-level comment's author, so it is null until the comment
     * has been bound.
     */
    private String targetName;
    private String targetId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment must be created with an arguments Bundle, since getArguments returns null
        // otherwise and the next line would throw.
        Bundle bundle = getArguments();
        mediaId = bundle.getString("media_id");
        commentId = bundle.getString("comment_id");
        // The loader is created before initViews because the adapter and requestComments both need
        // it.
        dataLoader = new CommentDataLoader(this, getActivity());
        View view = inflater.inflate(ResourceHelper.getIdOfLayout(getActivity(), "recommend_fragment_comment_list"), container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        listHeader = ViewUtils.findView("rl_list_header", view);
        bottomBar = ViewUtils.findView("rl_bottom_float", view);
        backButton = (ImageView) ViewUtils.findView("iv_back", view);

        // Both layouts are inflated on their own and added below as two list headers; these two
        // headers are why list positions are offset by 2 in the scroll and click code.
        mainLayout = ResourceHelper.getLayout(getActivity(), "recommend_comment_main");
        headerLayout = ResourceHelper.getLayout(getActivity(), "recommend_comment_header");

        refreshLayout = (PullToRefreshView) ViewUtils.findView("ptrv_refresh", view);
        commentList = (ListView) ViewUtils.findView("lv_comment", view);
        commentList.setEmptyView(ResourceHelper.getLayout(getActivity(), "recommend_nodata_try"));
        replyBar = ViewUtils.findView("rl_reply", view);
        sendButton = ViewUtils.findView("iv_send_comment", view);

        // Headers are added before setAdapter, which older Android versions require for ListView.
        commentList.addHeaderView(mainLayout);
        commentList.addHeaderView(headerLayout);

        // 初始化评论信息
        authorAvatar = (ImageView) ViewUtils.findView("iv_author_icon", view);
        authorName = (TextView) ViewUtils.findView("tv_author_name", view);
        authorSignature = (TextView) ViewUtils.findView("tv_author_sig", view);
        commentTime = (TextView) ViewUtils.findView("tv_comment_time", view);
        vipBadge = ViewUtils.findView("iv_vip", view);
        commentContent = (TextView) ViewUtils.findView("tv_comment", view);
        // Without a movement method, clickable spans in the comment text would not react to taps.
        commentContent.setMovementMethod(LinkMovementMethod.getInstance());
        likeButton = (ImageView) ViewUtils.findView("iv_comment_like", view);
        likedNumView = (TextView) ViewUtils.findView("tv_comment_liked_num", view);

        adapter = new SubCommentAdapter(this, getActivity(), dataLoader, mediaId, commentId);
        commentList.setAdapter(adapter);

        bindListeners();

        // When offline, only a toast is shown and nothing is requested, so the list stays empty
        // until a pull-to-refresh.
        if (!NetworkStateUtils.isNetworkConnected(getActivity())) {
            Toast.makeText(getActivity(), ResourceUtil2.getString(getActivity(), "net_unusable"), Toast.LENGTH_SHORT).show();
        } else {
            requestComments();
        }
    }

    /**
     * The page size of 10 must match the threshold in appendSubComments, which treats a shorter
     * page as the last one.
     */
    private void requestComments() {
        dataLoader.loadComment(commentId);
        dataLoader.loadSubComments(commentId, page, 10);
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                getActivity().onBackPressed();
            }
        });

        commentList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Scroll state 0 is SCROLL_STATE_IDLE, so loading is checked only after scrolling
                // stops.
                if (hasMore && scrollState == 0) {
                    int lastVisiblePosition = view.getLastVisiblePosition();
                    // 默认有两个 header view
                    int nextLoadPosition = (adapter.getCount() - 1) + 2;
                    if (nextLoadPosition == lastVisiblePosition) {
                        loadNextPage();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The floating header appears once the first header row (position 0) has scrolled
                // out of view.
                if (firstVisibleItem >= 1) {
                    listHeader.setVisibility(View.VISIBLE);
                } else {
                    listHeader.setVisibility(View.GONE);
                }
            }
        });

        // Returning true consumes every touch, so taps on the bottom bar never reach the list
        // beneath it.
        bottomBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 消费触摸事件，不向下传递
                return true;
            }
        });

        replyBar.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                // The reply is addressed to targetId and targetName, which means it goes to the
                // top-level comment's author; users who are not logged in are sent to login
                // instead.
                boolean login = UserInfoHelper.getInstance().isLogin(getActivity());
                if (login) {
                    openReplyEditor(targetId, targetName);
                } else {
                    RouterServices.accountRouter.invokeLogin(getActivity());
                }
            }
        });

        commentList.setOnItemClickListener(new SafeItemClickListener() {
            @Override
            protected void onSafeItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions 0 and 1 are the header views, so list position p maps to index p - 2
                // in subComments.
                if (position > 1 && position < subComments.size()) {
                    SubCommentItem comment = subComments.get(position - 2);
                }
            }
        });

        refreshLayout.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh clears the adapter and the paging state, then reloads both the comment
                // and page 1, like requestComments but without the network check.
                adapter.resetState();
                clearAdapterData();
                // 重置分页状态
                hasMore = true;
                page = 1;
                subComments.clear();
                dataLoader.loadComment(commentId);
                dataLoader.loadSubComments(commentId, page, 10);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The loader is created in onCreateView, so it is released together with the view and
        // rebuilt on the next onCreateView.
        dataLoader.release();
        dataLoader = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 12 is the one openReplyEditor uses; after a successful reply only the
        // replies are reloaded from page 1, not the header comment.
        if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
            // 评论或回复后刷新列表
            page = 1;
            hasMore = true;
            subComments.clear();
            dataLoader.loadSubComments(commentId, page, 10);
        } else if (requestCode == 14 && resultCode == Activity.RESULT_OK && data != null){
            // 编辑完评论，更新数据
            String comment = data.getStringExtra("comment");
            String cid = data.getStringExtra("comment_id");

            for (SubCommentItem item : subComments) {
                if (item.subCommentId.equals(cid)) {
                    item.comment = comment;
                    break;
                }
            }

            adapter.setData(subComments);
        }
    }

    /**
     * Removes only the first reply whose id matches, then pushes the shortened list to the
     * adapter.
     */
    public void removeSubComment(String subCommentId) {
        Iterator<SubCommentItem> iterator = subComments.iterator();
        while (iterator.hasNext()) {
            SubCommentItem subCommentItem = iterator.next();
            if (subCommentId.equals(subCommentItem.subCommentId)) {
                iterator.remove();
                break;
            }
        }

        adapter.setData(subComments);
    }

    public void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    /**
     * Type 2 and the small edit layout are passed to CommentActivity, and its result comes back to
     * onActivityResult with code 12.
     */
    private void openReplyEditor(String targetId, String replyName) {
        Intent intent = new Intent(getActivity(), CommentActivity.class);
        intent.putExtra("type", 2);
        intent.putExtra("layout_id", "recommend_comment_edit_small");
        intent.putExtra("media_id", mediaId);
        intent.putExtra("comment_id", commentId);
        intent.putExtra("target_id", targetId);
        intent.putExtra("target_name", replyName);
        startActivityForResult(intent, 12);
    }

    private void loadNextPage() {
        if (!NetworkStateUtils.isNetworkConnected(getActivity())) {
            Toast.makeText(getActivity(), ResourceUtil2.getString(getActivity(), "net_unusable"), Toast.LENGTH_SHORT).show();
        } else {
            // The pre-increment advances page before the request, so after page 1 this call asks
            // for page 2.
            dataLoader.loadSubComments(commentId, ++page, 10);
        }
    }

    public void clearAdapterData() {
        adapter.clearData();
    }

    public void notifyAdapterChanged() {
        adapter.notifyChanged();
    }

    /**
     * Fills the header from the loaded comment and records its author as the default reply target
     * for the reply bar and the adapter.
     */
    public void bindComment(final CommentItem comment) {
        adapter.setCommentAuthor(comment.userId, comment.userName);
        targetName = comment.userName;
        targetId = comment.userId;

        authorName.setText(comment.userName == null ? "" : comment.userName);
        authorSignature.setText(comment.userSignature == null ? "" : comment.userSignature);
        // comment.time is parsed as seconds and multiplied by 1000 for milliseconds; for example,
        // "120" becomes 120000.
        commentTime.setText(DiscoverHelper.formatTime(Long.valueOf(comment.time) * 1000, getActivity()));

        // "0" 表示不是会员
        if ("0".equals(comment.vipTag)) {
            vipBadge.setVisibility(View.GONE);
        } else {
            vipBadge.setVisibility(View.VISIBLE);
        }

        // 加载过显示span
        // 没有的话加载
        if (comment.spanComment == null) {
            // 先检测是否有图片标签
            String content = comment.comment;
            if (content.contains("<img")) {
                dataLoader.parseCommentImages(comment.commentId, content);
            } else {
                commentContent.setText(content);
            }
        } else {
            commentContent.setText(comment.spanComment);
        }

        // 未点赞
        if (comment.likeTag == 0) {
            likeButton.setImageResource(ResourceHelper.getIdOfDrawable(getActivity(), "recommend_icon_unlike"));
        } else {
            likeButton.setImageResource(ResourceHelper.getIdOfDrawable(getActivity(), "recommend_icon_liked"));
        }

        // The avatar is center-cropped and then made circular, with me_head shown until it loads.
        Glide
                .with(this)
                .load(comment.userImage)
                .transform(new CenterCrop(), new CircleTransform(getActivity()))
                .placeholder(ResourceHelper.getDrawable(getActivity(), "me_head"))
                .into(authorAvatar);

        // Liking is applied locally without waiting for the server. like(id, 1, 1) is sent to like
        // and like(id, 1, 2) to unlike, while likeTag and the count flip at once, so a count of
        // "5" becomes "6" on like and back to "5" on unlike.
        likeButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                boolean login = UserInfoHelper.getInstance().isLogin(getActivity());
                if (login) {
                    if (comment.likeTag == 0) {
                        dataLoader.like(comment.commentId, 1, 1);
                        comment.likeTag = 1;
                        likeButton.setImageResource(ResourceHelper.getIdOfDrawable(getActivity(), "recommend_icon_liked"));

                        // 更新点赞数量
                        int liked = Integer.valueOf(comment.likedNum);
                        comment.likedNum = String.valueOf(liked + 1);
                        likedNumView.setText(comment.likedNum);
                    } else {
                        dataLoader.like(comment.commentId, 1, 2);
                        comment.likeTag = 0;
                        likeButton.setImageResource(ResourceHelper.getIdOfDrawable(getActivity(), "recommend_icon_unlike"));

                        // 更新点赞数量
                        int liked = Integer.valueOf(comment.likedNum);
                        comment.likedNum = String.valueOf(liked - 1);
                        likedNumView.setText(comment.likedNum);
                    }
                } else {
                    RouterServices.accountRouter.invokeLogin(getActivity());
                }
            }
        });

        // Sets the like count at bind time; the click handler above only updates it when tapped.
        if (likedNumView != null) {
            likedNumView.setText(comment.likedNum);
        }

        // Both the avatar and the name open the same author's profile.
        authorAvatar.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                openUserProfile(comment.userId);
            }
        });

        authorName.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                openUserProfile(comment.userId);
            }
        });
    }

    private void openUserProfile(String userId) {
        Intent intent = new Intent(getActivity(), UserActivity.class);
        intent.putExtra("user_id", userId);
        getActivity().startActivity(intent);
    }

    /**
     * A page shorter than 10 ends paging. For example, 7 items sets hasMore to false and tells the
     * adapter there is no more data; a page of exactly 10 keeps loading enabled, and an empty next
     * page then ends it.
     */
    public void appendSubComments(List<SubCommentItem> data) {
        subComments.addAll(data);
        adapter.setData(subComments);
        if (data.size() < 10) {
            hasMore = false;
            adapter.setNoMoreData();
        }

        notifyAdapterChanged();
    }

    /**
     * Only the span is applied to the header text; cid is not checked.
     */
    public void setCommentContent(String cid, CharSequence span){
        commentContent.setText(span);
    }

    public boolean canReply() {
        return false;
    }

    /**
     * These lifecycle overrides report the fragment's pause, resume, hidden and visibility changes
     * to the Tracker before calling super.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        Tracker.onHiddenChanged(this, hidden);
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        Tracker.onPause(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        Tracker.onResume(this);
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Tracker.setUserVisibleHint(this, isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
    }
}
