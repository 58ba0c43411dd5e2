/*
 * Helpers for article link entry: a case-sensitive http/https prefix test, and two
 * FixHeightTwoEditDialog launchers that share the name hint, URL hint, URL tip and confirm label
 * resources.
 */
package com.galtenor.kxqp.community.helper

import android.content.Context
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.community.widgets.dialog.FixHeightTwoEditDialog
import com.galtenor.kxqp.community.widgets.dialog.TwoEditDialog

object LinkDialogs {
    @JvmStatic
    fun isHttpUrl(url: String): Boolean {
        return url.startsWith("http://") || url.startsWith("https://")
    }

    @JvmStatic
    fun showAddLinkDialog(
        context: Context, callback: TwoEditDialog.TwoEditCallback?
    ) {
        FixHeightTwoEditDialog.show(context,
            R.string.article_add_link,
            R.string.article_add_link_name_hint,
            0,
            0,
            R.string.article_add_link_url_hint,
            R.string.article_add_link_url_tip,
            0,
            R.string.confirm,
            callback)
    }

    @JvmStatic
    fun showEditLinkDialog(
        context: Context,
        name: String?,
        url: String?,
        callback: TwoEditDialog.TwoEditCallback?
    ) {
        // Takes the same arguments as the add dialog except for the edit title, and also passes
        // the existing name and url after the confirm label.
        FixHeightTwoEditDialog.show(context,
            R.string.article_edit_link,
            R.string.article_add_link_name_hint,
            0,
            0,
            R.string.article_add_link_url_hint,
            R.string.article_add_link_url_tip,
            0,
            R.string.confirm,
            name,
            url,
            callback)
    }
}
