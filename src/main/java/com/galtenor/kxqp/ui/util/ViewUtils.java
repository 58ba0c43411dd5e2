/*
 * Static TextView helpers: sizing compound drawables, turning a layout dimension into a drop-down
 * MeasureSpec, and rendering <a> anchors as tappable colored text. The hyperlink path first scans
 * the raw string for anchors. It replaces each anchor in a working copy with its visible text and
 * records the text's new start and end, target and numeric type as a LinkContent. It then lays a
 * ClickableSpan and a theme-colored ForegroundColorSpan over each recorded range. A tap routes by
 * type to the in-app web view or to a launch in the vending package.
 */
package com.galtenor.kxqp.ui.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bean.LinkContent;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.ToastOnMain;
import com.galtenor.kxqp.gamelib.GameLibManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ViewUtils extends com.android.app.util.resource.ViewUtils {

    /**
     * 设置控件的drawable位置 - [顺序从左起]
     */
    public static void setCompoundDrawables(TextView compoundButton, Drawable left, Drawable top, Drawable right, Drawable bottom) {

        // A null view fails fast rather than being silently skipped; any drawable argument may be
        // null and leaves that side empty.
        if (compoundButton == null) {
            throw new IllegalArgumentException("compoundButton is null");
        }

        if (left != null) {
            // setCompoundDrawables draws with each drawable's existing bounds, so each non-null
            // one is sized here to its minimum width and height.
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
     * Converts a LayoutParams width or height into a measure spec: WRAP_CONTENT (-2) becomes
     * UNSPECIFIED, so its size bits impose no limit, while a pixel value such as 300 becomes
     * EXACTLY 300.
     */
    public static int makeDropDownMeasureSpec(int measureSpec) {
        int mode;
        if (measureSpec == ViewGroup.LayoutParams.WRAP_CONTENT) {
            mode = View.MeasureSpec.UNSPECIFIED;
        } else {
            mode = View.MeasureSpec.EXACTLY;
        }
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(measureSpec), mode);
    }

    /**
     * 给TextView添加超链接，例如：正则表达式：“<a.*?</a>”
     */
    public static void addHyperLinkForText(TextView textView, String originalText,
            final Context context){
        // Null or empty input clears the view and skips all parsing.
        if (TextUtils.isEmpty(originalText)) {
            textView.setText("");
            return;
        }
        String replaceText = originalText;
        // Non-greedy, so each match runs from "<a" to the nearest following "</a>".
        String regex = "(<a.*?</a>)";
        String patternRegex = "(?<=href=\")(.+?)(?=\")"; //匹配链接
        // Greedy between the first '>' and the last '<' of one anchor, so <a href="u">here</a>
        // yields "here".
        String text = "(?<=\\>)(.*)(?=\\<)"; //匹配文字
        String linkTypeStr = "(?<=type=\")(.+?)(?=\")"; //匹配链接类型

        List<LinkContent> listString = new ArrayList<>();

        // Search start in replaceText for the next anchor, so an identical anchor already replaced
        // earlier in the string is not found again.
        int lastlinkIndex = 0;
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(originalText);
        Pattern linklinkReg = Pattern.compile(patternRegex);
        Pattern textReg = Pattern.compile(text);
        Pattern linkTypeReg = Pattern.compile(linkTypeStr);

        int index = 0;
        // The matcher walks originalText while replaceText shrinks after each replacement, which
        // is why positions are re-found with indexOf instead of taken from the matcher.
        while (matcher.find(index)) {
            String group = matcher.group(1);
            if (group != null) {
                //链接内容
                String linkContent;
                //链接文字
                String linkText;
                int startIndex;
                int endIndex;
                //链接类型
                int type = 0;

                Matcher contentMatcher = linklinkReg.matcher(group);
                Matcher textMatcher = textReg.matcher(group);
                Matcher linkTypeMatcher = linkTypeReg.matcher(group);//链接类型

                // An anchor lacking an href value or inner text stays as raw markup in the output
                // and gets no span.
                if (contentMatcher.find() && textMatcher.find()) {
                    //链接内容
                    linkContent = contentMatcher.group();
                    //链接文字
                    linkText = textMatcher.group();
                    // The anchor is located as literal text and swapped for its plain text.
                    int groupIndex = replaceText.indexOf(group, lastlinkIndex);
                    // For "Go <a href="u">here</a> now" the anchor is found at 3 and the text
                    // becomes "Go here now", giving start 3, end 7 and a next search position of
                    // 7.
                    replaceText = replaceText.substring(0, groupIndex) + linkText
                        + replaceText.substring(groupIndex + group.length());
                    startIndex = groupIndex;
                    endIndex = startIndex + linkText.length();
                    lastlinkIndex = endIndex;
                    // Type defaults to 0 when the attribute is absent; a non-numeric value is
                    // logged and also leaves 0.
                    if (linkTypeMatcher.find()) {
                        try {
                            //链接类型
                            type = Integer.parseInt(linkTypeMatcher.group());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    listString.add(new LinkContent(startIndex, endIndex, linkContent, type, linkText));
                }
                index = matcher.end();
            }
        }
        // With nothing recorded, the text is set plain, still holding any anchors rejected above.
        if (listString.size() == 0) { //不存在链接
            textView.setText(replaceText);
            return;
        }
        SpannableStringBuilder spannableString = new SpannableStringBuilder(replaceText);
        for (LinkContent linkContent : listString) {
            int start = linkContent.start;
            int end = linkContent.end;
            final String link = linkContent.link;
            final int type = linkContent.type;
            // Each span captures its own link and type in final locals so every range opens its
            // own target; exclusive flags keep text inserted at a range edge outside it.
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // Type 0 opens the link in the in-app web view. Type 1 hands it to
                    // com.mibelor.android.vending on an IO thread. Other types get the color but do
                    // nothing on click.
                    if (type == 0) {
                        CommonWebViewActivity.startActivity(context, link);
                    } else if (type == 1) {
                        // The install check and launch run on the IO pool, and the toast goes
                        // through ToastOnMain so it is posted from that background thread.
                        ThreadPool.io(new Runnable() {
                            @Override
                            public void run() {
                                if (!PluginUtil.pkgIsInstall("com.mibelor.android.vending")) {
                                    ToastOnMain
                                        .makeText(context, context.getString(R.string.inner_browser_installing),
                                            Toast.LENGTH_SHORT);
                                } else {
                                    // When the package is installed, its app data is cleared
                                    // through GameLibManager with the arguments shown, then an
                                    // ACTION_VIEW intent for the link, restricted to that package,
                                    // is started through the same manager.
                                    GameLibManager wrapper = GameLibManager.getInstance();
                                    wrapper.clearAppData(0, "com.mibelor.android.vending",
                                        "*CURRENT*");
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                                    intent.setPackage("com.mibelor.android.vending");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    wrapper.startActivity(0, intent);
                                }
                            }
                        });
                    }
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(ThemeColors.domesticAndOverseaTheme), start,
                end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Without LinkMovementMethod the TextView does not route taps to ClickableSpan, so links
        // would be colored but dead.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString);
    }
}
