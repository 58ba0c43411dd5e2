package com.galtenor.kxqp.community.helper;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.galtenor.kxqp.community.model.entity.AppComment;
import com.galtenor.kxqp.community.widgets.dialog.CommentPopupWindow;
import com.mibelor.ggspace.main.R;

/**
 * Reply input of an app comment's detail page: one popup with a text field, aimed either at the
 * comment itself or at one of its replies. The text stays in the field until the reply succeeds.
 */
public class CommentReplyHelper implements View.OnClickListener {

    public interface OnReplyListener {
        /**
         * @param reply the reply being answered, or null for a reply to the comment itself
         */
        void onReply(AppComment.AppCommentReply reply, String content);
    }

    /** Id of the comment's author, as the detail page was opened with. */
    private final String userId;
    private final Activity activity;
    private final OnReplyListener listener;
    private CommentPopupWindow popup;
    private EditText input;
    private AppComment.AppCommentReply target;

    public CommentReplyHelper(String userId, Activity activity, OnReplyListener listener) {
        this.userId = userId;
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Opens the input for a reply to the comment. A different target than the last one starts
     * with an empty field.
     */
    public void showMenu(AppComment comment, View anchor) {
        if (comment == null) {
            return;
        }
        show(null, comment.nickname, anchor);
    }

    /**
     * Opens the input for an answer to one reply. A reply written by the comment's author is
     * answered the same way as any other.
     */
    public void showReplyMenu(AppComment.AppCommentReply reply, View anchor) {
        if (reply == null) {
            return;
        }
        show(reply, reply.nickname, anchor);
    }

    /**
     * A success clears the field and closes the popup; a failure keeps the text so it can be sent
     * again.
     */
    public void updateResult(boolean success) {
        if (!success || popup == null) {
            return;
        }
        input.setText("");
        target = null;
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }

    private void show(AppComment.AppCommentReply reply, String nickname, View anchor) {
        if (activity.isFinishing() || anchor == null) {
            return;
        }
        ensurePopup();
        if (reply != target) {
            input.setText("");
        }
        target = reply;
        input.setHint(String.format(activity.getString(R.string.comment_detail_submit_hint),
                nickname == null ? "" : nickname));
        popup.show(anchor);
    }

    private void ensurePopup() {
        if (popup != null) {
            return;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_layout_comment, null);
        input = view.findViewById(R.id.edt_comment);
        view.findViewById(R.id.btn_submit).setOnClickListener(this);
        popup = new CommentPopupWindow(activity, view);
    }

    @Override
    public void onClick(View v) {
        String content = input.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(activity, R.string.comment_detail_input_content, Toast.LENGTH_SHORT).show();
            return;
        }
        if (listener != null) {
            listener.onReply(target, content);
        }
    }
}
