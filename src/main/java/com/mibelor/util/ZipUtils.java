/*
 * Extracts ZIP archives with Apache Commons Compress and builds them with java.util.zip. unzip
 * handles entries in archive order on the calling thread. unzipMultiThread splits the entry list
 * into contiguous ranges, runs each range as a task on ThreadPool.io, then waits for all of them.
 * Both extraction paths build output paths through entryFile, which rejects names that resolve
 * outside the output directory, and copy data with FileChannel.transferFrom in chunks of at most
 * 30 MiB. zip and zipWithDefaultLevel delegate to zipWithLevel, which recurses through
 * addFilesToZip and skips named pipes.
 */
package com.mibelor.util;

import com.android.app.util.log.AppLogger;

import android.system.Os;
import android.util.Log;

import com.galtenor.kxqp.gs.thpool.ThreadPool;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

public class ZipUtils {

    /**
     * An IOException from entryFile or from copying stops extraction and propagates. Entries
     * already written stay on disk, and the archive is closed in finally.
     */
    public static void unzip(String zipFile, String outputDir) throws IOException {
        ZipFile zip = new ZipFile(zipFile);
        try {
            Enumeration<ZipArchiveEntry> entries = zip.getEntries();
            File destDir = new File(outputDir);
            destDir.mkdirs();
            while (entries.hasMoreElements()) {
                ZipArchiveEntry entry = entries.nextElement();
                String tmpName = entry.getName();
                if (entry.isDirectory()) {
                    String name = entry.getName();
                    // Directory entry names end with a separator, so the last character is
                    // dropped, for example "res/raw/" becomes "res/raw".
                    name = name.substring(0, name.length() - 1);
                    File f = entryFile(outputDir, name);
                    f.mkdirs();
                } else {
                    // Parents are created for names using either separator. For "assets/img/x.png"
                    // the backslash branch does nothing and the slash branch creates "assets/img".
                    int index = tmpName.lastIndexOf("\\");
                    if (index != -1) {
                        File folder = entryFile(outputDir, tmpName.substring(0, index));
                        folder.mkdirs();
                    }
                    index = tmpName.lastIndexOf("/");
                    if (index != -1) {
                        File folder = entryFile(outputDir, tmpName.substring(0, index));
                        folder.mkdirs();
                    }
                    File destFile = entryFile(outputDir, entry.getName());
                    ReadableByteChannel src = Channels.newChannel(zip.getInputStream(entry));
                    FileChannel dest = new FileOutputStream(destFile).getChannel();
                    try {
                        long offset = 0;
                        // If the length is zero or negative, the loop does not run and destFile is
                        // left empty.
                        long length = entry.getSize();
                        while (offset < length) {
                            long size = length - offset;
                            // Caps each transfer at 31,457,280 bytes. A 70 MiB entry is therefore
                            // copied as 30, 30 and 10 MiB.
                            long maxCopySize = 30 * 1024 * 1024;
                            size = (size > maxCopySize) ? maxCopySize : size;
                            long contentLen = dest.transferFrom(src, offset, size);
                            // transferFrom returns 0 when the source is exhausted. Breaking here
                            // stops the loop from spinning if the stream ends before getSize bytes
                            // are read.
                            if (contentLen == 0) {
                                break;
                            }
                            offset += contentLen;
                        }
                    } finally {
                        dest.close();
                        src.close();
                    }
                }
            }
        } finally {
            zip.close();
        }
    }

