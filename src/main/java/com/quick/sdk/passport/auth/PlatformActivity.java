/*
 * Hosts one AuthHandler session whose token arrives in the launching intent's "token" extra.
 * onCreate looks the session up in SessionRegistry, watches its result and starts it. Activity
 * results and back presses go to the handler, and the activity finishes once the session publishes
 * a result or the handler reports it is done.
 */
package com.quick.sdk.passport.auth;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.quick.sdk.passport.auth.session.AuthSession;
import com.quick.sdk.passport.auth.session.SessionRegistry;
import com.zero.support.core.task.Response;

public class PlatformActivity extends FragmentActivity {

    private AuthHandler handler;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing token, an unregistered session or one that is not an AuthHandler ends the
        // activity before anything starts.
        String token = getIntent().getStringExtra("token");
        if (token == null) {
            finish();
            return;
        }
        AuthSession session = SessionRegistry.getSession(token);
        if (session == null) {
            finish();
            return;
        }
        if (!(session instanceof AuthHandler)) {
            finish();
            return;
        }
        handler = (AuthHandler) session;
        // Any published response, success or error, closes the screen; the observer is bound to
        // this activity's lifecycle.
        session.getResult().asLiveData().observe(this, new Observer<Response<?>>() {
            @Override
            public void onChanged(Response<?> response) {
                finish();
            }
        });
        handler.start(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean finish = handler.handleActivityResult(requestCode, resultCode, data);
        if (finish) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The launch intent carries the session's own token, so this takes the -1/0 branch of
        // handleActivityResult and delivers a null success.
        handler.handleResult(getIntent());
    }

    @Override
    public Resources getResources() {
        return ResourceUtil2.wrap(this,super.getResources());
    }
}
