/*
 * Shows the current user's comments in a paged RecyclerView, asking MyCommentPresenter for five
 * per page and receiving results through the MyCommentViewCallback methods. The isRefreshing flag
 * and the page counter decide what happens to a result. It either replaces the list and drives the
 * full-screen state view, or it is appended through the adapter's load-more state. Row taps arrive
 * through itemClickListener and lead to game details, an edit/delete dialog, sharing, an
 * optimistic like toggle or the comment detail screen. A delete, or a RESULT_OK return from the
 * edit or detail screen, clears the list and reloads from page one.
 */
package com.galtenor.kxqp.ui.comment.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.callback3.UiCallback;
import com.galtenor.kxqp.community.adapter.base.OnLoadMoreListener;
import com.galtenor.kxqp.gs.ui.gaccount.receive.ProgressLoadingHelper;
import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.NumberUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.ui.comment.BasicRecyclerAdapter;
import com.galtenor.kxqp.ui.comment.login.LoginChecker;
import com.galtenor.kxqp.ui.comment.dialog.CommentOptionsDialog;
import com.galtenor.kxqp.ui.comment.detail.CommentDetailActivity;
import com.galtenor.kxqp.ui.comment.subscribe.CommentShareHelper;
import com.galtenor.kxqp.ui.comment.subscribe.SubmitCommentActivity;
import com.galtenor.kxqp.ui.detail.RankingDetailActivity;
import com.mibelor.ggspace.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @function 我的评论
 */
public class MyCommentActivity extends DeepBaseActivity implements OnLoadMoreListener, MyCommentView.MyCommentViewCallback {

    @Override
    public String getLayoutName() {
        return "activity_my_comment";
    }

    private ImageView backButton;
    private TextView titleView;
    private RecyclerView recyclerView;

    private CommentMineAdapter adapter;
    private UiCallback stateView;
    private CommentOptionsDialog optionsDialog;

    /**
     * Order matters: showOptions maps index 0 to edit and index 1 to delete.
     */
    private List<String> editOptions;
    private List<String> complainOptions;
    /**
     * Starts true so the first load takes the refresh branch of showComments; reload sets it back
     * to true and onLoadMore sets it to false.
     */
    private boolean isRefreshing = true;
    /**
     * One-based page number sent to the presenter. onLoadMore advances it before asking, and a
     * failed load-more steps it back.
     */
    private int page = 1;

