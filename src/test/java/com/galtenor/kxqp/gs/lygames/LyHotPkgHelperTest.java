package com.galtenor.kxqp.gs.lygames;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.galtenor.kxqp.community.helper.DeviceIdHelper;
import com.galtenor.kxqp.gs.ui.combine_recomend.model.CombineRecommendBean;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.google.gson.Gson;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The hot-package row of a recommendation dialog: recently played games first, then the entries the server sent.
@Config(application = Application.class)
@RunWith(RobolectricTestRunner.class)
public class LyHotPkgHelperTest {

    @Test
    public void aRecentGameAlreadyInTheRowIsShownOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.game";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.example.game";
        shadowOf(app.getPackageManager()).installPackage(info);
        File icon = new File(PathUtil.getIconPath(app, "com.example.game"));
        icon.getParentFile().mkdirs();
        icon.createNewFile();
        DeviceIdHelper.uploadDeviceId(app, "com.example.game");

        // The entry as the server sends it.
        CombineRecommendBean.SubBean subBean = new Gson().fromJson("{\"hotPkg\":["
                + "{\"pkg\":\"com.example.game\",\"name\":\"Game\",\"icon\":\"game.png\"},"
                + "{\"pkg\":\"com.example.other\",\"name\":\"Other\",\"icon\":\"other.png\"}]}",
                CombineRecommendBean.SubBean.class);
        LyHotPkgHelper.updateHotPkgList(app, subBean);

        int shown = 0;
        for (CombineRecommendBean.HotPkgBean bean : subBean.hotPkgList) {
            if ("com.example.game".equals(bean.pkg)) shown++;
        }
        assertEquals(1, shown);
    }
}
