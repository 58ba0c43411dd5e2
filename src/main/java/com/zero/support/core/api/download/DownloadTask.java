/*
 * Downloads a request's URL into its target file, either as one chunk or as several byte ranges
 * written into their own regions of the same file. Each chunk runs a ChunkDownloader that reads an
 * HTTP range, an app asset or a local file. The downloader saves how many bytes it has written
 * under the chunk's index in a .json progress file beside the target, and a rerun resumes from
 * that count. compute merges chunk progress into one published Progress and waits for every chunk.
 * It then checks the total length and optional checksum, and deletes the progress file on success.
 */
package com.zero.support.core.api.download;

import android.net.Uri;

import com.zero.support.core.AppContext;
import com.zero.support.core.ThreadUtils;
import com.zero.support.core.io.FileSliceInputStream;
import com.zero.support.core.io.FileSliceOutputStream;
import com.zero.support.core.io.LimitedInputStream;
import com.zero.support.core.io.NullOutputStream;
import com.zero.support.core.util.ChecksumDigest;
import com.zero.support.core.util.ProgressFile;
import com.zero.support.core.error.ErrorException;
import com.zero.support.core.observable.Observer;
import com.zero.support.core.task.CatchingTask;
import com.zero.support.core.task.ObservableTask;
import com.zero.support.core.task.Progress;
import com.zero.support.core.task.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.zip.CheckedOutputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class DownloadTask extends ObservableTask<DownloadRequest, File> {

    @Override
    protected File compute(DownloadRequest request) throws Throwable {
        final File file = request.getFile();
        // A request that replaces a cancelled task returns that task's file at once when its
        // stored response was a success; otherwise the download runs again.
        if (request.previousTask != null) {
            Response<File> response = (Response<File>) request.previousTask.getResults().getValue();
            if (response.isSuccess()) {
                return response.getData();
            }
        }
        // Shared by every chunk of this request; keys are chunk indexes as strings, values are
        // byte counts handled.
        final ProgressFile cache = new ProgressFile(new File(file.getParent(), file.getName() + ".json"));
        final Progress progress = new Progress();
        if (request.getChunkCount() == 1) {
            progress.update(1, 0, request.getLength(), 0, 1, 1);
            DownloadChunk chunk = new DownloadChunk(request, cache);
            // The observer copies the chunk's handled count and speed into the task-level
            // progress, which is what callers of this task observe.
            chunk.start(ThreadUtils.getImmediateExecutor(), new Observer<Progress>() {
                @Override
                public void onChanged(Progress progress1) {
                    progress.setHandled(progress1.handled);
                    progress.speed = progress1.speed;
                    publishProgress(progress);
                }
            });
            // A failed chunk rethrows its own error, so compute ends with the chunk's exception.
            Response<Boolean> response = (Response<Boolean>) chunk.downloader.getResult();
            if (!response.isSuccess()) {
                throw response.getError();
            }
            // Here the checksum covers the whole file from its first byte; a mismatch discards the
            // saved chunk progress and the file before throwing.
            if (request.getChecksum() != null) {
                final InputStream inputStream = new FileInputStream(file);
                String cs = checksumOf(inputStream);
                inputStream.close();
                if (!cs.equals(request.getChecksum())) {
                    cache.delete();
                    file.delete();
                    throw new ErrorException("" + cs + request.getChecksum());
                }
            }
        } else {
            //init
            int step = (request.getChecksum() == null || request.getChecksum().length() == 0) ? 1 : 2;
            // step is 2 only when a non-empty checksum must be verified, which adds the second
            // progress phase reported below; a null or empty checksum gives 1.
            progress.update(1, 0, request.getLength(), 0, 1, step);
            List<DownloadChunk> chunks = splitChunks(request, cache);
            for (DownloadChunk chunk : chunks) {
                // Chunks run on the pool executor so several ranges download at once; each
                // observer adds p.handled minus its lastHandled to the shared total.
                chunk.start(ThreadUtils.getPoolExecutor(), new Observer<Progress>() {
                    private long lastHandled;

                    @Override
                    public void onChanged(Progress p) {
                        progress.setHandled(progress.handled + p.handled - lastHandled);
                        progress.speed = p.speed;
                        lastHandled = progress.handled;
                        publishProgress(progress);
                    }
                });
            }
            //wait
            for (DownloadChunk chunk : chunks) {
                // The first pass collects every chunk's result; only the second pass rethrows a
                // failure.
                chunk.downloader.getResult();
            }
            for (DownloadChunk chunk : chunks) {
                Response<Boolean> response = (Response<Boolean>) chunk.downloader.getResult();
                if (!response.isSuccess()) {
                    throw response.getError();
                }
            }
            // A length of -1 skips the size check; otherwise the merged count must match exactly,
            // e.g. 1000 requested and 990 counted throws.
            if (request.getLength() != -1) {
                if (request.getLength() != progress.handled) {
                    throw new FileNotFoundException("file size is mismatch ");
                }
            }
            //checksum
            if (step == 2) {
                progress.update(2, 0, progress.handled, 0, step, step);
                if (request.getChecksum() != null) {
                    // Unlike the single-chunk path, this checksum starts at the request's offset
                    // in the file.
                    final InputStream inputStream = new FileSliceInputStream(file, request.getOffset());
                    String cs = checksumOf(inputStream);
                    inputStream.close();
                    if (!cs.equals(request.getChecksum())) {
                        cache.delete();
                        file.delete();
                        throw new ErrorException("" + cs + request.getChecksum());
                    }
                }
            }
        }
        cache.delete();
        return request.getFile();
    }

    /**
     * Streams the input through a CheckedOutputStream over a NullOutputStream, so only the
     * ChecksumDigest sees the bytes; the caller keeps ownership of the stream and closes it.
     */
    public static String checksumOf(InputStream inputStream) throws IOException {
        final ChecksumDigest digest = new ChecksumDigest();
        final CheckedOutputStream cos = new CheckedOutputStream(new NullOutputStream(), digest);
        byte[] buffer = new byte[4096];
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            cos.write(buffer, 0, len);
        }
        cos.close();
        return toHex(digest.getDigest());
    }

    /**
     * Two lowercase hex digits per byte, padding values below 0x10: byte 0x0A gives 0a, and byte
     * -1 masks to 255 and gives ff.
     */
    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            int ch = bytes[i] & 0xFF;
            if (ch < 0x10) {
                sb.append(0);
            }
            sb.append(Integer.toHexString(ch));
        }
        return sb.toString();
    }

    /**
     * Length 10 with 3 chunks gives step 3 and chunks at (offset 0, length 3), (3, 3) and (6, 4).
     * A chunk count of 0 throws ArithmeticException at the division.
     */
    private List<DownloadChunk> splitChunks(DownloadRequest request, ProgressFile cache) {
        final long step = request.getLength() / request.getChunkCount();
        final List<DownloadChunk> chunks = new ArrayList<>(request.getChunkCount());
        for (int i = 0; i < request.getChunkCount() - 1; i++) {
            DownloadChunk chunk = new DownloadChunk(request, cache, i, i * step, step);
            chunks.add(chunk);
        }
        {
            // the last chunk takes the remainder so that no bytes are skipped
            final long lastOffset = (request.getChunkCount() - 1) * step;
            DownloadChunk chunk = new DownloadChunk(request, cache, request.getChunkCount() - 1, lastOffset, Math.max(0, request.getLength() - lastOffset));
            chunks.add(chunk);
        }
        return chunks;
    }

    /**
     * One byte range of the target file plus what is needed to fetch it; offset is absolute,
     * already including the request's own offset.
     */
    private static class DownloadChunk {
        ProgressFile cache;
        String url;
        int index;
        long offset;
        long length;
        OkHttpClient client;
        File target;
        ChunkDownloader downloader;
        String checksum;

        /**
         * Used for split downloads; checksum stays null here, so these chunks write without a
         * CheckedOutputStream.
         */
        public DownloadChunk(DownloadRequest request, ProgressFile cache, int index, long offset, long length) {
            super();
            this.cache = cache;
            this.url = request.getUrl();
            this.index = index;
            this.offset = offset + request.getOffset();
            this.length = length;
            this.client = request.getClient();
            this.target = request.getFile();
        }

        public DownloadChunk(DownloadRequest request, ProgressFile cache) {
            super();
            this.cache = cache;
            this.url = request.getUrl();
            this.index = 0;
            this.offset = request.getOffset();
            this.length = request.getLength();
            this.client = request.getClient();
            this.target = request.getFile();
            this.checksum = request.getChecksum();
        }

        /**
         * A new downloader is made only when none exists or the last one finished, so a second
         * start while one runs does nothing; the observer is attached before the task starts.
         */
        public void start(Executor executor, Observer<Progress> observer) {
            if (downloader == null || downloader.isFinished()) {
                downloader = new ChunkDownloader();
                downloader.getProgressObservable().observe(observer);
                downloader.setParam(this).startOn(executor);
            }
        }


        /**
         * Stores the handled count under this chunk's index in the shared progress file, where
         * ChunkDownloader reads it back to resume.
         */
        public void saveProgress(long handled) {
            cache.put(String.valueOf(index), handled);
        }
    }

    public static class ChunkDownloader extends CatchingTask<DownloadChunk, Boolean> {
        @Override
        protected Boolean compute(DownloadChunk param) throws Exception {
            long handled = param.cache.getLong(String.valueOf(param.index), 0);
            final long total = param.length;
            // A chunk whose saved count already equals its length is complete and opens no stream.
            if (handled == total) {
                return true;
            }
            InputStream inputStream;
            if (param.url.startsWith("file://")) {
                String path = Uri.parse(param.url).getPath();
                if (path.startsWith("/android_asset/")) {
                    String name = path.replace("/android_asset/", "");
                    inputStream = AppContext.getApplication().getAssets().open(name);
                } else {
                    File file = new File(Uri.parse(param.url).getPath());
                    // Local files are read from the same absolute position the chunk writes to,
                    // skipping bytes already handled.
                    final InputStream fileInputStream = new FileSliceInputStream(file, param.offset + handled);
                    inputStream = new LimitedInputStream(fileInputStream, param.length - param.offset);
                }
            } else {
                // HTTP Range ends are inclusive, hence the -1: offset 100, length 50 and 20
                // handled give bytes=120-149. Accept-Encoding identity asks for an uncompressed
                // body, so body bytes line up with file positions.
                final long checkpoint = param.offset + param.length - 1;
                final Request request = new Request.Builder()
                        .url(param.url).addHeader("Accept-Encoding", "identity")
                        .addHeader("Range", "bytes=" + (param.offset + handled)
                                + "-" + checkpoint)
                        .build();
                Call call = param.client.newCall(request);
                okhttp3.Response response = call.execute();
                inputStream = response.body().byteStream();
            }
            final OutputStream outputStream;
            // The slice stream starts at offset plus handled, so a resumed chunk continues right
            // after what it already saved.
            if (param.checksum != null) {
                final ChecksumDigest digest = new ChecksumDigest();
                outputStream = new CheckedOutputStream(new FileSliceOutputStream(param.target, param.offset + handled), digest);
            } else {
                outputStream = new FileSliceOutputStream(param.target, param.offset + handled);
            }
            int len;
            final Progress progress = new Progress();
            progress.update(handled, param.length);
            publishProgress(progress);
            handled = progress.handled;
            byte[] buffer = new byte[8192];
            long lastProgressTime = System.currentTimeMillis();
            long lastHandled = handled;
            while (-1 != (len = inputStream.read(buffer))) {
                outputStream.write(buffer, 0, len);
                handled += len;
                progress.setHandled(handled);
                long time = System.currentTimeMillis();
                // Reports and saves only after more than 200 ms; speed is bytes per second, e.g.
                // 40960 bytes over 250 ms gives 163840. A resumed run starts from the last saved
                // count, so bytes after it are fetched again.
                if ((time - lastProgressTime) > 200) {
                    progress.speed = 1000 * (handled - lastHandled) / (time - lastProgressTime);
                    lastProgressTime = time;
                    lastHandled = handled;
                    publishProgress(progress);
                    param.saveProgress(progress.handled);
                }
            }
            inputStream.close();
            outputStream.close();
            // The chunk is recorded with its full length, so a rerun returns early at the handled
            // == total check.
            progress.setHandled(param.length);
            param.saveProgress(param.length);
            publishProgress(progress);
            return true;
        }
    }
}
