package com.galtenor.game.collection.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.game.collection.R;
import com.galtenor.game.collection.bean.CollectionMineBean;
import com.galtenor.game.collection.dialog.AdaptorAddCollection;
import com.galtenor.game.collection.dialog.AddToCollectionDialog;
import com.galtenor.kxqp.KeyedApplication;

import io.github.prototypez.appjoint.AppJoint;
import io.github.prototypez.service.collection.ICollectionRouter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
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

    // Back, the created header's add and each row's share and more show faces that read on the page's white.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void backAddShareAndMoreShowFacesThatRead() {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMyCollection.class);
        ActivityMyCollection activity = Robolectric.buildActivity(ActivityMyCollection.class, intent).setup().visible().get();
        // the presenter's answers: one created and one collected collection
        List<CollectionMineBean> created = new ArrayList<>();
        List<CollectionMineBean> others = new ArrayList<>();
        created.add(new CollectionMineBean());
        others.add(new CollectionMineBean());
        activity.showCreatedList(true, created);
        activity.showOthersList(true, others);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.LayoutManager rows = ((RecyclerView) activity.findViewById(R.id.rv_collection)).getLayoutManager();
        for (View face : new View[] {activity.findViewById(R.id.iv_back), rows.findViewByPosition(0).findViewById(R.id.iv_add),
                rows.findViewByPosition(1).findViewById(R.id.iv_share), rows.findViewByPosition(1).findViewById(R.id.iv_more),
                rows.findViewByPosition(3).findViewById(R.id.iv_share), rows.findViewByPosition(3).findViewById(R.id.iv_more)}) {
            assertTrue(readsOnWhite(face));
        }
    }

    // Each header's expand control, open and folded, and the add-to-collection dialog's mark, picked and not, read on white.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void expandAndSelectionMarksReadInBothStates() {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMyCollection.class);
        ActivityMyCollection activity = Robolectric.buildActivity(ActivityMyCollection.class, intent).setup().visible().get();
        RecyclerView.LayoutManager rows = ((RecyclerView) activity.findViewById(R.id.rv_collection)).getLayoutManager();
        AddToCollectionDialog.launch(activity, 1);
        RecyclerView favourites = ShadowDialog.getLatestDialog().findViewById(R.id.rv_favourite);
        ((AdaptorAddCollection) favourites.getAdapter()).setData(Collections.singletonList(new CollectionMineBean()));
        shadowOf(Looper.getMainLooper()).idle();
        for (int tap = 0; tap < 2; tap++) {
            View[] rowsNow = {rows.findViewByPosition(0), rows.findViewByPosition(1), favourites.getLayoutManager().findViewByPosition(0)};
            View[] marks = {rowsNow[0].findViewById(R.id.iv_expand), rowsNow[1].findViewById(R.id.iv_expand), rowsNow[2].findViewById(R.id.iv_selected)};
            for (int i = 0; i < 3; i++) {
                assertEquals(i < 2 ? tap == 0 : tap == 1, marks[i].isSelected());
                assertTrue(readsOnWhite(marks[i]));
                rowsNow[i].performClick();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static boolean readsOnWhite(View face) {
        Bitmap shot = Bitmap.createBitmap(face.getWidth(), face.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(shot).drawColor(Color.WHITE);
        face.draw(new Canvas(shot));
        int seen = 0;
        for (int x = 0; x < shot.getWidth(); x++) {
            for (int y = 0; y < shot.getHeight(); y++) {
                if (ColorUtils.calculateContrast(shot.getPixel(x, y), Color.WHITE) >= 3) seen++;
            }
        }
        return seen > shot.getWidth() * shot.getHeight() / 10;
    }
}
