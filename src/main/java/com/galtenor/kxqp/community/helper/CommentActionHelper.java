package com.galtenor.kxqp.community.helper;

import android.graphics.Color;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.community.helper.CommunityActions.CommunityOps;
import com.galtenor.kxqp.community.model.entity.ArticleComment;
import com.galtenor.kxqp.community.ui.ComplainsActivity;
import com.galtenor.kxqp.community.widgets.dialog.CommonOperateDialog;
import com.galtenor.kxqp.community.widgets.dialog.CommonOperateDialog.OperateItem;
import com.galtenor.kxqp.community.widgets.dialog.ConfirmDialog;
import com.galtenor.kxqp.community.widgets.dialog.OneEditDialog;
import com.mibelor.ggspace.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Operate menu of an article comment: another user's comment can be reported, the viewer's own
 * comment can be deleted after a confirmation.
 */
public class CommentActionHelper {
    private final int darkColor = Color.parseColor("#333333");
    private final FragmentActivity activity;
    private final CommonOperateDialog menuDialog;
    private ArticleComment comment;

    public CommentActionHelper(FragmentActivity activity) {
        this.activity = activity;
        menuDialog = new CommonOperateDialog(activity);
    }

    public void showMoreMenu(ArticleComment comment) {
        showOperateMenu(comment);
    }

    public void showActions(ArticleComment comment) {
        showOperateMenu(comment);
    }

    /** A null comment is ignored; the items act on the comment last passed here. */
    public void showOperateMenu(ArticleComment comment) {
        if (comment == null) return;
        this.comment = comment;
        List<OperateItem> items = new ArrayList<>();
        if (UserPreferenceHelper.isDifferentUser(activity, comment.getRid())) {
            items.add(new OperateItem(activity.getString(R.string.comment_option_complain), darkColor, new Runnable() {
                @Override
                public void run() {
                    ComplainsActivity.launch(activity, CommentActionHelper.this.comment);
                }
            }).setButtonName("举报按钮").setExtraValue(R.drawable.ic_operate_complain).setViewType(31));
        } else {
            items.add(new OperateItem(activity.getString(R.string.comment_option_delete), darkColor, new Runnable() {
                @Override
                public void run() {
                    final int commentId = CommentActionHelper.this.comment.id;
                    CommunityDialogs.showDeleteReplyDialog(activity, new ConfirmDialog.ConfirmCallback() {
                        @Override
                        public void onRight(OneEditDialog.ButtonCallback buttonCallback) {
                            CommunityOps.deleteComment(activity, commentId, "", buttonCallback);
                        }
                    });
                }
            }).setButtonName("删除评论按钮").setExtraValue(R.drawable.ic_operate_del).setViewType(31));
        }
        menuDialog.setOperates(items)
                .setDialogName("评论操作弹窗")
                .setHeadline("")
                .show();
    }
}
