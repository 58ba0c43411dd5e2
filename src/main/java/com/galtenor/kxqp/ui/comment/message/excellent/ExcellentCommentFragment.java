/*
 * Shows featured comments as a paged list that grows by load-more. Creating the presenter
 * immediately requests page 1 with five items. Each load-more bumps pageIndex and asks for the
 * next page. Results return through onDataLoaded, which replaces the list for the first page and
 * appends afterwards. A page of fewer than five items ends loading. Tapping a row opens the
 * comment's detail screen.
 */
package com.galtenor.kxqp.ui.comment.message.excellent;

import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.ui.base.adapter.ItemClickListener;
import com.galtenor.kxqp.community.adapter.base.OnLoadMoreListener;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.ui.comment.detail.CommentDetailActivity;
import com.galtenor.kxqp.ui.comment.message.data.ExcellentCommentBean;
import com.galtenor.kxqp.ui.base.adapter.MessageItemDecoration;

import java.util.List;

/**
 * 精选评论
 */
public class ExcellentCommentFragment extends BaseLazyFragment implements OnLoadMoreListener,
        ExcellentCommentContract.CommentView {

    private RecyclerView recyclerView;
    private ExcellentCommentAdapter adapter;
    /**
     * True until the first load-more and never reset, so only the initial result replaces the
     * list.
     */
    private boolean firstPage = true;
    private int pageIndex = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_comment_message;
    }

    @Override
    protected void setupView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_message);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // Starts with no data. Rows arrive in onDataLoaded.
        adapter = new ExcellentCommentAdapter(context, null);
        adapter.setOnLoadMoreListener(this);
        adapter.setOnItemClickListener(itemClickListener);
        // Rows are separated by a 1 dp light-grey divider.
        recyclerView.addItemDecoration(new MessageItemDecoration(DensityUtil.dp2px(context, 1.0F), Color.parseColor("#F5F5F5"), new String[0]));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    public ExcellentCommentPresenter newPresenter() {
        ExcellentCommentPresenter commentPresenter = new ExcellentCommentPresenter(context, this);
        // The first page is requested before the presenter is returned, so its result depends only
        // on the presenter calling onDataLoaded.
        commentPresenter.loadComments(pageIndex, 5);
        return commentPresenter;
    }

    @Override
    public void onLoadMore() {
        firstPage = false;
        // Advances to the next page, for example 1 to 2, before requesting it.
        pageIndex++;
        ((ExcellentCommentPresenter) presenter).loadComments(pageIndex, 5);
    }

    public void onDataLoaded(boolean success, List<ExcellentCommentBean> message) {
        if (success) {
            if (firstPage) {
                adapter.setData(message);
                // Five is the page size: three items mean nothing more to load, while exactly five
                // leave load-more open.
                if (ListUtil.isEmpty(message) || message.size() < 5) {
                    adapter.loadMoreEnd();
                }
            } else {
                adapter.addData(message);
                if (ListUtil.isEmpty(message) || message.size() < 5) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
            }
        } else {
            // Undoes the increment so a retry asks for the same page. A failed first page drops
            // pageIndex to 0, and the next load-more requests page 1 again.
            pageIndex--;
            if (firstPage) {
                adapter.loadMoreFail();
            } else {
                adapter.loadMoreFail();
            }
        }
    }

    private final ItemClickListener itemClickListener = new ItemClickListener() {

        @Override
        public void onItemClick(View view, Object obj, int position) {
            ExcellentCommentBean bean = adapter.getBean(position);
            // Opens the detail screen for the clicked bean's comment id and package name.
            CommentDetailActivity.start(ExcellentCommentFragment.this, 0, bean.commentId, bean.pkgName, "other", 0);
        }
    };
}
