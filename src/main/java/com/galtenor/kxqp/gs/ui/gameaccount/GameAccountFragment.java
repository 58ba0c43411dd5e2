/*
 * Shows the accounts a user has bought, split into groups, and lets the user delete one or go buy
 * more. setupView wires the views, two broadcasts and an RxBus delete subscription.
 * GameAccountPresenter loads data off the main thread and calls onAccountsLoaded, which rebuilds
 * accountGroups and hands it to GameAccountAdapterV2. A delete request arrives as a
 * RemoveGameAccountEvent, goes through the presenter's server call, and comes back through
 * onAccountDeleted, which edits accountGroups in place. Login and purchase broadcasts trigger a
 * reload, and onDestroyView releases the presenter and unregisters the receiver.
 */
package com.galtenor.kxqp.gs.ui.gameaccount;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventPageOpen;
import com.mibelor.bytedancebi.upload.BiEventUploader;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.util.CollectionUtil;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.gs.appstore.recommend.common.WrapLinearLayoutManager;
import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.base.IPresenter;
import com.galtenor.kxqp.gs.bean.GameAccountBean;
import com.galtenor.kxqp.gs.bean.RiotAccountBean;
import com.galtenor.kxqp.gs.helper.PackageChecker;
import com.galtenor.kxqp.gs.ui.gaccount.AccountBean;
import com.galtenor.kxqp.gs.ui.gaccount.AccountBeansWrapper;
import com.galtenor.kxqp.gs.ui.mine.GoogleAccountViewWrapper;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.publicnumber.QqPublicNumber;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the GameAccountView for GameAccountPresenter, and as the activity-result host of the
 * shared GoogleAccountViewWrapper while it is visible.
 */
public class GameAccountFragment extends BaseLazyFragment implements GameAccountContract.GameAccountView, GoogleAccountViewWrapper.ActivityResultHost {

    private View noAccountLayout;
    private RecyclerView accountRecyclerView;
    private View progressBar;
    private GameAccountAdapterV2 adapter;
    private Button paymentButton;
    /**
     * qqNumber and qqGroupKey are copied from prefs in setQQGroupView on every load; both must be
     * non-empty for the contact entry to be set up.
     */
    private String qqNumber;
    private String qqGroupKey;
    /**
     * Adapter data, created in registerListeners, and the same list instance is passed to
     * adapter.setData on every change; a type 3 placeholder group is always inserted at index 0
     * and a type 2 placeholder group is appended at the end.
     */
    private List<GameAccountListBean> accountGroups;
    /**
     * Read once in setupView, defaulting to false; when false, no payment placeholders are added
     * and the payment button is turned into an after-sales contact button.
     */
    private boolean hasGoogleEntrance;


    /**
     * Must return a GameAccountPresenter, because the fragment casts presenter to that type in
     * several places.
     */
    @Override
    public IPresenter createPresenter() {
        return newPresenter();
    }

    public GameAccountPresenter newPresenter() {
        // Passes the application context, which the presenter keeps until release; getContext() is
        // dereferenced, so the fragment must be attached.
        return new GameAccountPresenter(getContext().getApplicationContext(), this);
    }


    public static GameAccountFragment newInstance() {
        Bundle bundle = new Bundle();
        bundle.putString("key_current_page_first_des", "游戏帐号页面");
        final GameAccountFragment fragment = new GameAccountFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_game_account;
    }


    @Override
    public void onVisible() {
        super.onVisible();
        // Makes this fragment the wrapper's host each time it becomes visible; onDestroyView
        // detaches it again.
        GoogleAccountViewWrapper.getInstance().setHost(this);

    }

