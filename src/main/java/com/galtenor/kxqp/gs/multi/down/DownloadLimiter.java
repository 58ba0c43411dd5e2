/*
 * Throttles reads from a download stream. Each readThrottled call reads once and, when throttling
 * is on, adds the bytes read to a pending count. While more than 1024 bytes are pending, it sleeps
 * until the time the rate allows for one chunk, scaled by the download's thread count, and then
 * deducts 1024. Throttling needs both the shared "global_config" switch, which each constructor
 * refreshes, and a package that PluginUtil does not support.
 */
package com.galtenor.kxqp.gs.multi.down;

import android.content.Context;

import com.galtenor.kxqp.gs.multi.down.model.DownBean;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;

import java.io.IOException;
import java.io.InputStream;

public class DownloadLimiter {
    public static String firstAppKey ="sp_key_download_limiter_for_first_app";
    public static String limitBwSizeKey = "sp_key_download_limiter_limit_bw_size";
    private boolean limitForApp;
    private InputStream inputStream = null;
    private static boolean limitEnabled = false;

    private int pendingBytes = 0;
    private long windowStartNanos = System.nanoTime();
    // 缓冲区大小(下文单位 字节),默认为1024
    private static Long bufferSize = 1024L;
    // 限速 (单位 kb/s)，默认每秒1MB
    public static int limitKbPerSecond = 1 * 1024;
    // 按限速传输 bufferSize 字节所需的纳秒数
    private static long nsPerChunk = bufferSize * 1000000000 / (limitKbPerSecond * 1024L);

    public DownloadLimiter(Context context, InputStream in, String pkgName) {
        inputStream = in;
        SharedPrefsHelper sp = SharedPrefsHelper.open(context, "global_config");
        synchronized (DownloadLimiter.class) {
            limitEnabled = sp.getBoolean(firstAppKey, false);
            limitForApp = !PluginUtil.isSupportedPackage(pkgName);
        }
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public int readThrottled(byte[] buffer, DownBean downBean) throws IOException {
        int read = 0;
        if (inputStream != null) {
            read = inputStream.read(buffer);
            if (!limitForApp || limitEnabled == false) {
                return read;
            }
            pendingBytes += read;

            while (pendingBytes > bufferSize) {

                long curNanos = System.nanoTime();
                LogUtil2.d("DownloadLimiter", "---当前" + downBean.packageName + "限速--" + "-" + nsPerChunk);

                // 距上一个时间窗口起点已经过的时间，按线程数放大每块的预期耗时
                long elapsedNanos = curNanos - windowStartNanos;
                // Example: threadNum 2 and 300000 ns elapsed give 2 * 976562 - 300000 = 1653124 ns
                // left, so the thread sleeps 1 ms plus 653124 ns.
                long remainingNanos = downBean.threadNum * nsPerChunk - elapsedNanos;

                if (remainingNanos > 0)// 如果小于0，说明没到达限速的预期，如果大于0，已经下载太快速了
                {
                    try {
                        Thread.sleep(remainingNanos / 1000000, (int) (remainingNanos % 1000000));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                pendingBytes -= bufferSize;
                // The next window starts when this chunk was due, not when the thread woke, so any
                // time overslept counts toward the next chunk.
                windowStartNanos = curNanos + (remainingNanos > 0 ? remainingNanos : 0);
            }
        }
        return read;
    }
}
