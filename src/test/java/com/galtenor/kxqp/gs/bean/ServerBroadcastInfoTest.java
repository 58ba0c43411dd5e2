package com.galtenor.kxqp.gs.bean;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The notices the subscribe card shows, merged with the server's next answer (SubscribeCard.filterItems).
@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class ServerBroadcastInfoTest {

    // The server sends one of two shown notices again, past its local end time: that notice goes, the other stays.
    @Test
    public void anExpiredRepeatTakesOnlyItsOwnNoticeOffTheCard() {
        List<ServerBroadcastInfo.BroadcastItem> shown = new ArrayList<>(List.of(notice(1, 0), notice(2, 0)));
        List<ServerBroadcastInfo.BroadcastItem> answer = new ArrayList<>(List.of(notice(1, 1)));

        List<ServerBroadcastInfo.BroadcastItem> result =
                ServerBroadcastInfo.getNewPushSeverInfo(answer, shown, RuntimeEnvironment.getApplication());

        assertEquals(1, result.size());
        assertEquals(2, result.get(0).msgId);
    }

    private static ServerBroadcastInfo.BroadcastItem notice(int msgId, long localEndTime) {
        ServerBroadcastInfo.BroadcastItem item = new ServerBroadcastInfo.BroadcastItem();
        item.msgId = msgId;
        item.title = "notice " + msgId;
        item.localEndTime = localEndTime;
        return item;
    }
}
