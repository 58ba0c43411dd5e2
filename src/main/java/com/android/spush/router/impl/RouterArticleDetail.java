/*
 * Opens an article for the "article/detail" route, reading the article id from the "cid"
 * parameter. A null URI or any other path returns false. Once the path matches, the method returns
 * true whatever happens afterwards, and exceptions are only printed.
 */
package com.android.spush.router.impl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.spush.router.BaseRouter;
import com.android.spush.router.OpUri;
import com.galtenor.kxqp.community.ui.ArticleDetailActivity;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.NumberUtil;

/**
 * 文章详情
 */
public class RouterArticleDetail extends BaseRouter {

    @Override
    public boolean accept(Context ctx, OpUri opUri) {
        if (opUri == null) {
            return false;
        }
        if (!TextUtils.equals("article/detail", opUri.path)) {
            return false;
        }
        try {
            String articleIdStr = opUri.params.get("cid");
            int articleId = NumberUtil.parseInt(articleIdStr);
            // An id of 0 is treated as a deleted post and only shows a toast.
            if (articleId == 0) {
                ToastUtil.showToast(ctx, "原贴已删除~");
            } else {
                Intent intent = new Intent(ctx, ArticleDetailActivity.class);
                // The id is passed as an int extra under "article_id", not "comment_id".
                intent.putExtra("article_id", articleId);
                doLaunch(ctx, intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
