/*
 * Adds scroll-to-top handling to LazyLoadFragment. While the page counts as visible, it registers
 * a ScrollToTopReceiver for the scroll-to-top action on LocalBroadcastManager, and it unregisters
 * the receiver when the page is hidden. Visibility comes from setUserVisibleHint, onResume and
 * onPause. Each change is passed on to the current child fragment when that child is also a
 * ScrollableLazyLoadFragment.
 */
package com.galtenor.kxqp.task.store.common;

import android.content.Context;
import android.content.IntentFilter;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galtenor.kxqp.gs.receiver.ScrollToTopReceiver;
import com.galtenor.kxqp.gs.util.LogUtil2;

public abstract class ScrollableLazyLoadFragment extends LazyLoadFragment implements ScrollToTopReceiver.ScrollToTopListener {

    /**
     * Prevents registering the receiver twice or unregistering one that is not registered.
     */
    private boolean hasRegistered = false;
    private ScrollToTopReceiver scrollToTopReceiver;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        onVisibilityChanged(isVisibleToUser);
    }

    private void onVisibilityChanged(boolean visible) {
        Context context = getContext();
        // Without a context nothing is registered or unregistered, and the child is not notified
        // either.
        if (context == null) {
            return;
        }

        // One receiver per fragment, built with this fragment as its listener and reused across
        // register cycles.
        if (scrollToTopReceiver == null) {
            scrollToTopReceiver = new ScrollToTopReceiver(this);
        }

        if (visible && !hasRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.receiver.BroadcastReceiver.ACTION_SCROLL_TO_TOP");
            LogUtil2.d(this.getClass().getSimpleName(), "onVisible: --" + this.getClass().getSimpleName());
            LocalBroadcastManager.getInstance(context).registerReceiver(scrollToTopReceiver, intentFilter);
            hasRegistered = true;
        } else if (!visible && hasRegistered) {
            LogUtil2.d(this.getClass().getSimpleName(), "onInvisible: --" + this.getClass().getSimpleName());
            LocalBroadcastManager.getInstance(context).unregisterReceiver(scrollToTopReceiver);
            hasRegistered = false;
        }

        Fragment childFragment = null;
        // An exception from the subclass lookup is printed and swallowed, so the registration
        // state above still stands.
        try {
            childFragment = getCurrentChildFragment();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (childFragment instanceof ScrollableLazyLoadFragment) {
            ((ScrollableLazyLoadFragment) childFragment).onVisibilityChanged(visible);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil2.d(this.getClass().getSimpleName(), "onResume: --" + this.getClass().getSimpleName());
        // Registers on every resume, regardless of the user-visible hint or visibleType.
        onVisibilityChanged(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil2.d(this.getClass().getSimpleName(), "onPause: --" + this.getClass().getSimpleName());
        onVisibilityChanged(false);
    }

    /**
     * Does nothing unless a subclass overrides it.
     */
    @Override
    public void onCalledScrollToTop() {

    }

    /**
     * @return 返回当前正在展示的子Fragment，没有时返回null，可见状态会继续分发给它
     */
    protected Fragment getCurrentChildFragment() {
        return null;
    }
}
