/*
 * Static helpers that turn comment and reply entities into styled CharSequences for display. Every
 * nickname that is shown passes through getDisplayNickname, so an empty name becomes a localized
 * placeholder and a long one is cut to eight characters. Two styling routes are used:
 * Html.fromHtml on strings whose user text has first gone through escapeHtml, and
 * SpannableString/SpannableStringBuilder text with spans and with tags appended by
 * SpannableTextHelper. The methods share no state, so they can be called in any order.
 */
package com.galtenor.kxqp.community.helper;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import androidx.annotation.NonNull;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.model.entity.AppComment;
import com.galtenor.kxqp.community.model.entity.ArticleComment;
import com.galtenor.kxqp.community.model.entity.ArticleCommentReply;
import com.galtenor.kxqp.community.model.entity.ArticleReply;
import com.galtenor.kxqp.ui.detail.comment.SpanTextView;

public class CommentTextBuilder {

    /**
     * A null or empty name maps to the comment_unknown_user string, and a name longer than eight
     * characters keeps only its first eight, so "abcdefghij" becomes "abcdefgh". The count is in
     * UTF-16 units, not code points.
     */
    public static String getDisplayNickname(@NonNull Context ctx, String nickname) {
        String text;
        if (TextUtils.isEmpty(nickname)) {
            text = ctx.getString(R.string.comment_unknown_user);
        } else if (nickname.length() > 8) {
            text = nickname.substring(0, 8);
        } else {
            text = nickname;
        }
        return text;
    }

