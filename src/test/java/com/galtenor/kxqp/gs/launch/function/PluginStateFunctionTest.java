package com.galtenor.kxqp.gs.launch.function;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.galtenor.kxqp.gs.launch.LaunchViewModel;
import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The launch's plug-in step: a game that never takes the plug-in goes on to start.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PluginStateFunctionTest {

    @Test
    public void aGameWithoutThePluginGoesOnInsteadOfStartingTheStepOver() throws Exception {
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LaunchViewModel launchViewModel = ViewModelProviders.of(page).get(LaunchViewModel.class);
        launchViewModel.init(page);
        Interceptor2.Request2 request = new Interceptor2.Request2.Builder().setViewModel(launchViewModel)
                .setAppInfo(new GaltenorAppInfo("com.dalcomsoft.ssf", 0)).build();
        List<String> events = new ArrayList<>();

        new PluginStateFunction().apply(request).subscribe(new Observer<Interceptor2.Request2>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Interceptor2.Request2 next) {
                events.add("next");
            }

            @Override
            public void onError(Throwable e) {
                events.add("error " + e);
            }

            @Override
            public void onComplete() {
                events.add("complete");
            }
        });
        assertEquals(Collections.singletonList("next"), events);
    }
}
