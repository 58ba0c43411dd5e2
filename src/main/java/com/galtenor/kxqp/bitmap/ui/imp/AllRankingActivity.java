/*
 * Full-screen list of ranking previews. Its views are looked up in initId, and the close button
 * and fail view are tagged 0 and 1 so singleClick can tell them apart. initAfterPresenter turns
 * the "ids" extra into strings and asks the presenter to load them. The presenter answers through
 * setPreviewListData or showLoadFailed. Tapping a row whose `cate` parses to a non-negative
 * integer returns it as "rankId" with result code 200 and closes with a vertical slide.
 */
package com.galtenor.kxqp.bitmap.ui.imp;

import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.bitmap.bean.ResponsePreview;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.base.GSBaseActivity;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.task.store.common.FailAndTryView;
import com.android.app.util.resource.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class AllRankingActivity extends GSBaseActivity
        implements AllRankingAdapter.OnItemClickListener {

    private RecyclerView recyclerView;
    private View rootView;
    private FailAndTryView failView;
    private AllRankingAdapter adapter;

    @Override
    public BasePresenter initPresenter() {
        return createPresenter();
    }

    @Override
    protected View getLayout() {
        rootView = ResourceUtil2.inflateLayout(mContext, "all_ranking_layout");
        return rootView;
    }

    @Override
    protected void initId() {
        // Run first so the status bar style is set before the list views are wired up.
        setupSystemUi();
        recyclerView = (RecyclerView) ViewUtils.findView("recycler_view", rootView);
        int lineColor = ResourceUtil2.getColor(mContext, "dialog_divider_line");
        // HORIZONTAL selects the divider's drawHorizontal path, which draws a 2-pixel line under
        // each row of this vertical list.
        RecycleViewDivider divider =
                new RecycleViewDivider(getContext(), LinearLayoutManager.HORIZONTAL, 2, lineColor);
        recyclerView.addItemDecoration(divider);

        View close = ViewUtils.findView("close", rootView);
        failView = (FailAndTryView) ViewUtils.findView("fail_view", rootView);
        // The fail view starts in state 3, moves to state 1 when data arrives and to state 2 on
        // failure.
        failView.setState(3);
        close.setTag(0);
        close.setOnClickListener(this);
        failView.setTag(1);
        failView.setOnClickListener(this);
    }

    @Override
    protected void initAfterPresenter() {
        // A missing extra leaves tagIds empty, and the load is still requested; for example, ids
        // [3, 7] become ["3", "7"].
        List<Integer> ids = getIntent().getIntegerArrayListExtra("ids");
        List<String> tagIds = new ArrayList<>();
        if (ids != null) {
            for (Integer id : ids) {
                tagIds.add(String.valueOf(id));
            }
        }
        ((AllRankingPresenter) mPresenter).loadPreviewList(tagIds, 6);
    }

    public AllRankingPresenter createPresenter() {
        return new AllRankingPresenter(this);
    }

    @Override
    public void singleClick(View view) {
        // Tags set in initId decide the action; a view without a tag would fail here on
        // getTag().toString().
        int index = Integer.valueOf(view.getTag().toString());
        switch (index) {
            case 0:
                this.finish();
                break;
            case 1:
                // Only shows a toast; no reload is started from here.
                Toast.makeText(this, "retry", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Set right after finish so the closing transition uses these slide animations.
        this.overridePendingTransition(ResourceUtil2.getAnimId(mContext, "activity_transin_y"),
                ResourceUtil2.getAnimId(mContext, "activity_transout_y"));
    }

    @Override
    public boolean deepStatus() {
        return true;
    }

    @Override
    public boolean customAnimation() {
        return false;
    }

    private void setupSystemUi() {
        if(Build.VERSION.SDK_INT>=23){
            try {
                //状态栏
                View decorView = getWindow().getDecorView();
                int option = decorView.getSystemUiVisibility();
                int flag = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                // Toggles the flag: with option 0 the light flag 0x2000 is added; if it is already
                // set, it is cleared and SYSTEM_UI_FLAG_LAYOUT_STABLE is added instead.
                if ((option & flag) != flag) {
                    //如果原来含有这个flag，则再次设置将其去除；否则就将其加上
                    option |= flag;
                    decorView.setSystemUiVisibility(option);
                } else {
                    int newOption = (option &~ flag) | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                    decorView.setSystemUiVisibility(newOption);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void setPreviewListData(List<ResponsePreview> list) {
        recyclerView.setVisibility(View.VISIBLE);
        failView.setVisibility(View.GONE);
        Log.d("AllRankingActivity", "setPreviewListData: " + list);
        // A new vertical layout manager is set on each delivery, while the adapter below is
        // created once and reused.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        if (adapter == null) {
            adapter = new AllRankingAdapter();
        }
        // A null list leaves the adapter's earlier items in place; setting the adapter again
        // afterwards makes the list rebind.
        adapter.setItems(list);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        recyclerView.setVisibility(View.VISIBLE);
        failView.setState(1);
    }

    public void showLoadFailed() {
        recyclerView.setVisibility(View.GONE);
        failView.setState(2);
    }

    @Override
    public void onItemClick(ResponsePreview responsePreview) {
        String cate = responsePreview.cate;
        Log.d("AllRankingActivity", "onItemClick cate: " + cate);
        int rankId;
        try {
            // For example, "5" sends rankId 5, while "-1", "abc" or a null cate return early and
            // leave the screen open.
            rankId = Integer.valueOf(cate);
            if (rankId < 0) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("rankId", rankId);
        setResult(200, intent);
        finish();
    }

}
