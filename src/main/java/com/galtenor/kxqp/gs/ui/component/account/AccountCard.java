/*
 * Card view that offers account icon shortcuts in a horizontally scrolling row with a page
 * indicator. It is wired up only when onShow receives a LazyLoadFragment. setup builds the
 * horizontal list, the click handler, the adapter and the repository, then calls updateVisibility.
 * updateVisibility decides whether the card shows at all and, if it does, loads the visible icons
 * into the adapter. activity, adapter and beanLoader are assigned only in setup, so
 * updateVisibility, setData and getIconBeans need onShow to have run first. onRefresh3 and
 * onRemove only toggle visibility.
 */
package com.galtenor.kxqp.gs.ui.component.account;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.bytedancebi.viewtracker.ExCardView;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.bean.IconBean;
import com.galtenor.kxqp.gs.ui.account.AccountItem;
import com.galtenor.kxqp.gs.ui.component.ComponentCard;
import com.galtenor.kxqp.gs.ui.component.common.widget.HorizontalIndicator;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.SwitchConfig;
import com.galtenor.kxqp.task.store.common.LazyLoadFragment;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

public class AccountCard extends ExCardView implements ComponentCard {
    private Activity activity;
    private RecyclerView recyclerView;
    private HorizontalIndicator indicator;
    private PageDes pageDes;
    private IconBeanRepository beanLoader;
    private AccountAdapter adapter;
    private AccountClickHandler clickHandler;

    public AccountCard(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Runs on every onShow, so each show builds a new click handler, adapter and repository and
     * replaces those from earlier shows.
     */
    private void setup(LazyLoadFragment fragment) {
        activity = fragment.getActivity();
        recyclerView = findViewById(R.id.op_google_account_recyclerview);
        indicator = findViewById(R.id.op_horizontal_indicator);
        // Horizontal layout manager that also refuses vertical scrolling, so the row never takes
        // vertical scroll gestures.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        pageDes = fragment.getPageDes();
        clickHandler = new AccountClickHandler(activity, pageDes);
        adapter = new AccountAdapter(clickHandler);
        recyclerView.setAdapter(adapter);
        indicator.setup(recyclerView);
        beanLoader = new IconBeanRepository();
        updateVisibility();
    }

    /**
     * The same list instance the repository keeps is passed on; the adapter copies its items into
     * its own list.
     */
    public void setData(List<IconBean> visibleBeans) {
        adapter.updateIcons(visibleBeans);
        // The indicator shows only when there are more than four items, because four fill the row
        // at quarter width: 5 icons show it, 4 hide it. updateIcons ignores an empty list, so this
        // count can still be that of the previous data.
        int visible = adapter.getItemCount() > 4 ? View.VISIBLE : View.GONE;
        indicator.setVisibility(visible);
        indicator.reset();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onShow(Fragment fragment) {
        if (!(fragment instanceof LazyLoadFragment)) {
            return;
        }
        LazyLoadFragment realFragment = (LazyLoadFragment) fragment;
        setup(realFragment);
    }

    @Override
    public void onHide(Fragment fragment) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onRefresh3() {
        setVisibility(VISIBLE);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onRemove() {
        setVisibility(GONE);
    }

    @Override
    public void setDisposable(CompositeDisposable disposable) {
    }

    public void updateVisibility() {
        // Reads the cached Google accounts through the activity stored by setup.
        List<AccountItem> accountItems = GSUtil.getGoogleAccountsCache(activity);
        Context c = getContext();
        // shown only while no Google account is cached, the switch is on and neither AB test hides it
        boolean show = true;
        show &= SwitchConfig.getInstance(c).isSwitcherEnabled();
        show &= !AbTestConfig.isFirstAccountTestGroup(c) && !AbTestConfig.isSecondAccountTestGroup(c);
        show &= ListUtil.isEmpty(accountItems);
        setVisibility(show ? VISIBLE : GONE);
        // Icons are loaded only when the card is shown; a hidden card keeps whatever its adapter
        // last held.
        if (show) {
            List<IconBean> iconBeans = beanLoader.loadVisibleBeans(getContext());
            setData(iconBeans);
        }
    }

    public List<IconBean> getIconBeans() {
        // Returns a copy, so callers can't change the repository's list. It holds whatever the
        // last load produced, and is empty before any load.
        return new ArrayList<IconBean>(beanLoader.getVisibleBeans());
    }

    @Override
    public String getType() {
        // Fixed type string this card reports through ComponentCard.
        return "account";
    }
}
