/*
 * Shows the full text of one pushed message, built from string extras in the launching Intent.
 * onCreate runs initViews before bindIntentData, which fills the header title by subType, the HTML
 * content with clickable links, the tail, the timestamp, the poster and an optional action button.
 * Clicks go through onClick: the action button passes actionUrl to the push-item click handler,
 * and other views are dispatched by the integer tag set in initViews. When the content held a
 * link, its first URL is kept in linkUrl, and onDestroy reports a browse-page event with the
 * elapsed viewing time.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.spush.PushItem;
import com.android.spush.handle.click.PushItemClickFactory;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventBrowsePage;
import com.mibelor.bytedancebi.util.DurationUtil;
import com.mibelor.bytedancebi.viewtracker.ExTextView;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageCallback;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.DisplayUtils;
import com.galtenor.kxqp.community.helper.ScreenshotViewHelper;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.base.GSBaseActivity;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.ui.feedback.questions.ActivityFeedbackQuestions;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.NumberUtil;
import com.galtenor.kxqp.util.CommonUtil;
import com.galtenor.kxqp.util.html.LinkSpan;
import com.galtenor.kxqp.util.html.LinkTagHandler;
import com.zm.floating.core.ScreenUtils;

/**
 * Description：信息详情
 */
public class InfoDetailActivity extends GSBaseActivity<BasePresenter> implements View.OnClickListener {

    private Context context;
    private View backView;
    private TextView titleView;
    private View feedView;
    private TextView messageTitleView;
    private ExTextView messageContentView;
    private TextView messageTailView;
    private TextView timeView;
    private ImageView posterView;
    private Button actionButton;
    /**
     * Read from the "actionUrl" extra; the button is shown only when both this and the action text
     * are non-empty, and onClick checks it again before using it.
     */
    private String actionUrl;
    /**
     * First LinkSpan URL found in the content; stays null when the content has no such link, which
     * turns off the browse report in onDestroy.
     */
    private String linkUrl;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so it is already set if getLayout runs during the
        // base-class onCreate, since getLayout inflates with it.
        context = this;
        super.onCreate(savedInstanceState);

        // initViews must run first: bindIntentData uses titleView, timeView, posterView and
        // actionButton without null checks.
        initViews();
        bindIntentData();
        // With theming on, the view found by the resource name "top" gets the theme's status bar
        // colour; nothing happens if the layout has no such view.
        if (ThemeColors.isThemeEnabled(this)) {
            View statusBarLayoutView = this.findViewById(ResourceUtil2.getResId(context, "top"));
            if (statusBarLayoutView != null) {
                statusBarLayoutView.setBackgroundColor(ThemeColors.statusBarColor);
            }
        }

