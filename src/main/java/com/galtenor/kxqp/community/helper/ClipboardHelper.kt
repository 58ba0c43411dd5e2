/*
 * Copies text to the system clipboard through the application context. Null or blank text gets a
 * failure toast, and other text gets an optional message toast.
 */
package com.galtenor.kxqp.community.helper

import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.AsyncTask
import android.util.Log
import android.widget.Toast
import com.galtenor.kxqp.util.ToastUtil
import com.zero.support.core.AppContext

/**
 * 剪贴板工具类
 */
object ClipboardHelper {

    @JvmStatic
    fun copyText(label: String, text: String?, message: String?) {
        val context: Application = AppContext.getApplication()
        if (text.isNullOrBlank()) {
            ToastUtil.showToast(context, "复制失败~")
            return
        }

        try {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager

            // 异步设置剪贴板
            clipboard?.apply {
                // The clip is written later on AsyncTask's executor, so the message toast below
                // can appear first, and this catch does not see errors thrown inside that block.
                AsyncTask.execute {
                    setPrimaryClip(
                        ClipData.newPlainText(label, text)
                    )
                }
            }

            if (!message.isNullOrEmpty()) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Log.e("ClipboardHelper", "copy: $e")
        }
    }
}
