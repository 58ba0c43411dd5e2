/*
 * Adds to the lazy fragment a local scroll-to-top broadcast receiver that is registered only while
 * the fragment is visible to the user. setUserVisibleHint and onDestroy both go through
 * registerScrollReceiver, which uses receiverRegistered so each register or unregister happens
 * once per change. A hint that arrives before a context exists is stored in pendingVisibleHint and
 * replayed in onAttach. Each call is also handed to the fragment from getChildLazyFragment when it
 * is itself scrollable, so a nested page follows its parent's visibility.
 */
package com.galtenor.kxqp.gs.appstore.recommend.base;

import android.content.Context;
import android.content.IntentFilter;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galtenor.kxqp.gs.receiver.ScrollToTopReceiver;
import com.galtenor.kxqp.gs.util.LogUtil2;

/**
 * 需要实现回到顶部功能的lazyfragment
 */
public abstract class ScrollableLazyFragment<P extends BasePresenter, D> extends BaseLazyFragment<P, D> implements
        ScrollToTopReceiver.ScrollToTopListener {

    /**
     * Created on first use and reused, so unregistering passes the same instance that was
     * registered.
     */
    private ScrollToTopReceiver scrollToTopReceiver;

    /**
     * 实现广播监听接口
     */
    @Override
    public void onCalledScrollToTop() {

    }

    /**
     * Prevents a second registration and prevents unregistering a receiver that was never added.
     */
    private boolean receiverRegistered = false;

    /**
     * Visibility hint received before attach, applied once a context is available.
     */
    private boolean pendingVisibleHint = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Replays a visible hint that came before attach; a pending false needs no action since
        // nothing was registered.
        if (pendingVisibleHint) {
            pendingVisibleHint = false;
            registerScrollReceiver(true);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before destruction so the local broadcast manager no longer holds this
        // receiver.
        registerScrollReceiver(false);
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The base class handles lazy loading first; the receiver state then follows the new hint.
        registerScrollReceiver(isVisibleToUser);
    }

    private void registerScrollReceiver(boolean isVisibleToUser) {
        Context context = getContext();
        // Before attach there is no context. A hint set then is kept and applied on attach.
        if (context == null){
            // Only the latest hint is kept, so a later false overwrites an earlier true.
            pendingVisibleHint = isVisibleToUser;
            return;
        }
        if (scrollToTopReceiver == null) {
            scrollToTopReceiver = new ScrollToTopReceiver(this);
        }
        if (isVisibleToUser && !receiverRegistered) {
            receiverRegistered = true;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.receiver.BroadcastReceiver.ACTION_SCROLL_TO_TOP");
            LogUtil2.d(getClass().getSimpleName(), "onVisible: --" + getClass().getSimpleName());
            LocalBroadcastManager.getInstance(context).registerReceiver(scrollToTopReceiver, intentFilter);
        } else if (!isVisibleToUser && receiverRegistered) {
            receiverRegistered = false;
            LogUtil2.d(getClass().getSimpleName(), "onInvisible: --" + getClass().getSimpleName());
            LocalBroadcastManager.getInstance(context).unregisterReceiver(scrollToTopReceiver);
        }
        // 同步子Fragment的广播注册状态
        Fragment childFragment = null;
        // A failing child lookup is printed and treated as having no child.
        try {
            childFragment = getChildLazyFragment();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // instanceof is false for null, so fragments without a child stop here.
        if (childFragment instanceof ScrollableLazyFragment) {
            ScrollableLazyFragment.class.cast(childFragment).registerScrollReceiver(isVisibleToUser);
        }
    }

    /**
     * Default has no child; container fragments return their current page so it gets the same
     * hint.
     */
    protected Fragment getChildLazyFragment() {
        return null;
    }

}