    public static CharSequence getNicknameWithBadge(Context ctx, String nickname,
                                                    boolean isAuthority) {
        // Without authority the shortened name comes back as a plain String, with no badge.
        if (!isAuthority) return getDisplayNickname(ctx, nickname);
        String text = getDisplayNickname(ctx, nickname);
        // The first of the two leading spaces is the slot the icon span draws over (range 0 to 1),
        // and the second space separates the badge from the name.
        SpannableString ss = new SpannableString("  " + text);
        ss.setSpan(new SpanTextView.IconSpan(ctx, R.drawable.ic_official_reply),
                0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return ss;
    }

    public static CharSequence getReplyText(Context ctx, AppComment.AppCommentReply reply) {
        // When replyId is 0 the content is returned as it is, with no reply label or nickname.
        if (reply.replyId == 0) return reply.content;
        String txt = getDisplayNickname(ctx, reply.replyNickname);
        // The result reads as the reply label, a space, the shortened nickname in teal, a
        // full-width colon, then the content. Both user texts are escaped, so angle brackets in
        // them show as text instead of being parsed as markup.
        String html = ctx.getString(R.string.comment_item_reply)
                + " <font color='#10B8A1'>" + escapeHtml(txt) + "</font>：" + escapeHtml(reply.content);
        return Html.fromHtml(html);
    }

    public static CharSequence getCommentReplyText(Context ctx, AppComment _comment,
                                                   AppComment.AppCommentReply reply) {
        // The colon is part of nickname, so it falls inside the bold range set below.
        String nickname = getDisplayNickname(ctx, reply.nickname) + ":";
        String content = " " + reply.content;
        if (reply.isAuthority) {
            // The text starts with two spaces, so the name begins at index 2. For "Tom:" (length
            // 4) the bold span covers 2 to 6.
            int start = 2;
            int end = start + nickname.length();
            SpannableString ss = new SpannableString("  " + nickname + content);
            ss.setSpan(new SpanTextView.IconSpan(ctx, R.drawable.ic_official_reply),
                    0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            ss.setSpan(new StyleSpan(Typeface.BOLD),
                    start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return ss;
        } else {
            // This branch uses no spans: the text is escaped and then parsed, so characters such
            // as & or < in the name show literally.
            String source = "" + escapeHtml(nickname) + "" + escapeHtml(content);
            return Html.fromHtml(source);
        }
    }

    /**
     * The highlight tag is appended first, and a single space separates it from the text.
     */
    public static CharSequence withLeadingSpace(String text, float textSize) {
        return SpannableTextHelper.appendHighlightTag(new SpannableStringBuilder(), textSize).append(" ").append(text);
    }

    public static CharSequence buildCommentTitle(Context context, ArticleComment comment, float textSize) {
        SpannableStringBuilder ss = new SpannableStringBuilder();
        // The prefixes go in a fixed order: hot tag, then top tag, each followed by a space, then
        // the shortened nickname.
        if (comment.isHot) {
            SpannableTextHelper.appendHotCommentTag(ss, textSize).append(" ");
        }
        if (comment.isAmazing()) {
            SpannableTextHelper.appendTopCommentTag(ss).append(" ");
        }
        //限制长度最多为8
        String nickname = getDisplayNickname(context, comment.getNickname());

        return ss.append(nickname);
    }

    public static CharSequence buildCommentBody(int authorId, ArticleComment comment, float textSize) {
        SpannableStringBuilder ss = new SpannableStringBuilder();
        if (comment.isHot) {
            SpannableTextHelper.appendHotCommentTag(ss, textSize).append(" ");
        }
        // The author tag is added only when the comment's user id equals the given authorId.
        if (authorId == comment.getUserId()) {
            //是作者本人
            SpannableTextHelper.appendAuthorTag(ss, textSize).append(" ");
        }
        // When the content is null, only the tags are left.
        if (comment.getContent() != null) {
            ss.append(comment.getContent());
        }
        return ss;
    }

    public static CharSequence buildReplyHeader(Context context, int authorId, ArticleCommentReply reply, float textSize) {
        SpannableStringBuilder ss = new SpannableStringBuilder();
        //限制长度最多为8
        ss.append(getDisplayNickname(context, reply.getNickname()));
        // The tag follows the name here, so the space is appended before the tag rather than after
        // it.
        if (authorId == reply.getUserId()) {
            //是作者
            SpannableTextHelper.appendAuthorTag(ss.append(" "), textSize);
        }

        return ss;
    }


    public static CharSequence buildReplyPreview(Context context, int authorId, ArticleCommentReply reply, float textSize) {
        SpannableStringBuilder ss = new SpannableStringBuilder();
        // When the reply names a target, the reply label and the target's shortened name go in
        // front of the content.
        if (!TextUtils.isEmpty(reply.repliedNickname)) {
            //有昵称表示回复的对象
            ss.append(context.getString(R.string.comment_item_reply));
            // start is recorded before the space, so the gray span covers the space and the name
            // but not the label.
            int start = ss.length();
            //限制长度最多为8 的回复对象
            ss.append(" ").append(getDisplayNickname(context, reply.repliedNickname));
            ss.setSpan(new ForegroundColorSpan(0xff999999), start, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.append("");
        }

        Spannable ssSmall = reply.getSmallContent();
        if (ssSmall != null) {
            ss.append(ssSmall);
        }
        return ss;
    }

    public static CharSequence buildReplyContent(Context context, int authorId, ArticleCommentReply reply, float textSize) {
        SpannableStringBuilder ss = new SpannableStringBuilder();
        // The author tag gets a space on each side: one before it and one after it.
        if (authorId == reply.getUserId()) {
            //是作者
            SpannableTextHelper.appendAuthorTag(ss.append(" "), textSize).append(" ");
        }
        if (!TextUtils.isEmpty(reply.repliedNickname)) {
            //有昵称表示回复的对象
            ss.append(context.getString(R.string.comment_item_reply));
            // start is recorded before the space, so the gray color covers the space and the
            // target name only.
            int start = ss.length();
            //限制长度最多为8 的回复对象
            ss.append(" ").append(getDisplayNickname(context, reply.repliedNickname));
            ss.setSpan(new ForegroundColorSpan(0xff999999), start, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.append("");
        }

        Spannable ssNormal = reply.getContent();
        if (ssNormal!=null) {
            ss.append(ssNormal);
        }

        return ss;
    }

    public static CharSequence getReplyPreviewText(Context ctx, ArticleReply reply) {
        // When there is no target name, the reply content is returned raw. Unlike the other
        // builders, this one does not shorten the target name.
        if (TextUtils.isEmpty(reply.repliedNickname)) return reply.replyContent;
        String source = ctx.getString(R.string.comment_item_reply) + " " +
                "<font color='#999999'>" + escapeHtml(reply.repliedNickname) + "</font>：" + escapeHtml(reply.replyContent);
        return Html.fromHtml(source);
    }

    private static String escapeHtml(Object text) {
        // String.valueOf turns a null argument into the literal text null. TextUtils.htmlEncode
        // then escapes markup characters such as <, >, & and quotes.
        return TextUtils.htmlEncode(String.valueOf(text));
    }

}
