package com.galtenor.kxqp.community.adapter.base;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// MultiAdapter's rows in a list 100 px high; a row scrolled off the top leaves the window and is kept in the view cache.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class MultiAdapterTest {

    private static AdapterItem row() {
        return new AdapterItem() {
            @Override
            public int getItemViewType() {
                return 2000;
            }

            @Override
            public boolean areItemsTheSame(@NonNull AdapterItem other) {
                return other == this;
            }

            @Override
            public boolean areContentsTheSame(@NonNull AdapterItem other) {
                return other == this;
            }
        };
    }

    @Test
    public void rowScrolledOffIsToldItDetached() {
        List<String> told = new ArrayList<>();
        MultiAdapter adapter = new MultiAdapter() {
            @Override
            protected LoadingStateViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
                View view = new View(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(100, 60));
                return new BaseMultiViewHolder(view) {
                    @Override
                    public void onAttach() {
                        told.add("attach");
                    }

                    @Override
                    public void onDetach() {
                        told.add("detach");
                    }
                };
            }
        };
        adapter.noLoadMore();
        List<AdapterItem> rows = new ArrayList<>();
        for (int i = 0; i < 5; i++) rows.add(row());
        adapter.submitList(rows);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 100, 100);
        list.scrollBy(0, 130);
        assertEquals("[detach, detach]", told.toString());
    }
}
