package com.galtenor.kxqp.gs.ui.container;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The paged list inside a container card: the loaded pages' rows, then the load-more footer.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class NestedRecyclerAdapterTest {

    private static JSONObject page(String... names) {
        JSONArray items = new JSONArray();
        for (String name : names) {
            JSONObject row = new JSONObject();
            row.put("type", "app");
            row.put("name", name);
            items.add(row);
        }
        JSONObject page = new JSONObject();
        page.put("hasMore", true);
        page.put("items", items);
        return page;
    }

    // A second page is told to the list as its own rows inserted after the first page's rows.
    @Test
    public void secondPageIsInsertedAfterTheFirstPage() {
        NestedRecyclerAdapter adapter = new NestedRecyclerAdapter(RuntimeEnvironment.getApplication());
        adapter.updateData(page("Tanks", "Ships"));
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

        adapter.updateData(page("Planes"));

        assertEquals(Arrays.asList("inserted 2+1"), told);
        assertEquals(4, adapter.getItemCount());
    }
}
