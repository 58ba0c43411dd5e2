/*
 * Shows a share link with a copy button and a cancel button. Back and outside taps are turned off,
 * so only the cancel button closes the dialog. Copying puts the shown text on the clipboard, shows
 * a copy_success toast and leaves the dialog open.
 */
package com.galtenor.kxqp.gs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

/**
 *
 * 分享链接弹窗
 */
public class ShareLinkDialog extends Dialog {
    private Context context;
    private String shareLink;
    public ShareLinkDialog(Context context, String shareLink) {
        // Passes 0 for code. Only the style, context and link are used to build the dialog.
        this(context, 0, shareLink);
    }

    public ShareLinkDialog(Context context, int code, String shareLink) {
        super(context, ResourceUtil2.getStyleId(context, "theme_dialog_no_title2"));
        this.context = context;
        this.shareLink = shareLink;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil2.getLayoutId(context, "dialog_other_share"));
        // Turning off both kinds of cancel leaves btn_cancel as the only way to close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setupButtons();
    }

    private void setupButtons() {
        final TextView linkView = findViewById(ResourceUtil2.getViewId(context, "tv_share_link"));
        linkView.setText(shareLink);
        final View copy = findViewById(ResourceUtil2.getViewId(context, "btn_copy"));
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the text the TextView shows, which is shareLink as set above.
                clip.setText(linkView.getText());
                Toast.makeText(context, ResourceUtil2.getString(context, "copy_success"), Toast.LENGTH_SHORT).show();
            }
        });
        final View cancel = findViewById(ResourceUtil2.getViewId(context, "btn_cancel"));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                dismiss();
            }
        });
    }
}
