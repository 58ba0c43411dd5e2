package com.android.spush.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.spush.PushItem;
import com.android.spush.SPushDBHelper;
import com.galtenor.kxqp.ui.InformationCenterActivity;
import com.mibelor.ggspace.main.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The message center: on the push side's "new messages" broadcast, the stored push messages give its entries their
// unread counts; an entry opens its list.
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
@RunWith(RobolectricTestRunner.class)
public class NotificationCenterActivityTest {
    // Start-up work on background threads may fail on the servers, which are not reachable; collected only.
    private final List<Throwable> background = new CopyOnWriteArrayList<>();

    private static PushItem message(long id, int subType, String title, long createTime, int read) {
        PushItem item = new PushItem();
        item.id = id;
        item.category = "notify";
        item.subType = subType;
        item.title = title;
        item.createTime = createTime;
        item.read = read;
        return item;
    }

    private static String text(View entry, int id) {
        TextView view = entry.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    // the unread count of the first entry, once the entries are there
    private static String unread(RecyclerView entries) {
        if (entries.getAdapter().getItemCount() == 0) {
            return "";
        }
        RecyclerView.ViewHolder holder = entries.getAdapter().createViewHolder(entries, 0);
        entries.getAdapter().bindViewHolder(holder, 0);
        return text(holder.itemView, R.id.tv_unread);
    }

    @Test
    public void storedMessagesCountAsUnreadOnTheirEntriesAndTheSystemEntryOpensItsList() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        Application app = RuntimeEnvironment.getApplication();
        SPushDBHelper store = SPushDBHelper.getInstance(app);
        store.saveItem(message(1, 1, "Maintenance tonight", 1000, 0));
        store.saveItem(message(2, 2, "New version", 2000, 0));
        store.saveItem(message(3, 6, "Old notice", 500, 1));
        store.saveItem(message(4, 5, "Game updated", 3000, 0));

        NotificationCenterActivity page = Robolectric.buildActivity(NotificationCenterActivity.class).setup().get();
        // the push side announces newly stored messages to the open message center
        app.sendBroadcast(new Intent(app.getPackageName() + ".hasNewPushMsg"));
        RecyclerView entries = page.findViewById(R.id.rv_notification_type);
        for (int i = 0; i < 500 && unread(entries).isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // a user without real-name verification sees the system and the game entries only
        assertEquals(background.toString(), 2, entries.getAdapter().getItemCount());
        entries.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        entries.layout(0, 0, 1080, 600);
        assertEquals(app.getString(R.string.notification_system), text(entries.getChildAt(0), R.id.tv_name));
        assertEquals("2", text(entries.getChildAt(0), R.id.tv_unread));
        assertEquals(app.getString(R.string.game_dynamic), text(entries.getChildAt(1), R.id.tv_name));
        assertEquals("1", text(entries.getChildAt(1), R.id.tv_unread));

        entries.getChildAt(0).performClick();
        Intent list = shadowOf(page).getNextStartedActivity();
        assertEquals(InformationCenterActivity.class.getName(), list.getComponent().getClassName());
    }
}
