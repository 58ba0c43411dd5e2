/*
 * Builds each community-management prompt by passing fixed string resources and numeric settings
 * to four dialog widgets: ConfirmDialog for a yes/cancel choice, OneEditDialog for one text field,
 * TwoEditDialog for two fields, and TwoEditOneSwitchDialog for two fields plus a switch. No method
 * keeps state; each forwards the caller's context and callback or listener unchanged. Matching
 * create and rename dialogs reuse the same hint, tip and numeric settings, so changing one side
 * without the other makes the pair disagree.
 */
package com.galtenor.kxqp.community.helper;

import android.content.Context;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.model.entity.CommunityWelcome;
import com.galtenor.kxqp.community.widgets.dialog.ConfirmDialog;
import com.galtenor.kxqp.community.widgets.dialog.OneEditDialog;
import com.galtenor.kxqp.community.widgets.dialog.TwoEditDialog;
import com.galtenor.kxqp.community.widgets.dialog.TwoEditOneSwitchDialog;

public class CommunityDialogs {

    /**
     * Returns null without showing anything when context is null. Otherwise the hint format string
     * is filled with the community name for both of its arguments, and that name follows the A/B
     * flags read by CommunityHelper2. Because the hint is a ready String rather than a resource
     * id, showWithHintText is used instead of show, and the dialog opens pre-filled with content.
     */
    public static OneEditDialog showEditIdeasDialog(Context context, String content, OneEditDialog.EditListener listener) {
        if (context == null) return null;
        String hint = String.format(context.getString(R.string.community_edit_ideas_hint), CommunityHelper2.getCommunityName(), CommunityHelper2.getCommunityName());
        return OneEditDialog.showWithHintText(context, R.string.community_edit_ideas, 0, hint, R.string.community_edit_ideas_tip, 99, 0, 500, R.string.cancel, R.string.community_edit_ideas, listener, content);
    }

    /**
     * Uses the same numeric settings as the ideas dialog, but the hint is a resource id passed to
     * show. There is no null-context guard here, so a null context goes straight to OneEditDialog.
     */
    public static OneEditDialog showEditRulesDialog(Context context, String content, OneEditDialog.EditListener listener) {
        return OneEditDialog.show(context, R.string.community_edit_rules, 0, R.string.community_edit_rules_hint, R.string.community_edit_rules_tip, 99, 0, 500, R.string.cancel, R.string.community_edit_rules, listener, content);
    }

    /**
     * The first field's hint, tip and 5, and the intro settings 0, 0, 30, are the same values that
     * showRenameIdentityGroupDialog passes, so keep them in step. The trailing true goes to
     * TwoEditOneSwitchDialog together with the switch title and description.
     */
    public static void showCreateIdentityGroupDialog(Context context, final TwoEditOneSwitchDialog.TwoEditCallback callback) {
        TwoEditOneSwitchDialog.show(context, R.string.community_create_identity_group, R.string.community_create_identity_group_hint, R.string.community_create_identity_group_tip, 5, R.string.community_create_indentity_group_intro, R.string.community_create_indentity_group_intro_hint, 0, 0, 30, R.string.community_identity_group_switch_title, R.string.community_identity_group_switch_desc, R.string.cancel, R.string.create, true, callback);
    }

    /**
     * Pre-fills the name and intro for editing. Only the title and the confirm label differ from
     * the create dialog.
     */
    public static void showRenameIdentityGroupDialog(Context context, String name, String intro, TwoEditDialog.TwoEditCallback callback) {
        TwoEditDialog.show(context, R.string.community_rename_identity_group, R.string.community_create_identity_group_hint, R.string.community_create_identity_group_tip, 5, R.string.community_create_indentity_group_intro, R.string.community_create_indentity_group_intro_hint, 0, 0, 30, R.string.cancel, R.string.community_update, name, intro, callback);
    }

    /**
     * showWithoutContent opens both fields empty. The plate settings 8, then 0, 0, 30, are
     * repeated in showRenamePlateDialog.
     */
    public static void showCreatePlateDialog(Context context, TwoEditDialog.TwoEditCallback callback) {
        TwoEditDialog.showWithoutContent(context, R.string.community_create_plates, R.string.community_create_plates_hint, R.string.community_create_plates_tip, 8, R.string.community_create_plates_intro, R.string.community_create_plates_intro_hint, 0, 0, 30, R.string.cancel, R.string.create, callback);
    }

    public static void showRenamePlateDialog(Context context, String name, String intro, TwoEditDialog.TwoEditCallback callback) {
        TwoEditDialog.show(context, R.string.community_rename_plates, R.string.community_create_plates_hint, R.string.community_create_plates_tip, 8, R.string.community_create_plates_intro, R.string.community_create_plates_intro_hint, 0, 0, 30, R.string.cancel, R.string.community_update, name, intro, callback);
    }

