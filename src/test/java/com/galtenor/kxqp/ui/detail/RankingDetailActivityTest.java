package com.galtenor.kxqp.ui.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.mibelor.ggspace.main.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The app detail screen opens from the intent its start() builds (as the comment list, the add-game list and
// the banners start it) and shows the game's detail the presenter hands it (parsed as the detail server's
// answer is). The detail server is pointed at this machine.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class RankingDetailActivityTest {

    private final String savedDetailUrl = ServerUrls.rankDetailUrl;
    private final String savedApiHost = ServerUrls.apiHost;

    @Before
    public void pointServersHere() {
        ServerUrls.apiHost = "http://127.0.0.1:9/";
        ServerUrls.rankDetailUrl = "http://127.0.0.1:9/rank/detail";
    }

    @After
    public void restoreServers() {
        ServerUrls.rankDetailUrl = savedDetailUrl;
        ServerUrls.apiHost = savedApiHost;
    }

    @Test
    public void openedFromItsIntentItShowsTheLoadedDetail() throws Exception {
        androidx.fragment.app.FragmentActivity host = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        RankingDetailActivity.start(host, "com.example.game", "other");
        Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(RankingDetailActivity.class.getName(), intent.getComponent().getClassName());

        RankingDetailActivity detail = Robolectric.buildActivity(RankingDetailActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        ResponseData<RankingDetailInfo> answer = RankingDetailParser.parseDetail(detail,
                "{\"code\":1,\"data\":{\"name\":\"Space Miner\",\"pkgname\":\"com.example.game\",\"desc\":\"Dig deep\",\"developer\":\"Rank Co\"}}");
        assertNotNull(answer.data);
        detail.onDetailLoaded(answer.data, true);
        ShadowLooper.idleMainLooper();
        View root = detail.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        assertEquals("Space Miner", ((TextView) detail.findViewById(R.id.tv_app_name)).getText().toString());
        assertEquals("com.example.game", detail.getDetailInfo().getPkgname());
        // the label keeps the space before the name
        assertEquals(detail.getString(R.string.ranking_detail_developers_name_tv) + "Rank Co",
                ((TextView) detail.findViewById(R.id.tv_developer)).getText().toString());
        assertTrue(detail.getString(R.string.ranking_detail_developers_name_tv).endsWith(" "));
    }
}
