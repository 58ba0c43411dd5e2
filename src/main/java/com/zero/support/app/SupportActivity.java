/*
 * Base activity that gets its FragmentHost from ActivityHolder in onCreate. It hands out
 * SupportViewModel instances from the ViewModelProvider, caching each by class and binding it to
 * that host and this activity. On destroy it detaches every cached model before the activity
 * itself is torn down. Resources are wrapped by ResourceUtil2, and the two ActivityCallbacks
 * methods return null and false.
 */
package com.zero.support.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.zero.support.core.app.ActivityHolder;
import com.zero.support.core.app.ActivityCallbacks;
import com.zero.support.core.app.FragmentHost;
import com.zero.support.core.app.RoomNameChecker;

import java.util.HashMap;
import java.util.Map;

public class SupportActivity extends AppCompatActivity implements ActivityCallbacks {
    private final Map<Class<?>, SupportViewModel> viewModels = new HashMap<>();
    private FragmentHost delegate;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.delegate = ActivityHolder.getHost(this);
    }

    /**
     * Call this only after onCreate, because delegate is null until then and would be passed to
     * bind. ViewModelProviders returns the same instance across configuration changes, but the map
     * belongs to this activity instance, so a recreated activity binds the model again.
     */
    public final <T extends SupportViewModel> T getViewModel(Class<T> type) {
        SupportViewModel viewModel = viewModels.get(type);
        if (viewModel == null) {
            viewModel = ViewModelProviders.of(this).get(type);
            viewModels.put(viewModel.getClass(), viewModel);
            viewModel.bind(delegate, this);
        }
        return (T) viewModel;
    }

    @Override
    protected void onDestroy() {
        for (SupportViewModel viewModel : viewModels.values()) {
            viewModel.detach();
        }
        super.onDestroy();
    }

    @Override
    public Resources getResources() {
        return ResourceUtil2.wrapResources(this, super.getResources());
    }

    @Override
    public Object handleCheck(RoomNameChecker<?> checker, Activity activity) {
        return null;
    }

    @Override
    public boolean handleResult(Object nameBean) {
        return false;
    }
}
