package com.galtenor.game.collection.bus;

import static org.junit.Assert.assertEquals;

import com.galtenor.game.collection.event.CollectionDeletedEvent;
import com.galtenor.game.collection.event.FavouriteChangedEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The manifest's application (KXQPApplication) is not in the build until the start's cycle compiles.
@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class EventBus2Test {

    public static class ListScreen {
        final List<Long> removed = new ArrayList<>();

        @Subscribe
        public void onCollectionDeleted(CollectionDeletedEvent event) {
            if (event.deleted) {
                removed.add(event.collectionId);
            }
        }
    }

    public static class ClosingScreen extends ListScreen {
        @Subscribe
        public void onClosed(CollectionDeletedEvent event) {
            EventBus2.getInstance().unregister(this);
        }
    }

    @Test
    public void screensThatUnregisterWhileHandlingAnEventAllGetIt() {
        EventBus2 bus = EventBus2.getInstance();
        ClosingScreen first = new ClosingScreen();
        ClosingScreen second = new ClosingScreen();
        bus.register(first);
        bus.register(second);
        try {
            bus.post(new CollectionDeletedEvent(3, true));
        } finally {
            bus.unregister(first);
            bus.unregister(second);
        }
        assertEquals(List.of(3L), first.removed);
        assertEquals(List.of(3L), second.removed);
    }

    @Test
    public void subscribersGetPostedEventsAndSubtypesUntilUnregistered() {
        EventBus2 bus = EventBus2.getInstance();
        ListScreen screen = new ListScreen();
        bus.register(screen);
        bus.post(new CollectionDeletedEvent(7, true));
        bus.post(new FavouriteChangedEvent(false, 8));
        bus.post("not a collection event");
        bus.unregister(screen);
        bus.post(new CollectionDeletedEvent(9, true));
        assertEquals(List.of(7L, 8L), screen.removed);
    }
}
