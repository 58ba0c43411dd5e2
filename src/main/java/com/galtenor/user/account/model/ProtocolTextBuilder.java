/*
 * Builds the agreement sentence shown at login as a SpannableString whose bracketed protocol
 * titles are clickable links, each opening the app's web-view activity with a URL extra.
 * getProtocolText picks the three-link carrier variant when LoginFlowManager reports carrier
 * support, and otherwise the two-link variant. getDefaultProtocolText always picks the carrier
 * variant. Both methods share the cached protocolText, so whichever builds first fixes the text
 * that both return afterwards. The carrier variant first calls updateContractUrl, which rewrites
 * carrierName and contractUrl from the carrier type before the carrier title is formatted.
 */
package com.galtenor.user.account.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.galtenor.kxqp.gs.util.PackageManagerHelper;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.user.account.R;
import com.galtenor.user.account.binding.LoginFlowManager;
import com.galtenor.user.account.router.main.MainRouterHolder;

public class ProtocolTextBuilder {

    private static final String PRIVACY_URL = ServerUrls.privacyUrl;
    private static final String SERVICE_URL = ServerUrls.userAgreementUrl;
    /**
     * These are only starting values. updateContractUrl overwrites both on every carrier build,
     * and contractUrl is read when the contract link is clicked, not when its span is created.
     */
    private String carrierName = "中国移动";
    private String contractUrl = "https://wap.cmpassport.com/resources/html/contract.html";

    /**
     * Null until the first build, then filled by either builder. Nothing here resets it, so later
     * calls never rebuild.
     */
    private SpannableString protocolText = null;

    /**
     * The carrier-support check runs only while the cache is empty. Once text is cached, later
     * calls return it even if carrier support has changed since.
     */
    public SpannableString getProtocolText(Context context) {
        if (protocolText == null) {
            if (LoginFlowManager.getInstance().isCarrierSupported(context)) {
                buildCarrierProtocolText(context);
            } else {
                buildProtocolText(context);
            }
        }
        return protocolText;
    }

    /**
     * Skips the carrier-support check. If getProtocolText already cached the two-link text, that
     * cached text is returned here instead of a carrier variant.
     */
    public SpannableString getDefaultProtocolText(Context context){
        if (protocolText == null) {
                buildCarrierProtocolText(context);
        }
        return protocolText;
    }

