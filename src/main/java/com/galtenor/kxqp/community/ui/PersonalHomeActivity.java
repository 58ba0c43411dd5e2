/*
 * Hosts one user's personal home page, keyed by a rid. start launches it with the rid as an extra
 * and reports a statistics event. onCreate reads the rid from either that extra or a VIEW deep
 * link, then places a PersonalHomeFragment for it in the container. The activity finishes whenever
 * the view model's reset signal emits.
 */
package com.galtenor.kxqp.community.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.vm.PersonalHomeViewModel;
import com.galtenor.kxqp.gs.base.FixedScaleActivity;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.NumberUtil;

public class PersonalHomeActivity extends FixedScaleActivity {

    /**
     * Stays 0 when the intent is null or carries no rid.
     */
    private int targetRid;

    public static void start(Context context, int rid) {
        // A null context only logs an error; nothing is launched or reported.
        if (context == null) {
            Log.e("PersonalHomeActivity", "invokePersonCenter: context must be not null.");
            return;
        }
        ActivityUtils.startActivity(context, PersonalHomeActivity.class, new ActivityUtils.IntentParamSetter() {
            @Override
            public void putParams(Intent intent) {
                intent.putExtra("target_rid", rid);
            }
        });
        // Reported after the launch request, once for each call that gets past the null check.
        StatisticsManager2.getInstance().report(context, "", 170000, 10, "游戏讨论区相关-浏览个人主页");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PersonalHomeViewModel viewModel = ViewModelProviders.of(this).get(PersonalHomeViewModel.class);
        setContentView(R.layout.activity_personal_home);
        StatusBarHelper.applyStatusBar(this);
        // parseIntent must run before loadFragment, because the fragment is built from targetRid.
        parseIntent();
        loadFragment();
        // Any emission finishes the activity; its value is ignored.
        viewModel.getResetSignal().observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                finish();
            }
        });
    }

    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // deep links carry the rid as a query parameter
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                Uri uri = intent.getData();
                if (uri != null) {
                    targetRid = NumberUtil.parseInt(uri.getQueryParameter("target_rid"));
                }
            } else {
                // With no extra, getIntExtra returns the default 0.
                targetRid = getIntent().getIntExtra("target_rid", 0);
            }
        }
    }

    /**
     * replace removes whatever is in fl_container first. After recreation, the restored fragment
     * is swapped for a new one built from the re-parsed rid.
     */
    protected void loadFragment() {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_container, PersonalHomeFragment.newInstance(targetRid))
                .commit();
    }
}
