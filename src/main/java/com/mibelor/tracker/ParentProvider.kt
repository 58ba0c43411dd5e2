package com.mibelor.tracker

/**
 * A Trackable that names the Trackable whose parameters come next, e.g. the page under a dialog.
 */
interface ParentProvider : Trackable {
    fun provideParent(): Trackable?
}
