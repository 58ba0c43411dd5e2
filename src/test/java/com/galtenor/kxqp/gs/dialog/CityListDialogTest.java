package com.galtenor.kxqp.gs.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RadioButton;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.gs.bean.CityBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The region list: its grid holds the cities it is given, and a city picked there is reported and closes it.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CityListDialogTest {

    @Test
    public void aPickedCityIsReportedAndTheDialogCloses() {
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<CityBean> picked = new ArrayList<>();
        CityListDialog dialog = new CityListDialog(host, Arrays.asList(new CityBean("jp_0", "Tokyo"),
                new CityBean("kr_0", "Seoul")), new CityListDialog.OnCityClickListener() {
            @Override
            public void onCityItemSelected(int position, CityBean city, int regionSize) {
                picked.add(city);
            }

            @Override
            public void onCityChecked(CityBean city) {
            }
        });
        dialog.show();
        ShadowLooper.idleMainLooper();
        GridView grid = (GridView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        RadioButton seoul = (RadioButton) grid.getAdapter().getView(1, null, grid);
        assertEquals("Seoul", seoul.getText().toString());
        seoul.performClick();
        assertEquals("Seoul", picked.get(0).getName());
        assertFalse(dialog.isShowing());
    }
}
