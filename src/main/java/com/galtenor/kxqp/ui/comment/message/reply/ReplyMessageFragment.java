/*
 * Shows the user's reply messages in a paged list. Creating the presenter at once requests page 1
 * with five items per page. The presenter answers through showMessages, which fills or extends the
 * adapter, depending on isRefreshing, and sets the load-more state to complete, ended or failed.
 * Reaching the end of the list calls onLoadMore, which moves to the next page and requests it.
 * Tapping a row opens CommentDetailActivity for the comment that the reply belongs to.
 */
package com.galtenor.kxqp.ui.comment.message.reply;

import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.ui.base.adapter.ItemClickListener;
import com.galtenor.kxqp.community.adapter.base.OnLoadMoreListener;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.ui.comment.detail.CommentDetailActivity;
import com.galtenor.kxqp.ui.comment.message.data.ReplyMessageBean;
import com.galtenor.kxqp.ui.base.adapter.MessageItemDecoration;

import java.util.List;

public class ReplyMessageFragment extends BaseLazyFragment implements OnLoadMoreListener, ReplyMessageContract.ReplyMessageView {

    private ReplyMsgAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * True until the first load-more; it decides in showMessages whether a result replaces the
     * rows or is appended to them.
     */
    private boolean isRefreshing = true;
    /**
     * One-based number of the last page requested, which is restored on failure so that the same
     * page is requested again.
     */
    private int page = 1;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void setupView() {
        recyclerView = rootView.findViewById(R.id.rv_message);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new ReplyMsgAdapter(context, null);
        adapter.setOnLoadMoreListener(this);
        adapter.setOnItemClickListener(itemClickListener);
        // The decoration is built from 1 dp, converted to pixels for this screen's density, and
        // the parsed color.
        recyclerView.addItemDecoration(new MessageItemDecoration(DensityUtil.dip2px(context, 1.0F), Color.parseColor("#F5F5F5")));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_comment_message;
    }

    public ReplyMessagePresenter newPresenter() {
        ReplyMessagePresenter presenter = new ReplyMessagePresenter(
                context, this);
        // The page size of 5 here must match the checks in showMessages, which treat a batch
        // smaller than 5 as the last one.
        presenter.loadMessages(page, 5);
        return presenter;
    }

    @Override
    public void onLoadMore() {
        isRefreshing = false;
        // The increment happens before the request, and showMessages reverts it if the request
        // fails.
        page++;
        ((ReplyMessagePresenter) presenter).loadMessages(page, 5);
    }

    @Override
    public void showMessages(boolean isSuccess, List<ReplyMessageBean> messages) {
        if (isSuccess) {
            if (isRefreshing) {
                adapter.setData(messages);
                // A batch of 5 leaves more pages possible, while a batch of 0 to 4 ends loading.
                // On the first load, a full page calls neither loadMoreEnd nor loadMoreComplete.
                if (ListUtil.isEmpty(messages) || messages.size() < 5) {
                    adapter.loadMoreEnd();
                }
            } else {
                adapter.addData(messages);
                if (ListUtil.isEmpty(messages) || messages.size() < 5) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
            }
        } else {
            // Reverts the page increment from onLoadMore, so the following load-more retries the
            // page that failed.
            page--;
            if (isRefreshing) {
                adapter.loadMoreFail();
            } else {
                adapter.loadMoreFail();
            }
        }
    }

    private final ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, Object object, int position) {
            // Looks up the tapped row's bean by its position; its commentId and pkgName select the
            // comment to open.
            ReplyMessageBean bean = adapter.getMessage(position);

            CommentDetailActivity.start(ReplyMessageFragment.this,
                    0,
                    bean.commentId,
                    bean.pkgName,
                    "other",
                    0);
        }
    };
}
