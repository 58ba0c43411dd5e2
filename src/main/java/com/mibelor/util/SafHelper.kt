/*
 * Builds Storage Access Framework URIs for the primary volume's Android/data and Android/obb
 * folders, opens the system folder picker at them, and keeps and checks the grants.
 * requestDataAccess and requestObbAccess hand a document URI to launchPicker. The chosen folder
 * returns to the activity's onActivityResult, and grantAndPersistUri keeps that grant.
 * hasPersistedAccess later matches a tree URI against the persisted grants.
 */
package com.mibelor.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.DocumentsContract
import android.text.TextUtils

object SafHelper {

    /**
     * An empty pkg targets Android/data itself. Otherwise the document ID is
     * "primary:Android/data/" plus pkg, so "a.b" gives "primary:Android/data/a.b".
     */
    fun buildDataUri(
        tree: Boolean,
        pkg: String = "",
    ) = if (TextUtils.isEmpty(pkg))
        buildDocumentUri2("primary:Android/data", tree)
    else
        buildDocumentUri2("primary:Android/data/${pkg}", tree)


    fun buildDataFileUri(pkg: String, filePath: String): Uri {
        var uri = buildDataUri(true, pkg)
        // filePath is joined directly under Android/data, not under the pkg folder, so pkg "a.b"
        // needs filePath "a.b/files" to reach "primary:Android/data/a.b/files".
        return if (!TextUtils.isEmpty(filePath)) {
            DocumentsContract.buildDocumentUriUsingTree(uri, "primary:Android/data/${filePath}")
        } else {
            DocumentsContract.buildDocumentUriUsingTree(uri, "primary:Android/data")
        }
    }

    /**
     * Returns a document URI for the package's folder, resolved inside the tree rooted at
     * Android/obb.
     */
    fun buildObbUri(tree: Boolean, pkg: String) =
        DocumentsContract.buildDocumentUriUsingTree(
            buildDocumentUri2(
                "primary:Android/obb", true
            ), "primary:Android/obb/${pkg}"
        )

    /**
     * Passes a document URI rather than a tree URI, which serves only as the picker's starting
     * folder.
     */
    fun requestDataAccess(
        activity: Activity,
        requestCode: Int,
        pkg: String
    ) = if (TextUtils.isEmpty(pkg))
        launchPicker(
            activity,
            requestCode,
            buildDocumentUri2("primary:Android/data", false)
        )
    else
        launchPicker(
            activity,
            requestCode,
            buildDocumentUri2("primary:Android/data/${pkg}", false)
        )


    fun requestObbAccess(
        activity: Activity,
        requestCode: Int,
        pkg: String = ""
    ) = if (TextUtils.isEmpty(pkg)) launchPicker(
        activity,
        requestCode,
        buildDocumentUri2("primary:Android/obb", false)
    ) else launchPicker(
        activity,
        requestCode,
        buildDocumentUri2("primary:Android/obb/$pkg", false)
    )


    fun launchPicker(activity: Activity, requestCode: Int, uri: Uri) {
        activity.startActivityForResult(
            createOpenTreeIntent(uri).apply {
                // Asks for read, write and persistable grants on the folder the user picks.
                addFlags(
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                            Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                )
            },
            requestCode
        )
    }

    /**
     * Document IDs take the form "primary:<path>" on the external storage provider. tree selects a
     * tree URI over a document URI.
     */
    fun buildDocumentUri2(docId: String, tree: Boolean) =
        if (tree) DocumentsContract.buildTreeDocumentUri(
            "com.android.externalstorage.documents",
            docId
        ) else DocumentsContract.buildDocumentUri(
            "com.android.externalstorage.documents",
            docId
        )

    /**
     * Sets SHOW_ADVANCED under both extra prefixes so the picker shows internal storage.
     * INITIAL_URI sets the starting folder.
     */
    fun createOpenTreeIntent(uri: Uri) =
        Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
            .putExtra("android.provider.extra.SHOW_ADVANCED", true)
            .putExtra("android.content.extra.SHOW_ADVANCED", true)
            .putExtra("android.provider.extra.INITIAL_URI", uri)


    fun hasObbPermission(context: Context): Boolean {
        return hasPersistedAccess(context, "primary:Android/obb")
    }

    fun hasPersistedAccess(context: Context, docId: String): Boolean {
        // Below API 30 this reports access without checking. From API 30 on, the tree URI must
        // match a persisted grant exactly, so a grant on Android/obb/pkg does not satisfy a check
        // for Android/obb.
        return if (isAndroid11OrLater()) {
            hasPersistedPermission(context, buildDocumentUri2(docId, true))
        } else true
    }

    fun grantAndPersistUri(context: Context, uri: Uri?) {
        // A null uri does nothing.
        uri?.let {
            context.grantUriPermission(
                context.packageName,
                it,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
                        or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        or Intent.FLAG_GRANT_PREFIX_URI_PERMISSION
            )
            // Only read and write are passed here. The grant then survives process restarts, and
            // the call throws SecurityException when no persistable grant is held.
            context.contentResolver.takePersistableUriPermission(
                it,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
                        or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            )
        }
    }

    fun hasPersistedPermission(context: Context, uri: Uri): Boolean {
        for (permission in context.contentResolver.persistedUriPermissions) {
            if (permission.uri == uri && (permission.isReadPermission
                        || permission.isWritePermission)
            ) {
                return true
            }
        }
        return false
    }

    fun isAndroid13OrLater() = Build.VERSION.SDK_INT >= 33

    fun isAndroid11OrLater() = Build.VERSION.SDK_INT >= 30

    /**
     * Covers API levels 30 through 32 inclusive.
     */
    fun isAndroid11To12() = Build.VERSION.SDK_INT in 30..32

}
