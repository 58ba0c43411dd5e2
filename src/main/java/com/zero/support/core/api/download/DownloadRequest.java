package com.zero.support.core.api.download;

import java.io.File;

import okhttp3.OkHttpClient;

/**
 * What to download: the url, the target file (written from offset on), the expected length (-1
 * if unknown), how many chunks to fetch at once and the expected MD5 (null to skip the check).
 * Requests for the same url and file are the same task.
 */
public class DownloadRequest {
    private final String url;
    private final File file;
    private final long offset;
    private final long length;
    private final int chunkCount;
    private final String checksum;
    private final OkHttpClient client;
    /**
     * A cancelled task for this request, whose finished result the next task may take over.
     */
    DownloadTask previousTask;

    public DownloadRequest(String url, File file, long offset, long length, int chunkCount, String checksum,
                           OkHttpClient client) {
        this.url = url;
        this.file = file;
        this.offset = offset;
        this.length = length;
        this.chunkCount = Math.max(1, chunkCount);
        this.checksum = checksum;
        this.client = client;
    }

    public String getUrl() {
        return url;
    }

    public File getFile() {
        return file;
    }

    public long getOffset() {
        return offset;
    }

    public long getLength() {
        return length;
    }

    public int getChunkCount() {
        return chunkCount;
    }

    public String getChecksum() {
        return checksum;
    }

    public OkHttpClient getClient() {
        return client;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DownloadRequest)) {
            return false;
        }
        DownloadRequest other = (DownloadRequest) o;
        return url.equals(other.url) && file.equals(other.file);
    }

    @Override
    public int hashCode() {
        return url.hashCode() * 31 + file.hashCode();
    }
}
