package com.galtenor.kxqp.im.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.mibelor.ggspace.main.R;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuicontact.bean.GroupInfo;
import com.tencent.qcloud.tuikit.tuicontact.presenter.AddMorePresenter;
import com.tencent.qcloud.tuikit.tuicontact.ui.pages.FriendProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

// The add page in group mode: a tap on the group found opens its profile, a screen the manifest declares (a phone
// throws ActivityNotFoundException for one it doesn't).
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
@RunWith(RobolectricTestRunner.class)
public class AddMoreActivityTest {
    @Test
    public void aFoundGroupOpensItsDeclaredProfile() {
        Application app = RuntimeEnvironment.getApplication();
        // what the IM login sets and the IM SDK answers (its native library doesn't load here)
        ReflectionHelpers.setStaticField(TUILogin.class, "appContext", app);
        AddMoreActivity page = Robolectric.buildActivity(AddMoreActivity.class,
                new Intent(app, AddMoreActivity.class).putExtra("isGroup", true)).setup().get();
        ReflectionHelpers.setField(page, "presenter", new AddMorePresenter() {
            @Override
            public void getGroupInfo(String groupId, IUIKitCallback callback) {
                callback.onSuccess(new GroupInfo(groupId, "Raiders", "Public", null));
            }
        });
        ((EditText) page.findViewById(R.id.search_edit)).setText("g42");
        page.findViewById(R.id.search_button).performClick();
        page.findViewById(R.id.friend_detail_area).performClick();

        Intent profile = shadowOf(app).getNextStartedActivity();
        assertEquals("g42", ((GroupInfo) profile.getSerializableExtra("content")).getId());
        assertEquals(FriendProfileActivity.class.getName(),
                app.getPackageManager().resolveActivity(profile, 0).activityInfo.name);
    }
}
