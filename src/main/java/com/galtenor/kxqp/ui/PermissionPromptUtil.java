/*
 * Builds and shows a full-screen, non-cancelable privacy consent dialog. show loads the layout and
 * strings through ResourceUtil2, makes the two protocol titles in the consent sentence clickable,
 * rewrites the HTML links of the permission paragraph so they open in the in-app web view, and
 * then displays the dialog. Agreeing stores consent, closes the dialog, registers activity
 * lifecycle tracking and starts a config sync; disagreeing kills the process. The first-guide
 * flag, set at any time with setFirstGuide, is read at click time and changes which privacy page
 * opens and whether the URL is resolved on a background thread first.
 */
package com.galtenor.kxqp.ui;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Process;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventParamFirstStartAppProcess;
import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.kxqp.gs.main.InitObserver;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.gs.util.UserInfoSync;
import com.galtenor.kxqp.helper.InitHelper;
import com.galtenor.kxqp.helper.StartProcessReporter;
import com.galtenor.kxqp.swipe.LifeCycleUtil;
import com.galtenor.kxqp.util.CacheLoader;
import com.quick.sdk.passport.domain.DomainFetcher;

public class PermissionPromptUtil {
    private static final String TAG = "PermissionAndPrivacy";
    private Dialog mDialog;
    private boolean isCheck = false;
    private static final String PRIVACY_PROTOCOL_URL = ServerUrls.privacyUrl;
    private static final String SERVICE_PROTOCOL_URL = ServerUrls.userAgreementUrl;
    /**
     * Recomputed on each show; records which template the consent sentence used.
     */
    private boolean isChidTarget = false;
    /**
     * Defaults to false, so links open their URLs directly unless setFirstGuide(true) is called.
     */
    private boolean mIsFirstGuide = false;

