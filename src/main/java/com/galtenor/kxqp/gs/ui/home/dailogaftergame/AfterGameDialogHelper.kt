package com.galtenor.kxqp.gs.ui.home.dailogaftergame

import android.content.Context
import android.content.SharedPreferences
import com.galtenor.kxqp.gs.ui.home.chain.InterceptorChain

/**
 * Last node of the dialogs shown after a game, and the shared counts of the community and comment
 * invitations: each shows at most three times, and no more once the user joined or turned it off.
 */
class AfterGameDialogHelper : FlexRequestInterceptorNode() {

    override fun getName(): String = "AfterGameDialogHelper"

    override fun handle(chain: InterceptorChain<DialogRequest>, request: DialogRequest) {
        passOn()
    }

    companion object {
        private const val MAX_SHOW_COUNT = 3
        private const val KEY_SHOW_COUNT = "key_show_count"

        private fun commentPrefs(context: Context): SharedPreferences =
            context.getSharedPreferences("sp_invitation_comment", Context.MODE_PRIVATE)

        private fun communityPrefs(context: Context): SharedPreferences =
            context.getSharedPreferences("sp_invitation_article", Context.MODE_PRIVATE)

        private fun countUp(prefs: SharedPreferences) {
            prefs.edit().putInt(KEY_SHOW_COUNT, prefs.getInt(KEY_SHOW_COUNT, 0) + 1).apply()
        }

        @JvmStatic
        fun createNode(): AfterGameDialogHelper = AfterGameDialogHelper()

        @JvmStatic
        fun canShowCommentInvitation(context: Context): Boolean =
            commentPrefs(context).getInt(KEY_SHOW_COUNT, 0) < MAX_SHOW_COUNT

        @JvmStatic
        fun onCommentInvitationShown(context: Context) {
            countUp(commentPrefs(context))
        }

        @JvmStatic
        fun cancelCommentInvitation(context: Context) {
            commentPrefs(context).edit().putInt(KEY_SHOW_COUNT, MAX_SHOW_COUNT).apply()
        }

        @JvmStatic
        fun onCommunityInvitationShown(context: Context) {
            countUp(communityPrefs(context))
        }

        @JvmStatic
        fun onCommunityJoined(context: Context) {
            communityPrefs(context).edit().putInt(KEY_SHOW_COUNT, MAX_SHOW_COUNT).apply()
        }

        @JvmStatic
        fun markDialogShown(context: Context) {
            communityPrefs(context).edit().putBoolean("key_celebration_shown", true).apply()
        }
    }
}
