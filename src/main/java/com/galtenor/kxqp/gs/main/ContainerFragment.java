package com.galtenor.kxqp.gs.main;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.community.listerner.RefreshListener;
import com.galtenor.kxqp.gs.ui.home.MainFragment;
import com.galtenor.kxqp.gs.view.other.MyTabLayout;
import com.galtenor.kxqp.gs.view.other.MyTabLayout.TabItem;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * Hosts the main screen's tabs: loads them from MainTabManager, keeps one fragment per tab in
 * MainTabNavigator.fragments (same order as the tabs, hidden tabs included) and switches them
 * with the bottom tab bar.
 */
public class ContainerFragment extends Fragment implements MyTabLayout.OnTabCheckedListener {
    private static final String TAG_PREFIX = "main_tab_";

    /**
     * Posted (sticky) when a game starts; the container then shows the launch tab.
     */
    public static class GameStartEvent {
    }

    private final MainTabManager tabManager = new MainTabManager();
    private MyTabLayout tabLayout;
    private List<TabItem> tabs = new ArrayList<>();
    private final List<Fragment> fragments = new ArrayList<>();
    private int currentIndex = -1;
    private int defaultIndex = -1;
    private Disposable gameStartDisposable;
    /**
     * Hears "<package>.action.switch.fragment", which pages send with the tab position in "index"
     * before they start MainActivity.
     */
    private final BroadcastReceiver switchTabReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            selectTab(intent.getIntExtra("index", -1));
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_container, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabLayout = view.findViewById(R.id.main_tab_layout);
        tabLayout.setOnCheckedChangeListener(this);
        loadTabs();
        int index = -1;
        Intent intent = getActivity() == null ? null : getActivity().getIntent();
        if (intent != null) {
            index = getJumpIndex(intent);
        }
        if (!isSelectable(index)) {
            index = defaultIndex;
        }
        selectTab(index);
        if (intent != null) {
            dispatchSubPage(intent);
        }
        gameStartDisposable = RxBus.getInstance().toObservableSticky(GameStartEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    RxBus.getInstance().removeSticky(GameStartEvent.class);
                    int launch = MainTabNavigator.indexOfTabKey("launch");
                    if (isSelectable(launch)) {
                        selectTab(launch);
                    }
                }, Throwable::printStackTrace);
        requireContext().registerReceiver(switchTabReceiver,
                new IntentFilter(requireContext().getPackageName() + ".action.switch.fragment"));
    }

    private void loadTabs() {
        tabs = tabManager.loadTabs(requireContext(), false);
        MainTabNavigator.setTabs(tabs);
        fragments.clear();
        FragmentManager fm = getChildFragmentManager();
        for (TabItem tab : tabs) {
            Fragment fragment = fm.findFragmentByTag(TAG_PREFIX + tab.tabId);
            if (fragment == null) {
                fragment = MainTabNavigator.getFragmentForTab(tab.tabId);
            }
            if (fragment == null && !TextUtils.isEmpty(tab.className)) {
                try {
                    fragment = MainTabNavigator.getOrCreateFragment(Class.forName(tab.className));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            if (fragment instanceof MainFragment && fragment.getArguments() == null) {
                fragment.setArguments(getArguments());
            }
            fragments.add(fragment);
        }
        MainTabNavigator.fragments = fragments;
        defaultIndex = getDefaultIndex();
        tabLayout.updateTabs(tabs);
    }

    private boolean isSelectable(int index) {
        return index >= 0 && index < tabs.size() && tabs.get(index).visible && fragments.get(index) != null;
    }

    private int getDefaultIndex() {
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).selected && isSelectable(i)) {
                return i;
            }
        }
        for (int i = 0; i < tabs.size(); i++) {
            if (isSelectable(i)) {
                return i;
            }
        }
        return -1;
    }

    @SuppressLint("CommitTransaction")
    private void selectTab(int index) {
        if (!isSelectable(index) || index == currentIndex) {
            return;
        }
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (currentIndex >= 0 && currentIndex < fragments.size()) {
            Fragment current = fragments.get(currentIndex);
            if (current != null && current.isAdded()) {
                transaction.hide(current);
                current.setUserVisibleHint(false);
            }
        }
        Fragment target = fragments.get(index);
        if (target.isAdded()) {
            transaction.show(target);
        } else {
            transaction.add(R.id.fl_tab_content, target, TAG_PREFIX + tabs.get(index).tabId);
        }
        transaction.commitNowAllowingStateLoss();
        target.setUserVisibleHint(true);
        MainTabNavigator.lastTabIndex = currentIndex;
        MainTabNavigator.setCurrentTabIndex(index);
        currentIndex = index;
        tabLayout.selectTab(index);
    }

    @Override
    public void onTabChanged(int oldIndex, int newIndex) {
        if (oldIndex == newIndex) {
            // A click on the selected tab refreshes it.
            Fragment fragment = newIndex >= 0 && newIndex < fragments.size() ? fragments.get(newIndex) : null;
            if (fragment instanceof RefreshListener) {
                ((RefreshListener) fragment).onRefresh2();
            }
            return;
        }
        selectTab(newIndex);
    }

    /**
     * The jump data travels in the "notifi_action" bundle: "action_jump" is the tab position.
     */
    private static int getJumpIndex(Intent intent) {
        Bundle bundle = intent.getBundleExtra("notifi_action");
        return bundle == null ? -1 : bundle.getInt("action_jump", -1);
    }

    /**
     * Hands the sub page ids ("secondId", "thirdId", in the bundle or on the intent) to the tab
     * pages, which listen for "<package>.action.update.page".
     */
    private void dispatchSubPage(Intent intent) {
        Bundle bundle = intent.getBundleExtra("notifi_action");
        String secondId = bundle != null ? bundle.getString("secondId") : null;
        String thirdId = bundle != null ? bundle.getString("thirdId") : null;
        if (TextUtils.isEmpty(secondId)) {
            secondId = intent.getStringExtra("secondId");
        }
        if (TextUtils.isEmpty(thirdId)) {
            thirdId = intent.getStringExtra("thirdId");
        }
        if (TextUtils.isEmpty(secondId) || getContext() == null) {
            return;
        }
        String pkgName = getContext().getPackageName();
        Intent update = new Intent(pkgName + ".action.update.page");
        update.setPackage(pkgName);
        update.putExtra("secondId", secondId);
        if (!TextUtils.isEmpty(thirdId)) {
            update.putExtra("thirdId", thirdId);
        }
        getContext().sendBroadcast(update);
    }

    public void handleNewIntent(Intent intent) {
        jumpToTargetTab(intent);
    }

    public void jumpToTargetTab(Intent intent) {
        if (intent == null || tabLayout == null) {
            return;
        }
        selectTab(getJumpIndex(intent));
        dispatchSubPage(intent);
    }

    /**
     * Back on another tab returns to the default tab first; on the default tab the activity
     * handles it.
     */
    public boolean handleBackPressed() {
        if (defaultIndex >= 0 && currentIndex != defaultIndex) {
            selectTab(defaultIndex);
            return true;
        }
        return false;
    }

    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public MainFragment getMainFragment() {
        return MainTabNavigator.getMainFragment();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (gameStartDisposable != null) {
            gameStartDisposable.dispose();
        }
        requireContext().unregisterReceiver(switchTabReceiver);
    }
}