    protected void registerListeners() {
        // Created here, before any load result can arrive, because onAccountsLoaded and
        // onAccountDeleted both read it.
        accountGroups = new ArrayList<>();
        // Broadcasts a refresh action prefixed with the package name, so other listeners of that
        // action can update.
        Intent intent = new Intent();
        intent.setAction(getContext().getPackageName() + "refresh_google_action_view");
        getContext().sendBroadcast(intent);

        // Listens for the login and purchase-success actions, each prefixed with the package name;
        // either one makes the receiver reload. This registration must be balanced by the
        // unregisterReceiver call in onDestroyView.
        IntentFilter filter = new IntentFilter();
        filter.addAction(getContext().getPackageName() + ".user_login_in");
        filter.addAction(getContext().getPackageName() + "GAccountFragment.google_account_buy_success");
        context.registerReceiver(accountReceiver, filter);



        // Delete requests posted on RxBus go to presenter.deleteAccount together with the event's
        // accountType; events that arrive with no presenter or no account are dropped.
        Disposable subscribe = RxBus.getInstance().toObservable(RemoveGameAccountEvent.class)
                .subscribe(new Consumer<RemoveGameAccountEvent>() {
                    @Override
                    public void accept(RemoveGameAccountEvent removeGameAccount) throws Exception {
                        if( presenter == null || removeGameAccount == null ){
                            return;
                        }
                        Log.i(TAG, "REMOVE_ACCOUNT accept:  " + removeGameAccount);
                        GameAccountBean account = removeGameAccount.account;
                        if(account != null) {
                            ((GameAccountPresenter) presenter).deleteAccount( account,
                                    removeGameAccount.accountType );
                        }
                    }
                });
        // From here on mCompositeDisposable holds the subscription.
        mCompositeDisposable.add(subscribe);
    }