        Log.d("InfoDetailActivity", "notification = "+getIntent().getStringExtra("notification") + ", index = " + getIntent().getIntExtra("index", 0));
    }

    @Override
    protected void initId() {}

    @Override
    protected View getLayout() {
        // Inflated with a null parent, so the root view's layout params are not resolved against a
        // container here.
        return LayoutInflater.from(context).inflate(R.layout.activity_info_detail, null);
    }

    @Override
    public BasePresenter initPresenter() {
        return null;
    }

    @Override
    public void singleClick(View v) {}


    private void bindIntentData() {
        Intent intentData = getIntent();
        String title = intentData.getStringExtra("title");
        String content = intentData.getStringExtra("content");
        String messageTail = intentData.getStringExtra("message_tail");
        String createTimeText  = intentData.getStringExtra("createTime");
        String posterUrl = intentData.getStringExtra("poster");
        String actionText = intentData.getStringExtra("actionText");
        String subType = intentData.getStringExtra("subType");
        actionUrl = intentData.getStringExtra("actionUrl");

        //msg type
        if (!TextUtils.isEmpty(subType)) {
            // Only 1, 5 and 6 pick a header string; any other value leaves the title the layout
            // already shows.
            int type = NumberUtil.parseInt(subType);
            switch (type) {
                case 1:
                    titleView.setText(R.string.notification_system);
                    break;
                case 5:
                    titleView.setText(R.string.game_dynamic);
                    break;
                case 6:
                    titleView.setText(R.string.game_activity);
                    break;
            }
        }

        //message title
        if (messageTitleView != null) {
            if (!TextUtils.isEmpty(title)) {
                messageTitleView.setText(title);
                messageTitleView.setVisibility(View.VISIBLE);
            } else {
                messageTitleView.setVisibility(View.GONE);
            }
        }

        //message content
        if (messageContentView != null) {
            if (!TextUtils.isEmpty(content)) {
                messageContentView.setVisibility(View.VISIBLE);

                if (content != null) {
                    // Raw newlines would collapse to spaces in Html.fromHtml, so they become
                    // <br/>, and "<br />" is normalised to the same form; for example "a\nb"
                    // becomes "a<br/>b".
                    content = content.replaceAll("\n", "<br/>").replaceAll("<br />", "<br/>");
                }

                // This first parse only detects links made by LinkTagHandler; the text actually
                // shown is parsed again below from the space-escaped copy.
                Spanned spanned = Html.fromHtml(content, null, new LinkTagHandler(getApplicationContext()));
                messageContentView.setMovementMethod(LinkMovementMethod.getInstance());
                LinkSpan[] urlSpans = spanned.getSpans(0, spanned.length(), LinkSpan.class);
                // replace spaces outside of tags with &nbsp;
                StringBuilder other = new StringBuilder();
                int nextTagIndex = 0;
                // Walks the content from tag to tag: text between tags gets each space turned into
                // &nbsp; so runs of spaces survive HTML parsing, while tags are copied as they are
                // so attributes keep their spaces. For example "a  b <i x='p q'>c d</i>" becomes
                // "a&nbsp;&nbsp;b&nbsp;<i x='p q'>c&nbsp;d</i>".
                while (nextTagIndex >= 0 && nextTagIndex < content.length()) {
                    int start = content.indexOf("<", nextTagIndex);
                    int end = start >= 0 ? content.indexOf(">", start) : -1;
                    // A '<' with no later '>' is not treated as a tag; the whole rest of the
                    // string is escaped as text and the loop ends.
                    if (start >= 0 && end >= 0 && start < end) {
                        other.append(content.substring(nextTagIndex, start).replaceAll(" ", "&nbsp;"));
                        end += 1;
                        other.append(content.substring(start, end));
                        nextTagIndex = end;
                    } else {
                        other.append(content.substring(nextTagIndex).replaceAll(" ", "&nbsp;"));
                        nextTagIndex = content.length();
                    }
                }
                // With links present the text is parsed again through LinkTagHandler so the links
                // remain tappable through the movement method set above; only the first link's URL
                // is kept.
                if (urlSpans.length > 0) {
                    spanned = Html.fromHtml(other.toString(), null, new LinkTagHandler(getApplicationContext()));
                    messageContentView.setText(spanned);
                    linkUrl = urlSpans[0].getUrl();
                } else {
                    spanned = Html.fromHtml(other.toString());
                    messageContentView.setText(spanned);
                }
            } else {
                messageContentView.setVisibility(View.GONE);
            }
        }

        //message tail
        if (messageTailView != null) {
            if (!TextUtils.isEmpty(messageTail)) {
                messageTailView.setVisibility(View.VISIBLE);
                messageTailView.setText(messageTail);
            } else {
                messageTailView.setVisibility(View.GONE);
            }
        }

        //message time.
        if (TextUtils.isEmpty(createTimeText)) {
            timeView.setVisibility(View.GONE);
        } else {
            // createTime is in seconds and a value of 0 hides the time; multiplying by 1000L does
            // the math in long, so for example 2,000,000,000 seconds becomes 2,000,000,000,000 ms
            // without overflowing int.
            int createTime = NumberUtil.parseInt(createTimeText);
            if (createTime == 0) {
                timeView.setVisibility(View.GONE);
            } else {
                timeView.setText(CommonUtil.formatTime(createTime * 1000L));
                timeView.setVisibility(View.VISIBLE);
            }
        }

        if (TextUtils.isEmpty(posterUrl)) {
            posterView.setVisibility(View.GONE);
        } else {
            // The image loads asynchronously while the poster view is made visible at once; the
            // callback resizes it when the drawable arrives.
            ImageLoader.with(this).load(posterUrl).listener(new ImageCallback() {
                @Override
                public boolean onResourceReady(Object resource) {
                    return handleDrawable((Drawable) resource);
                }

                public boolean handleDrawable(Drawable drawable) {
                    if (drawable != null) {
                        int imageWidth = drawable.getIntrinsicWidth();
                        int imageHeight = drawable.getIntrinsicHeight();
                        // Sizing is skipped when a dimension is not positive, since some drawables
                        // report no intrinsic size; otherwise width is capped at the screen width
                        // minus 24dp.
                        if( imageWidth > 0 && imageHeight > 0){
                            ScreenshotViewHelper.limitImageViewSize(posterView, posterUrl, imageWidth, imageHeight,
                                    ScreenUtils.getScreenWidth(context) - DisplayUtils.dpToPx(24.0F));
                        }
                    }
                    return false;
                }
            }).into(posterView);
            posterView.setVisibility(View.VISIBLE);
        }

        // The button appears only when it has both a label and a target.
        if (TextUtils.isEmpty(actionText) || TextUtils.isEmpty(actionUrl)) {
            actionButton.setVisibility(View.GONE);
        } else {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(actionText);
            actionButton.setOnClickListener(this);
        }
    }

    private void initViews() {
        backView = findViewById(R.id.iv_back);
        // tag = 1, 关闭页面
        backView.setTag(1);
        backView.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        feedView = findViewById(R.id.iv_go_feed);
        // tag = 2, 跳转问题反馈页面
        feedView.setTag(2);
        feedView.setOnClickListener(this);

        messageTitleView = (TextView) findViewById(R.id.tv_message_title);
        messageContentView = (ExTextView) findViewById(R.id.tv_message_content);
        messageTailView = (TextView) findViewById(R.id.tv_message_tail);
        timeView = (TextView) findViewById(R.id.tv_time);
        posterView = (ImageView) findViewById(R.id.iv_poster);
        actionButton = (Button) findViewById(R.id.btn_action);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // Tracker.onClick records the click first, then quick repeat clicks are dropped before any
        // action runs.
        if (ClickGuard.isFastClick(v)) {
            return;
        }
        // Handled before reading the tag, because initViews sets tags only on the back and
        // feedback views.
        if (v == actionButton) {
            if (!TextUtils.isEmpty(actionUrl)) {
                // A bare PushItem carrying only the URL lets the same handler that serves
                // push-notification clicks resolve it.
                PushItem item = new PushItem();
                item.actionUrl = actionUrl;
                PushItemClickFactory.createHandler(context).handlePushItem(item);
            }
            return;
        }
        int tag = Integer.parseInt(v.getTag().toString());

        switch (tag) {
            case 1: // close activity.
                closePage();
                break;
            case 2: // redirect to feed question activity.
                ActivityFeedbackQuestions.startInNewTask(this);
                overridePendingTransition();
                break;
        }
    }

    @Override
    public boolean customAnimation() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back goes through closePage, the same path as the back icon.
        closePage();
    }

    private void closePage() {
        finish();
    }

    @Override
    public boolean deepStatus() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("InfoDetailActivity", "onDestroy: " + linkUrl);
        // Only pages whose content held a link send a browse event.
        if (!TextUtils.isEmpty(linkUrl)) {
            // Browse timing is stopped before elapsedTime is read for the duration.
            mPageBrowseHandle.stop();
            BiEventBrowsePage event = new BiEventBrowsePage();
            // Fixed labels that identify this page, content kind, message kind and link in the
            // report.
            event.current_page = "\u79c1\u57df\u53ec\u56de\u901a\u77e5\u8be6\u60c5";
            event.content_type = "\u7f51\u9875\u94fe\u63a5";
            event.message_notification = "\u79c1\u57df\u53ec\u56de\u901a\u77e5";
            event.link_address = linkUrl;
            event.link_mapping_name = "\u91cd\u65b0\u6dfb\u52a0\u4f01\u5fae\u5c0f\u52a9\u624b";
            // Duration comes from the inherited browse-timing handle, stopped just above.
            event.pageview_duration = DurationUtil.format(mPageBrowseHandle.elapsedTime) + "";
            BiUploadHelper.getInstance().reportBrowsePage(event);
        }
    }
}
