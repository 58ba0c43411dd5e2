/*
 * Holds a flag deciding whether public node config applies, plus a ReginBean and string keys for
 * login and download node entries.
 */
package com.galtenor.kxqp.gs.bean

data class GpReginBean(val ignorePublic: Int) {
    /**
     * Kept out of the primary constructor, so equals, hashCode and copy ignore it.
     */
    var reginBean: ReginBean? = null
    companion object {
        const val KEY_GP_LOGIN_NODE = "gpLoginNode"
        const val KEY_GP_DOWNLOAD_NODE = "gpDownNode"
        const val KEY_GP_PUBLIC_LOGIN_NODE = "gpLoginNodePub"
        const val KEY_GP_PUBLIC_DOWNLOAD_NODE = "gpDownNodePub"
    }

    /**
     * @return true when ignorePublic is 0
     */
    fun usePubConfig() = ignorePublic == 0
}
