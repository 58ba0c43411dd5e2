package com.galtenor.kxqp.gs.ui.account;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.base.BasicActivity;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.dialog.CityChoiceDialog;
import com.galtenor.kxqp.gs.presenter.AccountPresenter;
import com.galtenor.kxqp.gs.presenter.GoogleAccountPresenter;
import com.galtenor.kxqp.gs.listener.AccountCallback;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.gaccount.receive.GoogleAccountLoginUploadHelper;
import com.galtenor.kxqp.gs.util.AccountLogUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.FlowFormatter;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.ViewFinder;
import com.galtenor.kxqp.gs.view.swipelistview.AccountAdapter;
import com.galtenor.kxqp.sdk.StatisticsGS;
import com.galtenor.kxqp.swipe.util.ResourceHelper;
import com.galtenor.kxqp.widget.CustomListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's Google accounts and adds new ones after the user picks an account type; list
 * updates go through the handler below.
 */
public class GoogleAccountManager extends BasicActivity implements AccountCallback.Listener {
    private List<CityBean> cityList; //账号类型
    private View layoutView;
    private CustomListView accountListView;
    private AccountAdapter accountAdapter;
    private List<AccountItem> accountItems = new ArrayList<>();
    private CityChoiceDialog accountTypeDialog;


    protected GoogleAccountPresenter createPresenter() {
        return new GoogleAccountPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutView = ResourceHelper.getLayout(activityContext, "activity_google_account");
        setContentView(layoutView);
        setupWindow();
        initViews();
        if (presenter != null) {
            ((GoogleAccountPresenter) presenter).loadAccounts();
        }
    }

