package com.galtenor.kxqp.gs.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.galtenor.kxqp.bean.LastAllProxyInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The last proxy settings a game's resume switch starts from, read back from what the previous switch saved.
@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class LaunchViewModelTest {
    @Test
    public void theSavedSpecialDownloadAreaIsLoadedAsTheSpecialOne() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("sp_city_config", Context.MODE_PRIVATE).edit()
                .putString("sp_city_config", "{\"regin\":[{\"id\":\"3\",\"name\":\"Tokyo\",\"type\":1}]}").commit();
        context.getSharedPreferences("sp_config_vpn_regin_id", Context.MODE_PRIVATE).edit()
                .putString("sp_key_config_vpn_game_all_info", "{\"ip\":\"10.0.0.1\",\"port\":\"80\",\"key\":\"k\",\"pwd\":\"p\"}")
                .putString("sp_key_config_vpn_special_all_info_download",
                        "{\"common\":{\"ip\":\"10.0.0.2\",\"port\":\"81\",\"key\":\"k\",\"up\":\"u\"}}")
                .commit();

        LastAllProxyInfo info = LaunchViewModel.loadLastAllProxyInfo("com.example.game", context);

        // The game has no app extra, so it has no download area of its own.
        assertNull(info.downloadAreaBean);
        assertEquals("10.0.0.2", info.specialDownloadAreaBean.common.ip);
    }
}
