package com.zero.support.recycler.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.DiffUtil;

import com.zero.support.recycler.ItemViewHolder;
import com.zero.support.recycler.RecyclerItem;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The manifest's application (KXQPApplication) is not in the build until the start's cycle compiles.
@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class ListDifferTest {

    static class Row implements RecyclerItem {
        final String name;

        Row(String name) {
            this.name = name;
        }

        @Override
        public void onItemClick(View v, ItemViewHolder holder) {
        }

        @Override
        public boolean onItemLongClick(View v, ItemViewHolder holder) {
            return false;
        }
    }

    @Test
    public void itemsShowOnlyAfterSubmitAndADiffArrivesForABackgroundSubmit() throws InterruptedException {
        ListDiffer differ = new ListDiffer();
        AtomicInteger changes = new AtomicInteger();
        AtomicReference<DiffUtil.DiffResult> diff = new AtomicReference<>();
        differ.addListener(new ListDiffer.DiffListener() {
            @Override
            public void onChanged() {
                changes.incrementAndGet();
            }

            @Override
            public void onDiffResult(DiffUtil.DiffResult result) {
                diff.set(result);
            }
        });
        assertEquals(1, changes.get());

        Row a = new Row("a");
        Row b = new Row("b");
        differ.setItems(Arrays.asList(a, b));
        assertEquals(0, differ.getCurrentCount());
        differ.submit(true);
        assertEquals(2, changes.get());
        assertEquals(2, differ.getCurrentCount());
        differ.submit(true);
        assertEquals(2, changes.get());

        Row c = new Row("c");
        differ.setItems(Arrays.asList(a, b, c));
        differ.submit(false);
        for (int i = 0; i < 200 && diff.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("the background diff was delivered", diff.get());
        assertEquals(3, differ.getCurrentCount());
        assertEquals(c, differ.getItem(2));
    }

    @Test
    public void itemsSetWhileADiffRunsShowOnTheNextSubmit() throws InterruptedException {
        ListDiffer differ = new ListDiffer();
        AtomicInteger diffs = new AtomicInteger();
        differ.addListener(new ListDiffer.DiffListener() {
            @Override
            public void onChanged() {
            }

            @Override
            public void onDiffResult(DiffUtil.DiffResult result) {
                diffs.incrementAndGet();
            }
        });
        Row a = new Row("a");
        Row b = new Row("b");
        differ.setItems(Arrays.asList(a));
        differ.submit(false);
        // The diff of [a] has not been delivered yet.
        differ.setItems(Arrays.asList(a, b));
        for (int i = 0; i < 200 && diffs.get() < 1; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, differ.getCurrentCount());

        differ.submit(false);
        for (int i = 0; i < 200 && diffs.get() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, differ.getCurrentCount());
        assertEquals(b, differ.getItem(1));
    }
}
