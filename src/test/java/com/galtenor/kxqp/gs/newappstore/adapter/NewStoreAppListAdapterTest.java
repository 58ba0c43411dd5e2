package com.galtenor.kxqp.gs.newappstore.adapter;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The new store's app list: its rows, then the load-more footer.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class NewStoreAppListAdapterTest {

    // A second page of apps is told to the list as rows inserted after the first page's rows, ahead of the footer.
    @Test
    public void nextPageIsInsertedAfterTheFirstPage() {
        NewStoreAppListAdapter adapter = new NewStoreAppListAdapter(RuntimeEnvironment.getApplication(), "store", null, "page");
        adapter.setData(new ArrayList<>(Arrays.asList(new GaltenorAppInfo("com.example.tanks", 0),
                new GaltenorAppInfo("com.example.ships", 0))));
        List<String> told = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                told.add("inserted " + positionStart + "+" + itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                told.add("changed " + positionStart + "+" + itemCount);
            }
        });

        adapter.addData(Arrays.asList(new GaltenorAppInfo("com.example.planes", 0)));

        assertEquals(Arrays.asList("inserted 2+1"), told);
        assertEquals(4, adapter.getItemCount());
    }
}
