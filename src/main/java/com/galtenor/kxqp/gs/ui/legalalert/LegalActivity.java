package com.galtenor.kxqp.gs.ui.legalalert;

import android.content.DialogInterface;
import android.os.Bundle;

import com.galtenor.kxqp.gs.dialog.LegalAlertDialog;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.ui.BaseActivity;
import com.mibelor.ggspace.main.R;

/**
 * Shows the legal alert for a game of the space that may not open yet (UIWrapperProvider starts it
 * with the game's "packageName" when a start from the plug-in is held back). Confirming with the
 * box ticked lets the game open from then on (LegalAlertDialog records it); the screen closes with
 * the dialog.
 */
public class LegalActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pkg = getIntent().getStringExtra("packageName");
        GaltenorAppInfo appInfo = pkg == null ? null : AppRepository.getInstance(this).getAppByPackage(pkg);
        if (appInfo == null) {
            finish();
            return;
        }
        LegalAlertDialog dialog = new LegalAlertDialog(this, R.style.theme_dialog_no_title2, appInfo,
                GameTypeHelper.getInstance().getMainType(pkg));
        dialog.setPositiveListener((type, info) -> finish());
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                finish();
            }
        });
        dialog.show();
    }
}
