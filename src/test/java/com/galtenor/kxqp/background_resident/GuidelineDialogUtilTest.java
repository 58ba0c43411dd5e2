package com.galtenor.kxqp.background_resident;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.widget.CheckBox;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.background_resident.phone.AppInfo2;
import com.galtenor.kxqp.background_resident.phone.DeviceProfile;
import com.mibelor.ggspace.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GuidelineDialogUtilTest {

    // The prompt MainHelper.tryShowAssistanceDialog(activity, true) opens for prop 2.
    @Test
    public void checkingIgnoreAndTakingTheLeftButtonIsRemembered() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DeviceProfile profile = new DeviceProfile() {
            @Override public AppInfo2 getAppInfo(int type) { return new AppInfo2("com.example.settings", "com.example.settings.Guide", "i_know", ""); }
            @Override public String getModel() { return "model"; }
            @Override public String getManufacturer() { return "maker"; }
        };
        assertTrue(GuidelineDialogUtil.showGuidelineDialog(host, profile, 2, true, null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.cb_noToast)).setChecked(true);
        dialog.findViewById(R.id.tv_left).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(GuidelineDialogUtil.isPermissionPropIgnored(host, 2));
    }
}
