/*
 * Configures Glide once when it initializes. The disk cache is placed in an app-private files
 * directory with a fixed size cap, and scanning the manifest for modules is turned off.
 */
package com.mibelor.glide

import android.content.Context
import android.util.Log
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory
import com.bumptech.glide.module.AppGlideModule
import java.io.File

@GlideModule
class GlideConfig : AppGlideModule() {
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        Log.e("Ant", "applyOptions $context: $builder")
        // 1024 * 1024 * 250 = 262,144,000 bytes; the L suffix makes the product a Long.
        val diskCacheSizeBytes = 1024 * 1024 * 250L // 250M
        builder.setDiskCache(
            DiskLruCacheFactory(
                "${context.filesDir}${File.separator}image_manager_disk_cache",
                diskCacheSizeBytes
            )
        )
    }

    override fun isManifestParsingEnabled(): Boolean {
        return false
    }
}
