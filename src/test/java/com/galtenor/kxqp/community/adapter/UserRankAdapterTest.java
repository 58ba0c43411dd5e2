package com.galtenor.kxqp.community.adapter;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.community.model.entity.UserRankItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The app detail's player ranking list as AppDetailUserRankFragment fills it: a first page, then a further page appended.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class UserRankAdapterTest {

    private static UserRankItem player(int rid) {
        return new UserRankItem(rid, "player" + rid, "", "1h", 1);
    }

    @Test
    public void appendedPageIsToldAsRowsInsertedBeforeTheFooter() {
        UserRankAdapter adapter = new UserRankAdapter(RuntimeEnvironment.getApplication(), 0, new ArrayList<>());
        adapter.replaceItems(new ArrayList<>(Arrays.asList(player(1), player(2))));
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
        adapter.appendItems(new ArrayList<>(Arrays.asList(player(3), player(4))));
        assertEquals(Collections.singletonList("inserted 2+2"), told);
        assertEquals(5, adapter.getItemCount());
    }
}
