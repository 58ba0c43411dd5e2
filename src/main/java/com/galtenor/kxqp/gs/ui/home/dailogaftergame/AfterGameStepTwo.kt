package com.galtenor.kxqp.gs.ui.home.dailogaftergame

import com.galtenor.kxqp.community.helper.PublishStateStore
import com.galtenor.kxqp.community.model.api.CommunitySource
import com.galtenor.kxqp.community.model.entity.PrizeInfoResult
import com.galtenor.kxqp.community.widgets.dialog.DialogActivity
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.ui.home.chain.InterceptorChain

/**
 * Second dialog after a game: invites the user to comment on the game just played, with its prizes,
 * while no comment is published and the invitation has shown fewer than three times.
 */
class AfterGameStepTwo : FlexRequestInterceptorNode() {

    override fun getName(): String = "AfterGameStepTwo"

    override fun handle(chain: InterceptorChain<DialogRequest>, request: DialogRequest) {
        val activity = request.activity
        val pkg = request.lastRunApp
        if (pkg.isEmpty() || PublishStateStore.getInstance(activity).getHasPublishedComment()
            || !AfterGameDialogHelper.canShowCommentInvitation(activity)) {
            passOn()
            return
        }
        ThreadPool.io {
            val data = CommunitySource.fetchInvitedPrizesInfo(activity, pkg)
            val result = data.data as PrizeInfoResult?
            ThreadPool.mainThread {
                if (data.code == 1 && result?.appInfo != null && !result.list.isNullOrEmpty()) {
                    result.pkgName = pkg
                    DialogActivity.startInvitationComment(activity, result)
                }
                passOn()
            }
        }
    }
}
