/*
 * Shows the list of accounts the user has already received, with a header line built from the "qq"
 * intent extra and a footer link that opens a web page. MinePresenter loads the data: initData
 * runs once the presenter exists and again whenever the retry action of the loading helper is
 * clicked. The presenter then delivers results to showWrapper, which switches to the main thread,
 * clears the loading state, and either fills the list or shows the error state. Clicks are routed
 * through view tags: 0 for the back button and 5 for the footer link, both handled in
 * onClick(int).
 */
package com.galtenor.kxqp.gs.ui.gaccount.receive;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.bean.PrepayInfoBean;
import com.galtenor.kxqp.gs.ui.gaccount.AccountAdapter;
import com.galtenor.kxqp.gs.ui.gaccount.AccountBeansWrapper;
import com.galtenor.kxqp.gs.ui.gaccount.MineContract;
import com.galtenor.kxqp.gs.ui.gaccount.MinePresenter;
import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;
import com.galtenor.kxqp.gs.ui.nyactivitys.MainThreadExecutor;
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.android.app.util.resource.ViewUtils;

public class MineReceiveAccountActivity extends DeepBaseActivity implements MineContract.View2 {

    private TextView titleView;
    private ListView accountList;
    private AccountAdapter adapter;
    private String qq;
    private TextView qqGroupView;
    private ProgressLoadingHelper stateView;

    @Override
    public BasePresenter initPresenter() {
        return createPresenter();
    }

    @Override
    protected void initId() {
        // Read before the views are built because setupViews formats it into the header; a missing
        // extra reaches String.valueOf as null and is shown as the text "null".
        qq = getIntent().getStringExtra("qq");
        // Tag 0 is the value the click reaches onClick(int) with, matching case 0.
        View back = findIdAndSetTag("back", 0);
        titleView = (TextView) findId("tv_title");
        accountList = (ListView)findId("account_list");
        back.setOnClickListener(this);
        setupViews();
    }

    private void setupViews() {
        titleView.setText("我领取的谷歌账号");
        View header = ResourceUtil2.inflateView(mContext, "header_mine_receive_qq_group");
        // Keeps a reference to the header's text view so the formatted line can be set on it.
        qqGroupView = (TextView) ViewUtils.findView("", header);
        // The string resource is used as a format pattern, and the qq value fills its placeholder.
        String qqGroup = StringUtils.format(ResourceUtil2.getString(mContext, "google_account_subscribe_qq"), new String[]{String.valueOf(this.qq)});
        qqGroupView.setText(qqGroup);
        View footer = View.inflate(mContext, ResourceUtil2.getLayoutId(mContext, "footer_mine_receive"), null);
        View modifyPwdView = footer.findViewById(ResourceUtil2.getId(mContext, "tv_desc"));
        modifyPwdView.setOnClickListener(this);
        // Tag 5 selects the web-page branch in onClick(int).
        modifyPwdView.setTag(5);
        // Footer and header are added here, before showWrapper sets any adapter on the list.
        accountList.addFooterView(footer);
        accountList.addHeaderView(header);
        stateView = new ProgressLoadingHelper(mContext);
        // The helper is attached to the list's parent so it can cover or swap out the list while
        // loading or on error.
        stateView.attachView((ViewGroup) accountList.getParent(), accountList);
        stateView.setActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                ((MinePresenter) mPresenter).initData();
            }
        });
    }

    @Override
    public String getLayoutName() {
        return "activity_mine_receive_gaccount";
    }

    public MinePresenter createPresenter() {
        return new MinePresenter(mContext, this);
    }

    @Override
    protected void initAfterPresenter() {
        ((MinePresenter) mPresenter).initData();
        // stateView is created in setupViews, so initId must already have run before this call.
        stateView.showToast("");
    }

    @Override
    public void onClick(int resultCode) {
        switch (resultCode) {
            // back button
            case 0:
                finish();
                break;
            // password setting link in the footer
            case 5:
                Intent intent = new Intent();
                intent.setClass(mContext, CommonWebViewActivity.class);
                intent.putExtra("title", ResourceUtil2.getString(mContext, "gpaccount_pwd_setting"));
                intent.putExtra("src", 1);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void showWrapper(AccountBeansWrapper accounts) {
        // The presenter may call back from a worker thread, so every view change is posted to the
        // main thread.
        new MainThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                stateView.onSuccess();
                if (!ListUtil.isEmpty(accounts.getAccountBeanList())) {
                    // The first non-empty result creates the adapter; later results replace its
                    // data in place.
                    if (adapter == null) {
                        adapter = new AccountAdapter(mContext, accounts.getAccountBeanList());
                        accountList.setAdapter(adapter);
                    } else {
                        adapter.updateData(accounts.getAccountBeanList());
                    }
                } else {
                    // An empty result shows the error state only when no rows are on screen, so an
                    // earlier non-empty list stays visible.
                    if (adapter == null || adapter.getCount() == 0) stateView.showError("");
                }
            }
        });
    }

    /**
     * Left empty; this screen does nothing with prepay info.
     */
    @Override
    public void showPrepayInfo(PrepayInfoBean prepayInfoBean) {

    }
}
