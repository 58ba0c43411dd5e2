package com.galtenor.kxqp.filter;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.galtenor.kxqp.community.vm.SensitiveWordCheckViewModel;
import com.zero.support.core.AppContext;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The publish screens' check (SensitiveWordCheckViewModel) over assets/filter/sensitive_words.txt.
@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class VoiceRoomSessionHelperTest {
    private final List<Boolean> passed = new ArrayList<>();

    private boolean check(SensitiveWordCheckViewModel viewModel, String text) throws InterruptedException {
        int before = passed.size();
        viewModel.requestCheck(text);
        for (int i = 0; i < 300 && passed.size() == before; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return passed.get(before);
    }

    @Test
    public void textWithAListedWordIsRefusedAndOtherTextPasses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app, false);
        SensitiveWordCheckViewModel viewModel = new SensitiveWordCheckViewModel(app);
        viewModel.getCheckResult().observeForever(passed::add);

        assertEquals(false, check(viewModel, "便宜代练，加微信私聊"));
        assertEquals(true, check(viewModel, "今晚一起开黑吗？"));
        assertEquals(true, check(viewModel, ""));
    }
}
