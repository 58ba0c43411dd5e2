/*
 * Builds one comment line as styled text. SpanBuilder appends a clickable user name, can add the
 * recommend_comment string plus a second clickable name, and then adds " : " with the comment
 * body. The result is either the live builder or a new CommentView showing it in 14sp grey. Name
 * spans open UserActivity with the chosen user id. The body span only colours its text grey and
 * removes the underline. Pieces appear in the order the calls are made.
 */
package com.galtenor.kxqp.gs.discover.comment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.galtenor.kxqp.gs.discover.user.UserActivity;
import com.galtenor.kxqp.swipe.util.ResourceHelper;

public class CommentView extends TextView {
    public CommentView(Context context) {
        super(context);
    }

    public CommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static class SpanBuilder {
        private Context context;
        /**
         * Holds every piece added so far. getText returns this same instance, so later appends
         * also change text already returned.
         */
        private SpannableStringBuilder builder = new SpannableStringBuilder();

        public SpanBuilder(Context context) {
            this.context = context;
        }

        public SpanBuilder appendUserLink(String userName, String userId) {
            int black = Color.parseColor("#000000");
            builder.append(createUserLinkSpan(userName, userId, black));
            return this;
        }

        public SpanBuilder appendRecommendLink(String userName, String targetId) {
            // The string is wrapped in spaces. Example: appendUserLink("userA") then
            // appendRecommendLink("userB") gives "userA <string> userB".
            builder.append(" " + ResourceHelper.getString(context, "recommend_comment") + " ");
            int black = Color.parseColor("#000000");
            builder.append(createUserLinkSpan(userName, targetId, black));
            return this;
        }

        public SpanBuilder appendContent(String comment) {
            // The separator is added even when comment is empty.
            builder.append(" : ");
            builder.append(createPlainSpan(comment));
            return this;
        }


        public CommentView build() {
            CommentView commentView = new CommentView(context);
            // setTextSize(float) uses sp, so this is 14sp. No movement method is set here, so the
            // ClickableSpans react to taps only if the caller sets one, such as
            // LinkMovementMethod.
            commentView.setTextSize(14);
            commentView.setTextColor(Color.parseColor("#666666"));
            commentView.setText(builder);
            return commentView;
        }
        public SpannableStringBuilder getText(){
            return builder;
        }

        /**
         * The whole name becomes one span. A click starts UserActivity from the builder's context
         * with "user_id" set to targetId. The name is drawn in the given colour without the usual
         * link underline.
         */
        private SpannableString createUserLinkSpan(String userName, String targetId, int black) {
            SpannableString spannableString = new SpannableString(userName);
            ClickableSpan nameColor = new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(context, UserActivity.class);
                    intent.putExtra("user_id", targetId);
                    context.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(black);
                    ds.setUnderlineText(false);
                }
            };
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from spreading over text appended right
            // after it.
            spannableString.setSpan(nameColor, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }
        /**
         * The click handler is empty; when drawn, the span turns the body #666666 with no
         * underline.
         */
        private  SpannableString createPlainSpan(final  String content) {
            SpannableString spannableString = new SpannableString(content);
            ClickableSpan nameColor = new ClickableSpan() {

               @Override
                public void onClick(View widget) {

                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#666666"));
                    ds.setUnderlineText(false);
                }
            };
            spannableString.setSpan(nameColor, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }
    }

}
