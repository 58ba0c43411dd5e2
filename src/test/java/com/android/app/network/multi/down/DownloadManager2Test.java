package com.android.app.network.multi.down;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.android.app.network.multi.database.DownloadDao;
import com.android.app.network.multi.down.bean.DownloadInfo;
import com.android.app.network.multi.down.bean.TaskStore;
import com.android.app.network.multi.down.core.DownloadRecord;
import com.galtenor.kxqp.gs.multi.down.md5check.Md5Checker;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The block downloader (the free-install games' MultiDownloader is one) against a server of the test's own on this
// machine: the URL is the record's own input.
@Config(application = Application.class)
@RunWith(RobolectricTestRunner.class)
public class DownloadManager2Test {
    private final byte[] body = new byte[50000];
    private final BlockingQueue<String> events = new ArrayBlockingQueue<>(100);
    private HttpServer server;
    private Application app;
    private DownloadManager2 manager;
    private volatile String rowWhileRunning;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < body.length; i++) body[i] = (byte) (i * 7);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/game.apk", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            exchange.sendResponseHeaders(206, body.length - from);
            try (OutputStream out = exchange.getResponseBody()) { out.write(body, from, body.length - from); }
        });
        server.start();
        app = RuntimeEnvironment.getApplication();
        manager = new DownloadManager2(app, new TaskStore() {
            public void onStart(DownloadInfo info) { }
            public void onRejected(DownloadInfo info, DownloadInfo exist) { events.add("rejected"); }
            public void onProgress(DownloadInfo info, long downloaded) {
                DownloadDao.getInstance(app).query(info.info.filePath, (Cursor c) -> {
                    if (rowWhileRunning == null && c.moveToNext()) rowWhileRunning = c.getString(c.getColumnIndex("url"));
                });
            }
            public void persist(DownloadInfo info) { }
            public void onComplete(DownloadInfo info) { events.add("complete"); }
            public void onError(DownloadManager2 m, DownloadInfo info) { events.add("error " + info.errorCode); }
            public void onIdle() { }
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private DownloadRecord record(String name) {
        DownloadRecord record = new DownloadRecord();
        record.url = "http://localhost:" + server.getAddress().getPort() + "/game.apk";
        record.filePath = new File(app.getFilesDir(), name).getPath();
        record.size = body.length;
        record.resumeMode = 1;
        return record;
    }

    @Test
    public void fileIsDownloadedAndItsRowKeptUntilDone() throws Exception {
        DownloadRecord record = record("game.apk");
        manager.start(new DownloadInfo(record));

        assertEquals("complete", events.poll(20, TimeUnit.SECONDS));
        assertArrayEquals(body, Files.readAllBytes(new File(record.filePath).toPath()));
        assertFalse(new File(record.filePath + ".tmp").exists());
        assertEquals(record.url, rowWhileRunning);
        DownloadDao.getInstance(app).query(record.filePath, c -> assertFalse(c.moveToNext()));
    }

    @Test
    public void md5MismatchIsReportedAndTheFileNotMovedIntoPlace() throws Exception {
        manager.addChecker("md5", Md5Checker.getInstance());
        DownloadRecord record = record("bad.apk");
        record.md5 = "00000000000000000000000000000000";
        record.checkerName = "md5";
        manager.start(new DownloadInfo(record));

        assertEquals("error 31", events.poll(20, TimeUnit.SECONDS));
        assertFalse(new File(record.filePath).exists());
    }

    @Test
    public void resumedPartIsKeptWhenTheServerIgnoresTheRange() throws Exception {
        server.createContext("/whole.apk", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
        });
        DownloadRecord record = record("resumed.apk");
        record.url = record.url.replace("/game.apk", "/whole.apk");
        DownloadInfo info = new DownloadInfo(record);
        byte[] saved = Arrays.copyOf(body, 20000);
        Files.write(new File(info.getLocalPath()).toPath(), saved);
        info.positions[0] = saved.length;
        manager.start(info);

        String event = events.poll(20, TimeUnit.SECONDS);
        assertArrayEquals(saved, Files.readAllBytes(new File(info.getLocalPath()).toPath()));
        assertEquals("error 1", event);
    }

    @Test
    public void secondStartOfARunningDownloadIsRejected() throws Exception {
        DownloadRecord record = record("twice.apk");
        manager.start(new DownloadInfo(record));
        manager.start(new DownloadInfo(record));
        assertEquals("rejected", events.poll(20, TimeUnit.SECONDS));
        assertTrue(events.poll(20, TimeUnit.SECONDS).startsWith("complete"));
    }
}
