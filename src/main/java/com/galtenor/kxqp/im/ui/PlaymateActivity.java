/*
 * Shows the contact list fragment and gates it behind the IM login. login() runs on every onResume
 * and when the error view is tapped. Its callback sets the toolbar's end button, which opens
 * AddMoreActivity, and the login-prompt and error views, and refreshes the fragment on success.
 * The login-prompt view hands off to the account router for a full login. When the user comes
 * back, onResume tries the IM login again.
 */
package com.galtenor.kxqp.im.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.tracker.TrackParams;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.track.BaseTrackActivity;
import com.galtenor.kxqp.community.widgets.ToolbarView;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;
import com.tencent.qcloud.tuicore.floating.FloatingImLoginErrorView;
import com.tencent.qcloud.tuicore.floating.FloatingLoginOpView;
import com.tencent.qcloud.tuicore.interfaces.TUICallback;
import com.tencent.qcloud.tuicore.util.IMHelper;
import com.tencent.qcloud.tuikit.tuicontact.ui.pages.TUIContactFragment;

public class PlaymateActivity extends BaseTrackActivity implements View.OnClickListener {
    private ToolbarView toolbar;
    private FloatingLoginOpView loginOpView;
    private FloatingImLoginErrorView imLoginErrorView;
    private TUIContactFragment contactFragment;

    public static void start(Context context){
        ActivityUtils.startActivity(context, PlaymateActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playmate);
        StatusBarHelper.applyStatusBar(this);
        StatusBarHelper.applyNavigationBar(this);

        toolbar = findViewById(R.id.v_toolbar);
        // onSuccess shows this end button and onError hides it, so it tracks the result of the
        // latest login attempt.
        toolbar.setOnEndClickListener(new ToolbarView.OnEndClickListener() {
            @Override
            public void onEndClick() {
                ActivityUtils.startActivity(PlaymateActivity.this, AddMoreActivity.class);
            }
        });
        loginOpView = findViewById(R.id.v_go_login);
        loginOpView.setOnClickListener(this);
        imLoginErrorView = findViewById(R.id.v_im_login_error);
        imLoginErrorView.setOnClickListener(this);
        // The fragment is taken from the layout and may be null, which the success callback checks
        // before refreshing.
        contactFragment = (TUIContactFragment)getSupportFragmentManager().findFragmentById(R.id.v_contact);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calling login on each resume means that coming back from the account login screen
        // retries the IM login and reloads the list.
        login();
    }

    private void login() {
        IMHelper.login(PlaymateActivity.this, new TUICallback() {
            @Override
            public void onSuccess() {
                // On success both the login prompt and the error view are hidden, and the list is
                // refreshed to pick up contacts for the now-logged-in user.
                toolbar.setEndVisibility(View.VISIBLE);
                loginOpView.hide();
                imLoginErrorView.hide();
                if(contactFragment != null) {
                    contactFragment.refreshData();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                toolbar.setEndVisibility(View.GONE);
                // -99: user is not logged in, so offer the login entry instead of the error view
                if (errorCode == -99) {
                    loginOpView.show();
                    imLoginErrorView.hide();
                } else {
                    imLoginErrorView.show();
                    loginOpView.hide();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if (ClickGuard.isFastClick(v)) {
            return ;
        }
        if (v == loginOpView) {
            // This only starts the account login; the IM login is retried in onResume when the
            // user returns here.
            RouterServices.accountRouter.invokeLogin(this);
        } else if (v == imLoginErrorView) {
            // Tapping the error view retries the IM login directly.
            login();
        }
    }

    @Override
    public void trackParams(TrackParams trackParams) {
        trackParams.setPage("消息中心玩伴页");
    }
}
