/*
 * Manages the zip cache folder for PC transfers: builds paths under the app cache, checks room for
 * pending work, wipes the folder and writes zip copies.
 */
package com.galtenor.kxqp.pc.storage

import android.content.Context
import android.os.StatFs
import com.mibelor.util.ZipUtils
import com.galtenor.kxqp.gs.util.StringUtils
import com.liulishuo.okdownload.a.c_2
import java.io.File
import java.io.IOException

object TransferCacheHelper {

    /**
     * 判断缓存目录所在分区的剩余空间是否足够
     */
    fun hasEnoughSpace(context: Context, waitCount: Int, waitSpace: Long): Boolean {
        // True only when waitCount is at least 5 and c_2.a on the cache folder's StatFs gives at
        // least 1.8 times waitSpace, e.g. 1800 for a waitSpace of 1000.
        return waitCount >= 5 && c_2.a(StatFs(getCachePath(context, "", null))) >= (1.8F * waitSpace)
    }

    /**
     * 获取缓存文件夹，传入包名时返回对应的zip文件路径
     */
    fun getCachePath(context: Context, fileType: String, package_name: String?): String {
        // External cache is preferred with the internal one as fallback; package "p" with type
        // "obb" gives trans2pcZipFile/p_obb.zip, and only its parent folder is created.
        return if (!StringUtils.isEmpty(package_name)) {
            val path = (context.externalCacheDir ?: context.cacheDir).absolutePath +
                    File.separator + "trans2pcZipFile" + File.separator + package_name + "_" + fileType + ".zip"
            val file = File(path).parentFile
            if (file != null && !file.exists()) {
                file.mkdirs()
            }
            path
        } else {
            val path = (context.externalCacheDir ?: context.cacheDir).absolutePath +
                    File.separator + "trans2pcZipFile"
            val file = File(path)
            if (!file.exists()) {
                file.mkdirs()
            }
            path
        }
    }

    /**
     * 删除缓存文件夹
     */
    fun clearCache(context: Context) {
        // Removes every package's zip, since the whole trans2pcZipFile folder goes.
        File(getCachePath(context, "", null)).deleteRecursively()
    }

    /**
     * 拷贝文件
     */
    @Throws(IOException::class)
    fun copyFile(sourcePath: String, targetPath: String) {
        // The target is written by ZipUtils.zipWithLevel at level 0, not by a plain byte copy.
        ZipUtils.zipWithLevel(sourcePath, targetPath, 0)
    }
}
