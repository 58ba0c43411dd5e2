/*
 * Shows the Google-account screen as a three-page pager: the user's own accounts, the plain
 * purchase page and the combined-VIP purchase page. The "src" extra chooses the start page: 102
 * opens purchase and 101 opens owned accounts. For any other value, onResume asks the presenter
 * for data and shows a wait state, and showWrapper then opens purchase if the account list is
 * empty, or owned accounts otherwise. A purchase-success broadcast switches to owned accounts, and
 * activity results and a preference flag are passed on to GoogleAccountViewWrapper.
 */
package com.galtenor.kxqp.gs.ui.gaccount;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.adapter.CommonFragmentPageAdapter;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.bean.PrepayInfoBean;
import com.galtenor.kxqp.gs.callback3.UiCallback;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.ui.gaccount.receive.ProgressLoadingHelper;
import com.galtenor.kxqp.gs.ui.gameaccount.GameAccountActivity;
import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;
import com.galtenor.kxqp.gs.ui.mine.GoogleAccountViewWrapper;
import com.galtenor.kxqp.gs.ui.view.NoScrollViewPager;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;

import java.util.ArrayList;
import java.util.List;

public class GAccountActivity extends DeepBaseActivity implements ViewPager.OnPageChangeListener, MineContract.View2, GoogleAccountViewWrapper.ActivityResultHost {

    private View backView;
    private TextView titleView;

    private NoScrollViewPager viewPager;

    private List<Fragment> fragments;
    private GAccountFragment accountFragment;
    private GAccountCombineVipFragment combineVipFragment;
    private MineAccountFragment mineAccountFragment;
    private UiCallback loadingHelper;
    /**
     * Taken from the "purchased_success" extra; when true, leaving through either back path opens
     * GameAccountActivity.
     */
    private boolean purchasedSuccess;

    /**
     * Start mode from the "src" extra; the purchase broadcast sets it to 101, so later resumes
     * refresh owned accounts instead of reloading.
     */
    private int sourceType;


    @Override
    public String getLayoutName() {
        return "activity_gaccount_purchase";
    }

