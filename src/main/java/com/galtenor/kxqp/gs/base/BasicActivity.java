package com.galtenor.kxqp.gs.base;

import android.content.Context;
import android.os.Bundle;

import com.galtenor.kxqp.gs.listener.AccountCallback;
import com.galtenor.kxqp.gs.presenter.AccountPresenter;

/**
 * Base of the account screens that keep their accounts in an AccountPresenter: the presenter is
 * made in onCreate and, when the screen listens to account changes, attached to it; it is
 * released with the screen.
 */
public abstract class BasicActivity extends BaseActivity {

    protected Context activityContext;
    protected AccountPresenter presenter;

    protected abstract AccountPresenter onCreatePresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        presenter = onCreatePresenter();
        if (presenter != null && this instanceof AccountCallback.Listener) {
            presenter.attach((AccountCallback.Listener) this);
        }
    }

    /** The window style of the app's screens: the theme's status bar colour. */
    protected void setupWindow() {
        applyStatusBarTheme();
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.release();
        }
        super.onDestroy();
    }
}
