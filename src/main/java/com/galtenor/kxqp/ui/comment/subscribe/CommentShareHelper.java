package com.galtenor.kxqp.ui.comment.subscribe;

import android.content.Context;

import com.galtenor.kxqp.community.widgets.dialog.ShareCommentDialog;

/**
 * Shares the user's comment on a game as a share card (cover, icon, name, stars, text and the
 * game's detail link).
 */
public class CommentShareHelper {

    public static void share(Context context, String iconUrl, String gameName, String gameId, String coverUrl, int grade, String content, boolean showTips) {
        ShareCommentDialog.show(context, iconUrl, gameName, gameId, coverUrl, grade, content, showTips);
    }
}
