/*
 * Builds an AlertDialog from a DialogParams. The title, the button labels and the message each
 * come from a string resource when its id is non-zero, and otherwise from the literal string. The
 * body is taken, in order, from a layout id, a ready View or a CustomViewFactory; failing those,
 * the message is shown as HTML text with rewritten links, as HTML in a WebView, as a URL loaded in
 * a WebView, or as plain text. Button presses and cancels are routed to dispatchClick, and close
 * follows a cancel and, when dismissOnClick is set, a button press.
 */
package com.zero.support.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.bytedance.applog.tracker.Tracker;
import com.zero.support.core.app.ClickableDialogModel;

import java.nio.charset.StandardCharsets;

public class MessageDialog extends ClickableDialogModel {
    /**
     * Must be set before any getter or createDialog runs, since they read it directly.
     */
    private DialogParams params;

    /**
     * A resource id of 0 means unset, so the literal text is used instead. The positive text and
     * the title follow the same rule.
     */
    public String getNegativeText() {
        if (params.negativeTextRes != 0) {
            return getModel().getApplication().getString(params.negativeTextRes);
        }
        return params.negativeText;
    }

    public String getPositiveText() {
        if (params.positiveTextRes != 0) {
            return getModel().getApplication().getString(params.positiveTextRes);
        }
        return params.positiveText;
    }

    public String getTitle() {
        if (params.titleRes != 0) {
            return getModel().getApplication().getString(params.titleRes);
        }
        return params.title;
    }

