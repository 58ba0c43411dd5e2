/*
 * Builds styled text by appending to a SpannableStringBuilder and spanning only the appended
 * range. The tag methods append padded text, shrink it to 70% and wrap it in a TagSpan with stroke
 * and fill colors. Other methods append colored text, clickable text, a fixed-width blank, or
 * paragraph images. toParagraphText splits text on "/p" markers and follows each non-empty piece
 * with an image span. Each append method changes and returns the same builder, so calls can be
 * chained.
 */
package com.galtenor.kxqp.community.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.ReplacementSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.span.TagSpan;
import com.galtenor.kxqp.gs.util.DensityUtil;

/**
 * @Dec 富文本辅助类
 */
public class SpannableTextHelper {

    /**
     * 拼接作者标签
     *
     * @param spannableText 标签列表前置文本
     * @return 标签列表文本
     */
    public static SpannableStringBuilder appendAuthorTag(SpannableStringBuilder spannableText,
                                                         float paddingHorizontal) {
        // The surrounding spaces give the label room inside the tag; the fill is the stroke color
        // at alpha 0x1A, about 10% opacity.
        return appendSizedTag(spannableText, " 作者 ", 0xFF10B8A1, 0x1A10B8A1, paddingHorizontal);
    }

    /**
     * 拼接热评标签
     *
     * @param spannableText 标签列表前置文本
     * @return 标签列表文本
     */
    public static SpannableStringBuilder appendHotCommentTag(SpannableStringBuilder spannableText,
                                                             float paddingHorizontal) {
        return appendSizedTag(spannableText, " 热评 ", 0xFFFF8015, 0x1AFF8015, paddingHorizontal);
    }


    /**
     * 拼接神评标签
     *
     * @param spannableText 标签列表前置文本
     * @return 标签列表文本
     */
    public static SpannableStringBuilder appendTopCommentTag(SpannableStringBuilder spannableText) {
        // This tag takes no padding argument, so appendTag passes 0 on to appendSizedTag.
        return appendTag(spannableText, " 神评 ", 0xFFFF8015, 0x1AFF8015);
    }

    /**
     * 拼接高光标签
     *
     * @param spannableText 标签列表前置文本
     * @return 标签列表文本
     */
    public static SpannableStringBuilder appendHighlightTag(SpannableStringBuilder spannableText,
                                                             float paddingHorizontal) {
        return appendSizedTag(spannableText, " 高光 ", 0xFF10B8A1, 0x1A10B8A1, paddingHorizontal);
    }


    /**
     * 拼接房主标签
     *
     * @param spannableText 标签列表前置文本
     * @return 标签列表文本
     */
    public static SpannableStringBuilder appendHostTag(SpannableStringBuilder spannableText,
                                                       float paddingHorizontal) {
        return appendSizedTag(spannableText, " 房主 ", 0xFF10B8A1, 0x1A10B8A1, paddingHorizontal);
    }


    /**
     * @param spannableText  当前标签列表字符串
     * @param tagText        标签文本
     * @param boundStroke    边框色
     * @param backgroundFill 背景色
     */
    public static SpannableStringBuilder appendTag(SpannableStringBuilder spannableText,
                                                   String tagText,
                                                   int boundStroke,
                                                   int backgroundFill) {
        // Delegates with zero horizontal padding.
        return appendSizedTag(spannableText, tagText, boundStroke, backgroundFill, 0f);
    }

