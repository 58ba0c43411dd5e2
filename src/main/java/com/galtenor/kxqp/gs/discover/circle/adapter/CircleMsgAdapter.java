/*
 * Shows a paged list of circle notification messages, one row per CircleMsgBean, on top of
 * LoadingStateAdapter, which calls bindData for each data row. Each bind resets the row's text,
 * click and selection settings, because holders are reused across message types. Messages of type
 * 1 get clickable text: either one marker phrase that opens the feedback screen or goes back to a
 * post, or URLs that open in WebNoVideoActivity. Other types show at most two lines, and a tap on
 * the whole row opens a blog or the sender's profile. The preview at the end of the row shows the
 * source image if there is one, otherwise the source text, otherwise nothing.
 */
package com.galtenor.kxqp.gs.discover.circle.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bean.CircleMsgBean;
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter;
import com.galtenor.kxqp.community.ui.PersonalHomeActivity;
import com.galtenor.kxqp.community.widgets.AvatarView;
import com.galtenor.kxqp.gs.discover.circle.CircleBlogDetailActivity;
import com.galtenor.kxqp.gs.discover.circle.CustomClickUrlSpan;
import com.galtenor.kxqp.gs.discover.circle.SubmitArticleActivity;
import com.galtenor.kxqp.gs.discover.circle.util.TimeFormatter;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.question.WebNoVideoActivity;
import com.galtenor.kxqp.widget.RoundedCornerTransform;

public class CircleMsgAdapter extends LoadingStateAdapter<CircleMsgBean> {

    /**
     * DiffUtil matches rows by push_msgid, so a message keeps its row across list updates, and it
     * redraws that row only when equals reports a difference.
     */
    public CircleMsgAdapter() {
        super(new DiffUtil.ItemCallback<CircleMsgBean>() {
            @Override
            public boolean areItemsTheSame(@NonNull CircleMsgBean oldItem, @NonNull CircleMsgBean newItem) {
                return oldItem.push_msgid == newItem.push_msgid;
            }

            @Override
            public boolean areContentsTheSame(@NonNull CircleMsgBean oldItem, @NonNull CircleMsgBean newItem) {
                return oldItem.equals(newItem);
            }
        });
    }

