package com.galtenor.kxqp.community.helper;

import android.graphics.Color;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.community.helper.CommunityActions.CommunityOps;
import com.galtenor.kxqp.community.model.entity.ArticleCommentReply;
import com.galtenor.kxqp.community.ui.ComplainsActivity;
import com.galtenor.kxqp.community.widgets.dialog.CommonOperateDialog;
import com.galtenor.kxqp.community.widgets.dialog.CommonOperateDialog.OperateItem;
import com.galtenor.kxqp.community.widgets.dialog.ConfirmDialog;
import com.galtenor.kxqp.community.widgets.dialog.OneEditDialog;
import com.mibelor.ggspace.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Operate menu of one reply under an article comment: another user's reply can be reported, the
 * viewer's own reply can be deleted after a confirmation.
 */
public class ReplyMenuHelper {
    private final int darkColor = Color.parseColor("#333333");
    private final FragmentActivity activity;
    private final CommonOperateDialog menuDialog;
    private ArticleCommentReply reply;

    public ReplyMenuHelper(FragmentActivity activity) {
        this.activity = activity;
        menuDialog = new CommonOperateDialog(activity);
    }

    /**
     * A null reply is ignored. The items read the reply field when tapped, so they act on the
     * reply last passed here.
     */
    public void showOperateMenu(ArticleCommentReply reply) {
        if (reply == null) return;
        this.reply = reply;
        List<OperateItem> items = new ArrayList<>();
        if (UserPreferenceHelper.isDifferentUser(activity, reply.getRid())) {
            items.add(new OperateItem(activity.getString(R.string.comment_option_complain), darkColor, new Runnable() {
                @Override
                public void run() {
                    ComplainsActivity.launch(activity, ReplyMenuHelper.this.reply);
                }
            }).setButtonName("举报按钮").setExtraValue(R.drawable.ic_operate_complain).setViewType(31));
        } else {
            items.add(new OperateItem(activity.getString(R.string.comment_option_delete), darkColor, new Runnable() {
                @Override
                public void run() {
                    final int replyId = ReplyMenuHelper.this.reply.id;
                    CommunityDialogs.showDeleteReplyDialog(activity, new ConfirmDialog.ConfirmCallback() {
                        @Override
                        public void onRight(OneEditDialog.ButtonCallback buttonCallback) {
                            CommunityOps.deleteReply(activity, replyId, "", buttonCallback);
                        }
                    });
                }
            }).setButtonName("删除回复按钮").setExtraValue(R.drawable.ic_operate_del).setViewType(31));
        }
        menuDialog.setOperates(items)
                .setDialogName("回复操作弹窗")
                .setHeadline("")
                .show();
    }
}
