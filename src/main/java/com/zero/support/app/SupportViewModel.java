package com.zero.support.app;

import com.zero.support.core.app.FragmentHost;

/**
 * View model handed out by SupportActivity.getViewModel: bound to the activity and its fragment
 * host when first requested, detached when the activity is destroyed.
 */
public class SupportViewModel extends ContextViewModel {
    private FragmentHost host;

    final void bind(FragmentHost host, SupportActivity activity) {
        this.host = host;
        attach(activity);
    }

    /**
     * The host of the bound activity, or null before bind and after detach.
     */
    public FragmentHost getHost() {
        return host;
    }

    @Override
    void detach() {
        super.detach();
        host = null;
    }
}
