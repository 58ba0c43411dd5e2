package com.android.app.network.multi.down.bean;

import android.text.TextUtils;

import com.android.app.network.multi.down.DownloadManager2;
import com.android.app.network.multi.down.core.DownloadRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A download being run by DownloadManager2: its record and its blocks. Block i covers the bytes
 * from its start to endPositions[i] (inclusive); positions[i] is the next byte to write. While
 * the length is unknown the download probes with one block.
 */
public class DownloadInfo {
    private static final long BLOCK_MIN = 5L * 1024 * 1024;
    private static final int BLOCK_MAX = 3;

    public final DownloadRecord info;
    public final Hashtable<Integer, DownloadManager2.DownloadTask> tasks = new Hashtable<>();
    public final List<String> errors = new CopyOnWriteArrayList<>();
    public int blockCount;
    public long[] startPositions;
    public long[] positions;
    public long[] endPositions;
    public boolean probe;
    public volatile boolean deleted;
    public int errorCode;

    public DownloadInfo(DownloadRecord record) {
        this.info = record;
        // Records of the model kind name the target savePath and say resumable.
        if (record.filePath == null) {
            record.filePath = record.savePath;
        }
        if (record.resumable) {
            record.resumeMode = 1;
        }
        if (record.size > 0) {
            blockCount = (int) Math.max(1, Math.min(BLOCK_MAX, record.size / BLOCK_MIN));
            startPositions = new long[blockCount];
            positions = new long[blockCount];
            endPositions = new long[blockCount];
            long blockSize = record.size / blockCount;
            for (int i = 0; i < blockCount; i++) {
                startPositions[i] = i * blockSize;
                positions[i] = startPositions[i];
                endPositions[i] = i == blockCount - 1 ? record.size - 1 : (i + 1) * blockSize - 1;
            }
        } else {
            probe = true;
            blockCount = 1;
            startPositions = new long[]{0};
            positions = new long[]{0};
            endPositions = new long[]{-1};
        }
    }

    /** Called before the download starts; a download that resumes saved ranges takes them here. */
    public void prepare() {
    }

    public String getKey() {
        return info.url + "|" + info.filePath;
    }

    public String getLocalPath() {
        return info.filePath + ".tmp";
    }

    /**
     * Bytes written past the end of block i: negative while bytes remain, 0 when the block is
     * complete, positive when more came than the length allows.
     */
    public int getProgress(int index) {
        long diff = positions[index] - (endPositions[index] + 1);
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, diff));
    }

    public long getDownloadedSize() {
        long total = 0;
        for (int i = 0; i < blockCount; i++) {
            total += positions[i] - startPositions[i];
        }
        return total;
    }

    public void setError(int code, String error) {
        errorCode = code;
        if (error != null) {
            errors.add(error);
        }
        info.state = 3;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(info.url) && !TextUtils.isEmpty(info.filePath);
    }

    public boolean isPersistent() {
        return info.resumeMode != 0;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("url", info.url);
            json.put("path", info.filePath);
            json.put("md5", info.md5);
            json.put("size", info.size);
            json.put("type", info.type);
            json.put("extra", info.extra);
            json.put("state", info.state);
            JSONArray starts = new JSONArray();
            JSONArray pos = new JSONArray();
            JSONArray ends = new JSONArray();
            for (int i = 0; i < blockCount; i++) {
                starts.put(startPositions[i]);
                pos.put(positions[i]);
                ends.put(endPositions[i]);
            }
            json.put("starts", starts);
            json.put("positions", pos);
            json.put("ends", ends);
        } catch (JSONException e) {
            errors.add(String.valueOf(e));
        }
        return json;
    }

    /** True when a saved row describes this same file (same size and md5). */
    public boolean matchesInfo(String json) {
        try {
            JSONObject saved = new JSONObject(json);
            return saved.optLong("size") == info.size
                    && TextUtils.equals(saved.optString("md5", null), info.md5);
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    public String toString() {
        return "DownloadInfo{" + info + ", blocks=" + blockCount + ", probe=" + probe + ", errors=" + errors + '}';
    }
}
