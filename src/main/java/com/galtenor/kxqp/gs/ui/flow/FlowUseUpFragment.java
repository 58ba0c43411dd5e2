/*
 * Shows a paged list of flow use-up records for the flow type given in the "type" argument,
 * filtered by a chosen range of today, month or year. Each request calls the presenter's
 * loadFlowUseUp with the type, time code, page index and this fragment as callback. The callbacks
 * move to the UI thread to show the loading dialog, fill or extend the list, or show the error or
 * empty view. A header button and a root button carry the same range label, kept in step by the
 * time popup. Scrolling to the bottom loads the next page, and a new range restarts at page 0.
 */
package com.galtenor.kxqp.gs.ui.flow;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.adapter.FlowListAdapter;
import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.bean.FlowBean;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.listener.DataCallback;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.FlowFormatter;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.ViewFinder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlowUseUpFragment extends BaseLazyFragment implements AbsListView.OnScrollListener, DataCallback<List<FlowBean>> {

    private int flowType;
    private ListView listView;
    private View errorView;
    private View emptyView;
    private View headerView;
    private View loadMoreView;
    private FlowListAdapter adapter;
    /**
     * True while a next-page request is in flight. It blocks further scroll-triggered loads and
     * tells onSuccess and onFailed that the result belongs to a later page.
     */
    private boolean loadingMore = false;
    /**
     * Set by onScroll to the first visible position plus the visible count. It equals
     * totalItemCount only when the last row, the footer, is on screen.
     */
    private int lastVisibleIndex;
    private int totalItemCount;
    /**
     * Zero-based page of the last request. loadNextPage increments it before asking, onFailed
     * rolls it back, and choosing a new time range resets it to 0.
     */
    private int pageIndex = 0;
    private TextView headerTypeText;
    private TextView totalFlowText;
    private TextView listTypeText;
    private ProgressBar progressBar;
    private Button firstStatsButton;
    private Button secondStatsButton;
    private LoadingDialog loadingDialog;
    /**
     * Maps each localized time label to the code sent to the presenter: today 1, month 2, year 3.
     * It is filled at the end of setupView.
     */
    private Map<String, Integer> timeOptions = new HashMap<>();

    private String todayText;
    private String monthText;
    private String yearText;

    public BasePresenter initPresenter() {
        // The loadFlowUseUp and release calls below cast presenter to
        // FlowPresenterContract.FlowPresenter, which matches the type createPresenter returns.
        return createPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 1 when the arguments lack "type". Values 1 and 2 pick the type text in
        // setupView; any other value leaves it unset.
        flowType = getArguments().getInt("type", 1);
    }

    @Override
    protected void setupView() {
        ViewFinder viewFinder = ViewFinder.getInstance(context);
        listView = (ListView) viewFinder.findViewByName("list_view", rootView);
        errorView = viewFinder.findViewByName("layout_load_error", rootView);
        emptyView = viewFinder.findViewByName("layout_empty", rootView);
        loadMoreView = ResourceUtil2.inflate(context, "layout_loadmore");
        headerView = ResourceUtil2.inflate(context, "header_flow_use_up");

        loadMoreView.setVisibility(View.GONE);
        // The footer stays hidden until a next-page load starts and is hidden again by
        // hideLoadMore.
        listView.addFooterView(loadMoreView);
        listView.setOnScrollListener(this);
        listView.setDivider(null);
        listView.setSelector(new ColorDrawable(0));

        headerTypeText = (TextView) viewFinder.findViewByName("tv_flow_type", headerView);
        // The header and the root layout each hold a view named tv_flow_type, and both are given
        // the same type text below.
        listTypeText = (TextView) viewFinder.findViewByName("tv_flow_type", rootView);
        totalFlowText = (TextView) viewFinder.findViewByName("tv_statistics_flow", headerView);
        progressBar = (ProgressBar) viewFinder.findViewByName("progress", headerView);
        // Tags 1 and 2 tell singleClick which of the two same-named time buttons was tapped: the
        // first lives in the header, the second in the fragment's own layout.
        firstStatsButton = (Button) viewFinder.findViewByNameAndSetTag(headerView, "btn_statistics_time", 1);
        secondStatsButton = (Button) viewFinder.findViewByNameAndSetTag(rootView, "btn_statistics_time", 2);

        firstStatsButton.setOnClickListener(this);
        secondStatsButton.setOnClickListener(this);

        if (flowType == 1) {
            headerTypeText.setText(ResourceUtil2.getString(context, "common_flow_use_up"));
            listTypeText.setText(ResourceUtil2.getString(context, "common_flow_use_up"));
        } else if (flowType == 2) {
            headerTypeText.setText(ResourceUtil2.getString(context, "fast_flow_use_up"));
            listTypeText.setText(ResourceUtil2.getString(context, "fast_flow_use_up"));
        }

        listView.addHeaderView(headerView);

        todayText = ResourceUtil2.getString(context, "flow_statistics_today");
        monthText = ResourceUtil2.getString(context, "flow_statistics_month");
        yearText = ResourceUtil2.getString(context, "flow_statistics_year");

        timeOptions.put(todayText, 1);
        timeOptions.put(monthText, 2);
        timeOptions.put(yearText, 3);
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil2.getLayoutId(context, "fragment_flow_use_up");
    }

    public FlowPresenterContract.FlowPresenter createPresenter() {
        return new FlowUseUpPresenter(context);
    }

    /**
     * Presenter callbacks wrap their UI work in runOnUiThread, so they may be delivered from a
     * background thread.
     */
    @Override
    public void onLoadStart() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoading(ResourceUtil2.getString(context, "vip_loading"));
            }
        });
    }

    public void onSuccess(List<FlowBean> flowBeans, Object... objects) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty or null result frees the load-more flag and shows the empty view unless
                // a next page was loading. Rows already in the list stay.
                if (flowBeans == null || flowBeans.size() == 0) {
                    if (!loadingMore) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    hideLoadMore();
                    return;
                }
                if (emptyView.getVisibility() == View.VISIBLE) {
                    emptyView.setVisibility(View.GONE);
                }
                // The first non-empty result of a load from page 0 creates the adapter. Later pages go
                // to updateData and also hide the footer.
                if (adapter == null || pageIndex == 0) {
                    adapter = new FlowListAdapter(context, flowBeans);
                    listView.setAdapter(adapter);
                } else {
                    adapter.updateData(flowBeans);
                    hideLoadMore();
                }
                // The header total comes from the first record's totalUseUpFlow, so every
                // non-empty page refreshes it, while the bar is simply filled to 100.
                progressBar.setProgress(100);
                totalFlowText.setText(FlowFormatter.formatFlow(flowBeans.get(0).getTotalUseUpFlow()) + "Mb");
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The time code comes from the header button's label, which must be one of the three
        // strings in timeOptions because the lookup is unboxed into an int. The first page, index
        // 0, is requested here.
        String timeText = firstStatsButton.getText().toString();
        int type = timeOptions.get(timeText);
        ((FlowPresenterContract.FlowPresenter) presenter).loadFlowUseUp(flowType, type, pageIndex, this);
    }

    private void hideLoadMore() {
        // Clearing the flag along with the footer lets the next scroll to the bottom load again.
        loadMoreView.setVisibility(View.GONE);
        loadingMore = false;
    }

    @Override
    public void onFailed(final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(context, ResourceUtil2.getString(context, "load_error"));
                // A failed next page undoes loadNextPage's increment, so the next scroll to the
                // bottom asks for the same page again.
                if (loadingMore) {
                    pageIndex--;
                    hideLoadMore();
                }
                // The error view replaces the list only when nothing has been shown yet. Once an
                // adapter exists, the earlier rows stay and only the toast appears.
                if (adapter == null) {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onComplete() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
            }
        });
    }

    protected void showLoading(String msg) {
        // The dialog is created once and reused, and a call made while it is already showing does
        // nothing, so repeated starts don't stack dialogs.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.showWithMessage(msg);
        }
    }

    protected void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        LogUtil2.d(TAG, "onScrollStateChanged: " + scrollState);
        // Loads only when the footer is on screen, scrolling has stopped, no load is running and
        // the list is at least the screen height minus 78dp tall. Example: first visible 5, 6
        // visible and 11 items including header and footer gives 11 == 11, so the bottom is
        // reached.
        if (lastVisibleIndex == totalItemCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && !loadingMore && view.getHeight() >= getResources().getDisplayMetrics().heightPixels - DensityUtil.dip2px(context, 78.0F)) {
            // The flag is set before the request so a later idle event can't start a second one.
            loadingMore = true;
            loadMoreView.setVisibility(View.VISIBLE);
            //触发加载更多
            loadNextPage();
        }
    }

    private void loadNextPage() {
        // Takes the time code from the same header label as onViewCreated. ++pageIndex moves 0 to
        // 1 on the first scroll, and that new value is the one sent.
        String timeText = firstStatsButton.getText().toString();
        int type = timeOptions.get(timeText);
        ((FlowPresenterContract.FlowPresenter) presenter).loadFlowUseUp(flowType, type,
                ++pageIndex, this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        LogUtil2.d(TAG, "onScroll: firstVisibleItem" + firstVisibleItem + " visibleItemCount:" + visibleItemCount);
        lastVisibleIndex = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void onDestroy() {
        ((FlowPresenterContract.FlowPresenter) presenter).release();
        super.onDestroy();
    }

    @Override
    public void singleClick(View view) {
        // The tag is unboxed, so only views given an Integer tag in setupView may reach here: tag
        // 1 is the header button, tag 2 the root button.
        Integer tag = (Integer) view.getTag();
        if (tag == 1 || tag == 2) {
            showTimePopup((TextView) view, tag);
        }
    }

    private void showTimePopup(final TextView textView, final Integer type) {
        View popupView = ResourceUtil2.inflate(context, "pop_statistics_time");
        final int width = DensityUtil.dip2px(context, 160.0F);
        final int height = DensityUtil.dip2px(context, 100.0F);

        final PopupWindow popupWindow = new PopupWindow(popupView, width, height, false);
        popupWindow.setOutsideTouchable(true);
        // A background drawable together with outside-touchable lets a tap outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.update();
        TextView timeOneText = popupView.findViewById(ResourceUtil2.getId(context, "tv_time_1"));
        TextView timeTwoText = popupView.findViewById(ResourceUtil2.getId(context, "tv_time_2"));
        String text = textView.getText().toString();
        // The popup offers the two ranges other than the current label: month shows today and
        // year, today shows month and year, and year shows today and month. A label matching none
        // leaves both rows as inflated.
        if (text.equals(monthText)) {
            timeOneText.setText(todayText);
            timeTwoText.setText(yearText);
        } else if (text.equals(todayText)) {
            timeOneText.setText(monthText);
            timeTwoText.setText(yearText);
        } else if (text.equals(yearText)) {
            timeOneText.setText(todayText);
            timeTwoText.setText(monthText);
        }

        timeOneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                popupWindow.dismiss();
                textView.setText(timeOneText.getText().toString());
                String timeText = textView.getText().toString();
                // type is the tapped button's tag. Tag 1 copies the choice to the second button
                // and any other tag copies it to the first, so both show the chosen range.
                if (type == 1) {
                    secondStatsButton.setText(timeOneText.getText().toString());
                } else {
                    firstStatsButton.setText(timeOneText.getText().toString());
                }
                // Restarting at page 0 makes onSuccess build a new adapter instead of appending to
                // the old range's rows.
                pageIndex = 0;
                ((FlowPresenterContract.FlowPresenter) presenter).loadFlowUseUp(flowType,
                        timeOptions.get(timeText), pageIndex, FlowUseUpFragment.this);
            }
        });

        timeTwoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                popupWindow.dismiss();
                textView.setText(timeTwoText.getText().toString());
                if (type == 1) {
                    secondStatsButton.setText(timeTwoText.getText().toString());
                } else {
                    firstStatsButton.setText(timeTwoText.getText().toString());
                }
                String timeText = textView.getText().toString();
                pageIndex = 0;
                ((FlowPresenterContract.FlowPresenter) presenter).loadFlowUseUp(flowType,
                        timeOptions.get(timeText), pageIndex, FlowUseUpFragment.this);
            }
        });

        popupWindow.setContentView(popupView);
        // An x offset of minus the popup width plus the view width lines the popup's right edge up
        // with the button's. With a 480px popup and a 120px button the shift is -360px.
        popupWindow.showAsDropDown(textView, -width + textView.getWidth(), 0);
        attachShadowOnDismiss(popupWindow);
    }

    private void attachShadowOnDismiss(PopupWindow popupWindow) {
        // Sends a show-shadow local broadcast as the popup opens and a hide-shadow one from its
        // dismiss listener, so each show is matched by a hide whether a row or an outside tap
        // closes it.
        Intent intent = new Intent("action.show.window.shadow");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Intent intent = new Intent("action.hide.window.shadow");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
    }

    /**
     * The first page is requested from onViewCreated whatever this returns.
     */
    public boolean shouldLazyLoad() {
        return false;
    }
}
