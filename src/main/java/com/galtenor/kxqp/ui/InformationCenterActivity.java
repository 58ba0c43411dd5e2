/*
 * Lists pushed messages, optionally narrowed to the categories passed in the "key_category" extra,
 * by setting up an anonymous DefaultPushCenter. onCreate reads the categories before calling init,
 * because getPushTypes and createAdapter both consult them, then installs a user-id provider, a
 * click handler and a delete listener. The row binder inflates each row, rewrites launch-style
 * action URLs into detail-page URLs carrying the message fields, renders HTML content with an
 * optional poster and "more" text, and tags each content view with its first link for that row's
 * tracking data. Back presses and new intents are forwarded to the push center.
 */
package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.spush.PushItem;
import com.android.spush.handle.click.PushItemClickFactory;
import com.android.spush.handle.notification.NotificationStatistics;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageCallback;
import com.mibelor.glide.ImageLoader;
import com.mibelor.tracker.TrackParams;
import com.mibelor.tracker.Trackable;
import com.mibelor.tracker.ViewTracker;
import com.galtenor.kxqp.DataChangeListener;
import com.galtenor.kxqp.ItemDeleteListener;
import com.galtenor.kxqp.UserIdProvider;
import com.galtenor.kxqp.community.track.BaseTrackActivity;
import com.galtenor.kxqp.community.helper.DisplayUtils;
import com.galtenor.kxqp.community.helper.ScreenshotViewHelper;
import com.galtenor.kxqp.community.widgets.ContentTextView;
import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.ui.base.adapter.ViewHolder;
import com.galtenor.kxqp.gs.util.NumberUtil;
import com.galtenor.kxqp.util.CommonUtil;
import com.galtenor.kxqp.util.ProgressDialogHelper;
import com.galtenor.kxqp.util.html.LinkSpan;
import com.galtenor.kxqp.util.html.LinkTagHandler;
import com.zm.floating.core.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：信息列表
 *
 * @see BaseTrackActivity
 */
public class InformationCenterActivity extends BaseTrackActivity {

    private Context context;
    private List<String> categories;
    /**
     * Shows a progress dialog on the first onInitView and dismisses it in onDataLoaded; the helper
     * is set back to null there, so a later onInitView shows the dialog again.
     */
    private final BasePushCenter adapter = new DefaultPushCenter() {
        ProgressDialogHelper progressHelper;

        @Override
        protected void onInitView() {
            if (progressHelper == null) {
                progressHelper = ProgressDialogHelper.getInstance();
                progressHelper.setContext(activity);
                progressHelper.show("loading3");
            }
        }

        @Override
        protected void onDataLoaded() {
            if (progressHelper != null) {
                progressHelper.dismiss();
                progressHelper = null;
            }
        }

        @Override
        protected Class<? extends Activity> getTargetActivityClass() {
            return MainActivity.class;
        }

        @Override
        public void onItemOpen(PushItem item) {
            super.onItemOpen(item);
            if(item != null){
                // Records that the notification was opened from this list, using the item id cast
                // to int.
                NotificationStatistics.handleFromManagerCenter(context, (int) item.id);
            }
        }

        @Override
        protected List<String> getPushTypes() {
            // Null or empty categories fall back to the push center's default types.
            return categories != null && !categories.isEmpty() ? categories : super.getPushTypes();
        }
    };

    public static void startWithCategory(Context context, String category){
        // A single category is wrapped in a one-item list so both entry points share one launch
        // path.
        ArrayList<String> categories = new ArrayList<>();
        categories.add(category);
        startWithCategories(context, categories);
    }

