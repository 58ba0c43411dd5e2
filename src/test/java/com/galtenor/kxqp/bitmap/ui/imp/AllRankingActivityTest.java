package com.galtenor.kxqp.bitmap.ui.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.bitmap.bean.ResponsePreview;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.task.store.common.FailAndTryView;
import com.mibelor.ggspace.main.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The all-rankings page: the store's server is not reachable here, so the page first shows its failed state;
// an answer handed in then shows one row per ranking, and picking a row hands its id back.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class AllRankingActivityTest {
    private final List<Throwable> background = new CopyOnWriteArrayList<>();

    @Test
    public void showsTheRankingsOfAnAnswerAndHandsBackThePickedOne() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllRankingActivity.class)
                .putIntegerArrayListExtra("ids", new ArrayList<>(Arrays.asList(4, 12)));
        AllRankingActivity page = Robolectric.buildActivity(AllRankingActivity.class, intent).setup().get();
        FailAndTryView fail = page.findViewById(R.id.fail_view);
        for (int i = 0; i < 300 && fail.getState() != FailAndTryView.STATE_FAILED; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(FailAndTryView.STATE_FAILED, fail.getState());

        ResponseData<List<ResponsePreview>> answer = RankingRepository.getInstance(page).parsePreviewResponse(
                "{\"code\":0,\"data\":[{\"cate\":\"4\",\"cateDesc\":\"Hot\",\"list\":[{\"name\":\"Tanks\",\"pkg\":\"com.example.tanks\"},"
                        + "{\"name\":\"Planes\",\"pkg\":\"com.example.planes\"}]},{\"cate\":\"12\",\"cateDesc\":\"New\",\"list\":[]}]}");
        assertEquals(2, answer.data.size());
        page.setPreviewListData(answer.data);
        ShadowLooper.idleMainLooper();
        RecyclerView list = page.findViewById(R.id.recycler_view);
        View root = list.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);

        assertEquals(View.GONE, fail.getVisibility());
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0);
        assertEquals("Hot", ((TextView) first.findViewById(R.id.title)).getText().toString());
        View firstApp = ((android.view.ViewGroup) first.findViewById(R.id.linear_list)).getChildAt(1);
        assertEquals("Planes", ((TextView) firstApp.findViewById(R.id.preview_name)).getText().toString());
        // its rank number reads on the list's white
        assertTrue(ColorUtils.calculateContrast(((TextView) firstApp.findViewById(R.id.preview_index)).getCurrentTextColor(), Color.WHITE) >= 3);

        list.getChildAt(1).performClick();
        assertEquals(200, Shadows.shadowOf(page).getResultCode());
        assertEquals(12, Shadows.shadowOf(page).getResultIntent().getIntExtra("rankId", -1));
    }
}
