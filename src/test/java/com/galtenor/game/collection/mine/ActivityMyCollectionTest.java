package com.galtenor.game.collection.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.game.collection.R;
import com.galtenor.game.collection.dialog.AddToCollectionDialog;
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
import org.robolectric.shadows.ShadowDialog;

// "My collections", opened as the mine tab opens it: through the collection router the start registers.
@Config(application = KeyedApplication.class)
@RunWith(RobolectricTestRunner.class)
public class ActivityMyCollectionTest {
    // Start-up work on background threads fails on the hidden AES key (see HelloActivityTest); only collected here.
    private final List<Throwable> background = new CopyOnWriteArrayList<>();

    @Test
    public void routerOpensMyCollectionsWithBothSectionHeaders() {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        Application app = RuntimeEnvironment.getApplication();
        // the calling screen (the mine tab's activity) opens it
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppJoint.service(ICollectionRouter.class).invokeMyCollections(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ActivityMyCollection.class.getName(), intent.getComponent().getClassName());

        ActivityMyCollection activity = Robolectric.buildActivity(ActivityMyCollection.class, intent).setup().get();

        assertEquals(app.getString(R.string.collection_mine_title),
                ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // the servers can't be reached: the created and the collected lists stay empty under their headers
        RecyclerView list = activity.findViewById(R.id.rv_collection);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(AdapterMyCollection.TYPE_CREATED_HEADER, list.getAdapter().getItemViewType(0));
        assertEquals(AdapterMyCollection.TYPE_OTHERS_HEADER, list.getAdapter().getItemViewType(1));
    }

    // The add-to-collection dialog's create form: its "Private" reads on the dialog's white panel.
    @Test
    public void theCreateFormsWordsReadOnTheAddToCollectionPanel() {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        AddToCollectionDialog.show(Robolectric.buildActivity(AppCompatActivity.class).setup().get());
        Dialog dialog = ShadowDialog.getLatestDialog();
        int ground = ((ColorDrawable) dialog.findViewById(R.id.layout_container).getBackground()).getColor();
        TextView label = dialog.findViewById(R.id.tv_private);
        assertEquals("Private", label.getText().toString());
        assertTrue(ColorUtils.calculateContrast(ColorUtils.compositeColors(label.getCurrentTextColor(), ground), ground) >= 3);
    }
}