    public static void startWithCategories(Context context, ArrayList<String> categories){
        context = ActivityUtils.toActivityOrContext(context);
        Intent intent = new Intent(context, InformationCenterActivity.class);
        intent.putStringArrayListExtra("key_category", categories);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, so it is added only in that case.
        if(!(context instanceof Activity)){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setupStatusBar(this);
        Intent intent = getIntent();
        if(intent != null){
            // Stays null without the extra, which createAdapter and getPushTypes treat as "no
            // filter".
            categories = intent.getStringArrayListExtra("key_category");
        }
        // Set before init and before creating the click handler, which both receive it, and later
        // used by onItemOpen.
        context = this;
        adapter.init(this, createAdapter(), new UserIdProvider() {
            @Override
            public int getUserId(Context context) {
                // Returns 0 for a null context or a user who is not real-name verified; otherwise
                // the stored user id is parsed to an int.
                if (context != null && UserInfoHelper.getInstance().isRealNameVerified(context)) {
                    String userId = UserInfoHelper.getInstance().getUserId(context);
                    return NumberUtil.parseInt(userId);
                }
                return 0;
            }
        });
        adapter.setClickHandler(PushItemClickFactory.createHandler(context));
        adapter.setItemListener(new ItemDeleteListener() {
            @Override
            public void onItemDelete(PushItem item) {
                // The action name is built from this app's package name and the broadcast carries
                // no extras, only signalling that a message was deleted.
                Intent intent = new Intent(getPackageName() + ".action.PUSH_MSG_DELETED");
                sendBroadcast(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back is handed to the push center rather than finishing the activity directly.
        adapter.handleBack();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        adapter.onNewIntent(intent);
    }

    private DataChangeListener<PushItem> createAdapter(){
        // When categories are given but include none of "notify", "page_dynamic" or
        // "page_activity", no row binder is returned; with null or empty categories a binder is
        // always returned.
        if(categories != null && !categories.isEmpty()){
            if(!categories.contains("notify")
                    && !categories.contains("page_dynamic")
                    && !categories.contains("page_activity")){
                return null;
            }
        }
        return new DataChangeListener<PushItem>() {

            // Shared by all rows: holds the link of the most recently bound item. Each row also keeps
            // its own link as a tag on its content view, and trackParams skips reporting while that is empty.
            private String linkUrl;

            @Override
            public View createView(Context context, ViewGroup parent, String type) {
                final View itemView = LayoutInflater.from(context).inflate(R.layout.item_push_notification, parent, false);

                // Tracking data is built when it is reported, reading the link tag from tv_content
                // at that moment so it follows whichever item the row currently shows; rows
                // without a link are skipped.
                ViewTracker.setParamsProvider(itemView, new Trackable() {
                    @Override
                    public void trackParams(TrackParams params) {
                        View linkView = itemView.findViewById(R.id.tv_content);
                        String linkUrl = linkView == null ? null : (String) linkView.getTag(R.id.tv_content);
                        if (TextUtils.isEmpty(linkUrl)) {
                            params.skip();
                            return;
                        }
                        params.setPageName("\u6d88\u606f\u901a\u77e5\u5217\u8868");
                        params.setModuleName("\u901a\u77e5");
                        params.setMessageType("\u79c1\u57df\u53ec\u56de\u901a\u77e5");
                        params.setMappingName("\u91cd\u65b0\u6dfb\u52a0\u4f01\u5fae\u5c0f\u52a9\u624b");
                        params.setExtraInfo(linkUrl);
                    }
                });

                // A tap on the content text is forwarded to the row with performClick, so it opens
                // the item just like a tap elsewhere on the row.
                View contentText = itemView.findViewById(R.id.tv_content);
                if (null != contentText) {
                    contentText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Tracker.onClick(v);
                            itemView.performClick();
                        }
                    });
                }
                return itemView;
            }

            @Override
            public void bindView(ViewHolder holder, PushItem data) {
                PushItem.Remark remark = data.remark;
                boolean remarkCompat = remark != null;

                TextView titleView = (TextView) holder.getView(R.id.tv_title);
                TextView timeView = (TextView) holder.getView(R.id.tv_time);
                TextView contentView = (TextView) holder.getView(R.id.tv_content);
                ImageView posterView = (ImageView) holder.getView(R.id.iv_poster);
                View lineView = holder.getView(R.id.v_line);
                TextView moreView = (TextView) holder.getView(R.id.tv_more);

                titleView.setText(data.title);
                // createTime is in seconds; multiplying by 1000L gives long milliseconds.
                timeView.setText(CommonUtil.formatTime(data.createTime * 1000L));

                if (data.actionUrl != null) {
                    // Launch-style URLs are rewritten into a detail URL with each field
                    // Uri-encoded; remark.detail replaces the content when non-empty. For example
                    // title "Hi", content "a b", createTime 100 gives
                    // "...detail?title=Hi&content=a%20b&actionText=&actionUrl=&createTime=100".
                    // The item itself is changed, so later binds see the rewritten URL.
                    if (data.actionUrl.contains("activity://ourplay/open/launch")) {
                        String title = data.title;
                        String content = TextUtils.isEmpty(data.content) ? "" : data.content;
                        String detailActionText = "";
                        String detailActionUrl = "";
                        if (remarkCompat) {
                            content = TextUtils.isEmpty(remark.detail) ? content : remark.detail;
                            detailActionText = TextUtils.isEmpty(remark.detailActionText) ? "" : remark.detailActionText;
                            detailActionUrl = TextUtils.isEmpty(remark.detailActionUrl) ? "" : remark.detailActionUrl;
                        }
                        data.actionUrl = "activity://ourplay/pushInfo/detail?title=" + Uri.encode(title) + "&content=" + Uri.encode(content)
                                + "&actionText=" + Uri.encode(detailActionText)
                                + "&actionUrl=" + Uri.encode(detailActionUrl) + "&createTime=" + data.createTime;
                    }
                    // Its query keys match the extras InfoDetailActivity reads. The endsWith check
                    // keeps subType from being added twice when the row is bound again, e.g.
                    // subType 5 appends "&subType=5" only once.
                    if (data.actionUrl.startsWith("activity://ourplay/pushInfo/detail?") && !data.actionUrl.endsWith("&subType=" + data.subType)) {
                        data.actionUrl = data.actionUrl + "&subType=" + data.subType;
                    }
                }

                // Null content is treated as empty, and newlines become <br/> as in the detail
                // page.
                String content = data.content == null ? "" : data.content;
                if (!TextUtils.isEmpty(content)) {
                    content = content.replaceAll("\n", "<br/>").replaceAll("<br />", "<br/>");
                }

                // Content with LinkTagHandler links is shown as parsed, without the &nbsp; step,
                // and the first link's URL is remembered.
                Spanned spanned = Html.fromHtml(content, null, new LinkTagHandler(getApplicationContext()));
                LinkSpan[] urlSpans = spanned.getSpans(0, spanned.length(), LinkSpan.class);
                if (null != urlSpans && urlSpans.length > 0) {
                    if (contentView instanceof ContentTextView) {
                        ((ContentTextView) contentView).setData(spanned);
                    } else {
                        contentView.setText(spanned);
                    }
                    linkUrl = urlSpans[0].getUrl();
                } else {
                    // Cleared so a row without links does not keep the link of an earlier bound
                    // item.
                    linkUrl = null;
                    Spanned html = Html.fromHtml(content);
                    URLSpan[] spans = html.getSpans(0, html.length(), URLSpan.class);
                    if (spans == null || spans.length == 0) {
                        // Spaces become &nbsp; only when there are no plain links either, because
                        // this replacement also hits spaces inside tag attributes.
                        content = content.replaceAll(" ", "&nbsp;");
                    }
                    if (contentView instanceof ContentTextView) {
                        ((ContentTextView) contentView).setData(Html.fromHtml(content));
                    } else {
                        contentView.setText(Html.fromHtml(content));
                    }
                }

                // Each row keeps its own link here because the shared field is overwritten on
                // every bind.
                contentView.setTag(R.id.tv_content, linkUrl);

                // Without a remark the row shows up to 4 lines of text and hides the poster,
                // divider and "more" text.
                if (remark == null) {
                    contentView.setMaxLines(4);
                    posterView.setVisibility(View.GONE);
                    lineView.setVisibility(View.GONE);
                    moreView.setVisibility(View.GONE);
                } else {
                    if (TextUtils.isEmpty(remark.contentImg)) {
                        contentView.setMaxLines(4);
                        posterView.setVisibility(View.GONE);
                    } else {
                        // When a poster is shown, the text is cut to 2 lines to make room for it.
                        contentView.setMaxLines(2);
                        posterView.setVisibility(View.VISIBLE);
                        ImageLoader.with(InformationCenterActivity.this).load(remark.contentImg).listener(new ImageCallback() {
                            @Override
                            public boolean onResourceReady(Object resource) {
                                return handleDrawable((Drawable) resource);
                            }

                            public boolean handleDrawable(Drawable drawable) {
                                if (drawable != null) {
                                    int imageWidth = drawable.getIntrinsicWidth();
                                    int imageHeight = drawable.getIntrinsicHeight();
                                    // Sizing is skipped for drawables without a positive intrinsic
                                    // size; otherwise width is capped at the screen width minus
                                    // 48dp.
                                    if (imageWidth > 0 && imageHeight > 0) {
                                        ScreenshotViewHelper.limitImageViewSize(posterView, remark.contentImg, imageWidth, imageHeight,
                                                ScreenUtils.getScreenWidth(InformationCenterActivity.this.context) - DisplayUtils.dpToPx(48.0F));
                                    }
                                }
                                return false;
                            }
                        }).into(posterView);
                    }

                    // The divider and "more" text appear only when the remark has
                    // contentActionText, which becomes the label.
                    if (TextUtils.isEmpty(remark.contentActionText)) {
                        lineView.setVisibility(View.GONE);
                        moreView.setVisibility(View.GONE);
                    } else {
                        lineView.setVisibility(View.VISIBLE);
                        moreView.setVisibility(View.VISIBLE);
                        moreView.setText(remark.contentActionText);
                    }
                }
            }
        };
    }

    @Override
    public void trackParams(TrackParams params) {
        // Sets a fixed page name for this screen's tracking.
        params.setPageName("\u6d88\u606f\u4e2d\u5fc3\u7cfb\u7edf\u4e2d\u5fc3\u9875");
    }
}
