package com.mibelor.lysdk.app;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.mibelor.lysdk.AppInitializer;
import com.mibelor.lysdk.LYSdk;
import com.mibelor.lysdk.data.Report;
import com.mibelor.lysdk.engine.StubViewModel;
import com.mibelor.lysdk.network.ReportManager;
import com.mibelor.lysdk.task.ApiResponse;

/**
 * The game SDK's screen, which {@link com.galtenor.kxqp.gs.stub.client.ClientStubActivity} starts
 * with a game's request as extras (login, pay, hint): the {@link StubViewModel} hands the request
 * to its engine; the screens the engine asks for are shown here, its reports go to the
 * {@link ReportManager}, and its answer ({@link com.mibelor.lysdk.engine.StubRequest#reply}) is
 * this screen's result, after which it closes.
 */
public class StubActivity extends FragmentActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (LYSdk.getInstance() == null) {
            AppInitializer.initialize(getApplication());
        }
        final StubViewModel model = new ViewModelProvider(this).get(StubViewModel.class);
        final ReportManager reportManager = ReportManager.getInstance(this, model);
        model.onHandleIntent(getIntent());
        model.navigation().observe(this, new Observer<Class<? extends DialogFragment>>() {
            @Override
            public void onChanged(Class<? extends DialogFragment> screen) {
                show(screen);
            }
        });
        model.getReportLiveData().observe(this, new Observer<Report>() {
            @Override
            public void onChanged(Report report) {
                reportManager.reportData(report);
            }
        });
        model.getLiveData().observe(this, new Observer<ApiResponse<?>>() {
            @Override
            public void onChanged(ApiResponse<?> response) {
                reportManager.reportCode(response);
                setResult(RESULT_OK, new Intent().putExtras(model.getRequest().reply(response)));
                finish();
            }
        });
    }

    private void show(Class<? extends DialogFragment> screen) {
        if (screen == null || getSupportFragmentManager().findFragmentByTag(screen.getName()) != null) {
            return;
        }
        try {
            screen.newInstance().show(getSupportFragmentManager(), screen.getName());
        } catch (IllegalAccessException | InstantiationException e) {
            throw new IllegalStateException(e);
        }
    }
}
