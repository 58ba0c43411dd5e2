package com.galtenor.game.collection.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import com.galtenor.game.collection.R;
import com.galtenor.game.collection.bean.CollectionCommentBean;
import com.galtenor.game.collection.mine.ActivityMyCollectionTest;
import com.galtenor.kxqp.KeyedApplication;

import io.github.prototypez.appjoint.AppJoint;
import io.github.prototypez.service.collection.ICollectionRouter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

// A collection's page, opened through the collection router as other modules open it.
@Config(application = KeyedApplication.class)
@RunWith(RobolectricTestRunner.class)
public class ActivityCollectionDetailTest {
    // Start-up work on background threads fails on the hidden AES key (see HelloActivityTest); only collected here.
    private final List<Throwable> background = new CopyOnWriteArrayList<>();

    @Test
    public void collectionWithoutAnIdIsNotFoundAndThePageCloses() {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        Application app = RuntimeEnvironment.getApplication();
        // the calling screen opens it
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppJoint.service(ICollectionRouter.class).invokeCollectionDetail(host, 0);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ActivityCollectionDetail.class.getName(), intent.getComponent().getClassName());

        ActivityCollectionDetail activity = Robolectric.buildActivity(ActivityCollectionDetail.class, intent).setup().get();

        assertTrue(ShadowToast.showedToast(app.getString(R.string.collection_detail_cannot_find)));
        assertTrue(activity.isFinishing());
    }

    // At phone size the list starts below the top bar, so back and options lie under no row, and each shows on the page.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listLiesBelowBackAndOptions() {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCollectionDetail.class).putExtra("cid", 5L);
        ActivityCollectionDetail activity = Robolectric.buildActivity(ActivityCollectionDetail.class, intent).setup().visible().get();
        Rect list = onScreen(activity.findViewById(R.id.rv_collection));
        assertFalse(Rect.intersects(list, onScreen(activity.findViewById(R.id.iv_back))));
        assertFalse(Rect.intersects(list, onScreen(activity.findViewById(R.id.iv_options))));
        for (int id : new int[] {R.id.iv_back, R.id.iv_options}) {
            assertTrue(ActivityMyCollectionTest.readsOnWhite(activity.findViewById(id)));
        }
    }

    // Scrolling to the end loads a second page of comments: the list hears of five rows inserted below the first
    // five (no games: the section row, the count row, then the comments from row 2).
    @Test
    public void nextPageOfCommentsIsInsertedBelowTheFirst() {
        ActivityCollectionDetail activity = openCollection();
        RecyclerView list = activity.findViewById(R.id.rv_collection);
        activity.onCommentsLoaded(true, comments(5));
        List<Integer> inserted = new ArrayList<>();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.addAll(Arrays.asList(positionStart, itemCount));
            }
        });
        activity.onLoadMore();
        activity.onCommentsLoaded(true, comments(5));
        assertEquals(Arrays.asList(7, 5), inserted);
    }

    // After the second page the count row counts the comments of both pages.
    @Test
    public void countRowCountsTheCommentsOfBothPages() {
        ActivityCollectionDetail activity = openCollection();
        RecyclerView list = activity.findViewById(R.id.rv_collection);
        activity.onCommentsLoaded(true, comments(5));
        layOut(list);
        activity.onLoadMore();
        activity.onCommentsLoaded(true, comments(5));
        layOut(list);
        TextView count = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_count);
        assertEquals("10", count.getText().toString());
    }

    private ActivityCollectionDetail openCollection() {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCollectionDetail.class).putExtra("cid", 5L);
        return Robolectric.buildActivity(ActivityCollectionDetail.class, intent).setup().get();
    }

    private static List<CollectionCommentBean> comments(int count) {
        List<CollectionCommentBean> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            CollectionCommentBean comment = new CollectionCommentBean();
            comment.name = "Reader " + i;
            comment.content = "Comment " + i;
            list.add(comment);
        }
        return list;
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static Rect onScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }
}