    /**
     * Built without a Looper, so it runs on the thread that creates the activity. Message 1
     * reloads after a login, 2 rebuilds the list from accountItems, and 3 only redraws.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if(presenter != null){
                        ((GoogleAccountPresenter) presenter).refreshAccounts();
                    }
                    AccountLogUtil.record(activityContext, "GoogleAccountManager");
                    break;
                case 2:
                    refreshAccountList();
                    break;
                case 3:
                    if(accountAdapter!=null){
                        accountAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onAccountsLoaded(List<AccountItem> accountList) {
        // Only a null list is skipped; an empty list clears the shown accounts.
        if (accountList != null && accountList.size() >= 0) {
            accountItems.clear();
            accountItems.addAll(accountList);
            // Removing any pending message 2 before posting merges repeated loads into one
            // rebuild.
            handler.removeMessages(2);
            handler.obtainMessage(2).sendToTarget();
        }
    }

    /**
     * The first call creates the adapter and its listeners; later calls only swap the items and
     * redraw.
     */
    private void refreshAccountList(){
        if (accountAdapter == null) {
            accountAdapter = new AccountAdapter(accountItems, this);
            accountListView.setAdapter(accountAdapter);
            accountListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
                    AccountItem item = accountAdapter.getAccountItem(position);
                    Account account = item.account;
                    String type = item.name;
                    ((GoogleAccountPresenter) presenter).onAccountLongClick(0, account, type, activityContext);
                    // Returning false leaves the long click unconsumed.
                    return false;
                }
            });

            accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Tracker.onItemClick(parent, view, position, id);
                    String type = accountAdapter.getAccountItem(position).name;
                    ((GoogleAccountPresenter) presenter).onAccountClick(type);
                }
            });
        }else{
            accountAdapter.setAccountItems(accountItems);
            accountAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("GoogleAccountManager", "[data: "+data+",code:"+resultCode + "]");
        if (requestCode == 1){
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK, data);
                Message msg = handler.obtainMessage(1);
                // The reload runs 200 ms after the result, not at once.
                handler.sendMessageDelayed(msg, 200);
                if (GSUtil.isAccountReceiverEnabled(appContext)) {
                    GoogleAccountLoginUploadHelper.getInstance(appContext).uploadGoogleAccountLogin();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // 登录取消时处理遗留的账号配置
                ThreadPool.io(new Runnable() {
                    @Override
                    public void run() {
                        SharedPrefsHelper spHelper = SharedPrefsHelper.getInstance(appContext, "sp_pre_account_config");
                        String accountConfig = spHelper.getString("sp_pre_account_config", "");
                        LogUtil2.i("GoogleAccountManager", "onActivityResult: ----config: "+ accountConfig);
                        // An empty string means no config is pending.
                        if(!TextUtils.equals(accountConfig,"")){
                            GSUtil.applyAccountConfig(appContext, 0, accountConfig );
                            spHelper.putString("sp_pre_account_config", "");
                        }

                    }
                });

            }
        }
    }

    //更新UI
    @Override
    public void onAccountListChanged() {
        Message msg = handler.obtainMessage(3);
        handler.sendMessage(msg);
    }

    @Override
    public Context getContext() {
        return GoogleAccountManager.this;
    }

    private void initViews() {
        ViewFinder viewFinder = ViewFinder.getInstance(activityContext);
        accountListView = (CustomListView) viewFinder.findViewByName("accountlistview", layoutView);
        // Tags 1 and 2 are the values singleClick matches for add and back.
        View addLayout = viewFinder.findViewByNameAndSetTag(layoutView, "add_account", 1);
        TextView addText = (TextView) viewFinder.findViewByName("account_name", layoutView);
        String addTitle = getResources().getString(R.string.add_account);
        addText.setText(addTitle);
        addLayout.setOnClickListener(this);

        View backView = viewFinder.findViewByNameAndSetTag(layoutView,"back",2);
        backView.setOnClickListener(this);
    }


    private void showAccountTypeDialog() {
        StatisticsGS.getInstance().uploadUserAction(activityContext, 30);
        if (accountTypeDialog == null) {
            int themeResId = ResourceUtil2.getStyleId(activityContext, "theme_dialog_no_title2");
            accountTypeDialog = new CityChoiceDialog(activityContext, themeResId, cityList);
            accountTypeDialog.setCallback(new CityChoiceDialog.Callback() {
                @Override
                public void onPositiveClick(int checkedIndex) {
                    if (NetworkStateUtils.isNetworkAvailable(activityContext)) {
                        String accountTypeConfig = null;
                        // Index 0 is the "none" entry, so list entries are shifted by one: index 3
                        // uses cityList.get(2). An out-of-range index leaves the config null, and
                        // it is still passed to addAccount.
                        if (checkedIndex == 0) {
                            accountTypeConfig = "none";
                        } else if (cityList != null && cityList.size() >= checkedIndex && (checkedIndex >0)) {
                            accountTypeConfig = cityList.get(checkedIndex - 1).getId();
                        }
                        StatisticsGS.getInstance().uploadUserAction(activityContext, 31,checkedIndex,accountTypeConfig);
                        LogUtil2.i("GoogleAccountManager", "positiveClick: -----checkedIndex:"+checkedIndex + "----accountTypeConfig: " +accountTypeConfig);
                        ((GoogleAccountPresenter) presenter).addAccount(0, "com.google", accountTypeConfig);
                    } else {
                        Toast.makeText(activityContext, ResourceUtil2.getString(activityContext, "net_unusable"), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onNegativeClick() {
                    StatisticsGS.getInstance().uploadUserAction(activityContext, 32);
                    accountTypeDialog.dismiss();
                }
            });
        }
        // The dialog is built once and keeps the list it was built with; a later re-parse of
        // cityList does not reach it. Another tap while it is open closes it.
        if (accountTypeDialog.isShowing()) {
            accountTypeDialog.dismiss();
        } else {
            accountTypeDialog.show();
        }
    }

    @Override
    protected AccountPresenter onCreatePresenter() {
        return createPresenter();
    }

    @Override
    public void singleClick(View v) {
        // All clicks, including back, are refused while the environment is being prepared.
        if (GSUtil.isPreparingEnvironment(activityContext,false)) {
            Toast.makeText(activityContext,
                    ResourceUtil2.getString(activityContext, "prepare_environment"), Toast.LENGTH_SHORT).show();
            return;
        }
        Integer whichPage = Integer.valueOf(v.getTag().toString());
        switch (whichPage) {
            case 1:
                // Parsed on first use and parsed again while empty; the restricted flag decides
                // the second argument.
                if(cityList == null || cityList.size() == 0){
                    cityList = JsonUtil.parseCityBeans(SharedPrefsHelper.getInstance(activityContext,
                            "sp_city_config").getString("sp_city_config", ""), !FlowFormatter.isRestricted());

                }
                for (CityBean bean : cityList) {
                    LogUtil2.i("GoogleAccountManager", " ---- cityBean: "+bean);
                }
                showAccountTypeDialog();
                break;
            case 2:
                finish();
                break;
            default:
                break;
        }
    }

}
