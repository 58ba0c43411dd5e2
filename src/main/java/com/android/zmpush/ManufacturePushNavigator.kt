/*
 * Opens the destination of a vendor push message after reporting the click. navigate sends http
 * and https links to openWeb and every other link to openActivity, which parses the link as an
 * intent URI and restricts it to this app's package. On both in-app paths, MainActivity is started
 * before the target unless the target is MainActivity itself. Errors while opening are caught and
 * logged, not thrown.
 */
package com.android.zmpush

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.android.push.core.PushMessage
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import com.galtenor.kxqp.gs.main.MainActivity
import com.galtenor.kxqp.gs.ui.question.WebNoVideoActivity
import com.galtenor.kxqp.util.LogUtil
import java.util.Locale

object ManufacturePushNavigator {

    @JvmStatic
    fun navigate(activity: Activity, data: PushMessage) {
        LogUtil.d("ManufacturePushMessage", "navigation: $data")
        // The click is reported before the null check, so it is counted even when there is no
        // deeplink.
        BiUploadHelper.getInstance().reportPushClick(data)
        val deeplink = data.deeplink ?: return
        if (isWebLink(deeplink)) {
            // Only the exact value "outer" opens the link outside the app; any other value, or
            // null, keeps it in-app.
            val outer = data.clickType == "outer"
            openWeb(activity, deeplink, outer)
        } else {
            openActivity(activity, deeplink)
        }
    }

    /**
     * 链接是否是http开头
     */
    @JvmStatic
    fun isWebLink(deeplink: String): Boolean {
        return try {
            val uri = Uri.parse(deeplink)
            val scheme = uri.scheme?.lowercase(Locale.ROOT)
            return scheme == "http" || scheme == "https"
        } catch (e: Exception) {
            Log.e("ManufacturePushMessage", "isWeb: $e")
            false
        }
    }

    /**
     * 打开网页
     */
    @JvmStatic
    fun openWeb(activity: Activity, deeplink: String, outer: Boolean) {
        try {
            if (outer) {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(deeplink)))
            } else {
                val intent = Intent(activity, WebNoVideoActivity::class.java)
                intent.putExtra("url", deeplink)
                // MainActivity is started first and the web page second, so the page ends up on
                // top of it.
                activity.startActivity(Intent(activity, MainActivity::class.java))
                activity.startActivity(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("ManufacturePushMessage", "openWeb: $e")
        }
    }

    /**
     * 打开应用内的Activity
     */
    @JvmStatic
    fun openActivity(activity: Activity, deeplink: String) {
        try {
            val packageName = activity.packageName
            val intent = Intent.parseUri(deeplink, Intent.URI_INTENT_SCHEME)
            intent?.let {
                val selector = it.selector
                // With no selector, setPackage on the intent limits resolution to this app; with a
                // selector, the package is set on the selector instead.
                if (selector == null) {
                    it.setPackage(packageName)
                } else {
                    selector.setPackage(packageName)
                    // The selector's component is kept only if it points into this app; otherwise
                    // it is cleared.
                    selector.component = selector.component?.takeIf { c -> c.packageName == packageName }
                }
                it.component = it.component?.takeIf { c -> c.packageName == packageName }
                // Clears only the four URI permission grant flags; any other flags the link set
                // are kept.
                it.flags = it.flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION or
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                        Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                        Intent.FLAG_GRANT_PREFIX_URI_PERMISSION).inv()
                // A target of MainActivity is started once; any other target gets MainActivity
                // started beneath it first.
                if (it.component?.className == MainActivity::class.java.name) {
                    activity.startActivity(it)
                } else {
                    activity.startActivity(Intent(activity, MainActivity::class.java))
                    activity.startActivity(it)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("ManufacturePushMessage", "openActivity: $e")
        }
    }

}