    /**
     * Creates a new Dialog on each call, replacing the reference to any earlier one. The context
     * should be an Activity, since both the dialog window and the links' startActivity calls
     * without a new-task flag need one.
     */
    public void show(final Context context) {
        int id = ResourceUtil2.getIdOfStyle(context, "pop_custom_dialog_theme");
        mDialog = new Dialog(context, id);
        View dialogView = ResourceUtil2.getLayout(context, "dialog_permission_privacy");
        mDialog.setContentView(dialogView);
        // With cancel off, back presses and outside taps do nothing, so the dialog closes only
        // through the agree button or ends with the process on disagree.
        mDialog.setCancelable(false);
        Window window = mDialog.getWindow();
        // Looked up by name; getIdentifier yields 0 when the colour resource is absent.
        int bg_color = context.getResources().
                getIdentifier("dialog_bg_color", "color", context.getPackageName());
        if (window != null) {
            window.setBackgroundDrawableResource(bg_color);//"dialog_bg_color"
            // MATCH_PARENT in both directions with centred gravity makes the dialog cover the
            // whole window.
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setWindowAnimations(ResourceUtil2.getIdOfStyle(context, "dialogWindowAnim"));
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }
        TextView privacyText = dialogView.findViewById(
                ResourceUtil2.getId(context, "privacy_text"));
        String privacyProtocol = ResourceUtil2.getString(context, "privacy_protocol");
        // The null fallbacks keep String.format and the span lengths below from receiving null.
        if (privacyProtocol == null) {
            privacyProtocol = "";
        }

        String serviceProtocol = ResourceUtil2.getString(context, "service_protocol");
        if (serviceProtocol == null) {
            serviceProtocol = "《OurPlay用户服务协议》";
        }

        String protocolString;
        // The channel check picks which template string frames the two titles.
        isChidTarget = isTargetChid(context);
        if (isChidTarget) {
            protocolString = ResourceUtil2.getString(context, "protocol_string");
        } else {
            protocolString = ResourceUtil2.getString(context, "protocol_string_default");
        }

        if (protocolString == null) {
            // In this template, %1s and %2s set a width of 1 and give no argument index, so the
            // titles fill them in order: privacy first, service second. For example, titles A and
            // BB give A及BB, because a width only pads shorter strings.
            protocolString = "请您详细阅读并同意%1s及%2s内所有条款及内容。";
        }

        String protocolContent = String.format(protocolString, privacyProtocol, serviceProtocol);
        SpannableString privacyString = new SpannableString(protocolContent);
        // Privacy link: in first-guide mode it opens ServerUrls.privacyCompleteUrl, otherwise the
        // regular privacy URL. It is drawn underlined, in fill-and-stroke style with a 2 px
        // stroke, in the new_main_color resource.
        ClickableSpan privacyClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String url = mIsFirstGuide ? ServerUrls.privacyCompleteUrl : PRIVACY_PROTOCOL_URL;
                openInnerUrl(context, url);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setStrokeWidth(2);
                ds.setStyle(Paint.Style.FILL_AND_STROKE);
                ds.setColor(ResourceUtil2.getColor(context, "new_main_color"));
            }
        };
        int startPos = protocolContent.indexOf("");
        // The span is set only when the found start lies inside the text and is not its last
        // character. It then runs for exactly the privacy title's length.
        if (startPos >= 0 && startPos < protocolContent.length() - 1) {
            privacyString.setSpan(privacyClick, startPos, startPos + privacyProtocol.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        // Same look as the privacy link, but it always opens the service agreement URL.
        ClickableSpan serviceClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openInnerUrl(context, SERVICE_PROTOCOL_URL);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setStrokeWidth(2);
                ds.setStyle(Paint.Style.FILL_AND_STROKE);
                ds.setColor(ResourceUtil2.getColor(context, "new_main_color"));
            }
        };
        startPos = protocolContent.lastIndexOf("");
        if (startPos >= 0 && startPos < protocolContent.length() - 1) {
            privacyString.setSpan(serviceClick, startPos, startPos + serviceProtocol.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        // A transparent highlight stops a pressed link from painting a background block.
        privacyText.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        privacyText.setText(privacyString);
        // Without LinkMovementMethod, the ClickableSpan onClick handlers never receive touches.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());

        Button OKButton = (Button) dialogView.findViewById(ResourceUtil2.getId(context, "btn_agree_continue"));
        if (OKButton != null) {
            // setBackground exists from API 16; older releases use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= 16) {
                OKButton.setBackground(ResourceUtil2.getDrawable(context, "bg_custom_dialog_button2_new_store"));
            } else {
                OKButton.setBackgroundDrawable(ResourceUtil2.getDrawable(context, "bg_custom_dialog_button2_new_store"));
            }
            OKButton.setText(ResourceUtil2.getString(context, "agree"));
        }

        // Consent is recorded before dismiss, so that call has already run when a listener set
        // through setDismissListener fires. The lifecycle registration casts the application
        // context, which holds only when it is the app's Application.
        OKButton.setOnClickListener(v -> {
            Tracker.onClick(v);
            InitHelper.putPrivacyAgreed(context.getApplicationContext(), true);
            mDialog.dismiss();
            LifeCycleUtil.registerActivityLifeCycle((Application) context.getApplicationContext(), context.getPackageName());
            StartProcessReporter.getInstance().reportOperate(BiEventParamFirstStartAppProcess.OPERATE_OPTION.VALUE_OPERATE_OPTION_AGREE,
                    BiEventParamFirstStartAppProcess.OPERATE_OPTION_VALUE.VALUE_OPERATE_OPTION_AGREE_CLICK_ADREE);
            InitObserver.syncVersionConfig(context);
        });

        // Hidden, so the agree button alone grants consent.
        CheckBox cb = dialogView.findViewById(ResourceUtil2.getId(context, "agree_cb"));
        if(cb != null){
            cb.setVisibility(View.GONE);
        }

        Button DisagreeButton = dialogView.findViewById(ResourceUtil2.getId(context, "btn_disagree"));
        // Reports the cancel choice, then kills this process, so no dismiss listener runs.
        DisagreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                StartProcessReporter.getInstance().reportOperate(BiEventParamFirstStartAppProcess.OPERATE_OPTION.VALUE_OPERATE_OPTION_AGREE,
                        BiEventParamFirstStartAppProcess.OPERATE_OPTION_VALUE.VALUE_OPERATE_OPTION_AGREE_CLICK_CANCEL);
                Process.killProcess(Process.myPid());
            }
        });

        TextView permissionPrivacyText = (TextView) dialogView.findViewById(ResourceUtil2.getId(context, "permission_privacy_tv"));
        // The paragraph template is filled with the app name and parsed as HTML, so its a tags
        // become URLSpans and its b and i tags become StyleSpans.
        String permissionPrivacy = String.format(ResourceUtil2.getString(context, "permission_paragraph_majia_1"),
                ResourceUtil2.getString(context, "app_name_inner_v2"));

        permissionPrivacyText.setText(Html.fromHtml(permissionPrivacy));
        permissionPrivacyText.setMovementMethod(LinkMovementMethod.getInstance());

        // Replaces each URLSpan so that a tap opens the link in the in-app web view through
        // openInnerUrl instead of the system URL handler. It recolours the link with
        // new_main_color and keeps ClickableSpan's default underline.
        class MyURLSpan extends ClickableSpan {
            private String mUrl;

            public MyURLSpan(String url) {
                mUrl = url;
            }

            @Override
            public void onClick(View widget) {
                openInnerUrl(context, mUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ResourceUtil2.getColor(context, "new_main_color"));
            }
        }

        CharSequence text = permissionPrivacyText.getText();
        // Runs only when the displayed text is Spannable. Spans are read from sp, while style, a
        // copy, is cleared and rebuilt.
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) permissionPrivacyText.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            StyleSpan[] styleSpans = sp.getSpans(0, end, StyleSpan.class);

            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // clearSpans drops every HTML span, including colours and fonts. Only link and style
            // spans are put back, at positions taken from the original sp.
            style.clearSpans();
            for (URLSpan urlSpan : urls) {
                MyURLSpan myURLSpan = new MyURLSpan(urlSpan.getURL());
                style.setSpan(myURLSpan, sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Every StyleSpan comes back as BOLD, so italic text from the HTML is shown bold as
            // well.
            for (StyleSpan styleSpan : styleSpans) {
                StyleSpan mStyleSpan = new StyleSpan(Typeface.BOLD);
                style.setSpan(mStyleSpan, sp.getSpanStart(styleSpan), sp.getSpanEnd(styleSpan), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            permissionPrivacyText.setText(style);
        }

        showDialog();
    }

    /**
     * Takes effect only after show and before dismissDialog, since mDialog is null otherwise.
     * Because show replaces the dialog, call this again after each show.
     */
    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        if (mDialog != null) {
            mDialog.setOnDismissListener(listener);
        }
    }

    /**
     * Skips a dialog that is already showing. If show throws, for example when the window can't be
     * attached, the error is logged and mDialog is cleared, so later dismiss and listener calls do
     * nothing.
     */
    private void showDialog() {
        try {
            if (mDialog != null && !mDialog.isShowing()) {
                mDialog.show();
            }
        } catch (Exception e) {
            Log.e(TAG, "showDialog()", e);
            mDialog = null;
        }
    }

    /**
     * Clears mDialog after dismissing, so the dialog cannot be shown again without a new show
     * call; the agree button dismisses without clearing it.
     */
    public void dismissDialog() {
        try {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
                mDialog = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "dismissDialog()", e);
            mDialog = null;
        }
    }

    /**
     * Logs both channel ids and matches only main id 610022 with sub id 3; any other pair selects
     * the default template.
     */
    public boolean isTargetChid(Context context) {
        int mchid = GameUtilBuild.getMainChId(context);
        int schid = GameUtilBuild.getSubChId(context);
        Log.d(TAG, "isTargetChid MainChid:" + mchid + " subChid:" + schid);
        return mchid == 610022 && schid == 3;
    }

    public void setFirstGuide(boolean isFirstGuide) {
        mIsFirstGuide = isFirstGuide;
    }

    /**
     * 打开内部网页
     */
    private void openInnerUrl(Context context, String url) {
        // First-guide path: off the main thread, once CacheLoader reports ready, it syncs the
        // account and may replace part of the URL with the domain from DomainFetcher. It then
        // starts the web view on the main thread. If the cache isn't ready or no domain comes
        // back, the URL is used unchanged.
        if (mIsFirstGuide) {
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    String realUrl = url;
                    if (CacheLoader.isReady(context)) {
                        UserInfoSync.syncAccount();
                        DomainFetcher fetcher = DomainFetcher.getFetcher("");
                        if (fetcher != null) {
                            String domain = fetcher.getDomain();
                            if (!TextUtils.isEmpty(domain) && !TextUtils.equals("", domain)) {
                                realUrl = realUrl.replaceFirst("", domain);
                            }
                        }
                    }

                    final String finalUrl = realUrl;
                    ThreadPool.mainThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            // The web view activity is addressed by class name in this app's
                            // package and reads the link from the url extra. No new-task flag is
                            // added, so the context must be able to start activities directly.
                            intent.setComponent(new ComponentName(context.getPackageName(),
                                    "com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity"));
                            intent.putExtra("url", finalUrl);
                            context.startActivity(intent);
                        }
                    });
                }
            });
        } else {
            // Outside first-guide mode, the URL opens at once on the calling thread.
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity"));
            intent.putExtra("url", url);
            context.startActivity(intent);
        }
    }
}
