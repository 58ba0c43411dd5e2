package com.zero.support.core.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Named counters (such as the bytes done of each download chunk) kept in a small JSON file, so
 * an interrupted download resumes where it stopped.
 */
public class ProgressFile {
    private final File file;
    private JSONObject values;

    public ProgressFile(File file) {
        this.file = file;
    }

    private JSONObject values() {
        if (values == null) {
            values = new JSONObject();
            if (file.exists()) {
                try (InputStream in = new FileInputStream(file)) {
                    byte[] data = new byte[(int) file.length()];
                    int read = 0;
                    while (read < data.length) {
                        int n = in.read(data, read, data.length - read);
                        if (n < 0) {
                            break;
                        }
                        read += n;
                    }
                    values = new JSONObject(new String(data, 0, read, StandardCharsets.UTF_8));
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return values;
    }

    public synchronized long getLong(String key, long defaultValue) {
        return values().optLong(key, defaultValue);
    }

    public synchronized void put(String key, long value) {
        try {
            values().put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(values.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized void delete() {
        values = new JSONObject();
        file.delete();
    }
}
