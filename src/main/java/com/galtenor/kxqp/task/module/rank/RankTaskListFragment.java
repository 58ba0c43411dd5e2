/*
 * Shows one page of ranking rows, using RankPresenter, RankAdapter and RankItemProvider on top of
 * BaseListFragment. loadData requests pageIndex with page size 10 for the type and type1 given in
 * the arguments. Results come back through onSuccess and pass to showRankList on the UI thread.
 * When type is 0 they may get a trailing type-3 row before going to the base class's onSuccess.
 * setLoadAction and setPage let the parent reset loadState and pageIndex before a new request.
 */
package com.galtenor.kxqp.task.module.rank;

import android.os.Bundle;

import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.task.adapter.RankAdapter;
import com.galtenor.kxqp.task.provider.RankItemProvider;
import com.galtenor.kxqp.task.base.BaseListAdapter;
import com.galtenor.kxqp.task.base.BaseListFragment;
import com.galtenor.kxqp.task.base.BasePresenter;
import com.galtenor.kxqp.task.callback.RankLoadCallback;
import com.galtenor.kxqp.task.presenter.RankPresenter;
import com.galtenor.kxqp.task.model.RankUserBean;

import java.util.List;

public class RankTaskListFragment extends BaseListFragment implements RankLoadCallback.RankLoadListener {

    private int type;//排行类型
    private int type1;//排行界面类型，财富排行或者等级排行 1等级排, 3财富排

    @Override
    public void onSuccess(Object data) {
        // 获取到的排行列表
        List<RankUserBean> rankList = (List<RankUserBean>) data;
        // The cast is unchecked, so the callback must deliver a List of RankUserBean.
        showRankList(rankList);
    }

    @Override
    public BasePresenter createPresenter() {
        // Builds a new RankPresenter. loadData casts presenter back to RankPresenter, so both must
        // keep the same type.
        return loadMore();
    }

    @Override
    public BaseListAdapter createAdapter() {
        // The adapter starts with null data, which is why showRankList checks getData for null
        // before using it.
        return new RankAdapter(context, null, new RankItemProvider());
    }

    /**
     * 创建排行对应的presenter
     *
     * @return 排行presenter
     */
    public RankPresenter loadMore() {
        return new RankPresenter(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        type = arguments.getInt("type", 0);
        // type defaults to 0 and type1 to 1 when the parent omits them; the arguments bundle
        // itself must not be null.
        type1 = arguments.getInt("type1", 1);
    }

    /**
     * Requests page pageIndex with 10 rows for this fragment's type and type1; after setPage(0)
     * that is the first page.
     */
    @Override
    protected void loadData() {
        ((RankPresenter) presenter).loadRankList(pageIndex, 10, type, type1);
    }

    @Override
    public void onTaskStart() {
        super.onTaskStart();
    }

    @Override
    public void showRankList(final List list) {
        // Adapter changes are posted to the UI thread because the callback may arrive on another
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (RankUserBean rankUserBean : (List<RankUserBean>) list) {
                    LogUtil2.d("RankTaskListFragment", " rankUserBean =" + rankUserBean.toString());
                }

                LogUtil2.d("RankTaskListFragment", " mLoadAction =" + loadState);
                if (adapter.getData() == null) {
                    LogUtil2.d("RankTaskListFragment", "mBaseListAdapter.getData() == null");
                } else {
                    LogUtil2.d("RankTaskListFragment", "mBaseListAdapter.getData() != null size =" + adapter.getData().size());
                    for (Object d :  adapter.getData()) {
                        LogUtil2.d("RankTaskListFragment", " d =" + d.toString() + "  size = " + adapter.getData().size());
                    }
                }

                // Only type 0 gets a trailing type-3 row, added to the incoming list, which must
                // therefore be mutable. If the adapter is empty, the row is simply appended.
                // Otherwise, when new rows arrived and loadState is 0 to 3, the adapter's last
                // item is removed first. Example: the adapter holds 11 items ending in that row
                // and 10 rows arrive with loadState 1; the adapter drops to 10 and the list passed
                // on has 11, the last of type 3.
                if (type == 0) {
                    //如果列表数据为空，进行补充数据
                    if (adapter.getData() != null && adapter.getData().size() == 0) {
                        RankUserBean itemBean3 = new RankUserBean();
                        itemBean3.setType(3);
                        list.add(itemBean3);
                        //移除末尾的补充数据后重新追加
                    } else if ((loadState == 2
                            || loadState == 3
                            || loadState == 0)
                            && adapter.getData() != null && list.size() != 0) {
                        adapter.getData().remove(adapter.getData().size() - 1);
                        RankUserBean itemBean3 = new RankUserBean();
                        itemBean3.setType(3);
                        list.add(itemBean3);
                    } else if (loadState == 1 && adapter.getData() != null && list.size() != 0) {
                        adapter.getData().remove(adapter.getData().size() - 1);
                        RankUserBean itemBean3 = new RankUserBean();
                        itemBean3.setType(3);
                        list.add(itemBean3);
                    }
                    for (RankUserBean rb : (List<RankUserBean>) list) {
                        LogUtil2.d("RankTaskListFragment", " rankUserBean1=" + rb.toString());
                    }
                }
                updateRankList(list);
            }
        });
    }

    /**
     * 更新排行榜
     *
     * @param rankList 排行数据
     */
    private void updateRankList(List<RankUserBean> rankList) {
        // Calls the base class's onSuccess, not this class's override, which would cast the list
        // and post it to the UI thread again.
        super.onSuccess(rankList);
    }

    @Override
    public void onFailure(String msg) {
        super.onFailure(msg);
    }

    @Override
    public void onFinish() {
        super.onFinish();
    }

    @Override
    protected String getEmptyMessage() {
        return ResourceUtil2.getString(context, "k_detail_empty");
    }

    /**
     * 设置请求的action
     *
     * @param loadAction 加载方式
     */
    public void setLoadAction(int loadAction) {
        // Writes the base-class loadState that showRankList checks.
        this.loadState = loadAction;
    }

    /**
     * 设置待请求的页面
     *
     * @param page 页码
     */
    public void setPage(int page) {
        // Writes the base-class pageIndex that loadData sends.
        this.pageIndex = page;
    }
}