    @Override
    protected LoadingStateViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View msgView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_circle_msg, parent, false);
        return new CircleMsgViewHolder(msgView);
    }

    @Override
    protected int getEmptyLayoutRes() {
        return R.layout.view_load_empty;
    }

    /**
     * Holds one message row; the six views are looked up once here and filled again on every bind.
     */
    class CircleMsgViewHolder extends LoadingStateViewHolder {

        private final AvatarView avatarView;
        private final TextView nameTv;
        private final TextView timeTv;
        private final TextView msgContentTv;
        private final TextView contentTv;
        private final ImageView sourceImageView;

        public CircleMsgViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.v_avatar);
            contentTv = itemView.findViewById(R.id.origin_content_tv);
            sourceImageView = itemView.findViewById(R.id.origin_image_iv);
            nameTv = itemView.findViewById(R.id.item_name_tv);
            timeTv = itemView.findViewById(R.id.item_time_tv);
            msgContentTv = itemView.findViewById(R.id.item_msg_content_tv);
        }

        @Override
        protected void bindData(int position) {
            CircleMsgBean message = getItem(position);
            // A null item returns early, so the row keeps what it showed before.
            if (message == null) return;

            renderMessage(message);
        }

        private void renderMessage(final CircleMsgBean message) {

            // This context is captured by every click handler created below, so it is used for
            // starting activities as well as for time formatting and image loading.
            Context context = ActivityUtils.toActivityOrContext(itemView.getContext());
            nameTv.setText(message.from_nickname);
            timeTv.setText(TimeFormatter.format(context, message.ctime));
            this.avatarView.setAvatarWithFrame(message.from_headicon, message.avatarFrame);

            // Type 1 rows show the full text and handle clicks inside the text; every other type
            // is cut to two lines and is clickable as a whole row.
            if (message.type == 1) {
                boolean linkShow = false; //是否添加 可点击蓝色文字
                // linkType ends as 102 when the first phrase is found, 101 when only the second is
                // found, and 0 otherwise; if both phrases appear, the first one wins.
                int linkType = 0;
                String linkMessage = "点击这里";
                String content = message.content;
                if (content.contains(linkMessage)) {
                    linkType = 102;
                    linkShow = true;
                } else {
                    if (content.contains("点击修改")) {
                        linkType = 101;
                        linkMessage = "点击修改";
                        linkShow = true;
                    }
                }
                // Reset for reused holders: a holder last bound to another type still has two
                // lines and a row click listener, and both would otherwise stay in force.
                msgContentTv.setMaxLines(Integer.MAX_VALUE);
                itemView.setOnClickListener(null);
                if (linkShow) {
                    SpannableString string = new SpannableString(content);
                    // Copied into an effectively final local so the anonymous span can read it.
                    int finalLinkType1 = linkType;
                    ClickableSpan span = new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View view) {
                            // Type 102 starts the feedback activity by class name inside this
                            // app's package, with 2 under "from"; type 101 goes back to the post
                            // instead.
                            if (finalLinkType1 == 102) {
                                Intent intent = new Intent();
                                intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.gs.ui.feedback.FeedbackAndHelpActivity"));
                                Bundle bundle = new Bundle();
                                bundle.putInt("from", 2);
                                intent.putExtras(bundle);
                                context.startActivity(intent);

                            } else {  //点击跳回帖子
                                // With both ids zero, SubmitArticleActivity opens with the blog
                                // and app ids; otherwise blog detail opens, and only when blog_id
                                // is positive, so a zero id does nothing.
                                if (message.comment_id == 0 && message.reply_id == 0) { //帖子
                                    SubmitArticleActivity.start(context, message.blog_id, message.app_id);
                                } else {  //回复
                                    if (message.blog_id > 0) {
                                        CircleBlogDetailActivity.startById(context, message.blog_id);
                                    }
                                }
                            }
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            // Keeps the default link drawing, then removes the underline and
                            // paints the phrase in the main color.
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                            ds.setColor(context.getResources().getColor(R.color.new_main_color));
                        }
                    };
                    // indexOf finds only the first occurrence, so later copies stay plain; for
                    // example, a four-character phrase at index 5 gets a span from 5 to 9.
                    int start = content.indexOf(linkMessage);
                    if (start >= 0 && start < content.length() - 1) {
                        int end = start + linkMessage.length();
                        string.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    msgContentTv.setText(string);
                    // LinkMovementMethod routes taps on the ClickableSpan to its onClick; without
                    // it the phrase would not respond.
                    msgContentTv.setMovementMethod(LinkMovementMethod.getInstance());
                    msgContentTv.setTextIsSelectable(false);
                    msgContentTv.setFocusable(false);
                    msgContentTv.setLongClickable(false);
                } else {
                    // If the TextView turns URLs into URLSpans, each one is replaced by a CustomClickUrlSpan
                    // over the same range that opens the URL in WebNoVideoActivity.
                    msgContentTv.setText(message.content);
                    // The text is read back after setText because any URLSpans exist only on what
                    // the TextView holds; if it returns a plain non-Spannable value, the text
                    // stays as it was set.
                    CharSequence mainContentSpannable = msgContentTv.getText();
                    if (mainContentSpannable instanceof Spannable) {
                        int end = mainContentSpannable.length();
                        Spannable spannableMarketing = (Spannable) msgContentTv.getText();
                        URLSpan[] urlSpans = spannableMarketing.getSpans(0, end, URLSpan.class);
                        // Built from the raw content, so the span offsets taken from the
                        // TextView's copy line up character for character.
                        SpannableStringBuilder msgPgV1 = new SpannableStringBuilder(message.content);
                        msgPgV1.clearSpans();//should clear old spans
                        for (final URLSpan span : urlSpans) {
                            CustomClickUrlSpan linkSpan = new CustomClickUrlSpan(span.getURL(), new CustomClickUrlSpan.OnLinkClickListener() {
                                @Override
                                public void onLinkClick(View v) {
                                    // Each handler captures its own span, so each link opens its
                                    // own URL.
                                    WebNoVideoActivity.startActivity(context, span.getURL());
                                }
                            });
                            msgPgV1.setSpan(linkSpan, spannableMarketing.getSpanStart(span), spannableMarketing.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        msgContentTv.setText(msgPgV1);
                    }
                    // Plain and URL text stays selectable and long-pressable, so it can be copied.
                    msgContentTv.setTextIsSelectable(true);
                    msgContentTv.setFocusable(true);
                    msgContentTv.setLongClickable(true);
                }


            } else {
                // The three flags below undo the selectable state that a type 1 binding may have
                // left on this holder.
                msgContentTv.setMaxLines(2);
                msgContentTv.setText(message.content);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        // A positive blog_id opens that blog; otherwise a positive from_rid opens
                        // the sender's profile; with neither, the tap only records the tracking
                        // event.
                        if (message.blog_id > 0) {
                            CircleBlogDetailActivity.startById(context, message.blog_id);
                        } else {
                            if (message.from_rid > 0) {
                                PersonalHomeActivity.start(context, message.from_rid);
                            }
                        }
                    }
                });
                msgContentTv.setTextIsSelectable(false);
                msgContentTv.setFocusable(false);
                msgContentTv.setLongClickable(false);
            }


            // Visibility is set in every branch, so a reused row never keeps the preview of the
            // message it showed before.
            if (!TextUtils.isEmpty(message.source_img)) {
                // Center-cropped and then rounded, it fades in over 1000 ms, and the same default
                // icon shows while loading and on failure.
                Glide.with(context).load(message.source_img)
                        .transform(new CenterCrop(), new RoundedCornerTransform(context, 8))
                        .transition(DrawableTransitionOptions.withCrossFade(1000))
                        .placeholder(R.drawable.default_icon_v1)
                        .error(R.drawable.default_icon_v1)
                        .into(sourceImageView);
                sourceImageView.setVisibility(View.VISIBLE);
                contentTv.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(message.source_content)) {
                contentTv.setVisibility(View.VISIBLE);
                contentTv.setText(message.source_content);
                // The text case hides the image with INVISIBLE, so it still takes its space in the
                // layout; the empty case removes both views.
                sourceImageView.setVisibility(View.INVISIBLE);
            } else {
                contentTv.setVisibility(View.GONE);
                sourceImageView.setVisibility(View.GONE);
            }
        }
    }

}
