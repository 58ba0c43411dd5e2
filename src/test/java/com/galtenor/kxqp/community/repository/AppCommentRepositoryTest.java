package com.galtenor.kxqp.community.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The community server is not reachable here: a failed page request answers null and keeps its page for the retry.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class AppCommentRepositoryTest {

    @Test
    public void failedPageAnswersNullAndIsAskedForAgain() {
        Application app = RuntimeEnvironment.getApplication();
        AppCommentRepository comments = new AppCommentRepository(app, 7);
        assertNull(comments.getComments("hot", true));
        assertEquals(0, comments.getPage());
        assertNull(comments.getComments("hot", false));
        assertEquals(0, comments.getPage());
    }
}
