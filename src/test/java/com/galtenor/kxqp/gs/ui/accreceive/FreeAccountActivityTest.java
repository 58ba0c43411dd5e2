package com.galtenor.kxqp.gs.ui.accreceive;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galtenor.kxqp.KeyedApplication;
import com.galtenor.kxqp.gs.ui.accreceive.bean.MineFreeAccount;
import com.galtenor.kxqp.gs.view.freeaccount.CommonTextView;
import com.mibelor.ggspace.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The free-account pages: "my free account" (page 2) asks the server for the account given to the user;
// a failed answer offers a retry, an account shows its fields, copies them and marks claimed diamonds.
@Config(application = KeyedApplication.class)
@RunWith(RobolectricTestRunner.class)
public class FreeAccountActivityTest {

    @Test
    public void myFreeAccountShowsRetryThenTheAccount() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });  // the start's own network work
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FreeAccountActivity.class);
        intent.putExtra("PAGER", 2);
        FreeAccountActivity activity = Robolectric.buildActivity(FreeAccountActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        View retry = activity.findViewById(R.id.no_result);
        for (int i = 0; i < 200 && (retry == null || retry.getVisibility() != View.VISIBLE); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            retry = activity.findViewById(R.id.no_result);
        }
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.content_layout).getVisibility());

        MyFreeAccountFragment page = (MyFreeAccountFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.container);
        MineFreeAccount account = new MineFreeAccount();
        account.acc = "player@gmail.com";
        account.pwd = "pw123456";
        account.email = "backup@example.com";
        account.first = "Ann";
        account.last = "Lee";
        account.statusReceive = 1;
        account.qq = "12345";
        page.setMineFreeAccount(account);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.content_layout).getVisibility());
        assertEquals("player@gmail.com", ((TextView) activity.findViewById(R.id.account)).getText().toString());
        assertEquals(1, ((CommonTextView) activity.findViewById(R.id.btn_take_diamonds)).getStatus());
        activity.findViewById(R.id.copy_pwd).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("pw123456", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
