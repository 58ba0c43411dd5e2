/*
 * Reports free bytes on the data partition and on primary external storage by multiplying the
 * available block count by the block size from StatFs. From API 18 (JELLY_BEAN_MR2) the long
 * getters are used and the int getters before that. The context argument is never read.
 */
package com.galtenor.kxqp.gs.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageInfo {
    /**
     * 获取数据存储剩余空间
     */
    public static long getDataAvailableBytes(Context context) {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize, availableBlocks;
        // On older releases the int results are widened to long on assignment, so the product
        // cannot overflow: 1,000,000 blocks of 4096 bytes give 4,096,000,000.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            availableBlocks = stat.getAvailableBlocksLong();
            blockSize = stat.getBlockSizeLong();
        }
        else {
            availableBlocks = stat.getAvailableBlocks();
            blockSize = stat.getBlockSize();
        }
        return availableBlocks*blockSize;
    }

    /**
     * 外存剩余存储空间
     */
    public static long getExternalAvailableBytes() {
        File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
        StatFs stat = new StatFs(path.getPath());
        long blockSize, availableBlocks;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            availableBlocks = stat.getAvailableBlocksLong();
            blockSize = stat.getBlockSizeLong();
        }
        else {
            availableBlocks = stat.getAvailableBlocks();
            blockSize = stat.getBlockSize();
        }

        return availableBlocks * blockSize;
    }
}