    /**
     * Every entry is read into a list first so that tasks can index disjoint ranges. The list and
     * the ZipFile are shared read-only by all tasks.
     */
    public static void unzipMultiThread(String zipFile, String outputDir, ProgressCallback callback) throws IOException {
        ZipFile zip = new ZipFile(zipFile);
        Enumeration<ZipArchiveEntry> es = zip.getEntries();
        List<ZipArchiveEntry> entries = new LinkedList<>();
        while (es.hasMoreElements()) {
            entries.add(es.nextElement());
        }
        AtomicInteger resultCount = new AtomicInteger();
        File destDir = new File(outputDir);
        destDir.mkdirs();

        int itemCount = entries.size();

        List<FutureTask<Void>> tasks = new ArrayList<>();
        int processors = Runtime.getRuntime().availableProcessors();
        // Uses one thread per 100 entries, capped at the processor count. For 250 entries on 8
        // cores this gives ceil(2.5) = 3 threads of ceil(250/3) = 84 entries: [0,84), [84,168) and
        // [168,250). With no entries, threadCount is 0 and no task is created.
        int threadCount = (int) Math.min(Math.ceil(itemCount * 1f / 100), processors);
        Log.d("ZipUtils", "unzipUseMultiThread: threadCount=" + threadCount);
        int itemCountPerThread = (int) Math.ceil(itemCount * 1f / threadCount);
        for (int i = 0; i < threadCount; i++) {
            int start = i * itemCountPerThread;
            int end = start + itemCountPerThread;
            // The last range may be shorter; this clamp keeps it within the list.
            end = end > itemCount ? itemCount : end;
            int finalEnd = end;
            Callable<Void> unZipTask = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    Thread.currentThread().setName("UnZipThread");
                    for (int index = start; index < finalEnd; index++) {
                        ZipArchiveEntry entry = entries.get(index);
                        String tmpName = entry.getName();
                        if (!entry.isDirectory()) {
                            String destFilePath = entryFile(outputDir, entry.getName()).getPath();
                            int idx = tmpName.lastIndexOf("\\");
                            if (idx != -1) {
                                File folder = entryFile(outputDir, tmpName.substring(0, idx));
                                folder.mkdirs();
                            }
                            idx = tmpName.lastIndexOf("/");
                            if (idx != -1) {
                                File folder = entryFile(outputDir, tmpName.substring(0, idx));
                                folder.mkdirs();
                            }
                            // Data goes to a ".optmp" sibling first, which is deleted if left over
                            // from an earlier run. It is renamed to the final name only after the
                            // copy finishes, so the final name appears only with full content. The
                            // renameTo result is not checked.
                            File tmpDestFile = new File(destFilePath + ".optmp");
                            if (tmpDestFile.exists()) {
                                tmpDestFile.delete();
                            }
                            ReadableByteChannel src = Channels.newChannel(zip.getInputStream(entry));
                            FileChannel dest = new FileOutputStream(tmpDestFile).getChannel();
                            long offset = 0;
                            long length = entry.getSize();
                            while (offset < length) {
                                long size = length - offset;
                                long maxCopySize = 30 * 1024 * 1024;
                                size = (size > maxCopySize) ? maxCopySize : size;
                                long contentLen = dest.transferFrom(src, offset, size);
                                if (contentLen == 0) {
                                    break;
                                }
                                offset += contentLen;
                            }
                            dest.close();
                            src.close();
                            File destFile = new File(destFilePath);
                            tmpDestFile.renameTo(destFile);
                        } else {
                            String name = entry.getName();
                            name = name.substring(0, name.length() - 1);
                            File f = entryFile(outputDir, name);
                            f.mkdirs();
                        }
                        // Directories count too, so currentCount reaches totalCount. The callback
                        // runs on worker threads, possibly from several at once, so it must
                        // tolerate concurrent calls.
                        if (callback != null) {
                            int processCount = resultCount.incrementAndGet();
                            callback.onProgress(processCount, itemCount);
                        }
                    }
                    return null;
                }
            };
            tasks.add(new FutureTask<>(unZipTask));
        }
        try {
            // All tasks are submitted before any get, so they run in parallel. The first failure
            // arrives as an exception from get, then every task is cancelled with interruption.
            // The exception is only printed, so the caller returns normally.
            for (FutureTask<Void> task : tasks) {
                ThreadPool.io(task);
            }
            for (FutureTask<Void> task : tasks) {
                task.get();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            for (FutureTask<Void> task : tasks) {
                task.cancel(true);
            }
        }
        // The archive is closed only after the waiting loop, because the tasks read from it until
        // then.
        zip.close();
    }

    /**
     * Canonical paths resolve ".." and symbolic links. A name is accepted only if it resolves to
     * the base or below base plus a separator, and the separator stops "/out2/x" from matching
     * base "/out". With outputDir "/data/out", "../etc/x" resolves to "/data/etc/x" and throws.
     */
    private static File entryFile(String outputDir, String name) throws IOException {
        File file = new File(outputDir + File.separator + name);
        String basePath = new File(outputDir).getCanonicalPath();
        String filePath = file.getCanonicalPath();
        if (!filePath.equals(basePath) && !filePath.startsWith(basePath + File.separator)) {
            throw new IOException("Zip entry is outside of the target dir: " + name);
        }
        return file;
    }

    public static void zipWithDefaultLevel(String srcFilePath, String destFilePath) throws IOException {
        // DEFAULT_COMPRESSION is -1, which lets Deflater choose its default level.
        zipWithLevel(srcFilePath, destFilePath, Deflater.DEFAULT_COMPRESSION);
    }

    /**
     * @param srcFilePath 要压缩的文件路径
     * @param destFilePath 生成的压缩文件路径
     * @param level 压缩级别
     * @throws IOException 压缩文件发生异常的情况下抛出异常
     */
    public static void zipWithLevel(String srcFilePath, String destFilePath, int level) throws IOException {
        FileOutputStream fileOutputStream = new FileOutputStream(destFilePath);
        BufferedOutputStream bufferedOS = new BufferedOutputStream(fileOutputStream);
        ZipOutputStream zipStream = new ZipOutputStream(bufferedOS);
        zipStream.setLevel(level);
        File fileToZip = new File(srcFilePath);
        // Entry names are made relative to this path. A directory's contents land at the archive
        // root without the directory's own name, for example "/sdcard/logs/a/b.txt" becomes
        // "a/b.txt". A single file becomes its bare name, for example "/sdcard/x.txt" becomes
        // "x.txt".
        String relatePath = fileToZip.isDirectory() ? fileToZip.getPath() : fileToZip.getParent();
        addFilesToZip(fileToZip, relatePath, zipStream);
        // Closes the last opened entry, then closes the streams from outermost wrapper inward.
        zipStream.closeEntry();
        zipStream.close();
        bufferedOS.close();
        fileOutputStream.close();
    }

    /**
     * Recursion passes the same root path, so every entry name stays relative to the original
     * source. Only regular files get entries, so empty directories do not appear in the archive.
     */
    private static void addFilesToZip(File srcFile, String srcRelatePath, ZipOutputStream zipStream) throws IOException {
        File[] files = null;
        if (srcFile.isDirectory()) {
            files = srcFile.listFiles();
        } else {
            files = new File[]{srcFile};
        }
        // listFiles returns null when the directory cannot be read, and then that branch is
        // skipped.
        if (files == null) return;
        final int bufferLen = 1024 * 4;
        byte[] buffer = new byte[bufferLen];
        int readByteLen;
        for (File file : files) {
            if (file.isDirectory()) {
                addFilesToZip(file, srcRelatePath, zipStream);
            } else {
                // The +1 drops the separator that follows the root path.
                String relateFilePath = file.getPath().substring(srcRelatePath.length() + 1);
                FileInputStream fileInputStream = null;
                BufferedInputStream bufferedIS = null;
                String filePath = file.getAbsolutePath();
                AppLogger.d("ZipUtils", String.format("ZipUtils/zipFile:thread(%s) file(%s)", Thread.currentThread().getName(), filePath));

                // named pipes would block reading, so they are skipped
                if (isPipe(file.getAbsolutePath())) continue;
                fileInputStream = new FileInputStream(file);
                bufferedIS = new BufferedInputStream(fileInputStream);
                zipStream.putNextEntry(new ZipEntry(relateFilePath));
                while ((readByteLen = bufferedIS.read(buffer, 0, bufferLen)) != -1) {
                    zipStream.write(buffer, 0, readByteLen);
                }
                bufferedIS.close();
                fileInputStream.close();
            }
        }
    }

    /**
     * Os.stat follows symbolic links, so a link to a FIFO also counts as a pipe. If stat fails,
     * the method returns false and the caller tries to read the file as usual.
     */
    public static boolean isPipe(String filePath) {
        boolean result = true;
        int st_mode;
        try {
            st_mode = Os.stat(filePath).st_mode;
        } catch (Throwable thr) {
            thr.printStackTrace();
            return false;
        }
        // S_IFMT / S_IFIFO
        if ((st_mode & 0170000) != 0010000) {
            return false;
        }
        try {
            Log.d("ZipUtils", String.format("ZipUtils/isPipe:thread(%s) filePath(%s) is pipe", Thread.currentThread().getName(), filePath));
        } catch (Throwable thr) {
            thr.printStackTrace();
        }
        return result;
    }

    public interface ProgressCallback {

        /**
         * currentCount runs from 1 to totalCount across all entries, including directories.
         */
        void onProgress(int currentCount, int totalCount);

    }

    /**
     * Compresses with the default level, which is the same as calling zipWithDefaultLevel.
     */
    public static void zip(String srcFilePath, String destFilePath) throws IOException {
        zipWithDefaultLevel(srcFilePath, destFilePath);
    }
}