    /**
     * @param spannableText        当前标签列表字符串
     * @param tagText              标签文本
     * @param boundStroke          边框色
     * @param backgroundFill       背景色
     * @param textPaddingHorizontal 文字的左右padding
     */
    public static SpannableStringBuilder appendSizedTag(SpannableStringBuilder spannableText,
                                                   String tagText,
                                                   int boundStroke,
                                                   int backgroundFill, float textPaddingHorizontal) {

        // start is read before appending, so the spans cover only the new text; for example, "abc"
        // plus " 作者 " gives start 3 and end 7.
        int start = spannableText.length();
        spannableText.append(tagText);

        int end = spannableText.length();

        //设置size
        spannableText.setSpan(new RelativeSizeSpan(0.7f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        //背景色
        spannableText.setSpan(new TagSpan(boundStroke, backgroundFill, textPaddingHorizontal),
                start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableText;
    }


    /**
     * 末尾追加一个宽 width 像素的空白占位（房主消息名字前的位置）
     */
    public static SpannableStringBuilder appendCaptain(SpannableStringBuilder spannableText, final float width) {
        int start = spannableText.length();
        // A single space carries the span; getSize reserves the width and the empty draw paints
        // nothing, leaving only blank space.
        spannableText.append(" ");
        spannableText.setSpan(new ReplacementSpan() {
            @Override
            public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
                // The float width is truncated to whole pixels, so 12.7 reserves 12.
                return (int) width;
            }

            @Override
            public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                             int bottom, Paint paint) {
            }
        }, start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableText;
    }

    /**
     * 拼接有色字体需要提前设置文字
     *
     * @param spannableText 标签列表前置文本
     * @param tagText       待添加文本
     * @param fontColor     文本颜色
     * @return 标签列表文本
     */
    public static SpannableStringBuilder appendColoredText(SpannableStringBuilder spannableText, String tagText,
                                                           int fontColor) {
        int start = spannableText.length();

        //拼接文字
        spannableText.append(tagText);

        int end = spannableText.length();

        // Only the newly appended text takes the color; earlier text in the builder is unchanged.
        spannableText.setSpan(new ForegroundColorSpan(fontColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableText;
    }

    /**
     * 拼接有色可点击字体需要提前设置文字
     *
     * @param spannableText    标签列表前置文本
     * @param tagText          待添加文本
     * @param fontColor        文本颜色
     * @param onClickListener 可点击事件
     * @return 标签列表文本
     */
    public static SpannableStringBuilder appendClickableText(SpannableStringBuilder spannableText,
                                                             String tagText,
                                                             int fontColor,
                                                             View.OnClickListener onClickListener) {
        int start = spannableText.length();

        //拼接文字
        spannableText.append(tagText);

        int end = spannableText.length();

        //字体颜色
        spannableText.setSpan(new ForegroundColorSpan(fontColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        //可点击样式
        spannableText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The listener receives the clicked widget, which is the TextView showing the
                // text.
                onClickListener.onClick(widget);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableText;
    }

    /**
     * 匹配关键词 /p 转为段落文本图片样式实现缩进
     *
     * @param context        上下文
     * @param resId        待匹配文本的res id
     * @param drawableHeight 图片高度 像素
     * @return 段落文本图片的富文本
     */
    public static CharSequence toParagraphTextRes(Context context, int resId, int drawableHeight) {
        String text = context.getString(resId);
        return toParagraphText(context, text, drawableHeight);
    }

    /**
     * 匹配关键词 /p 转为段落文本图片样式实现缩进
     *
     * @param context        上下文
     * @param text        待匹配文本
     * @param drawableHeight 图片高度 像素
     * @return 段落文本图片的富文本
     */
    public static CharSequence toParagraphText(Context context, String text, int drawableHeight) {
        // Text that is empty or has no "/p" marker is returned unchanged as a plain String.
        if (!TextUtils.isEmpty(text) && text.contains("/p")) {
            // Split drops trailing empty pieces; for example, "a/pb/p" gives ["a","b"], and "/p"
            // alone gives an empty array, which returns the original text.
            String[] split = text.split("/p");

            if (split.length == 0) {
                return text;
            }

            // If the drawable can't be loaded, the original text is returned without any images.
            Drawable paragraphDrawable = ContextCompat.getDrawable(context, R.drawable.ic_paragraph);
            if (paragraphDrawable == null) {
                return text;
            }

            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            // One Drawable with one set of bounds is shared by every image span: full screen
            // width, drawableHeight tall.
            paragraphDrawable.setBounds(0, 0, DensityUtil.getScreenSize(context).x, drawableHeight);

            for (String s : split) {
                // Empty pieces, such as one from a leading "/p", add neither text nor an image;
                // every kept piece, the last included, is followed by an image.
                if (!TextUtils.isEmpty(s)) {
                    spannableStringBuilder.append(s);
                    appendParagraphImage(spannableStringBuilder, paragraphDrawable);
                }
            }
            return spannableStringBuilder;
        } else {
            return text;
        }
    }

    /**
     * @param spannableStringBuilder 待拼接字符串builder
     * @param paragraphDrawable      段落拼接图片的drawable resource
     * @return 已拼接图片标记的字符串
     */
    public static SpannableStringBuilder appendParagraphImage(SpannableStringBuilder spannableStringBuilder,
                                                              Drawable paragraphDrawable) {
        int start = spannableStringBuilder.length();
        // The "p" character is a placeholder whose place the ImageSpan takes when the text is
        // drawn.
        spannableStringBuilder.append("p");
        int end = spannableStringBuilder.length();

        spannableStringBuilder.setSpan(new ImageSpan(paragraphDrawable),
                start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableStringBuilder;
    }
}
