package com.galtenor.kxqp.gs.ui.legalalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.mibelor.ggspace.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

// The legal notice that UIWrapperProvider opens when a game's start is held back.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LegalActivityTest {
    private static final String GAME = "com.example.game";
    private final Application app = RuntimeEnvironment.getApplication();

    // As UIWrapperProvider.openLegalActivity builds it.
    private LegalActivity open() {
        Intent intent = new Intent(app, LegalActivity.class).setPackage(app.getPackageName()).putExtra("packageName", GAME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return Robolectric.buildActivity(LegalActivity.class, intent).setup().get();
    }

    @Test
    public void confirmingWithTheBoxTickedLetsTheGameOpenFromThenOn() {
        GaltenorAppInfo game = new GaltenorAppInfo(GAME, 0);
        game.setAppName("Example Game");
        AppRepository.getInstance(app).addApp(game);
        LegalActivity legal = open();

        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.legal_alert_dialog_ex_none), ((TextView) notice.findViewById(R.id.content)).getText().toString());
        ((CheckBox) notice.findViewById(R.id.close_notice)).setChecked(true);
        notice.findViewById(R.id.positive).performClick();

        assertTrue(legal.isFinishing());
        assertTrue(GameTypeHelper.getInstance().isAllowOpen(GAME, app));
    }

    @Test
    public void aGameThatIsNotInTheSpaceClosesTheScreenAtOnce() {
        assertTrue(open().isFinishing());
    }
}
