package com.galtenor.kxqp.gs.util;

import android.content.Context;

import com.galtenor.kxqp.util.FileUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The space-use analysis of the engineering page: walks the app's folders and writes what takes
 * the room into a report file, in a folder of its own (the page zips that folder and shares it).
 * A folder whose name holds one of the "rock words" is reported as one line with its total size;
 * a file is reported when it is at least minKeepLength bytes long or its name is one of the exact
 * names.
 */
public class CacheScanner {

    private final Context context;
    private final long minKeepLength;
    private final Set<String> rockWords;
    private final Set<String> exactNames;
    private final List<String> scanPaths = new ArrayList<>();

    public CacheScanner(Context context, long minKeepLength, Set<String> rockWords, Set<String> exactNames) {
        this.context = context;
        this.minKeepLength = minKeepLength;
        this.rockWords = rockWords;
        this.exactNames = exactNames;
    }

    public void addScanPath(String path) {
        if (path != null && !scanPaths.contains(path)) {
            scanPaths.add(path);
        }
    }

    /** Scans the paths added and returns the report file's path, or null when it can't be written. */
    public String writeReport() {
        File reportDir = new File(context.getCacheDir(), "space_analysis");
        FileUtil.deleteDir(reportDir);
        if (!reportDir.mkdirs()) {
            return null;
        }
        File report = new File(reportDir, "space_report.txt");
        StringBuilder text = new StringBuilder();
        for (String path : scanPaths) {
            File root = new File(path);
            List<String> lines = new ArrayList<>();
            long total = scan(root, lines);
            text.append(path).append('\t').append(total).append('\n');
            for (String line : lines) {
                text.append(line).append('\n');
            }
            text.append('\n');
        }
        try (FileWriter writer = new FileWriter(report)) {
            writer.write(text.toString());
        } catch (IOException e) {
            return null;
        }
        return report.getAbsolutePath();
    }

    /** Returns the size of file (a folder's: of all it holds), adding the lines to report. */
    private long scan(File file, List<String> lines) {
        if (file.isFile()) {
            long length = file.length();
            if (length >= minKeepLength || exactNames.contains(file.getName())) {
                lines.add(file.getAbsolutePath() + '\t' + length);
            }
            return length;
        }
        File[] children = file.listFiles();
        if (children == null) {
            return 0;
        }
        boolean rock = isRock(file.getName());
        long total = 0;
        for (File child : children) {
            total += scan(child, rock ? new ArrayList<>() : lines);
        }
        if (rock) {
            lines.add(file.getAbsolutePath() + "/\t" + total);
        }
        return total;
    }

    private boolean isRock(String name) {
        for (String word : rockWords) {
            if (name.contains(word)) {
                return true;
            }
        }
        return false;
    }
}
