/*
 * Shows an app's comments in a paged RecyclerView whose header holds the rating summary, the
 * user's own comment and a count label. The presenter loads pages of 10 and, through loadGrade,
 * the user's own comment, then calls back onCommentsLoaded and onMineCommentLoaded. The refreshing
 * and pageIndex fields decide whether a page replaces the list or extends it. Writing or opening a
 * comment needs login and then a one-time answer web page unless loginVerified is already set.
 * Login, answer, submit, edit and detail screens report back through onActivityResult by request
 * code and trigger reloads, while the host RankingDetailActivity supplies detail info and receives
 * the comment count.
 */
package com.galtenor.kxqp.ui.detail.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.callback3.UiCallback;
import com.galtenor.kxqp.community.adapter.base.OnLoadMoreListener;
import com.galtenor.kxqp.ui.base.adapter.ItemClickListener;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.ui.gaccount.receive.ProgressLoadingHelper;
import com.galtenor.kxqp.gs.ui.question.WebNoVideoActivity;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.NumberUtil;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.ui.comment.BasicRecyclerAdapter;
import com.galtenor.kxqp.ui.comment.login.LoginChecker;
import com.galtenor.kxqp.ui.comment.login.LoginDialogHelper;
import com.galtenor.kxqp.ui.comment.dialog.CommentOptionsDialog;
import com.galtenor.kxqp.ui.comment.complaint.CommentComplainActivity;
import com.galtenor.kxqp.ui.comment.detail.CommentDetailActivity;
import com.galtenor.kxqp.ui.comment.subscribe.CommentShareHelper;
import com.galtenor.kxqp.ui.comment.subscribe.SubmitCommentActivity;
import com.galtenor.kxqp.ui.detail.RankingDetailActivity;
import com.galtenor.kxqp.ui.detail.RankingDetailInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class CommentFragment extends BaseLazyFragment implements OnLoadMoreListener, CommentContract.View2{
    private RecyclerView recyclerView;
    private CommentAdapter adapter;
    private String packageName;

    private View headerView;
    private ViewCommentSummary summaryView;
    private ViewCommentMine mineView;
    private ImageView editView;

    private UiCallback statusView;
    /**
     * True means the next page result replaces the adapter data and drives the full-screen status
     * view. onLoadMore sets it false so results are appended, and every reload from page one sets
     * it true again with pageIndex 1.
     */
    private boolean refreshing = true;
    /**
     * One-based page number sent with a page size of 10. It is raised before each load-more and
     * lowered again if that load fails, so a retry asks for the same page.
     */
    private int pageIndex = 1;
    private RankingDetailInfo appInfo;
    private TextView commentCountView;
    /**
     * The signed-in user's own comment, shown in the header rather than in the list. It is null
     * when there is none or it has not loaded yet, and it adds one to the count sent to the host
     * activity.
     */
    private Comment myComment;
    //用户是否进行了答题验证(如果已经验证了，就不再弹窗)
    private boolean loginVerified = false;
    /**
     * One dialog instance is shared by the edit menu and the complain menu. Each show path
     * replaces its options and listener first.
     */
    private CommentOptionsDialog optionsPopup;
    /**
     * Order matters: showEditMenu maps positions 0, 1 and 2 to edit, share and delete.
     */
    private List<String> editOptions;
    private List<String> complainOptions;

    /**
     * Total from the last page result, kept so onMineCommentLoaded can add one for the user's own
     * comment.
     */
    private int commentTotal = 0;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // If there are no arguments, packageName stays null and the presenter receives null.
            packageName = arguments.getString("pkgName");
        }

        // Built here because the labels are read from context resources.
        editOptions = new ArrayList<String>() {
            {
                add(context.getString(R.string.comment_option_edit));
                add(context.getString(R.string.comment_option_share));
                add(context.getString(R.string.comment_option_delete));
            }
        };

        complainOptions = new ArrayList<String>() {
            {
                add(context.getString(R.string.comment_option_complain));
            }
        };
    }

    @Override
    protected void setupView() {
        recyclerView = (RecyclerView) findViewByName("recycler_view");
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // The header must exist before the adapter is built, since the adapter takes headerView in
        // its constructor.
        initHeader();

        adapter = new CommentAdapter(context, null, headerView);
        adapter.setOnLoadMoreListener(this);
        adapter.setOnChildClickListener(itemChildClickListener);
        adapter.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);

        // The status view wraps the recycler view inside its parent. Its retry action reloads the
        // current pageIndex.
        statusView = new ProgressLoadingHelper(context);
        statusView.attachView((ViewGroup)recyclerView.getParent(), recyclerView);
        statusView.setActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                loadComments();
            }
        });

        editView = (ImageView) findViewByName("iv_edit");
        // The fragment itself is the listener, and the click arrives in singleClick.
        editView.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_detail_comment;
    }

    /**
     * The presenter takes packageName, so this must run after onCreate has read the arguments.
     */
    public CommentContract.Presenter newPresenter() {
        return new CommentPresenter(context, packageName, this);
    }

    public void setAppInfo(RankingDetailInfo info) {
        // A null info is ignored so the earlier info is kept. The summary only updates once the
        // header exists.
        if (info != null) {
            appInfo = info;
            refreshSummary();
        }
    }

    /**
     * @param verified 用户是否已经验证过答题
     */
    public void setLoginVerified(boolean verified) {
        loginVerified = verified;
    }

    /**
     * @param enabled whether the server lets the user comment on this game; the write button follows it
     */
    public void setCommentEnabled(boolean enabled) {
        // Before setupView, editView is null and the call has no effect.
        if (editView != null) {
            editView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    private void refreshSummary() {
        if (summaryView != null) {
            summaryView.setAppType(appInfo.apkType);
            summaryView.setAverageGrade(appInfo.getXs_score(), appInfo.getGp_score());
            summaryView.setSubRatings(appInfo.sub1, appInfo.sub2, appInfo.sub3, appInfo.sub4);
        }
    }

    private void initHeader() {
        headerView = LayoutInflater.from(context).inflate(R.layout.item_app_comment_header, recyclerView, false);
        summaryView = headerView.findViewById(R.id.vcr_summary);
        mineView = headerView.findViewById(R.id.vcm_mine);
        commentCountView = headerView.findViewById(R.id.tv_comment_count);
        mineView.setCallback(mineCallback);
        // Starts with no comment until the presenter reports one.
        mineView.setComment(null);
        mineView.setOnClickListener(mineClickListener);
    }

    private void setMyComment(Comment comment) {
        myComment = comment;
        mineView.setComment(comment);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requests page 1 of 10. The user's own comment is only fetched when logged in.
        presenter = newPresenter();
        refreshing = true;
        pageIndex = 1;
        ((CommentContract.Presenter)presenter).loadCommentPage(pageIndex, 10);
        if (isLoggedIn()) {
            ((CommentContract.Presenter)presenter).loadGrade();
        }
    }

    @Override
    public void onMineCommentLoaded(Comment comment, boolean success) {
        // On failure the header is put in state 3, which mineClickListener treats as reload and
        // answers with loadGrade.
        if (success) {
            setMyComment(comment);
        } else {
            // 显示重新加载状态
            mineView.setState(3);
        }
        // The host count adds one for the user's comment. For example, commentTotal 25 with a
        // loaded comment sends 26, and otherwise sends 25.
        if(success && comment != null){
            //成功 & 有评论
            adapter.setLoadMoreText(context.getString(R.string.comment_no_more_default));
            if(getActivity() != null && getActivity() instanceof RankingDetailActivity){
                ((RankingDetailActivity) getActivity()).updateCommentCount(commentTotal + 1);
            }
        }else{
            adapter.setLoadMoreText(context.getString(R.string.comment_no_more_version_1));
            if(getActivity() != null && getActivity() instanceof RankingDetailActivity){
                ((RankingDetailActivity) getActivity()).updateCommentCount(commentTotal);
            }
        }
    }

    @Override
    public void onCommentsLoaded(List<Comment> data, int total, boolean success) {
        if(success) {
            // A page shorter than 10, or empty, marks the end of the list. Exactly 10 rows leaves
            // load-more open; for example, 7 rows calls loadMoreEnd.
            if (refreshing) {
                statusView.onSuccess();
                adapter.setData(data);
                if(ListUtil.isEmpty(data) || data.size() < 10) {
                    adapter.loadMoreEnd();
                }
            } else {
                adapter.addComments(data);
                if(ListUtil.isEmpty(data) || data.size() < 10) {
                    adapter.loadMoreEnd();
                }else{
                    adapter.loadMoreComplete();
                }
            }

            // The label reads "[total]" and is hidden when the total is 0.
            commentCountView.setVisibility(total > 0 ? View.VISIBLE : View.GONE);
            commentCountView.setText("[" + total + "]");
        }else{
            // A failed refresh shows the full error view with retry. A failed load-more marks the
            // adapter footer as failed, steps pageIndex back and keeps the loaded rows.
            if (refreshing) {
                statusView.showError(context.getString(R.string.recommend_nodata_try));
            }
            else{
                pageIndex--;
                adapter.loadMoreFail();
            }
        }
        // commentTotal is only updated when the host is RankingDetailActivity. A total of 25 plus
        // an own comment sends 26.
        if(getActivity() != null && getActivity() instanceof RankingDetailActivity){
            commentTotal = total;
            ((RankingDetailActivity) getActivity()).updateCommentCount(total + (myComment != null ? 1 : 0));
        }
    }

    @Override
    public void onDeleteResult(boolean success) {
        // After a successful delete, the user's own comment is reloaded so the header reflects the
        // deletion.
        if (success) {
            Toast.makeText(context, R.string.comment_delete_success, Toast.LENGTH_SHORT).show();
            ((CommentContract.Presenter)presenter).loadGrade();
        } else {
            Toast.makeText(context, R.string.comment_delete_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showLoading() {
        // The loading toast shows only for a first-page load. Load-more relies on the adapter
        // footer instead.
        if(refreshing) {
            statusView.showToast("加载中...");
        }
    }

    @Override
    public void onLoadMore() {
        // Called by the adapter when the list reaches its end. The next result is appended to the
        // list.
        refreshing = false;
        pageIndex ++;
        loadComments();
    }

    private void loadComments() {
        ((CommentContract.Presenter)presenter).loadCommentPage(pageIndex, 10);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(presenter != null) {
            ((CommentContract.Presenter)presenter).detachView();
        }
    }

    private View.OnClickListener mineClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            // The state is read at click time from the header view. Values other than 0 to 3 do
            // nothing.
            int state = mineView.getState();
            switch (state) {
                case 0:
                    // 写评论
                    handleWriteComment();
                    break;
                case 1:
                    // 编辑评论
                    editMyComment();
                    break;
                case 2:
                    // 登录
                    requestLogin();
                    break;
                case 3:
                    // 重新加载
                    ((CommentContract.Presenter)presenter).loadGrade();
                    break;
            }
        }
    };

    private final View.OnClickListener noopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
        }
    };

    private final View.OnClickListener commentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            handleWriteComment();
        }
    };

    private final View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            requestLogin();
        }
    };

    private final View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            if (UserInfoHelper.getInstance().isLoggedIn(context)) {
                ((CommentContract.Presenter)presenter).loadGrade();
            }
        }
    };

    /**
     * Callbacks from the header's own-comment view. Reply and view-more both open the detail
     * screen for myComment.
     */
    private ViewCommentMine.CommentActionListener mineCallback = new ViewCommentMine.CommentActionListener() {
        @Override
        public void onMoreClick(View more) {
            showEditMenu();
        }

        @Override
        public void onLikeClick(View like) {
            toggleLike(like);
        }

        @Override
        public void onReplyClick(View reply) {
            openCommentDetail(myComment);
        }

        @Override
        public void onViewMoreClick(View viewMore) {
            openCommentDetail(myComment);
        }
    };

    @Override
    public void singleClick(View v) {
        super.singleClick(v);
        // Only editView is matched here. Other views are left to the base class handling.
        if (v.getId() == editView.getId()) {
            handleWriteComment();
        }
    }

    private void showEditMenu() {
        // The menu only applies when the user already has a comment.
        if (myComment == null) {
            return;
        }

        if (optionsPopup == null) {
            optionsPopup = new CommentOptionsDialog(getActivity());
        }
        optionsPopup.setOptions(editOptions, new CommentOptionsDialog.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int position) {
                if (position == 0) {
                    // 编辑评论
                    editMyComment();
                } else if (position == 1) {
                    // 分享评论
                    int grade = (int) NumberUtil.parseFloat(myComment.grade);
                    String content = myComment.content;
                    shareComment(content, grade, false);
                } else if (position == 2) {
                    // 删除评论
                    LoginChecker.runAfterLogin(context, new Runnable() {
                        @Override
                        public void run() {
                            ((CommentContract.Presenter)presenter).deleteComment(myComment);
                        }
                    });
                }
            }
        });
        // The dialog is anchored to the activity's content root.
        optionsPopup.show(getActivity().findViewById(android.R.id.content));
    }

    /**
     * Updates the UI before the presenter answers. With isLiked "1" and likeNum "5", the result is
     * unliked with "4" shown. With isLiked "1" and likeNum "1", the count becomes 0 and the plain
     * like label is shown.
     */
    private void toggleLike(View like) {
        if (myComment != null) {
            boolean liked = NumberUtil.parseInt(myComment.isLiked) == 1;
            int likeNum = NumberUtil.parseInt(myComment.likeNum);
            liked = !liked;
            likeNum += liked ? 1 : -1;
            ((CommentContract.Presenter)presenter).setLiked(myComment, liked);
            myComment.isLiked = liked ? "1" : "0";
            myComment.likeNum = String.valueOf(likeNum);
            if(likeNum > 0) {
                ((TextView)like).setText(myComment.likeNum);
            } else {
                ((TextView)like).setText(context.getString(R.string.comment_item_like));
            }
            like.setSelected(liked);
        }
    }

    private void handleWriteComment() {
        if (!isLoggedIn()) {
            requestLogin();
            return;
        }

        // Once loginVerified is true, writing skips the answer page. The flag is set in
        // onActivityResult after a successful answer.
        if (loginVerified) {
            startSubmitComment();
        } else {
            openCommentAnswerPage(2560, null);
        }
    }

    private void startSubmitComment() {
        if (getActivity() != null && getActivity() instanceof RankingDetailActivity) {
            RankingDetailActivity activity = (RankingDetailActivity)getActivity();
            // A new comment uses request code 1000 and an edit uses 1001. Both only start when the
            // host is RankingDetailActivity.
            if (myComment == null) {
                SubmitCommentActivity.startFromFragment(this, 1000, activity.getDetailInfo());
            } else {
                SubmitCommentActivity.startEditFromFragment(this, 1001, activity.getDetailInfo(), myComment);
            }
        }
    }

    private void handleCommentClick(Comment comment) {
        if(!isLoggedIn()) {
            requestLogin();
            return;
        }
        // Same gate as writing. The comment travels in a bundle under "comment" so the 3856 result
        // can open it after the answer page.
        if(loginVerified) {
            openCommentDetail(comment);
        } else {
            Bundle bundle = new Bundle();
            bundle.putParcelable("comment", comment);
            openCommentAnswerPage(3856, bundle);
        }
    }

    private void openCommentDetail(Comment comment) {
        // Needs appInfo from setAppInfo, and commentId must be a numeric string or Integer.valueOf
        // throws. The detail screen reports back under 7881.
        if(comment != null && getActivity() != null && getActivity() instanceof RankingDetailActivity && appInfo != null) {
            RankingDetailActivity activity = (RankingDetailActivity)getActivity();
            CommentDetailActivity.start(this, 7881, Integer.valueOf(comment.commentId),
                    appInfo.getPkgname(), activity.getEntrySource(), activity.getStrategyMode());
        }
    }

    private void openCommentAnswerPage(int requestCode, Bundle bundle) {
        // Runs through LoginDialogHelper and checks login again. It builds baseUrl +
        // "commanswer?rid=<encoded rid>" and opens it for a result, passing the bundle along. If
        // encoding fails, the URL is opened without its query.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (!UserInfoHelper.getInstance().isLoggedIn(context)) {
                    Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
                    return;
                }

                StringBuilder sb = new StringBuilder(ServerUrls.baseUrl + "commanswer");
                try {
                    sb.append("?rid=" + URLEncoder.encode(UserInfoHelper.getInstance().getRid(context), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                WebNoVideoActivity.startActivityForResult(CommentFragment.this, requestCode, sb.toString(), bundle);
            }
        };
        LoginDialogHelper.show(context, null, runnable);
    }

    private void editMyComment() {
        // Uses appInfo, while startSubmitComment uses the host's detail info. It does nothing
        // before setAppInfo.
        if (appInfo != null) {
            SubmitCommentActivity.startEditFromFragment(this, 1001, appInfo, myComment);
        }
    }

    private void requestLogin() {
        // Request code 8312 is answered in onActivityResult by reloading the user's own comment
        // and page 1.
        RouterServices.accountRouter.invokeLoginWithBundle(this, 8312, new Bundle());
    }

    private final ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View v, Object data, int position) {
            // Tapping a list row opens the complain menu for that row's comment.
            Comment comment = adapter.getComment(position);
            showComplainMenu(comment);
        }
    };

    private final BasicRecyclerAdapter.ChildClickListener itemChildClickListener = new BasicRecyclerAdapter.ChildClickListener() {
        @Override
        public void onChildClick(int position, View childView) {
            if (childView.getId() == R.id.tv_like) {
                // Same local like toggle as toggleLike for the header comment, but only once
                // logged in.
                if (isLoggedIn()) {
                    Comment comment = adapter.getComment(position);
                    boolean liked = NumberUtil.parseInt(comment.isLiked) == 1;
                    int likeNum = NumberUtil.parseInt(comment.likeNum);
                    liked = !liked;
                    likeNum += liked ? 1 : -1;
                    ((CommentContract.Presenter)presenter).setLiked(comment, liked);
                    comment.isLiked = liked ? "1" : "0";
                    comment.likeNum = String.valueOf(likeNum);

                    if(likeNum > 0) {
                        ((TextView)childView).setText(comment.likeNum);
                    } else {
                        ((TextView)childView).setText(R.string.comment_item_like);
                    }
                    childView.setSelected(liked);
                } else {
                    requestLogin();
                }
            } else if (childView.getId() == R.id.tv_comment
                    || childView.getId() == R.id.tv_view_more
                    || childView.getId() == R.id.layout_main_comment) {
                handleCommentClick(adapter.getComment(position));
            } else if (childView.getId() == R.id.tv_more) {
                Comment comment = adapter.getComment(position);
                showComplainMenu(comment);
            }
        }
    };

    private void showComplainMenu(Comment comment) {
        if (optionsPopup == null) {
            optionsPopup = new CommentOptionsDialog(activity);
        }
        // The listener is bound to this row's comment, because the shared dialog replaces its
        // listener on every show.
        optionsPopup.setOptions(complainOptions, new ComplainItemClickListener(comment));
        optionsPopup.show(getActivity().findViewById(android.R.id.content));
    }

    private boolean isLoggedIn() {
        return UserInfoHelper.getInstance().isLoggedIn(context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 写评论
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            // The submit screen returns "star" and "content". They are shared with tips shown,
            // then the user's own comment is reloaded.
            int grade = data.getIntExtra("star", 0);
            String content = data.getStringExtra("content");
            shareComment(content, grade, true);

            ((CommentContract.Presenter)presenter).loadGrade();
        }

        // 编辑评论
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            ((CommentContract.Presenter)presenter).loadGrade();
        }

        // 写评论前的答题
        if (requestCode == 2560 && resultCode == Activity.RESULT_OK
                && TextUtils.equals(data.getStringExtra("data"), "OK")) {
            // The answer page marks success by returning "data" equal to "OK". After that, later
            // writes go straight to the submit screen.
            loginVerified = true;
            startSubmitComment();
        }

        // 查看评论前的答题
        if (requestCode == 3856 && resultCode == Activity.RESULT_OK
                && TextUtils.equals(data.getStringExtra("data"), "OK")) {
            loginVerified = true;
            // A missing bundle makes getParcelable throw a NullPointerException, which is caught
            // and logged. A null comment is ignored by openCommentDetail.
            try {
                Bundle bundle = data.getBundleExtra("bundle");
                Comment comment = bundle.getParcelable("comment");
                openCommentDetail(comment);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        // 评论详情
        if (requestCode == 7881 && resultCode == Activity.RESULT_OK) {
            // The detail screen returns the comment id. A match with the user's comment reloads
            // only that comment, any other id reloads page 1, and an id of 0 or none does nothing.
            int id = data.getIntExtra("id", 0);
            if (id > 0) {
                if (myComment != null && TextUtils.equals(myComment.commentId, String.valueOf(id))) {
                    ((CommentContract.Presenter)presenter).loadGrade();
                } else {
                    //其它评论，重新加载页面
                    refreshing = true;
                    pageIndex = 1;
                    ((CommentContract.Presenter)presenter).loadCommentPage(pageIndex, 10);
                }
            }
        }

        // 登录
        if (requestCode == 8312 && resultCode == Activity.RESULT_OK) {
            ((CommentContract.Presenter)presenter).loadGrade();
            // After login, both the user's own comment and the first page are reloaded, since like
            // states and the header depend on the account.
            refreshing = true;
            pageIndex = 1;
            ((CommentContract.Presenter)presenter).loadCommentPage(pageIndex, 10);
        }

        // The base class gets the result only after all request codes above are handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void shareComment(String content, int grade, boolean showTips) {
        if (getActivity() != null && getActivity() instanceof RankingDetailActivity) {
            // Uses the host's detail info for icon, name, rank id and title picture. Nothing is
            // shared when the host is another activity.
            RankingDetailInfo info = ((RankingDetailActivity) getActivity()).getDetailInfo();
            CommentShareHelper.share(context, info.getIcon(), info.getName(),
                    String.valueOf(info.getRank_id()), info.getTitlepic(), grade, content, showTips);
        }
    }

    /**
     * Login is checked when an option is picked, not when the menu opens. Only position 0,
     * complain, has an action.
     */
    class ComplainItemClickListener implements CommentOptionsDialog.OnOptionSelectedListener {

        private Comment comment;

        public ComplainItemClickListener(Comment comment) {
            this.comment = comment;
        }

        @Override
        public void onOptionSelected(int position) {
            if (!isLoggedIn()) {
                requestLogin();
                return;
            }
            if (position == 0) {
                // 举报评论
                CommentComplainActivity.start(context, comment);
            }
        }
    }
}
