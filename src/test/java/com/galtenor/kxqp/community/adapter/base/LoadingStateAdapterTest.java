package com.galtenor.kxqp.community.adapter.base;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.community.adapter.HotPlatesAdapter;
import com.galtenor.kxqp.community.model.entity.Plate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// A list with load more off (HotPlatesAdapter) showing its rows, then switched to the empty-for-child state.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class LoadingStateAdapterTest {

    private static Plate plate(int id) {
        Plate plate = new Plate();
        plate.id = id;
        return plate;
    }

    @Test
    public void emptyForChildWithoutLoadMoreIsToldAsARowInserted() {
        HotPlatesAdapter adapter = new HotPlatesAdapter();
        adapter.submitList(Arrays.asList(plate(3), plate(4)));
        adapter.showContent();
        List<String> told = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int start, int count) {
                told.add("changed " + start + "+" + count);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                told.add("inserted " + start + "+" + count);
            }
        });
        adapter.showEmptyForChild();
        assertEquals(3, adapter.getItemCount());
        assertEquals(Collections.singletonList("inserted 2+1"), told);
    }
}
