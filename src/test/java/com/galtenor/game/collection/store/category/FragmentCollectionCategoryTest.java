package com.galtenor.game.collection.store.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.game.collection.R;
import com.galtenor.game.collection.bean.CollectionCategoryBean;
import com.galtenor.kxqp.KeyedApplication;
import com.galtenor.kxqp.gs.util.NetUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

// A tab of the collection store (FragmentStoreCollection pages one per category), hosted in an activity.
@Config(application = KeyedApplication.class)
@RunWith(RobolectricTestRunner.class)
public class FragmentCollectionCategoryTest {
    // Start-up work on background threads fails on the hidden AES key (see HelloActivityTest); only collected here.
    private final List<Throwable> background = new CopyOnWriteArrayList<>();

    private static List<CollectionCategoryBean> categories(int count) {
        List<CollectionCategoryBean> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            CollectionCategoryBean category = new CollectionCategoryBean();
            category.title = "Collection " + i;
            list.add(category);
        }
        return list;
    }

    // A second page comes in below the first five cards: the list hears of five rows inserted at row 5.
    @Test
    public void nextPageOfCategoriesIsInsertedBelowTheFirst() {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentCollectionCategory tab = new FragmentCollectionCategory(0);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        RecyclerView list = tab.getView().findViewById(R.id.rv_favourite);
        tab.onDataLoaded(true, categories(5));
        List<Integer> inserted = new ArrayList<>();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.addAll(Arrays.asList(positionStart, itemCount));
            }
        });
        tab.onLoadMore();
        tab.onDataLoaded(true, categories(5));
        assertEquals(Arrays.asList(5, 5), inserted);
    }

    // The system recreates the tab (a rotation): it comes back and asks the server for its own category again.
    @Test
    public void recreatedTabLoadsItsCategoryAgain() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        List<String> sent = new CopyOnWriteArrayList<>();
        NetUtils.setInterceptor(chain -> {
            if (chain.request().url().toString().endsWith("/gamelist/index")) {
                Buffer body = new Buffer();
                chain.request().body().writeTo(body);
                sent.add(body.readUtf8());
            }
            return chain.proceed(chain.request());
        });
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new FragmentCollectionCategory(1)).commitNow();
        controller.recreate();
        for (int i = 0; i < 100 && sent.size() < 2; i++) {
            Thread.sleep(100);
        }
        assertEquals(2, sent.size());
        for (String request : sent) {
            assertTrue(request, request.contains("\"type\":1"));
        }
    }
}