    private void buildProtocolText(Context context) {
        // The agreement pattern is formatted with two arguments, the privacy title first and the
        // service title second.
        String agreement = context.getResources().getString(R.string.account_agree_protocol);
        String appName = getAppName(context);
        // getAppName returns null on a null context or any lookup failure, so the label resource
        // is the fallback.
        if (appName == null) {
            appName = context.getResources().getString(R.string.app_name);
        }
        String privacyProtocol = String.format(context.getResources().getString(R.string.account_privacy_protocol), appName);
        String serviceProtocol = String.format(context.getResources().getString(R.string.account_service_protocol), appName);
        String result = String.format(agreement, privacyProtocol, serviceProtocol);

        SpannableString spanString = new SpannableString(result);
        // Opens the web-view activity by an explicit component in the app's own package, passing
        // the privacy URL as the "url" extra. It uses the captured context from the build call.
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity"));
                intent.putExtra("url", PRIVACY_URL);
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                if (MainRouterHolder.mainRouter.getDisplayNewTheme(context)) {
                    ds.setColor(context.getResources().getColor(R.color.account_new_main_color));
                }else {
                    ds.setColor(Color.parseColor("#249D57"));
                }
            }
        };
        // The span starts at the first 《 and covers privacyProtocol.length() characters, so it
        // lines up only if the inserted title starts with that bracket. Example: in "agree 《A》 and
        // 《B》" the bracket is at 6 and "《A》" has length 3, so the span is 6..9. A bracket in the
        // last position is skipped.
        int privacyIndex = result.indexOf("《");
        if (privacyIndex >= 0 && privacyIndex < result.length() - 1) {
            spanString.setSpan(privacySpan, privacyIndex, privacyIndex + privacyProtocol.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        ClickableSpan serviceSpan = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity"));
                intent.putExtra("url", SERVICE_URL);
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                if (MainRouterHolder.mainRouter.getDisplayNewTheme(context)) {
                    ds.setColor(context.getResources().getColor(R.color.account_new_main_color));
                }else {
                    ds.setColor(Color.parseColor("#249D57"));
                }
            }
        };
        // lastIndexOf takes the final bracket. In the example above it is 14, giving span 14..17.
        // If the text holds a single 《, both searches find the same index and both spans start
        // there.
        int serviceIndex = result.lastIndexOf("《");
        if (serviceIndex >= 0 && serviceIndex < result.length() - 1) {
            spanString.setSpan(serviceSpan, serviceIndex, serviceIndex + serviceProtocol.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        protocolText = spanString;
    }

    private void buildCarrierProtocolText(Context context) {
        String agreement = context.getResources().getString(R.string.account_agree_protocols);
        String appName = getAppName(context);
        if (appName == null) {
            appName = context.getResources().getString(R.string.app_name);
        }
        // Must run before the carrier title is formatted, because that formatting reads
        // carrierName.
        updateContractUrl(context);
        String privacyProtocol = String.format(context.getResources().getString(R.string.account_privacy_protocol), appName);
        String serviceProtocol = String.format(context.getResources().getString(R.string.account_service_protocol), appName);
        // The carrier title reuses the service-protocol pattern, with the carrier name in place of
        // the app name.
        String carrierProtocol = String.format(context.getResources().getString(R.string.account_service_protocol), carrierName);
        // The three-slot pattern takes the privacy, service and carrier titles in that order, and
        // the bracket searches below rely on that order.
        String result = String.format(agreement, privacyProtocol, serviceProtocol, carrierProtocol);

        SpannableString spanString = new SpannableString(result);
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity"));
                intent.putExtra("url", PRIVACY_URL);
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                if (MainRouterHolder.mainRouter.getDisplayNewTheme(context)) {
                    ds.setColor(context.getResources().getColor(R.color.account_new_main_color));
                }else {
                    ds.setColor(Color.parseColor("#249D57"));
                }
            }
        };
        // Three brackets are located in order. Example: in "x《A》《B》《C》" the privacy span starts at
        // 1, the service span at 4 and the contract span at 7, covering 7..10.
        int privacyIndex = result.indexOf("《");
        if (privacyIndex >= 0 && privacyIndex < result.length() - 1) {
            spanString.setSpan(privacySpan, privacyIndex, privacyIndex + privacyProtocol.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        ClickableSpan serviceSpan = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity"));
                intent.putExtra("url", SERVICE_URL);
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                if (MainRouterHolder.mainRouter.getDisplayNewTheme(context)) {
                    ds.setColor(context.getResources().getColor(R.color.account_new_main_color));
                }else {
                    ds.setColor(Color.parseColor("#249D57"));
                }
            }
        };
        // Searching from privacyIndex + 1 finds the second bracket. If privacyIndex is -1, the
        // search starts at 0 and still returns -1 when no bracket exists.
        int serviceIndex = result.indexOf("《", privacyIndex + 1);
        if (serviceIndex >= 0 && serviceIndex < result.length() - 1) {
            spanString.setSpan(serviceSpan, serviceIndex, serviceIndex + serviceProtocol.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        ClickableSpan contractSpan = new ClickableSpan() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity"));
                // Reads the contractUrl field when clicked, so the URL is whatever
                // updateContractUrl last stored.
                intent.putExtra("url", contractUrl);
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                if (MainRouterHolder.mainRouter.getDisplayNewTheme(context)) {
                    ds.setColor(context.getResources().getColor(R.color.account_new_main_color));
                }else {
                    ds.setColor(Color.parseColor("#249D57"));
                }
            }
        };
        // The last bracket belongs to the carrier title, and its span length comes from
        // carrierProtocol.
        int contractIndex = result.lastIndexOf("《");
        if (contractIndex >= 0 && contractIndex < result.length() - 1) {
            spanString.setSpan(contractSpan, contractIndex, contractIndex + carrierProtocol.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        protocolText = spanString;
    }

    /**
     * Maps the carrier type string "1", "2" or "3" to a name and contract URL pair. Any other
     * value, including null, since equals is called on the literal, stores the same placeholder
     * text in both fields. That placeholder then becomes the contract link's URL extra.
     */
    private void updateContractUrl(Context context) {
        String carrierType = LoginFlowManager.getInstance().getCarrierType(context);
        if ("1".equals(carrierType)) {
            carrierName = "中国移动";
            contractUrl = "https://wap.cmpassport.com/resources/html/contract.html";
        } else if ("2".equals(carrierType)) {
            carrierName = "中国联通";
            contractUrl = "https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true";
        } else if ("3".equals(carrierType)) {
            carrierName = "中国电信";
            contractUrl = "https://e.189.cn/sdk/agreement/detail.do";
        } else {
            carrierName = "未知";
            contractUrl = "未知";
        }
    }

    /**
     * Returns the app label from the ApplicationInfo that PackageManagerHelper provides with flags
     * 0. It returns null for a null context or for any Throwable raised along the way.
     */
    private String getAppName(Context context) {
        if (context == null) {
            return null;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = PackageManagerHelper.getInstance(context).getNativeApplicationInfo(context.getPackageName(), 0);
            CharSequence charSequence = packageManager.getApplicationLabel(applicationInfo);
            return charSequence.toString();
        } catch (Throwable e) {
            return null;
        }
    }
}
