package com.galtenor.kxqp.gs.ui.pay.member.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.gs.ui.pay.member.adapter.MemberPackageWrapVpItemAdapter;
import com.mibelor.ggspace.main.R;
import com.zero.support.core.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// One page of the VIP package pager: the packages of its key show as rows, the checked package's
// description shows, and tapping another package selects it alone. Choosing a package pays nothing.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MemberPackageWrapCardVPItemFragmentTest {

    private static final String PAGE = "{\"items\":["
            + "{\"id\":\"m1\",\"memberType\":\"member-package\",\"title\":\"Month\",\"unitPrice\":\"30\","
            + "\"priceUnit\":\"Y\",\"dateUnit\":\"month\",\"totalPrice\":\"30\",\"originPrice\":\"45\","
            + "\"goodsDesc\":\"Renews monthly\",\"autoRenew\":false,\"selected\":true},"
            + "{\"id\":\"y1\",\"memberType\":\"member-package\",\"title\":\"Year\",\"unitPrice\":\"200\","
            + "\"priceUnit\":\"Y\",\"dateUnit\":\"year\",\"totalPrice\":\"200\",\"originPrice\":\"360\","
            + "\"goodsDesc\":\"Best value\",\"autoRenew\":false,\"selected\":false}]}";

    @Before
    public void setUp() {
        AppContext.init((Application) RuntimeEnvironment.getApplication(), false);
    }

    @Test
    public void packagesShowAndATapSelectsOnePackage() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MemberPackageWrapCardVPItemFragment fragment =
                MemberPackageWrapCardVPItemFragment.Companion.newInstance("items", PAGE);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View content = activity.findViewById(android.R.id.content);
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 1080, 1920);
        ShadowLooper.idleMainLooper();

        View root = fragment.getView();
        TextView desc = root.findViewById(R.id.vip_member_package_desc);
        assertEquals(View.VISIBLE, desc.getVisibility());
        assertEquals("Renews monthly", desc.getText().toString());

        RecyclerView list = root.findViewById(R.id.vip_member_package_recycler_view);
        MemberPackageWrapVpItemAdapter adapter = (MemberPackageWrapVpItemAdapter) list.getAdapter();
        assertEquals(2, adapter.getItemCount());
        View yearRow = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Year", ((TextView) yearRow.findViewById(R.id.vip_member_package_title)).getText().toString());
        assertEquals("/year", ((TextView) yearRow.findViewById(R.id.vip_member_package_date_unit)).getText().toString());
        View monthRoot = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.vip_member_package_content_root);
        assertTrue(monthRoot.isSelected());

        yearRow.findViewById(R.id.vip_member_package_content_root).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("y1", adapter.getSelectedItem().getString("id"));
        assertFalse(monthRoot.isSelected());
        assertTrue(yearRow.findViewById(R.id.vip_member_package_content_root).isSelected());
    }

    // The pager may destroy the page's view and build it again on the same fragment; the new list shows the packages.
    @Test
    public void aRebuiltPageShowsItsPackagesAgain() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MemberPackageWrapCardVPItemFragment fragment =
                MemberPackageWrapCardVPItemFragment.Companion.newInstance("items", PAGE);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        ShadowLooper.idleMainLooper();

        RecyclerView list = fragment.getView().findViewById(R.id.vip_member_package_recycler_view);
        assertNotNull(list.getAdapter());
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