    /**
     * The confirm label comment_delete_confirm_yes is shared by every ConfirmDialog prompt in this
     * class and by the moderator delete dialog, so rewording that string changes all of them.
     */
    public static void showDeletePlateDialog(Context context, ConfirmDialog.ConfirmCallback callback) {
        ConfirmDialog.show(context, R.string.del_plate_title, R.string.del_plate_tip, R.string.cancel, R.string.comment_delete_confirm_yes, callback);
    }

    /**
     * A null welcome gives empty strings rather than null, so both fields open blank; the name
     * fills the first field and the intro the second. Unlike the other two-field dialogs here, the
     * intro gets its own tip resource where they pass 0, and the last number is 500 instead of 30.
     */
    public static TwoEditDialog showEditWelcomeDialog(Context context, CommunityWelcome content, TwoEditDialog.TwoEditCallback callback) {
        String title = content == null ? "" : content.getName();
        String intro = content == null ? "" : content.getIntro();
        return TwoEditDialog.show(context, R.string.community_edit_welcome_title, R.string.community_edit_welcome_title_hint, R.string.community_edit_welcome_title_tip, 20, R.string.community_edit_welcome_intro, R.string.community_edit_welcome_intro_hint, R.string.community_edit_welcome_intro_tip, 0, 500, R.string.cancel, R.string.community_edit_welcome, title, intro, callback);
    }

    public static void showCancelTopDialog(Context context, ConfirmDialog.ConfirmCallback callback) {
        ConfirmDialog.show(context, R.string.cancel_top_title, R.string.cancel_top_tip, R.string.cancel, R.string.comment_delete_confirm_yes, callback);
    }

    /**
     * The top, sink and essence prompts differ only in their title and tip resources; what happens
     * on confirm is left entirely to the callback.
     */
    public static void showSinkDialog(Context context, ConfirmDialog.ConfirmCallback callback) {
        ConfirmDialog.show(context, R.string.to_sink_title, R.string.to_sink_tip, R.string.cancel, R.string.comment_delete_confirm_yes, callback);
    }

    public static void showCancelSinkDialog(Context context, ConfirmDialog.ConfirmCallback callback) {
        ConfirmDialog.show(context, R.string.cancel_sink_title, R.string.cancel_sink_tip, R.string.cancel, R.string.comment_delete_confirm_yes, callback);
    }

    public static void showJoinEssenceDialog(Context context, ConfirmDialog.ConfirmCallback callback) {
        ConfirmDialog.show(context, R.string.join_essence_title, R.string.join_essence_tip, R.string.cancel, R.string.comment_delete_confirm_yes, callback);
    }

    public static void showCancelEssenceDialog(Context context, ConfirmDialog.ConfirmCallback callback) {
        ConfirmDialog.show(context, R.string.cancel_essence_title, R.string.cancel_essence_tip, R.string.cancel, R.string.comment_delete_confirm_yes, callback);
    }

    public static void showDeleteArticleDialog(Context context, ConfirmDialog.ConfirmCallback callback) {
        ConfirmDialog.show(context, R.string.del_article_title, R.string.del_article_tip, R.string.cancel, R.string.comment_delete_confirm_yes, callback);
    }

    /**
     * Unlike the ideas and rules dialogs, no existing content is passed and an intro resource
     * fills the second position. Its numbers (0, 5, 50) differ from theirs (99, 0, 500).
     */
    public static void showModeratorDeleteArticleDialog(Context context, OneEditDialog.EditListener listener) {
        OneEditDialog.show(context, R.string.del_article_title, R.string.moderator_del_article_intro, R.string.moderator_del_article_hint, R.string.moderator_del_article_tip, 0, 5, 50, R.string.cancel, R.string.comment_delete_confirm_yes, listener);
    }

    /**
     * Reuses del_article_tip as its body, so the reply prompt shows the same explanation as
     * article deletion.
     */
    public static void showDeleteReplyDialog(Context context, ConfirmDialog.ConfirmCallback callback) {
        ConfirmDialog.show(context, R.string.del_reply_title, R.string.del_article_tip, R.string.cancel, R.string.comment_delete_confirm_yes, callback);
    }

    public static void showDetachIdentityDialog(Context context, ConfirmDialog.ConfirmCallback callback) {
        ConfirmDialog.show(context, R.string.detach_identity_title, R.string.detach_identity_tip, R.string.cancel, R.string.comment_delete_confirm_yes, callback);
    }
}