    @Override
    public BasePresenter initPresenter() {
        return createPresenter();
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so the value is already set for anything the base class runs
        // while the activity is created.
        sourceType = getIntent().getIntExtra("src", 0);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initOther() {
        super.initOther();
        registerReceiver();
    }

    private void registerReceiver() {
        // The action is the package name followed by a fixed suffix, so only broadcasts built with
        // this app's package match; purchaseReceiver checks the same string, and onDestroy
        // unregisters the receiver.
        IntentFilter filter = new IntentFilter(getPackageName() + "GAccountFragment.google_account_buy_success");
        mContext.registerReceiver(purchaseReceiver, filter);
    }

    @Override
    protected void initId() {
        backView = findIdAndSetTag("back", 0);
        titleView = (TextView) findId("tv_title");
        titleView.setText(ResourceUtil2.getString(mContext, "google_account_sell"));
        viewPager = (NoScrollViewPager) findId("view_pager");
        // Swiping is turned off, so pages change only through setCurrentPage.
        viewPager.setScanScroll(false);
        initListeners();
        initFragments();
        // The loader covers the pager inside the pager's parent view, and tapping its action
        // button retries initData.
        loadingHelper = new ProgressLoadingHelper(mContext);
        loadingHelper.setActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                ((MineContract.Presenter) mPresenter).initData();
            }
        });

        loadingHelper.attachView((ViewGroup) viewPager.getParent(), viewPager);
        if (ThemeColors.isThemeEnabled(this)) {
            View layoutStatus = findId("statusbar");
            View layoutTitle = findId("layout_title_bar");
            if (layoutStatus != null) {
                layoutStatus.setBackgroundColor(ThemeColors.themeColor);
            }
            if (layoutTitle != null) {
                layoutTitle.setBackgroundColor(ThemeColors.themeColor);
            }
        }
        purchasedSuccess = getIntent().getBooleanExtra("purchased_success", false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPresenter != null) {
            // 102 and 101 mean the page is already decided, so the loader is dismissed without a
            // request. Any other value reloads, and showWrapper picks the page once data arrives.
            if (sourceType == 102) {
                if (loadingHelper != null) {
                    loadingHelper.onSuccess();
                }
                showPurchasePage();
            } else if (sourceType == 101) {
                if (loadingHelper != null) {
                    loadingHelper.onSuccess();
                }
                refreshMineAccount();
            } else {
                ((MineContract.Presenter) mPresenter).initData();
                if (loadingHelper != null) {
                    loadingHelper.showToast("wait");
                }
            }
        }
        GoogleAccountViewWrapper.getInstance().setHost(this);
        // A flag left in preferences after returning from the verify-code protection settings
        // resumes adding the Google account once, and is then cleared so later resumes don't
        // repeat it.
        Boolean isBackFromVerifyCodeProtect = SharedPrefsHelper.open(mContext, "sp_key_back_from_verify_code_protect_settings")
                .getBoolean("sp_key_back_from_verify_code_protect_settings", false);
        if (isBackFromVerifyCodeProtect) {
            GoogleAccountViewWrapper.getInstance().addGoogleAccountDirect();
            SharedPrefsHelper.open(mContext, "sp_key_back_from_verify_code_protect_settings")
                    .putBoolean2("sp_key_back_from_verify_code_protect_settings", false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public MineContract.Presenter createPresenter() {
        // The presenter is given this activity as its view.
        return new MinePresenter(mContext, this);
    }

    private void initFragments() {
        fragments = new ArrayList<>();
        accountFragment = new GAccountFragment();
        combineVipFragment = new GAccountCombineVipFragment();
        mineAccountFragment = new MineAccountFragment();

        // The same Bundle instance is shared by both purchase fragments, while the owned-accounts
        // fragment gets no arguments.
        Bundle data = new Bundle();
        data.putString("from", getIntent().getStringExtra("from"));
        data.putString("key_current_page_first_des","帐号购买页面");
        data.putString("key_current_page_second_des","谷歌账号购买页面");
        data.putBoolean("show_dialog",getIntent().getBooleanExtra("show_dialog",false));
        data.putString("pkg", getIntent().getStringExtra("pkg"));
        accountFragment.setArguments(data);
        combineVipFragment.setArguments(data);
        // The order of the adds fixes the indices: 0 owned accounts, 1 purchase, 2 combined-VIP
        // purchase. showMineAccountPage and showPurchasePage rely on these numbers.
        fragments.add(mineAccountFragment);
        fragments.add(accountFragment);
        fragments.add(combineVipFragment);
        CommonFragmentPageAdapter commonFragmentPageAdapter = new CommonFragmentPageAdapter(getSupportFragmentManager(), fragments, null);
        viewPager.setAdapter(commonFragmentPageAdapter);

        // 101 and every other value start on owned accounts; only 102 starts on purchase.
        if (sourceType == 102) {
            showPurchasePage();
        } else if (sourceType == 101) {
            showMineAccountPage();
        } else {
            showMineAccountPage();
        }
    }

    private void initListeners() {
        backView.setOnClickListener(this);
        viewPager.setOnPageChangeListener(this);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        setCurrentPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void initAfterPresenter() {
        super.initAfterPresenter();
        // Relies on initId having created loadingHelper; the wait state stays until showWrapper
        // calls onSuccess.
        loadingHelper.showToast("wait");
    }

    private void showMineAccountPage() {
        setCurrentPage(0);
        titleView.setText(ResourceUtil2.getString(mContext, "purchase_gp_account_notice"));
    }

    private void showPurchasePage() {
        // The combined-VIP page, index 2, takes the place of the plain purchase page, index 1,
        // when AppConfig enables it.
        if (AppConfig.isCombineVipEnabled(mContext)) {
            setCurrentPage(2);
        } else {
            setCurrentPage(1);
        }
        titleView.setText(ResourceUtil2.getString(mContext, "google_account_sell"));
    }

    @Override
    public void showPrepayInfo(PrepayInfoBean prepayInfoBean) {

    }

    @Override
    public void onClick(int id) {
        switch (id) {
            case 0:
                // Tag 0 is the back view set in initId.
                if (purchasedSuccess) {
                    GameAccountActivity.start(mContext);
                }
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same hand-off as the back view: after a successful purchase, GameAccountActivity opens
        // as this one closes.
        if (purchasedSuccess) {
            GameAccountActivity.start(mContext);
        }
    }

    public void setCurrentPage(int index) {
        viewPager.setCurrentItem(index);
    }

    @Override
    public void showWrapper(AccountBeansWrapper wrapper) {
        // Ends the wait state; an account list with zero entries sends the user to the purchase
        // page.
        loadingHelper.onSuccess();
        if (ListUtil.isEmpty(wrapper.getAccountBeanList())) {
            showPurchasePage();
        } else {
            refreshMineAccount();
        }
    }

    public void refreshMineAccount() {
        showMineAccountPage();
        if (mineAccountFragment != null)
            mineAccountFragment.refreshData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        GoogleAccountViewWrapper.getInstance().detachHost(this);
        mContext.unregisterReceiver(purchaseReceiver);
        // The flag is also cleared here, so a value set but not consumed by onResume does not
        // carry over to the next opening.
        Boolean isBackFromVerifyCodeProtect = SharedPrefsHelper.open(mContext, "sp_key_back_from_verify_code_protect_settings")
                .getBoolean("sp_key_back_from_verify_code_protect_settings", false);
        if (isBackFromVerifyCodeProtect) {
            SharedPrefsHelper.open(mContext, "sp_key_back_from_verify_code_protect_settings")
                    .putBoolean2("sp_key_back_from_verify_code_protect_settings", false);
        }
    }

    public BroadcastReceiver purchaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && TextUtils.equals(action, context.getPackageName() + "GAccountFragment.google_account_buy_success")) {
                // Setting 101 makes the next onResume refresh owned accounts rather than call
                // initData again.
                sourceType = 101;
                showMineAccountPage();

                mineAccountFragment.refreshData();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from activities that the wrapper started come back to this host and are passed
        // on unchanged.
        GoogleAccountViewWrapper.getInstance().handleActivityResult(requestCode, resultCode, data);
    }
}
