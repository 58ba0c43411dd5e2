/*
 * Shows a modal complaint form for one app and submits the chosen category and text through
 * DownloadHelper. The dialog is shown first and then sized to 289 by 500.5 dp; cancel just closes
 * it, while commit checks the network, sends the complaint and closes the dialog without waiting
 * for the result. The success and failure toasts go through showToastOnMain, which posts them to
 * the main thread.
 */
package com.galtenor.kxqp.gs.ui.component.launcher.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.adapter.AdapterHelper.ChoiceListener;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.component.common.AssetJsonReader;
import com.galtenor.kxqp.gs.ui.home.DownloadHelper;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

public class ComplainDialog {

    public static void showComplainDialog(final Context context, final GaltenorAppInfo info) {
        View inflate = View.inflate(context, R.layout.dialog_complain, null);
        final Dialog dialog = new Dialog(context, R.style.theme_dialog_no_title2);
        dialog.setContentView(inflate);
        dialog.show();

        // The window is sized after show(), and the inflated view is set again as the window's
        // content.
        Window window = dialog.getWindow();
        window.setLayout(AssetJsonReader.dpToPx(context, 289), AssetJsonReader.dpToPx(context, 500.5f));
        window.setContentView(inflate);
        final Spinner spinner = (Spinner) inflate.findViewById(R.id.spinner);
        final EditText content = (EditText) inflate.findViewById(R.id.et_complain_content);
        TextView cancel = (TextView) inflate.findViewById(R.id.tv_cancel);
        TextView commit = (TextView) inflate.findViewById(R.id.tv_commit);
        // Only the commit label is recoloured in dark mode; the other views keep their layout
        // colours.
        if (ThemeColors.isDarkMode(context)) {
            commit.setTextColor(ThemeColors.commitTextColor);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                dialog.dismiss();
            }
        });
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Without a network the dialog stays open and a toast is shown, so the typed text
                // is kept.
                if (!NetworkStateUtils.isNetworkConnected(context)) {
                    Toast.makeText(context, R.string.net_unusable, Toast.LENGTH_SHORT).show();
                    return;
                }
                // complaint categories are 1-based
                int category = spinner.getSelectedItemPosition() + 1;
                String text = content.getText().toString();
                // The package, the spinner-derived category (the third entry gives 3), the text
                // and a trailing 0 are sent; onConfirm shows the success toast and onCancel the
                // failure toast.
                DownloadHelper.submitComplaint(context, info.getAppPackageName(), category, text, 0, new ChoiceListener() {
                    @Override
                    public void onConfirm() {
                        showToastOnMain(context, context.getString(R.string.complain_success));
                    }

                    @Override
                    public void onCancel() {
                        showToastOnMain(context, context.getString(R.string.complain_failure));
                    }
                });
                // The dialog is dismissed right after the request starts, so a toast is the only
                // feedback on the outcome.
                dialog.dismiss();
            }
        });
    }

    /**
     * Posts the toast to the main thread so that callbacks from any thread can show it.
     */
    private static void showToastOnMain(final Context context, final String message) {
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
