/*
 * Static TextView helpers: compound drawables with bounds, a rounded tinted background, and
 * rendering of content with HTML-style anchor tags. setTextWithLinks pulls each anchor's href,
 * inner text and numeric type attribute out of the content. It replaces each anchor with its inner
 * text and records the range in a LinkContent, then colours each range and can attach a click
 * span. By type, a click opens the in-app web view, launches a fixed store or browser package
 * through GameLibManager, or sends a system view intent. Link events for a ranking page are queued
 * in biEvents while the text is set, and clicks are reported through BiUploadHelper. The last four
 * methods forward to ViewUtils.
 */
package com.galtenor.kxqp.ui.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.app.util.resource.ViewUtils;
import com.mibelor.bytedancebi.bean.BiEventContent;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bean.LinkContent;
import com.galtenor.kxqp.community.widgets.ContentTextView;
import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.ui.detail.RankingDetailInfo;
import com.zero.support.core.AppContext;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextViewUtils extends ViewUtils {

    /**
     * 为textview 指定四周情况且不影响原先的配置文件
     *
     * @param compoundButton view
     * @param left           left
     * @param top            top
     * @param right          right
     * @param bottom         bottom
     */
    public static void setCompoundDrawablesWithBounds(TextView compoundButton,
                                                      Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // A null view throws, while null drawables are allowed and leave that side empty.
        if (compoundButton == null) {
            throw new IllegalArgumentException("compoundButton is null");
        }
        // setCompoundDrawables draws each drawable within its current bounds, so each one is sized
        // to its minimum size at the origin; for example, a 24×24 icon gets (0, 0, 24, 24).
        if (left != null) {
            left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
        }
        if (right != null) {
            right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
        }
        if (top != null) {
            top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
        }
        if (bottom != null) {
            bottom.setBounds(0, 0, bottom.getMinimumWidth(), bottom.getMinimumHeight());
        }
        compoundButton.setCompoundDrawables(left, top, right, bottom);
    }

    /**
     * 设置文章链接
     *
     * @param textView textView view
     * @param content  文章内容
     */
    public static void setTextWithLinks(TextView textView, String content, final Context context) {
        // No ranking info, and links are clickable.
        setTextWithLinks(textView, content, context, null, true);
    }

    /**
     * Shared by all calls: recordLinkClick appends one event for each qualifying link every time
     * setTextWithLinks runs, and nothing in this class reads or clears the list.
     */
    private static List<BiEventContent> biEvents = new ArrayList<>();

    public static void setTextWithLinks(TextView textView, String content, final Context context, final RankingDetailInfo rankingInfo, boolean isClickable) {
        // Empty or null content clears the view; ContentTextView gets setData instead of setText,
        // as at every other output point.
        if (TextUtils.isEmpty(content)) {
            if (textView instanceof ContentTextView) {
                ((ContentTextView) textView).setData("");
            } else {
                textView.setText("");
            }
            return;
        }
        //判断文章中是否有链接，有链接就必须要有创建一个链接对象
        String regex = "(<a.*?</a>)";
        // The lazy match covers one anchor up to the next closing tag; without DOTALL, an anchor
        // that spans a newline is not matched.
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(content);
        // index is where the next search starts in the original content, while start is a cursor
        // into the rewritten contentFinal.
        int index = 0;
        int start = 0;
        //存放链接元数据
        List<LinkContent> linkList = new ArrayList<>();
        String contentFinal = content;
        // find(index) resets the matcher and searches from index; index moves to the end of each
        // match, so the loop stops once no anchor remains.
        while (matcher.find(index)) {
            String group = matcher.group(1);
            if (group != null) {
                //链接地址,链接文字
                String linkaddress = "(?<=href=\")(.+?)(?=\")";
                // The text pattern is greedy from the first '>' to the last '<' of the anchor,
                // which gives the inner text of a plain anchor.
                String linktext = "(?<=\\>)(.*)(?=\\<)";
                //匚配类型id
                String linktype = "(?<=type=\")(.+?)(?=\")";
                Pattern linktext_pattern = Pattern.compile(linktext);
                Pattern linkaddress_pattern = Pattern.compile(linkaddress);
                Pattern linktype_pattern = Pattern.compile(linktype);
                // linktext_m runs the address pattern and linktext_n runs the text pattern.
                Matcher linktext_m = linkaddress_pattern.matcher(group);
                Matcher linktext_n = linktext_pattern.matcher(group);
                Matcher linktype_m = linktype_pattern.matcher(group);
                // An anchor without an href or inner text is left in the text unchanged and gets
                // no link, but the search still moves past it.
                if (linktext_m.find() && linktext_n.find()) {
                    String linkaddress_m = linktext_m.group();
                    String linktext_n_m = linktext_n.group();
                    //连接起始位置,并且跳过已经校验过的匹配项
                    start = contentFinal.indexOf(group, start);
                    //并且每处理完一个连接都替换为一样的连接文档
                    contentFinal = contentFinal.substring(0, start) + linktext_n_m + contentFinal.substring(start + group.length());
                    // Example: for `see <a href="u" type="1">here</a> now`, start is 4,
                    // contentFinal becomes "see here now", end_count is 8 and the type is 1.
                    int end_count = start + linktext_n_m.length();
                    int type_num = 0;
                    if (linktype_m.find()) {
                        try {
                            // A missing or unparsable type leaves 0, which opens the in-app web
                            // view on click.
                            type_num = Integer.parseInt(linktype_m.group());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // This snapshot of contentFinal stays valid for start..end, because later
                    // replacements only change text after this link.
                    linkList.add(new LinkContent(start, end_count, linkaddress_m, type_num, contentFinal, linktext_n_m));
                    // The next indexOf starts after this link's text, so a repeated anchor maps to
                    // its next occurrence.
                    start = end_count;
                }
                index = matcher.end();
            }
        }

        // With no usable anchor, the rewritten text is shown without spans.
        if (linkList.size() == 0) {
            if (textView instanceof ContentTextView) {
                ((ContentTextView) textView).setData(contentFinal);
            } else {
                textView.setText(contentFinal);
            }
            return;
        }

        SpannableStringBuilder builder = new SpannableStringBuilder(contentFinal);
        for (final LinkContent link : linkList) {
            final int linkStart = link.start;
            final int end = link.end;
            final String linkaddress_m1 = link.link;
            final int type_num_m1 = link.type;
            // The event is queued when the text is set, once per link per call, not when the link
            // is clicked.
            recordLinkClick(rankingInfo, link); //打点
            ClickableSpan span = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    //跳转类型
                    if (type_num_m1 == 0) {
                        // Type 0 opens the URL in CommonWebViewActivity, adding the ranking
                        // package, update time and version when rankingInfo is present.
                        Bundle bundle = new Bundle();
                        if (rankingInfo != null) {
                            bundle.putString("game_package_name", rankingInfo.getPkgname());
                            bundle.putString("game_update_time", rankingInfo.appUpdateTime);
                            bundle.putString("game_version", rankingInfo.apk_update_version + "");
                        }
                        CommonWebViewActivity.startActivity(context, linkaddress_m1, true, bundle);
                    } else if (type_num_m1 == 1) {
                        // Type 1 runs on the IO pool: if the fixed store package is installed in
                        // the plugin space, it is prepared and sent a view intent for the URL;
                        // otherwise a toast is shown.
                        ThreadPool.io(new Runnable() {
                            @Override
                            public void run() {
                                if (PluginUtil.isGameInstalledByName("com.mibelor.android.vending")) {
                                    GameLibManager libManager = GameLibManager.getInstance();
                                    libManager.prepareApp(0, "com.mibelor.android.vending", "*CURRENT*");
                                    Intent intentVending = new Intent(Intent.ACTION_VIEW, Uri.parse(linkaddress_m1));
                                    intentVending.setPackage("com.mibelor.android.vending");
                                    intentVending.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    libManager.startActivity(0, intentVending);
                                } else {
                                    ToastUtil.showToast(context, context.getString(R.string.inner_browser_installing), Toast.LENGTH_SHORT);
                                }
                            }
                        });
                    } else if (type_num_m1 == 2) {
                        // 打开内置浏览器
                        AppRepository mAppRepository = AppRepository.getInstance(AppContext.getApplication());
                        // Type 2 launches the fixed browser package through GameLibManager only
                        // when AppRepository reports it as installed; otherwise it shows the
                        // routing-failed toast.
                        GaltenorAppInfo exapp = mAppRepository.getAppByPackage("com.mibelor.android.browser");
                        if (exapp != null && exapp.isInstalled()) {
                            GameLibManager libManager = GameLibManager.getInstance();
                            Intent intentOut = new Intent();
                            Uri content_url = Uri.parse(linkaddress_m1);
                            intentOut.setData(content_url);
                            intentOut.setAction(Intent.ACTION_VIEW);
                            intentOut.setPackage("com.mibelor.android.browser");
                            intentOut.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            libManager.startActivity(0, intentOut);
                        } else {
                            ToastUtil.showToast(context, context.getResources().getString(R.string.routing_failed));
                        }
                    } else if (type_num_m1 == 3) {
                        // Type 3 sends a system browsable view intent; NEW_TASK is needed because
                        // the context may not be an Activity. Any failure is caught, logged and
                        // shown as a toast, and other type values navigate nowhere.
                        try {
                            Uri uri = Uri.parse(linkaddress_m1);
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setData(uri);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("ViewUtils", ": system exception ");
                            ToastUtil.showToast(context, context.getResources().getString(R.string.routing_failed));
                        }
                    }

                    //点击打点
                    String content = link.content;
                    // The click report is sent right away, and only when the snapshot is non-empty
                    // and rankingInfo is present.
                    if (!TextUtils.isEmpty(content)) {
                        String substring = content.substring(linkStart, end);
                        if (rankingInfo != null) {
                            BiEventContent event = new BiEventContent();
                            event.current_page = "详情页";
                            event.content_type = "文章";
                            event.link_address = linkaddress_m1;
                            event.game_packagename = rankingInfo.getPkgname();
                            event.game_update_time = rankingInfo.appUpdateTime;
                            event.game_version = "" + rankingInfo.apk_update_version;
                            BiUploadHelper.getInstance().reportContent(event);
                        }
                    }

                }
            };
            // Clickable links get the click span, the theme colour and LinkMovementMethod, without
            // which spans would not receive taps; otherwise only the colour is applied.
            if (isClickable) {
                builder.setSpan(span, linkStart, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(ThemeColors.mainColor), linkStart, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                builder.setSpan(new ForegroundColorSpan(ThemeColors.mainColor), linkStart, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // The view gets the spanned builder through the same ContentTextView or setText split as
        // above.
        if (textView instanceof ContentTextView) {
            ((ContentTextView) textView).setData(builder);
        } else {
            textView.setText(builder);
        }
    }

    public static GradientDrawable createRoundedBackground(Context mContext, int colorRes, int alpha, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        // The colour resource is resolved first, then the alpha (0–255, where 128 is about half)
        // and the corner radius in pixels are applied.
        drawable.setColor(mContext.getResources().getColor(colorRes));
        drawable.setAlpha(alpha);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    private static void recordLinkClick(RankingDetailInfo rankingInfo, LinkContent link) {
        final int start = link.start;
        final int end = link.end;
        final String linkaddress_m = link.link;
        final int type_num_m = link.type;
        final String contentFinal = link.content;
        // The snapshot range gives the link's visible text, as in the example above ("here").
        String substring = contentFinal.substring(start, end);
        if (!TextUtils.isEmpty(contentFinal)) {
            //小编推荐跳转是单独的了
            if (TextUtils.equals(substring, "小编推荐") && rankingInfo != null) {
                // A link whose text equals the fixed label queues an article event with its
                // address; this needs rankingInfo.
                BiEventContent event = new BiEventContent();
                event.current_page = "详情页";
                event.content_type = "文章";
                event.link_address = linkaddress_m;
                event.game_packagename = rankingInfo.getPkgname();
                event.game_update_time = rankingInfo.appUpdateTime;
                event.game_version = "" + rankingInfo.apk_update_version;
                biEvents.add(event);
            } else {//其他跳转动作归一处理
                // Any other link queues a function event named by its text, only with rankingInfo
                // and non-empty link text.
                if (rankingInfo != null && !TextUtils.isEmpty(link.linkText)) {
                    BiEventContent event = new BiEventContent();
                    event.current_page = "游戏详情页";
                    event.content_type = "功能";
                    event.function_name = link.linkText;
                    event.game_packagename = rankingInfo.getPkgname();
                    event.game_update_time = rankingInfo.appUpdateTime;
                    event.game_version = "" + rankingInfo.apk_update_version;
                    biEvents.add(event);
                }
            }
        }
    }

    // Other names callers give the ViewUtils operations.
    public static <T extends View> T findViewByIdName(String viewName, View rootView) {
        return findView(viewName, rootView);
    }

    /** Tags the view with the event under getEventTagKey() and routes its taps to the listener. */
    public static void bindClickEvent(View view, View.OnClickListener listener, String event) {
        setOnClick(view, listener, event);
    }

    public static int getEventTagKey() {
        // Callers use this key with getTag to read back the event string that bindClickEvent
        // stored.
        return getOnClickTagKey();
    }

    public static void setImage(android.widget.ImageView imageView, Drawable drawable, String tag) {
        setImageSrc(imageView, drawable, tag);
    }
}
