/*
 * Extension properties derive a DownloadTask's progress ratio, bytes left, time left, completion
 * flag and a speed label from its byte counts, speed and status.
 */
package com.galtenor.kxqp.gs.multi.down.model

import android.annotation.SuppressLint

/**
 * 扩展属性：计算下载进度（0到1之间的比例）
 */
val DownloadTask.progress: Float
    get() = if (totalBytes > 0) downloadedBytes.toFloat() / totalBytes else 0f

/**
 * 扩展属性：获取剩余字节数
 */
val DownloadTask.remainingBytes: Long
    get() = maxOf(0, totalBytes - downloadedBytes)

/**
 * 扩展属性：估算剩余下载时间
 * @return 剩余时间（毫秒），null表示无法估算
 */
val DownloadTask.estimatedTimeRemaining: Long?
    get() {
        // A zero or negative speed yields null, so the division below never sees zero.
        if (speed <= 0) return null
        return (remainingBytes / speed) * 1000
    }

/**
 * 扩展属性：判断任务是否已完成（状态为1）
 */
val DownloadTask.isFinished: Boolean
    get() = status == 1

/**
 * 扩展属性：获取格式化的速度文本
 */
@get:SuppressLint("DefaultLocale")
val DownloadTask.formattedSpeed: String
    get() = when {
        // The thresholds are strict, so exactly 1024 B/s still falls through to the plain byte
        // label.
        speed > 1024 * 1024 -> String.format("%.1f MB/s", speed / (1024.0 * 1024))
        speed > 1024 -> String.format("%.1f KB/s", speed / 1024.0)
        else -> "$speed B/s"
    }
