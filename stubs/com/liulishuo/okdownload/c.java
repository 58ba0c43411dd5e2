/*
 * Stand-in for okdownload's download task (com.liulishuo.okdownload, called here by the shrunk
 * names the app's code uses; the served jar has only the full names). It downloads the url into
 * the file on a worker thread with HttpURLConnection and reports to the listener on the main thread.
 */
package com.liulishuo.okdownload;

import android.os.Handler;
import android.os.Looper;

import com.liulishuo.okdownload.a.i.b;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class c {
    private final String url;
    private final File file;

    c(String url, File file) {
        this.url = url;
        this.file = file;
    }

    /** The file the download is written to. */
    public File m() {
        return file;
    }

    /** Starts the download in the background; listener gets its calls on the main thread. */
    public void a(final b listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        final g speed = new g();
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.a(c.this);
                    }
                });
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    final int code = connection.getResponseCode();
                    final Map<String, List<String>> headers = connection.getHeaderFields();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.a(c.this, 0, code, headers);
                        }
                    });
                    if (code / 100 != 2) {
                        throw new java.io.IOException("HTTP " + code + " for " + url);
                    }
                    final com.liulishuo.okdownload.a.a.b info =
                            new com.liulishuo.okdownload.a.a.b(connection.getContentLength());
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.a(c.this, info, false, new com.liulishuo.okdownload.a.i.a.b.b_2());
                        }
                    });
                    File parent = file.getParentFile();
                    if (parent != null) {
                        parent.mkdirs();
                    }
                    long offset = 0;
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            offset += read;
                            final long current = offset;
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.a(c.this, current, speed);
                                }
                            });
                        }
                    }
                    end(main, listener, com.liulishuo.okdownload.a.b.a.COMPLETED, null, speed);
                } catch (Exception e) {
                    end(main, listener, com.liulishuo.okdownload.a.b.a.ERROR, e, speed);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }, "okdownload-stand-in");
        worker.start();
    }

    private void end(Handler main, final b listener, final com.liulishuo.okdownload.a.b.a cause,
                     final Exception error, final g speed) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.a(c.this, cause, error, speed);
            }
        });
    }

    /** Builder of a task: a(url, file), then a(). */
    public static class a {
        private final String url;
        private final File file;

        public a(String url, File file) {
            this.url = url;
            this.file = file;
        }

        public c a() {
            return new c(url, file);
        }
    }
}
