/*
 * Opens a single article comment for the "article/comment/detail" route, reading the comment id
 * from the "cid" parameter. A null URI or any other path returns false. A matched path always
 * returns true, whether the screen opened, a toast was shown, or an exception was printed.
 */
package com.android.spush.router.impl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.spush.router.BaseRouter;
import com.android.spush.router.OpUri;
import com.galtenor.kxqp.community.ui.ArticleCommentDetailActivity;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.NumberUtil;

/**
 * 文章评论详情
 */
public class RouterArticleCommentDetail extends BaseRouter {

    @Override
    public boolean accept(Context ctx, OpUri opUri) {
        if (opUri == null) {
            return false;
        }
        if (!TextUtils.equals("article/comment/detail", opUri.path)) {
            return false;
        }
        try {
            String commentIdStr = opUri.params.get("cid");
            int commentId = NumberUtil.parseInt(commentIdStr);
            // An id that parses to 0 is treated as a deleted reply, so the user gets a toast and
            // no screen is opened.
            if (commentId == 0) {
                ToastUtil.showToast(ctx, "原回复已删除~");
            } else {
                Intent intent = new Intent(ctx, ArticleCommentDetailActivity.class);
                // The id is put as an int extra under "comment_id".
                intent.putExtra("comment_id", commentId);
                doLaunch(ctx, intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
