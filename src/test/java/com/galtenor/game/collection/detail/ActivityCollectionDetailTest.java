package com.galtenor.game.collection.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.galtenor.game.collection.R;
import com.galtenor.kxqp.KeyedApplication;

import io.github.prototypez.appjoint.AppJoint;
import io.github.prototypez.service.collection.ICollectionRouter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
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
}
