/*
 * Shows an HTML notice inside a dialog, with its layout chosen by the type passed to the
 * constructor. The setters store the listeners, title, button texts and HTML, and initViews reads
 * them while onCreateView runs, so they must be set before the dialog is shown. Both layouts load
 * the HTML into a WebView that is added to a container sized by ViewHeightCalculator. Type 100
 * shows a single positive button, while type 101 shows a title, a negative button and a second
 * positive button. Any other type only looks up the container.
 */
package com.galtenor.kxqp.gs.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.game.collection.util.ViewHeightCalculator;
import com.galtenor.kxqp.bean.WXconfig;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.DensityUtil;

public class PrivacyInfoDialog extends DialogFragment {
    TextView titleView;
    TextView positiveButton;
    TextView positive2Button;
    TextView negativeButton;
    FrameLayout container;
    public Context context;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;
    private String htmlContent;
    /**
     * Defaults to 100, the single-button layout, when the no-argument constructor is used.
     */
    private int type = 100;
    /**
     * Stored by the constructor but not read anywhere in this class.
     */
    private WXconfig config;

    private String negativeText = "";
    private String positive2Text = "";
    private String titleText = "";
    ImageView lineImage;
    ImageView splitLineImage;
    LinearLayout buttonContainer;
    public PrivacyInfoDialog(){}

    public PrivacyInfoDialog(int type,WXconfig config){
        this.type = type;
        this.config = config;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getContext();
        Window window = getDialog().getWindow();
        // The inflater is given the window's content view as the parent for layout parameters,
        // without attaching the view to it.
        View view = inflater.inflate(R.layout.dialog_privacy_info_dialog, (ViewGroup) window.findViewById(android.R.id.content), false);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initViews(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        //重新设置大小
        WindowManager.LayoutParams attributes = getDialog().getWindow().getAttributes();
        //适配
        attributes.width = context.getResources().getDisplayMetrics().widthPixels -
                DensityUtil.dip2px(context, 72.0f);
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(attributes);
    }
    private void initViews(View view) {
        container = view.findViewById(R.id.fl_container);
        // Each branch loads the HTML before looking up any buttons; loadHtmlContent relies only on
        // the container found just above.
        if(type == 100){
            if (!StringUtils.isEmpty(htmlContent)) {
                loadHtmlContent(context);
            }
            positiveButton = view.findViewById(R.id.positive);
            positiveButton.setVisibility(View.VISIBLE);
            if (positiveListener !=null) {
                positiveButton.setOnClickListener(positiveListener);
            }
        }else if(type == 101){
            if (!StringUtils.isEmpty(htmlContent)) {
                loadHtmlContent(context);
            }
            positiveButton = view.findViewById(R.id.positive);
            lineImage = view.findViewById(R.id.iv_line);
            splitLineImage = view.findViewById(R.id.iv_split_line);
            // Moves the line image 18 converted units below its anchor for the two-button layout,
            // changing the existing layout params in place.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)lineImage.getLayoutParams();
            layoutParams.topMargin = DensityUtil.dip2px(context,18.0f);
            buttonContainer = view.findViewById(R.id.ll_btn);
            titleView = view.findViewById(R.id.title);
            titleView.setVisibility(View.VISIBLE);
            if( !StringUtils.isEmpty(titleText)){
                // The title is parsed as HTML, so markup in titleText is rendered rather than
                // shown as text.
                titleView.setText(Html.fromHtml(titleText));
            }else{
                titleView.setVisibility(View.GONE);
            }
            positiveButton.setVisibility(View.GONE);
            buttonContainer.setVisibility(View.VISIBLE);
            positive2Button = view.findViewById(R.id.positive2);
            negativeButton = view.findViewById(R.id.negative);
            if(!StringUtils.isEmpty(negativeText)){
                negativeButton.setText(negativeText);
            }else{
                // Without negative text, the negative button and the divider beside it are both
                // hidden, leaving only the second positive button.
                negativeButton.setVisibility(View.GONE);
                splitLineImage.setVisibility(View.GONE);
            }

            if(!StringUtils.isEmpty(positive2Text)){
                positive2Button.setText(positive2Text);
            }

            // The positive listener is attached to the second positive button here; the first
            // positive button was hidden above.
            if (positiveListener !=null) {
                positive2Button.setOnClickListener(positiveListener);
            }
            if(negativeListener!=null){
                negativeButton.setOnClickListener(negativeListener);
            }
        }
    }

    /**
     * Either listener may be null; a null listener leaves that button without a handler.
     */
    public void setClickListeners(View.OnClickListener positiveClickListener,View.OnClickListener negativeClickListener){
        this.positiveListener = positiveClickListener;
        this.negativeListener =negativeClickListener;
    }
    public void setNegativeText(String text){
        negativeText = text;
    }

    public void setTitleText(String text){
        titleText = text;
    }
    public void setHtmlContent(String content){
        htmlContent = content;
    }

    public void setPositive2Text(String text){
        positive2Text = text;
    }


    /**
     * Does nothing unless HTML is set and the container has been found, so calling it before
     * onCreateView has no effect.
     */
    public void loadHtmlContent(Context context){
        if (!StringUtils.isEmpty(htmlContent)) {
            if (container != null) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) container.getLayoutParams();
                // The container's height is taken from the calculated HTML height rather than from
                // the WebView's measured content.
                int height = ViewHeightCalculator.calculateHeight(context, htmlContent);
                layoutParams.height = height;
                final WebView webView = new WebView(context);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        // Every link navigation the WebView reports here is cancelled by returning
                        // true and is turned into a positive click, with the WebView passed as the
                        // clicked view.
                        if(positiveListener!=null){
                            positiveListener.onClick(webView);
                        }

                        return true;
                    }
                });
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                container.addView(webView, lp);
                // The HTML is encoded as UTF-8 bytes, converted to Base64 without padding, and
                // passed through Tracker.loadData with a base64 encoding and a UTF-8 HTML MIME
                // type.
                Tracker.loadData(webView, Base64.encodeToString(htmlContent.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html; charset=utf-8", "base64");
            }
        }
    }
    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // Commits while allowing state loss, so showing after the activity has saved its state
        // does not throw.
        final FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

}
