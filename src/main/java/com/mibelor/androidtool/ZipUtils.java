package com.mibelor.androidtool;

import android.os.Build;
import android.system.ErrnoException;
import android.system.Os;
import android.system.StructStat;
import android.util.Log;

import androidx.annotation.RequiresApi;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ZipUtils {
    /**
     * Every entry path passes through newEntryFile, so an entry that resolves outside destDirFile
     * aborts the unzip with an IOException. Files written before that point stay.
     */
    public static void unzip(String absoluteSourceFileName, String destDirFile) throws IOException {
        ZipFile zipfile = new ZipFile(absoluteSourceFileName);
        Enumeration<ZipArchiveEntry> entries = zipfile.getEntries();
        File tmp = new File(destDirFile);
        // 创建目标目录
        tmp.mkdirs();
        while (entries.hasMoreElements()) {
            ZipArchiveEntry entry = entries.nextElement();
            String name = entry.getName();
            if (entry.isDirectory()) {
                String dirFile = entry.getName();
                // Removes the trailing "/" that a directory entry name ends with.
                dirFile = dirFile.substring(0, dirFile.length() - 1);
                File file1 = newEntryFile(destDirFile, dirFile);
                file1.mkdirs();
            } else {
                // Parent directories are created for both "\\" and "/" separators, since entry
                // names may use either.
                int lastIndex = name.lastIndexOf("\\");
                if (lastIndex != -1) {
                    // 确保条目的父目录存在
                    File tdirFile = newEntryFile(destDirFile, name.substring(0, lastIndex));
                    tdirFile.mkdirs();
                }
                int slastIndex = name.lastIndexOf("/");
                if (slastIndex != -1) {
                    File tdirFile = newEntryFile(destDirFile, name.substring(0, slastIndex));
                    tdirFile.mkdirs();
                }
                File file = newEntryFile(destDirFile, entry.getName());
                ReadableByteChannel rbc = Channels.newChannel(zipfile.getInputStream(entry));
                FileChannel out = new FileOutputStream(file).getChannel();

                long length = entry.getSize();
                long position = 0;
                while (position < length) {
                    long lengthDiff = length - position;
                    // Copies at most 30 MiB (31,457,280 bytes) per transferFrom call.
                    long copyLength = lengthDiff > (long) 1024 * 1024 * 30 ? (long) 1024 * 1024 * 30 : lengthDiff;
                    long count = 0;
                    // A zero count means the stream ended before the declared size, and the file
                    // is left shorter.
                    if ((count = out.transferFrom(rbc, position, copyLength)) == 0)
                        break;
                    position += count;
                }
                out.close();
                rbc.close();
            }
        }
        zipfile.close();

    }

    private static File newEntryFile(String destDirFile, String entryPath) throws IOException {
        // Canonical paths resolve "..", "." and symlinks before the prefix check.
        String basePath = new File(destDirFile + File.separator).getCanonicalPath();
        File file = new File(destDirFile + File.separator + entryPath);
        String canonical = file.getCanonicalPath();
        // The trailing separator stops a sibling such as "/data/out2" from matching the base
        // "/data/out".
        String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!canonical.equals(basePath) && !canonical.startsWith(basePrefix)) {
            throw new IOException("Entry is outside of the target dir: " + entryPath);
        }
        return file;
    }

    /**
     * Entry names are relative to the root. For directory /a/b, the file /a/b/c/d.txt becomes
     * "c/d.txt". For a single file /a/x.txt, the entry is "x.txt".
     */
    public static void zip(String inputFile, String zipFileName) throws IOException {
        // 将目标文件流包装为压缩文件输出流
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFileName)));
        // 获取要压缩的文件实体
        File file = new File(inputFile);
        // 写入文件读取的路径参数
        zipFile(file, file.isDirectory() ? file.getPath() : file.getParent(), out);
        // 关闭当前条目
        out.closeEntry();
        out.close();
    }

    /**
     * 压缩文件的具体实行方式
     *
     * @param file    要压缩的文件或目录
     * @param out     压缩文件流
     * @param rootDir 计算条目相对路径所用的根目录
     */
    private static void zipFile(File file, String rootDir, ZipOutputStream out) throws IOException {
        File[] files;
        if (file.isDirectory())
            files = file.listFiles();
        else
            files = new File[]{file};
        byte[] buffer = new byte[1024 * 4];
        // Only regular files become entries, so empty directories leave nothing in the archive.
        for (File f : files) {
            if (f.isDirectory()) {
                zipFile(f, rootDir, out);
            } else {
                // The +1 skips the separator that follows rootDir.
                String inputName = f.getPath().substring(rootDir.length() + 1);
                Log.d("ZipUtils", String.format("ZipUtils/zipFile:thread(%s) file(%s)", Thread.currentThread().getName(), f.getAbsolutePath()));
                // Named pipes are skipped because reading one blocks until a writer opens it.
                if (!isPipe(f.getAbsolutePath())) {
                    InputStream is = new FileInputStream(f);
                    BufferedInputStream inputStream = new BufferedInputStream(is);
                    ZipEntry entry = new ZipEntry(inputName);
                    out.putNextEntry(entry);
                    int bytesRead;
                    while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) != -1) {
                        out.write(buffer, 0, bytesRead);
                    }
                    inputStream.close();
                    is.close();
                }
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static boolean isPipe(String filePath) {
        boolean result = false;
        try {
            // Os.stat follows symlinks, so a link to a pipe also counts as a pipe.
            StructStat stat = Os.stat(filePath);
            int mode = stat.st_mode;
            // 文件类型掩码 (S_IFMT) 下为命名管道 (S_IFIFO)
            boolean pipe = (mode & 0xf000) == 0x1000;
            if (pipe) {
                Log.d("ZipUtils", String.format("ZipUtils/isPipe:thread(%s) filePath(%s) is pipe", Thread.currentThread().getName(), filePath));
                return true;
            }
        } catch (ErrnoException e) {
            e.printStackTrace();
        }
        return result;
    }
}