    @Override
    protected void setupView() {
        // Runs before the views are looked up, so accountGroups and the receiver exist before the
        // first load.
        registerListeners();
        // Cleared on each view setup, because the same fragment instance can get a new view after
        // onDestroyView has set the flag to true.
        destroyed = false;
        paymentButton = rootView.findViewById(R.id.to_the_payment);
        // Tag 1 makes singleClick open the buy page; setQQGroupView may later change the tag to 2.
        paymentButton.setTag(1);
        paymentButton.setOnClickListener(this);
        hasGoogleEntrance =
                SharedPrefsHelper.open(context, "sp_total_info").getBoolean("SP_GOOGLE_ACCOUNT_ENTRANCE", false);
        progressBar = rootView.findViewById(R.id.progress_bar);
        noAccountLayout = rootView.findViewById(R.id.no_account_layout);
        accountRecyclerView = rootView.findViewById(R.id.account_layout);
        accountRecyclerView.setLayoutManager(new WrapLinearLayoutManager(context, RecyclerView.VERTICAL, false));

        // The adapter starts with no data and is not editable; onAccountsLoaded supplies
        // accountGroups later.
        adapter = new GameAccountAdapterV2(getContext(), null);
        adapter.setPageDes(mPageDes);
        adapter.setEditable(false);
        accountRecyclerView.setAdapter(adapter);

        final TextView noticeTips = rootView.findViewById(R.id.notice_tips);
        final String string = getString(R.string.bought_account_tips);
        final SpannableString spannableString = new SpannableString(string);

        // Colours and bolds a fixed character range of bought_account_tips: 7 to 82 for English
        // and 3 to 19 for any other language. These are fixed offsets into the string resource, so
        // changing that text in any locale means updating the ranges, and an end past the text
        // length makes setSpan throw.
        if (Locale.ENGLISH.getLanguage().equals(getResources().getConfiguration().locale.getLanguage())) {
            spannableString.setSpan(new ForegroundColorSpan(
                            ContextCompat.getColor(getContext(), R.color.new_main_color)), 7,
                    82, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 7, 82,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        } else {
            spannableString.setSpan(
                    new ForegroundColorSpan(ContextCompat.getColor(getContext(),
                            R.color.new_main_color)), 3, 19, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 3, 19, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        }
        noticeTips.setText(spannableString);

        // Reports a page-open analytics event each time the view is set up.
        BiEventPageOpen biEventPageOpen = new BiEventPageOpen();
        biEventPageOpen.current_page = "已购买账号页";
        BiEventUploader.getInstance().uploadPageOpenEvent(biEventPageOpen);


    }

    @Override
    public void showLoading() {
        // progressBar is null until setupView runs, so both loading methods check it first.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds accountGroups from scratch on each load. The first source becomes a type 0 group of
     * type 2 items, and riotAccounts becomes a type 1 group; a source that is empty becomes a
     * payment placeholder, but only when hasGoogleEntrance is set. Example with the entrance on,
     * two first-source accounts and no riot accounts: [type 0 with 2 items, type 2 placeholder].
     * With both sources empty: [type 3 placeholder, type 2 placeholder].
     */
    @Override
    public void onAccountsLoaded(AccountBeansWrapper accountBeansWrapper, RiotAccountBean riotAccounts) {
        // Ignores results that arrive after onDestroyView, when the views belong to a layout that
        // is already gone.
        if (destroyed) {
            return;
        }
        hideLoading();
        List<AccountBean> accountBeanList = accountBeansWrapper.getAccountBeanList();
        // Cleared rather than replaced, so the adapter keeps receiving the same list object.
        accountGroups.clear();
        if (accountBeanList == null || accountBeanList.size() <= 0) {
            if (hasGoogleEntrance) {
                paymentButton.setText(R.string.to_the_payment);
                addGooglePaymentItem();
            }
        } else {
            GameAccountListBean googleAccountList = new GameAccountListBean();
            googleAccountList.type = 0;
            googleAccountList.accounts = new ArrayList<>();
            for (final AccountBean accountBean : accountBeanList) {
                GameAccountBean item = new GameAccountBean();
                // Each AccountBean is copied into a GameAccountBean with item type 2, because the
                // adapter's groups hold GameAccountBean items.
                item.account = accountBean.getAccount();
                item.password = accountBean.getName();
                item.email = accountBean.getEmail();
                item.type = 2;

                // The Date constructor reads getTime() as epoch milliseconds, and the value is
                // formatted in the device's default zone; for example, 0 becomes 1970-01-01 00:00
                // when that zone is UTC.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                Date date = new Date(accountBean.getTime());
                String buyTime = simpleDateFormat.format(date);
                item.buy_time = buyTime;
                googleAccountList.accounts.add(item);
            }
            accountGroups.add(googleAccountList);
        }

        // riotAccounts itself is dereferenced, so it must not be null; only its accountList may be
        // null or empty.
        if (riotAccounts.accountList == null
                || riotAccounts.accountList.size() <= 0) {
            if (hasGoogleEntrance) {
                paymentButton.setText(R.string.to_the_payment);
                addRiotPaymentItem();
            }
        } else {
            GameAccountListBean game = new GameAccountListBean();
            game.type = 1;
            game.accounts = new ArrayList<>();

            // Riot entries are added as they come, without the per-item copying done for the first
            // source.
            game.accounts.addAll(riotAccounts.accountList);
            accountGroups.add(game);
        }
        adapter.setData(accountGroups);
        // Runs after the groups are set, so the button text and tags match this load.
        setQQGroupView();
    }

    /**
     * Sets up the contact entry and the payment button from prefs. If hasGoogleEntrance is set and
     * both pref values are non-empty, contact_customer gets tag 2, is shown unless
     * isFunPlayRuntime, and the button gets a 34dp start margin. If the entrance is set but a
     * value is missing, the contact entry is hidden and the margin is 0. Without the entrance, the
     * payment button itself is retagged 2 and relabelled, so clicking it launches the contact
     * route instead of the buy page.
     */
    private void setQQGroupView() {
        qqGroupKey = SharedPrefsHelper.open(context, "sp_total_info")
                .getString("google_account_sell_qq_qgk", "");
        qqNumber = SharedPrefsHelper.open(context, "sp_total_info")
                .getString("google_account_sell_qq", "");
        LogUtil2.d(TAG, "setQQGroupView: mQgk:" + qqGroupKey);
        LogUtil2.d(TAG, "setQQGroupView: mQQnum:" + qqNumber);
        View contactTitle = rootView.findViewById(R.id.contact_customer);
        if (hasGoogleEntrance) {
            if (!TextUtils.isEmpty(qqGroupKey) && !TextUtils.isEmpty(qqNumber)) {
                if (!PackageChecker.Companion.getInstance().isFunPlayRuntime()) {
                    contactTitle.setVisibility(View.VISIBLE);
                } else {
                    contactTitle.setVisibility(View.GONE);
                }
                contactTitle.setTag(2);
                contactTitle.setOnClickListener(this);
                // The cast requires paymentButton's parent to give it MarginLayoutParams; dip2px
                // converts 34dp into pixels for the current density.
                ViewGroup.MarginLayoutParams layoutParams =
                        (ViewGroup.MarginLayoutParams) paymentButton.getLayoutParams();
                layoutParams.setMarginStart(DensityUtil.dip2px(getContext(), 34f));
                paymentButton.setLayoutParams(layoutParams);
            } else {
                ViewGroup.MarginLayoutParams layoutParams =
                        (ViewGroup.MarginLayoutParams) paymentButton.getLayoutParams();
                layoutParams.setMarginStart(0);
                paymentButton.setLayoutParams(layoutParams);
                contactTitle.setVisibility(View.GONE);
            }

        } else {
            paymentButton.setTag(2);
            paymentButton.setText(R.string.contact_after_sales);
        }
    }

    /**
     * Appends a type 2 group holding one type 4 placeholder item; does nothing without the
     * entrance flag or before accountGroups exists.
     */
    private void addRiotPaymentItem() {
        if (accountGroups != null && hasGoogleEntrance) {
            GameAccountListBean gameAccountListBean = new GameAccountListBean();
            gameAccountListBean.accounts = new ArrayList<>();
            gameAccountListBean.type = 2;
            GameAccountBean item = new GameAccountBean();
            item.type = 4;
            gameAccountListBean.accounts.add(item);
            accountGroups.add(gameAccountListBean);
        }

    }

    /**
     * Inserts a type 3 group holding one type 3 placeholder at index 0, so this group stays first
     * even when added after other groups, as happens in onAccountDeleted.
     */
    private void addGooglePaymentItem() {
        if (accountGroups != null && hasGoogleEntrance) {
            GameAccountListBean gameAccountListBean = new GameAccountListBean();
            gameAccountListBean.accounts = new ArrayList<>();
            gameAccountListBean.type = 3;
            GameAccountBean item = new GameAccountBean();
            item.type = 3;
            gameAccountListBean.accounts.add(item);
            accountGroups.add(0, gameAccountListBean);
        }
    }


    /**
     * Tag 1 logs a click event and then opens BuyGameAccountActivity; tag 2 launches the contact
     * route; any other tag does nothing. Each view routed here must carry an Integer tag, because
     * the tag is unboxed to int.
     */
    @Override
    public void singleClick(View v) {
        int tag = (int) v.getTag();
        switch (tag) {
            case 1:
                BiEventClick biEventClick2 = new BiEventClick();
                biEventClick2.button_name = "已购买账号页_前往购买页面按钮";
                biEventClick2.current_page = "已购买账号页";
                biEventClick2.button_function = "进入帐号购买页面";
                BiEventUploader.getInstance().uploadClickEvent(biEventClick2);
                BuyGameAccountActivity.startPage(context);
                break;
            case 2:
                // This local shadows the field and reads prefs again, so it uses the currently
                // stored key even if that changed after setQQGroupView ran.
                String qqGroupKey = SharedPrefsHelper.open(context, "sp_total_info")
                        .getString("google_account_sell_qq_qgk", "");
                QqPublicNumber.launchQq(context, qqGroupKey);
                break;
        }

    }

    /**
     * RxBus message that asks this fragment to delete an account; accountType is passed unchanged
     * to the server as the delete type. The only constructor always overwrites the "0" default,
     * even with null.
     */
    public static class RemoveGameAccountEvent{
        public GameAccountBean account;
        public String accountType = "0";

        public RemoveGameAccountEvent(GameAccountBean account, String accountType) {
            this.account = account;
            this.accountType = accountType;
        }

        @Override
        public String toString() {
            return "RemoveGameAccount{" +
                    "account=" + account +
                    ", accountType='" + accountType + '\'' +
                    '}';
        }
    }


    /**
     * True from onDestroyView until the next setupView; only onAccountsLoaded checks it.
     */
    private boolean destroyed = false;

    /**
     * Removes the first account, across all groups, whose account string equals the deleted one
     * (TextUtils.equals treats two nulls as equal), then stops. If that empties its group, the
     * group is replaced: an isGoogleAccount item brings back the type 3 placeholder at the top,
     * and an isRiotAccount item brings back the type 2 placeholder at the end. An item that is
     * neither leaves the empty group in place. removeAcc is dereferenced, so it must not be null.
     */
    @Override
    public void onAccountDeleted( final GameAccountBean removeAcc) {
        Log.d(TAG, "REMOVE_ACCOUNT onDeleteGoogleAccount  removeAcc  " + removeAcc);
        if (accountGroups == null) {
            return;
        }
        for (int i = 0; i < accountGroups.size(); i++) {
            GameAccountListBean item = accountGroups.get(i);
            Log.d(TAG, "REMOVE_ACCOUNT onDeleteGoogleAccount  in list  " + item);
            // Groups that are null or empty cannot hold the account, so they are skipped.
            if (item == null || CollectionUtil.isEmpty(item.accounts)) {
                continue;
            }

            int index = -1;
            for (int j = 0; j < item.accounts.size(); j++) {
                final GameAccountBean bean = item.accounts.get(j);
                if( TextUtils.equals(bean.account, removeAcc.account) ){
                    Log.d(TAG,"REMOVE_ACCOUNT  find gb " + bean);
                    index = j;
                    break;
                }
            }

            if (index != -1) {
                GameAccountBean removeItem = item.accounts.remove(index);
                if( removeItem.isGoogleAccount() && CollectionUtil.isEmpty(item.accounts)){
                    accountGroups.remove(item);
                    addGooglePaymentItem();
                }else if(removeItem.isRiotAccount() && CollectionUtil.isEmpty(item.accounts)){
                    accountGroups.remove(item);
                    addRiotPaymentItem();
                }
                Log.d(TAG, "REMOVE_ACCOUNT  remove  pos " + index + "  t " + removeItem);
                // Passes the same list again and then forces a full redraw.
                adapter.setData(accountGroups);
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Set before the presenter is released, so any load result still queued for the main
        // thread is ignored.
        destroyed = true;

        //退出释放资源
        if (presenter != null) {
            ((GameAccountPresenter) presenter).release();
        }
        // Pairs with the registration in registerListeners; unregistering a receiver that is not
        // registered throws, so each setupView must be matched by exactly one onDestroyView.
        GoogleAccountViewWrapper.getInstance().detachHost(this);
        context.unregisterReceiver(accountReceiver);
    }

    /**
     * Both actions trigger a full reload through presenter.initData, which redraws through
     * onAccountsLoaded; when there is no presenter, a broadcast is ignored.
     */
    private BroadcastReceiver accountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if( presenter == null ){
                return;
            }
            String action = intent.getAction();
            String packageName = context.getPackageName();
            if( (packageName + ".user_login_in").equals(action) ){
                //刷新
                presenter.initData();
            }else if( (packageName + "GAccountFragment.google_account_buy_success").equals(action)){
                //刷新
                presenter.initData();
            }
        }
    };
}
