package com.galtenor.kxqp.gs.ui.search.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galtenor.kxqp.gs.storage.GameDao;
import com.galtenor.kxqp.gs.ui.search.result.SearchResultFragment;
import com.mibelor.ggspace.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class GlobalSearchActivityTest {

    @Test
    public void historyIsShownAsTagsAndATagSearchShowsTheResultPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GameDao.getInstance(app).addHistory("minecraft");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ViewGroup tags = search.findViewById(R.id.ll_history_search);
        for (int i = 0; i < 100 && tags.getChildCount() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, tags.getChildCount());
        TextView tag = (TextView) tags.getChildAt(0);
        assertEquals("minecraft", tag.getText().toString());
        assertEquals(View.VISIBLE, search.findViewById(R.id.rl_history_action).getVisibility());

        tag.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("minecraft", ((EditText) search.findViewById(R.id.et_search)).getText().toString());
        assertEquals(View.VISIBLE, search.findViewById(R.id.result_layout).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.rl_history_recommend).getVisibility());
        assertTrue(search.getSupportFragmentManager().findFragmentById(R.id.fl_search_content) instanceof SearchResultFragment);
    }
}
