package com.galtenor.kxqp.gs.ui.setting;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.info.DataInfo;

/**
 * 个性化服务: switches for personalized ads, game recommendations and push. The requests and
 * screens that personalize content read the same keys of "sp_customization".
 */
public class CustomizationServiceActivity extends TitleActivity {
    private static final String SP_NAME = "sp_customization";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.customization_service_title);
        setContentView(R.layout.activity_customization_service);
        bindSwitch(R.id.customization_ad, "ad");
        bindSwitch(R.id.customization_game, "game");
        bindSwitch(R.id.customization_push, "push");
    }

    private void bindSwitch(int id, final String key) {
        final SharedPrefsHelper prefs = SharedPrefsHelper.open(getApplicationContext(), SP_NAME);
        Switch toggle = findViewById(id);
        toggle.setChecked(prefs.getBoolean(key, true));
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.putBoolean(key, isChecked);
                if ("ad".equals(key)) {
                    DataInfo.setPersonalizedStatus(isChecked);
                }
            }
        });
    }
}
