package com.galtenor.kxqp.community.widgets.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.community.model.entity.PrizeInfo;
import com.mibelor.ggspace.main.R;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The lottery's prizes dialog over a screen that is recreated (a rotation): the fragment manager builds it again.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class PrizesDialogTest {

    @Test
    public void shownPrizesComeBackWhenTheScreenIsRecreated() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        PrizeInfo prize = new PrizeInfo();
        prize.name = "Gold coin";
        PrizesDialog.create(Collections.singletonList(prize)).showDialog(host.get().getSupportFragmentManager());
        ShadowLooper.idleMainLooper();
        host.recreate();
        ShadowLooper.idleMainLooper();
        DialogFragment restored = (DialogFragment) host.get().getSupportFragmentManager().findFragmentByTag("PrizesDialog");
        RecyclerView prizes = restored.getView().findViewById(R.id.rv_prizes);
        assertEquals(1, prizes.getAdapter().getItemCount());
        assertFalse(restored.isCancelable());
    }
}