    @Override
    public BasePresenter initPresenter() {
        return createPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, MyCommentActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initId() {
        editOptions = new ArrayList<String>() {
            {
                add(getString(R.string.comment_option_edit));
                add(getString(R.string.comment_option_delete));
            }
        };
        complainOptions = new ArrayList<String>() {
            {
                add(getString(R.string.comment_option_complain));
            }
        };
        // Tagged 0, the id that onClick(int) treats as back.
        backButton = (ImageView) findIdAndSetTag("iv_back", 0);
        titleView = (TextView) findId("tv_title");
        recyclerView = (RecyclerView) findId("rv_comment");
        titleView.setText(getString(R.string.comment_mine_title));
        backButton.setOnClickListener(this);

        adapter = new CommentMineAdapter(mContext, null);
        adapter.setOnLoadMoreListener(this);
        adapter.setOnChildClickListener(itemClickListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(adapter);

        // The state view is attached around the list inside the list's parent. Its action listener
        // asks again for the current page without changing isRefreshing or page.
        stateView = new ProgressLoadingHelper(mContext);
        stateView.attachView((ViewGroup) recyclerView.getParent(), recyclerView);
        stateView.setActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                ((MyCommentPresenter) mPresenter).loadComments(page, 5);
            }
        });
    }

    public MyCommentPresenter createPresenter() {
        return new MyCommentPresenter(mContext, this);
    }

    /**
     * Issues the first request for page 1 while isRefreshing is still true.
     */
    @Override
    protected void initAfterPresenter() {
        ((MyCommentPresenter) mPresenter).loadComments(page, 5);
    }

    @Override
    public void onClick(int id) {
        if (id == 0) {
            finish();
        }
    }

    /**
     * A successful refresh replaces the list, and a page shorter than five (for example three
     * items) marks loading as ended. A successful load-more appends and then marks either the end
     * or completion by the same size rule. A failed refresh shows the error state. A failed
     * load-more decrements page so the next onLoadMore asks for the same page again: if page 3
     * fails, page drops to 2 and the retry requests 3.
     */
    @Override
    public void showComments(List<MyComment> comments, boolean isSuccess) {
        if (isSuccess) {
            if (isRefreshing) {
                stateView.onSuccess();
                adapter.setData(comments);
                if (ListUtil.isEmpty(comments) || comments.size() < 5) {
                    adapter.loadMoreEnd();
                }
            } else {
                adapter.addData(comments);
                if (ListUtil.isEmpty(comments) || comments.size() < 5) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
            }
        } else {
            if (isRefreshing) {
                stateView.showError(getString(R.string.recommend_nodata_try));
            } else {
                page--;
                adapter.loadMoreFail();
            }
        }
    }

    /**
     * On success the list is emptied and the load-more state reset before reloading from page 1,
     * so old rows are not shown while the first page loads again; a failure only shows a toast.
     */
    @Override
    public void showDeleteResult(boolean isSuccess) {
        if (isSuccess) {
            Toast.makeText(mContext, R.string.comment_delete_success, Toast.LENGTH_SHORT).show();
            adapter.setData(null);
            adapter.notifyDataSetChanged();
            adapter.loadMoreComplete();
            reload();
        } else {
            Toast.makeText(mContext, R.string.comment_delete_failed, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The full-screen loading state appears only for refreshes, so load-more requests leave the
     * current list on screen.
     */
    @Override
    public void showLoading() {
        if (isRefreshing) {
            stateView.showToast("");
        }
    }

    public void reload() {
        isRefreshing = true;
        page = 1;
        ((MyCommentPresenter) mPresenter).loadComments(page, 5);
    }

    /**
     * Marks the request as an append and advances the page before calling the presenter, so
     * showComments and its failure rollback see the updated page.
     */
    @Override
    public void onLoadMore() {
        isRefreshing = false;
        page++;
        ((MyCommentPresenter) mPresenter).loadComments(page, 5);
    }

    /**
     * Looks up the comment by the position captured when the row was bound, then dispatches on the
     * tapped view's id.
     */
    final BasicRecyclerAdapter.ChildClickListener itemClickListener = new BasicRecyclerAdapter.ChildClickListener() {
        @Override
        public void onChildClick(int position, View v) {
            MyComment comment = (MyComment) adapter.getData().get(position);
            if (v.getId() == R.id.layout_game) {
                RankingDetailActivity.start(mContext, comment.pkgName, "other");
            } else if (v.getId() == R.id.tv_more) {
                showOptions(comment);
            } else if (v.getId() == R.id.tv_share) {
                // The grade is truncated to an int, so "4.5" becomes 4.
                CommentShareHelper.share(mContext, comment.gameIcon, comment.gameName, comment.gameId, comment.coverUrl, (int) NumberUtil.toFloat(comment.grade), comment.content, false);
            } else if (v.getId() == R.id.tv_like) {
                toggleLike(comment, (TextView) v);
            } else if (v.getId() == R.id.tv_comment) {
                // A missing nickname or avatar is filled into the model from the current user, so
                // later uses of this object see it too, before the detail screen opens with
                // request code 1267.
                if (TextUtils.isEmpty(comment.nickName)) {
                    comment.nickName = UserInfoHelper.getInstance().getNickName(mContext);
                }
                if (TextUtils.isEmpty(comment.headerUrl)) {
                    comment.headerUrl = UserInfoHelper.getInstance().getAvatarUrl(mContext);
                }
                CommentDetailActivity.start(MyCommentActivity.this, 1267, Integer.valueOf(comment.commentId), comment.pkgName, "other", 0);
            }
        }
    };

    /**
     * The dialog is created once and reused, but its options and listener are replaced on every
     * call so the listener acts on the comment passed this time.
     */
    private void showOptions(MyComment comment) {
        if (optionsDialog == null) {
            optionsDialog = new CommentOptionsDialog(this);
        }
        optionsDialog.setOptions(editOptions, new CommentOptionsDialog.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int position) {
                // Edit opens the submit screen with request code 9912, and its RESULT_OK triggers
                // a reload in onActivityResult. Delete is wrapped in LoginChecker.runAfterLogin,
                // and its outcome arrives in showDeleteResult.
                if (position == 0) {
                    SubmitCommentActivity.startEditFromActivityRaw(MyCommentActivity.this, 9912, comment.gameIcon, NumberUtil.toLong(comment.gameId), comment);
                } else if (position == 1) {
                    LoginChecker.runAfterLogin(mContext, new Runnable() {
                        @Override
                        public void run() {
                            ((MyCommentPresenter) mPresenter).deleteComment(comment);
                        }
                    });
                }
            }
        });
        optionsDialog.show(findViewById(android.R.id.content));
    }

    /**
     * Optimistic toggle: the request is sent, and the model and view are updated at once without
     * waiting for its result. For example, isLiked "1" and likeNum "4" send an unlike, store "0"
     * and "3", and show 3 unselected; a count that reaches 0 shows the like label instead.
     */
    private void toggleLike(MyComment comment, TextView v) {
        if (comment == null) {
            return;
        }
        // Only a value of exactly 1 counts as liked here.
        boolean isLiked = NumberUtil.toInt(comment.isLiked) == 1;
        int likeCount = NumberUtil.toInt(comment.likeNum) + (isLiked ? -1 : 1);
        ((MyCommentPresenter) mPresenter).likeComment(comment, !isLiked);
        comment.isLiked = !isLiked ? "1" : "0";
        comment.likeNum = String.valueOf(likeCount);
        if (likeCount > 0) {
            v.setText(comment.likeNum);
        } else {
            v.setText(R.string.comment_item_like);
        }
        v.setSelected(!isLiked);
    }

    /**
     * A RESULT_OK from either the edit screen (9912) or the detail screen (1267) clears the list
     * and reloads from page 1, as a successful delete does. Other results only reach the
     * superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 9912 && resultCode == RESULT_OK) {
            adapter.setData(null);
            adapter.notifyDataSetChanged();
            adapter.loadMoreComplete();
            reload();
        }
        if (requestCode == 1267 && resultCode == RESULT_OK) {
            adapter.setData(null);
            adapter.notifyDataSetChanged();
            adapter.loadMoreComplete();
            reload();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
