package com.galtenor.kxqp.gs.ui.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.gs.view.folder.FileAdapter;
import com.galtenor.kxqp.gs.view.folder.FolderView;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@Config(application = Application.class)
@RunWith(RobolectricTestRunner.class)
public class FolderFragmentTest {

    @Test
    public void folderPageBrowsesFoldersAndApksAndBackGoesUp() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File games = new File(root, "Games");
        assertTrue(games.mkdirs() || games.isDirectory());
        assertTrue(new File(games, "b.apk").createNewFile());
        assertTrue(new File(root, "a.apk").createNewFile());
        assertTrue(new File(root, "notes.txt").createNewFile());

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FolderFragment page = new FolderFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ShadowLooper.idleMainLooper();

        FolderView folder = activity.findViewById(ResourceUtil2.getId(activity, "folderView"));
        ListView list = folder.getListView();
        FileAdapter rows = (FileAdapter) list.getAdapter();
        // Folders first, then APK files; other files are not listed.
        assertEquals(2, rows.getCount());
        assertEquals("Games", rows.getFile(0).getName());
        assertEquals("a.apk", rows.getFile(1).getName());

        list.performItemClick(null, 0, 0);
        assertEquals(1, rows.getCount());
        assertEquals("b.apk", rows.getFile(0).getName());

        // Back first goes up to the root, then lets the screen close.
        assertFalse(page.canBackPress());
        assertEquals(2, rows.getCount());
        assertTrue(page.canBackPress());
    }
}
