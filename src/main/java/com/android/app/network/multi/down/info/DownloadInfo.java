package com.android.app.network.multi.down.info;

/**
 * A download that may resume from saved thread ranges: threadNum ranges, each writing from
 * startPos[i] up to endPos[i] (inclusive), into the temp file.
 */
public class DownloadInfo extends com.android.app.network.multi.down.model.DownloadInfo {
    public int threadNum;
    public long[] startPos;
    public long[] endPos;

    public DownloadInfo(com.android.app.network.multi.down.core.DownloadRecord record) {
        super(record);
    }

    public String getTempFilePath() {
        return getLocalPath();
    }

    /** Takes over saved ranges before the download starts. */
    @Override
    public void prepare() {
        if (startPos == null || endPos == null || startPos.length != endPos.length || startPos.length == 0) {
            return;
        }
        blockCount = startPos.length;
        positions = startPos.clone();
        endPositions = endPos.clone();
        startPositions = new long[blockCount];
        for (int i = 1; i < blockCount; i++) {
            startPositions[i] = endPositions[i - 1] + 1;
        }
        probe = false;
    }
}