    /**
     * Resolves the text in steps. A non-zero messageRes replaces the literal message, then
     * messageArgs are applied with String.format; for example, "%d files" with {3} gives "3
     * files". Any messageType other than 0 then returns the plain string.
     */
    public CharSequence getMessage() {
        String msg = params.message;
        if (params.messageRes != 0) {
            msg = getModel().getApplication().getString(params.messageRes);
        }
        if (params.messageArgs != null) {
            msg = String.format(msg, params.messageArgs);
        }
        if (params.messageType != 0) {
            return msg;
        }
        try {
            // Only type 0 reaches this point. If parsing throws, or the result is not a
            // SpannableStringBuilder, the catch falls through to a plain SpannableString of the
            // text.
            SpannableStringBuilder spannableStringBuilder = (SpannableStringBuilder) Html.fromHtml(msg);
            int len = spannableStringBuilder.length();
            URLSpan[] urlSpans = spannableStringBuilder.getSpans(0, len, URLSpan.class);
            for (URLSpan span : urlSpans) {
                int starts = spannableStringBuilder.getSpanStart(span);
                int end = spannableStringBuilder.getSpanEnd(span);
                int flag = spannableStringBuilder.getSpanFlags(span);
                // Each link span is swapped for one whose click first passes the URL through
                // urlHandler, when it is set, and then to onUrlClick.
                URLSpan url = new URLSpan(span.getURL()) {
                    @Override
                    public void onClick(View widget) {
                        String url = span.getURL();
                        if (params.urlHandler != null) {
                            url = params.urlHandler.resolve(url);
                        }
                        onUrlClick(widget, url);
                    }
                };
                // The new span takes the old span's start, end and flags, so the link covers the
                // same characters.
                spannableStringBuilder.removeSpan(span);
                spannableStringBuilder.setSpan(url, starts, end, flag);
            }
            return spannableStringBuilder;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new SpannableString(msg);
    }

    /**
     * Empty hook for subclasses. It receives the URL after urlHandler has rewritten it.
     */
    public void onUrlClick(View widget, String url) {
    }

    @Override
    public boolean isHandled() {
        return false;
    }

    @Override
    protected Object buildDialog(Activity activity) {
        return createDialog(activity);
    }

    @Override
    public void onClick(View view, int which) {
        super.onClick(view, which);
    }

    @Override
    protected Dialog createDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String title = getTitle();
        if (title != null) {
            builder.setTitle(title);
        }
        // Stays false when the provider's createView returns null, so the message is used as the
        // body instead.
        boolean setView = false;
        if (params.viewRes != 0) {
            setView = true;
            builder.setView(params.viewRes);
        } else if (params.view != null) {
            setView = true;
            builder.setView(params.view);
        } else if (params.viewProvider != null) {
            View customView = params.viewProvider.createView(activity, null);
            if (customView != null) {
                setView = true;
                params.viewProvider.bindView(customView, this);
                builder.setView(customView);
            }
        }
        if (!setView) {
            // 2: message is HTML shown in a WebView, 3: message is a URL loaded in a WebView
            if (params.webView != null && params.webView.getParent() instanceof ViewGroup) {
                // The kept WebView leaves the dialog it was last shown in before it is set again.
                ((ViewGroup) params.webView.getParent()).removeView(params.webView);
            }
            // Here getMessage returns the raw string, because messageType is non-zero. The string
            // is sent as UTF-8 encoded in Base64, so the HTML needs no percent-encoding for
            // loadData.
            if (params.messageType == 2) {
                // The WebView is created once and kept in params, so later builds reuse the same
                // instance.
                WebView webView = params.webView != null ? params.webView : (params.webView = new WebView(activity));
                Tracker.loadData(webView, Base64.encodeToString(String.valueOf(getMessage()).getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html; charset=utf-8", "base64");
                builder.setView(webView);
            } else if (params.messageType == 3) {
                WebView webView = params.webView != null ? params.webView : (params.webView = new WebView(activity));
                Tracker.loadUrl(webView, String.valueOf(getMessage()));
                builder.setView(webView);
            } else {
                builder.setMessage(getMessage());
            }
        }
        // Passing this listener with the labels makes the builder add the buttons. The View
        // listeners installed after show take over their presses.
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Tracker.onClick(dialog, which);
                AlertDialog alertDialog = (AlertDialog) dialog;
                Button button = alertDialog.getButton(which);
                dispatchClick(button, which);
            }
        };
        builder.setNegativeButton(getNegativeText(), onClickListener);
        builder.setPositiveButton(getPositiveText(), onClickListener);
        builder.setCancelable(params.cancelable);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // A cancel is reported as BUTTON_NEUTRAL with a null view, and then the dialog is
                // closed.
                dispatchClick(null, DialogInterface.BUTTON_NEUTRAL);
                close();
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        AlertDialog dialog = builder.create();
        // AlertDialog creates its button views only when it is first shown. Showing and at once
        // dismissing the dialog lets getButton return those views for the listeners below.
        dialog.show();
        dialog.dismiss();
        // Replacing the button's View listener stops the dialog from dismissing itself on a press.
        // It closes only when dismissOnClick is set.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                dispatchClick(v, DialogInterface.BUTTON_POSITIVE);
                if (params.dismissOnClick) {
                    close();
                }
            }
        });
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                dispatchClick(v, DialogInterface.BUTTON_NEGATIVE);
                if (params.dismissOnClick) {
                    close();
                }
            }
        });
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                dispatchClick(v, DialogInterface.BUTTON_NEUTRAL);
                if (params.dismissOnClick) {
                    close();
                }
            }
        });
        return dialog;
    }

    public interface LinkInterceptor {
        String resolve(String url);
    }

    /**
     * Supplies the body when neither viewRes nor view is set. createView is called with a null
     * parent, and bindView runs only if createView returned a view.
     */
    public interface CustomViewFactory {
        View createView(Context context, ViewGroup parent);

        void bindView(View view, MessageDialog dialog);
    }

    public static class DialogParams {
        /**
         * Passed to setCancelable. When false, a back press does not cancel, so the cancel
         * listener is not reached that way.
         */
        private boolean cancelable;
        private boolean dismissOnClick;
        private String negativeText;
        private String positiveText;
        private String title;
        private String message;
        /**
         * 0 shows the message as HTML with clickable links. Any value other than 0, 2 or 3 shows
         * it as plain text.
         */
        private int messageType;
        private int messageRes;
        /**
         * When non-null, the message or messageRes text is used as a String.format pattern.
         */
        private Object[] messageArgs;
        private View view;
        private int viewRes;
        private CustomViewFactory viewProvider;
        private WebView webView;
        private int negativeTextRes;
        private int positiveTextRes;
        private int titleRes;
        private LinkInterceptor urlHandler;
    }
}
