/*
 * Lists the connection-code accounts the user bought and switches among loading, list, empty and
 * retry views. The presenter from initPresenter reports through onDataLoaded. The first success
 * builds the adapter and later ones refresh it, and each non-empty load broadcasts the account
 * with the most services. The list's register button broadcasts a request to launch a matching
 * installed app and toggles a progress dialog. A delayed handler message 4 dismisses that dialog,
 * and onPause shortens the delay.
 */
package com.galtenor.kxqp.gs.ui.conncode;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;
import com.galtenor.kxqp.gs.ui.conncode.MineConncodeContract.MinePresenter;
import com.galtenor.kxqp.gs.ui.conncode.MineConncodeContract.MineView;
import com.galtenor.kxqp.gs.ui.home.HomeHelper;
import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.List;

public class MineConncodeActivity extends DeepBaseActivity implements MineView {

    private ListView listView;
    private TextView emptyView;
    private ConnCodeAdapter adapter;
    private TextView retryTextView;
    private RelativeLayout loadingLayout;

    private LoadingDialog progressDialog;
    /**
     * Built with the no-argument constructor during activity construction, so it uses the main
     * thread's looper. Message 4 dismisses the dialog only if it is still showing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 4 && progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    };

    @Override
    public BasePresenter initPresenter() {
        return createPresenter();
    }

    @Override
    protected void initId() {
        listView = (ListView) findId("list_view");
        ((TextView) findId("tv_title")).setText("我购买的接码服务");
        emptyView = (TextView) findId("tv_no_data");

        loadingLayout = (RelativeLayout) findId("rl_loading");
        // Tags 2 (retry) and 1 (back) are the cases handled in onClick(int).
        retryTextView = (TextView) findIdAndSetTag("tv_retry",2);
        bindRetryClick();
    }

    private void bindRetryClick() {
        retryTextView.setOnClickListener(this);
        findIdAndSetTag("back",1).setOnClickListener(this);
    }

    @Override
    public void onClick(int tag) {
        switch (tag) {
            case 2:
                ((MinePresenter) mPresenter).initData();
                break;
            case 1:
                finish();
                break;
        }
    }

    public MinePresenter createPresenter() {
        return new MineConncodePresenter(mContext, this);
    }

    @Override
    public void onDataLoaded(boolean isSuccess, CodeData result) {
        if (isSuccess) {
            // Null or empty accounts show the empty view instead of the list.
            if (result.getAccounts() != null && result.getAccounts().size() != 0) {
                switchView(listView);
                // The adapter and its register listener are created once. Later loads only replace
                // its data.
                if (adapter == null) {
                    adapter = new ConnCodeAdapter(mContext, result.getQqGroup(), result.getAccounts());
                    adapter.setOnRegisterClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Tracker.onClick(view);
                            // Type 1 selects the register message and dialog size in
                            // toggleProgressDialog.
                            sendTouristBroadcast(1);
                        }
                    });
                    listView.setAdapter(adapter);
                } else {
                    adapter.setData(result.getAccounts());
                }
                // Runs on every successful non-empty load, refreshes included.
                sendPhoneBroadcast(result.getAccounts());
            } else {
                switchView(emptyView);
            }
        } else {
            switchView(retryTextView);
        }
    }

    public void sendPhoneBroadcast(List<CodeData.CodeAccount> result) {
        if (result != null && result.size() > 0) {
            // 取当前用户拥有的接码服务个数最多的一条记录
            CodeData.CodeAccount maxServiceRecord = result.get(0);
            for (CodeData.CodeAccount item : result) {
                if (item.getServiceCount() > maxServiceRecord.getServiceCount()) {
                    maxServiceRecord = item;
                }
            }
            Intent intent = new Intent("com.exce.wvRECEIVE_REGISTER_PHONE");
            intent.putExtra("phoneNumber", maxServiceRecord.getAccount());
            mContext.sendBroadcast(intent);
        }
    }

    public void switchView(View visibleView) {
        // Exactly one of the four views stays visible. A view outside these four hides them all.
        loadingLayout.setVisibility(visibleView == loadingLayout ? View.VISIBLE : View.GONE);
        listView.setVisibility(visibleView == listView ? View.VISIBLE : View.GONE);
        retryTextView.setVisibility(visibleView == retryTextView ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(visibleView == emptyView ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showLoading() {
        // Same result as switchView(loadingLayout).
        loadingLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        retryTextView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * 发送广播
     */
    private void sendTouristBroadcast(int type) {
        // Called before the app list is read from GSUtil.
        HomeHelper.prepare(mContext);
        List<GaltenorAppInfo> list = GSUtil.getAppList(mContext);
        if (list != null && list.size() > 0) {
            for (GaltenorAppInfo info : list) {
                // Each matching entry sends its own broadcast and toggles the dialog, so a second
                // match would dismiss the dialog the first one showed.
                if (TextUtils.equals(info.getAppPackageName(), "com.exce.wv")) {
                    // The action is prefixed with this app's own package name.
                    Intent intent = new Intent(mContext.getPackageName() + ".operate_tourist_game");
                    intent.putExtra("act",1);
                    intent.putExtra("pkg", info.getAppPackageName());
                    intent.putExtra("path", info.getPath());
                    intent.putExtra("accountAffinity", type);
                    mContext.sendBroadcast(intent);

                    toggleProgressDialog(type);
                }
            }
        }
    }

    private void toggleProgressDialog(int type){
        // Created lazily once and reused for every later toggle.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(mContext);
        }
        // Toggles the dialog: it is shown when hidden and dismissed when already showing.
        if (!progressDialog.isShowing()) {
            String desc;
            if (type == 1) {
                progressDialog.setSize(100, 160);
                desc = ResourceUtil2.getString(mContext, "progress_enter_google_register");
            } else {
                progressDialog.setSize(82, 82);
                desc = ResourceUtil2.getString(mContext, "progress_enter_google_appeal");
            }
            progressDialog.showWithMessage(desc);
            // Drops any pending dismissal, so the 10 s timeout restarts from this show.
            handler.removeMessages(4);
            handler.sendEmptyMessageDelayed(4, 10000);
        } else {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            handler.removeMessages(4);
            // Leaving the screen shortens any pending dismissal to 2 s. This runs even when no
            // dialog exists, because the handler checks for null.
            handler.sendEmptyMessageDelayed(4, 2000);
        }
    }

    @Override
    public String getLayoutName() {
        // The base activity resolves its layout from this name.
        return "activity_mine_conn_code";
    }
}
