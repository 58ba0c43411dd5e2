package com.galtenor.kxqp.gs.ui.exchangecode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.gs.exchange.ExchangeCode;
import com.galtenor.kxqp.gs.exchange.ExchangeDataUtil;
import com.galtenor.kxqp.gs.exchange.ExchangeTip;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.google.gson.Gson;
import com.zero.support.core.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

// The game exchange-code page: the selected game's codes show, an expired code offers no copy,
// copying a code puts it on the clipboard and remembers its game for the next visit.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExchangeCodeListFragmentTest {

    @Before
    public void setUp() {
        // The page's server is this machine (nothing listens), so the tip list comes back empty.
        ServerUrls.apiHost = "http://127.0.0.1:9/";
        AppContext.init((Application) RuntimeEnvironment.getApplication(), false);
    }

    @Test
    public void codesShowAndCopyRemembersTheGame() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ExchangeCodeListFragment fragment = new ExchangeCodeListFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();

        Gson gson = new Gson();
        ExchangeTip tip = gson.fromJson("{\"pkgname\":\"com.game.one\",\"name\":\"Game One\"}", ExchangeTip.class);
        ExchangeCode expired = gson.fromJson("{\"getType\":0,\"cdk\":\"OLD1\",\"rewardContent\":\"gems\",\"startTime\":\"2020-01-01\",\"endTime\":\"2020-01-31\"}", ExchangeCode.class);
        ExchangeCode valid = gson.fromJson("{\"getType\":0,\"cdk\":\"NEW2\",\"rewardContent\":\"gold\",\"startTime\":\"2026-01-01\",\"endTime\":\"2099-12-31\"}", ExchangeCode.class);
        expired.setLocalPath("com.game.one");
        valid.setLocalPath("com.game.one");

        fragment.viewModel.selectedTip.setValue(tip);
        fragment.viewModel.codes.setValue(new ArrayList<>(Arrays.asList(expired, valid)));
        ShadowLooper.idleMainLooper();
        View content = activity.findViewById(android.R.id.content);
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 1080, 1920);

        assertEquals("Game One", fragment.gameNameView.getText().toString());
        assertEquals(View.VISIBLE, fragment.codeList.getVisibility());
        assertEquals(View.GONE, fragment.emptyState.getVisibility());
        ExchangeCodeAdapter.ViewHolder old = (ExchangeCodeAdapter.ViewHolder) fragment.codeList.findViewHolderForAdapterPosition(0);
        ExchangeCodeAdapter.ViewHolder current = (ExchangeCodeAdapter.ViewHolder) fragment.codeList.findViewHolderForAdapterPosition(1);
        assertEquals(View.GONE, old.copyButton.getVisibility());
        assertEquals("2026-01-01 - 2099-12-31", current.validTimeView.getText().toString());
        assertEquals(View.VISIBLE, current.copyButton.getVisibility());

        current.copyButton.performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("NEW2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("com.game.one", ExchangeDataUtil.getSelectedPkg());

        fragment.viewModel.codes.setValue(new ArrayList<>());
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, fragment.emptyState.getVisibility());
        assertTrue(fragment.codeList.getVisibility() != View.VISIBLE);
    }
}
