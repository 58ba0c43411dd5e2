package com.galtenor.kxqp.community.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;

import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.AppComment;
import com.galtenor.kxqp.community.ui.ComplainsActivity;
import com.galtenor.kxqp.community.widgets.dialog.CommonOperateDialog;
import com.galtenor.kxqp.community.widgets.dialog.CommonOperateDialog.OperateItem;
import com.galtenor.kxqp.community.widgets.dialog.ConfirmDialog;
import com.galtenor.kxqp.community.widgets.dialog.OneEditDialog;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.util.ToastUtil;
import com.mibelor.ggspace.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Operate menu of an app comment and of its replies. The viewer's own comment can be edited,
 * shared and deleted; another user's comment can be replied to, shared and reported. Each screen
 * takes the callbacks it needs; the others do nothing.
 */
public class CommentActionHelper2 {
    private final int darkColor = Color.parseColor("#333333");
    private final Activity activity;
    private final CommentActionCallback callback;
    private final CommonOperateDialog menuDialog;

    public CommentActionHelper2(Activity activity, CommentActionCallback callback) {
        this.activity = activity;
        this.callback = callback;
        menuDialog = new CommonOperateDialog(activity);
    }

    /** Menu of a comment shown on its own detail page: deleting hands the id to the page. */
    public void showOperateMenu(final AppComment comment) {
        showCommentMenu(comment, false);
    }

    /** Menu of a comment in a comment list. */
    public void showMenu(final AppComment comment) {
        showCommentMenu(comment, true);
    }

    /** Menu of a comment in the hot or detail list: the helper deletes it itself. */
    public void showMoreActions(final AppComment comment) {
        showCommentMenu(comment, true);
    }

    private void showCommentMenu(final AppComment comment, final boolean inList) {
        if (comment == null) return;
        List<OperateItem> items = new ArrayList<>();
        final boolean own = !UserPreferenceHelper.isDifferentUser(activity, comment.getRid());
        if (own) {
            items.add(new OperateItem(activity.getString(R.string.comment_option_edit), darkColor, new Runnable() {
                @Override
                public void run() {
                    callback.onEdit(comment);
                }
            }).setButtonName("编辑按钮").setExtraValue(R.drawable.ic_operate_edit).setViewType(31));
        } else {
            items.add(new OperateItem(activity.getString(R.string.reply), darkColor, new Runnable() {
                @Override
                public void run() {
                    callback.onInput(comment);
                    if (inList) {
                        callback.onReply(comment);
                        callback.onViewDetail(comment);
                        callback.onOpenDetail(comment);
                    }
                }
            }).setButtonName("回复按钮").setViewType(31));
        }
        items.add(new OperateItem(activity.getString(R.string.comment_option_share), darkColor, new Runnable() {
            @Override
            public void run() {
                callback.onShare(comment);
            }
        }).setButtonName("分享按钮").setViewType(31));
        if (own) {
            items.add(new OperateItem(activity.getString(R.string.comment_option_delete), darkColor, new Runnable() {
                @Override
                public void run() {
                    confirmDelete(new Runnable() {
                        @Override
                        public void run() {
                            if (inList) {
                                deleteComment(comment);
                            } else {
                                callback.onDeleteComment(comment.id);
                            }
                        }
                    });
                }
            }).setButtonName("删除按钮").setExtraValue(R.drawable.ic_operate_del).setViewType(31));
        } else {
            items.add(complainItem(comment));
        }
        menuDialog.setOperates(items).setDialogName("评论操作弹窗").setHeadline("").show();
    }

    /** Menu of one reply under a comment; the page deletes the reply by its id. */
    public void showReplyOperateMenu(final AppComment.AppCommentReply reply, String pkgName, int dataId) {
        if (reply == null) return;
        List<OperateItem> items = new ArrayList<>();
        if (UserPreferenceHelper.isDifferentUser(activity, reply.getRid())) {
            items.add(new OperateItem(activity.getString(R.string.reply), darkColor, new Runnable() {
                @Override
                public void run() {
                    callback.onReplyMenu(reply);
                    callback.onReplyClick(reply);
                }
            }).setButtonName("回复按钮").setViewType(31));
            items.add(complainItem(reply));
        } else {
            items.add(new OperateItem(activity.getString(R.string.comment_option_delete), darkColor, new Runnable() {
                @Override
                public void run() {
                    confirmDelete(new Runnable() {
                        @Override
                        public void run() {
                            callback.onDeleteReply(reply.id);
                            callback.onDeleteReply(reply);
                        }
                    });
                }
            }).setButtonName("删除回复按钮").setExtraValue(R.drawable.ic_operate_del).setViewType(31));
        }
        menuDialog.setOperates(items).setDialogName("回复操作弹窗").setHeadline("").show();
    }

    private <T extends com.galtenor.kxqp.community.track.BiComplain> OperateItem complainItem(final T target) {
        return new OperateItem(activity.getString(R.string.comment_option_complain), darkColor, new Runnable() {
            @Override
            public void run() {
                ComplainsActivity.launch(activity, target);
            }
        }).setButtonName("举报按钮").setExtraValue(R.drawable.ic_operate_complain).setViewType(31);
    }

    private void confirmDelete(final Runnable onConfirm) {
        CommunityDialogs.showDeleteReplyDialog(activity, new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onRight(OneEditDialog.ButtonCallback dialogActions) {
                onConfirm.run();
                dialogActions.onConfirm();
            }
        });
    }

    private void deleteComment(final AppComment comment) {
        final Context context = activity.getApplicationContext();
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                final ResponseData<Object> response = CommunitySource.delMineComments(context, comment.id);
                final int code = response == null ? -1 : response.code;
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(context, context.getString(code == 1
                                ? R.string.comment_delete_success : R.string.comment_delete_failed));
                        callback.onDeleteResult(code);
                        if (code == 1) {
                            callback.onDeleteComment(comment);
                            callback.onActionResult(code);
                        }
                    }
                });
            }
        });
    }

    /**
     * What the menu hands back to the page. Some pages name an action differently (onEdit and
     * onEditComment, onShare and onShareComment): the short name hands on to the long one.
     */
    public interface CommentActionCallback {
        default void onEdit(AppComment comment) { onEditComment(comment); }

        default void onEditComment(AppComment comment) {}

        default void onEditReply(AppComment.AppCommentReply reply) {}

        default void onShare(AppComment comment) { onShareComment(comment); }

        default void onShareComment(AppComment comment) {}

        default void onInput(AppComment comment) {}

        default void onReply(AppComment comment) {}

        default void onViewDetail(AppComment comment) {}

        default void onOpenDetail(AppComment comment) {}

        default void onReplyMenu(AppComment.AppCommentReply reply) {}

        default void onReplyClick(AppComment.AppCommentReply reply) {}

        default void onDeleteComment(int commentId) {}

        default void onDeleteComment(AppComment comment) {}

        default void onCommentDeleted(int position) {}

        default void onDeleteReply(int replyId) {}

        default void onDeleteReply(AppComment.AppCommentReply reply) {}

        default void onReplyDeleted(int type) {}

        default void onActionResult(int result) {}

        default void onDeleteResult(int result) {}
    }
}
