/*
 * Shows the community messages of one category, picked by an int extra that both the toolbar title
 * and the embedded list depend on. start() packs the category into an Intent, and onCreate reads
 * it back, falling back to reply when it is absent. onCreate then titles the toolbar and installs
 * a MessagesFragment for the same category. trackParams reports a page name derived from the type
 * field that onCreate set.
 */
package com.android.spush.ui.secondary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import com.mibelor.ggspace.main.R;
import com.mibelor.tracker.TrackParams;
import com.galtenor.kxqp.community.track.BaseTrackActivity;
import com.galtenor.kxqp.community.widgets.ToolbarView;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * @Despciption 消息中心 - 跳转至二级消息列表
 */
public class MessagesActivity extends BaseTrackActivity {

    public static final String KEY_MSG_TYPE = "msg_type";
    public static final int TYPE_REPLY = 0;
    public static final int TYPE_LIKE_FOLLOW = 1;
    public static final int TYPE_AT = 2;

    /**
     * Source retention means only lint checks callers, so at runtime any int can still arrive
     * through the extra.
     */
    @IntDef({TYPE_REPLY, TYPE_LIKE_FOLLOW, TYPE_AT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface MsgType {

    }

    /**
     * A null context makes this a silent no-op. The Intent is built with the caller's context but
     * launched from the one ActivityUtils returns. FLAG_ACTIVITY_NEW_TASK is decided by the
     * original context, because a non-Activity context cannot start an activity without it.
     */
    public static void start(Context context, @MsgType int type) {
        if (context == null) {
            return;
        }
        Context startContext = ActivityUtils.toActivityOrContext(context);
        Intent intent = new Intent(context, MessagesActivity.class);
        intent.putExtra(KEY_MSG_TYPE, type);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startContext.startActivity(intent);
    }

    private int type;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        StatusBarHelper.applyStatusBar(this);

        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getIntExtra(KEY_MSG_TYPE, TYPE_REPLY);
        }
        ToolbarView toolbar = findViewById(R.id.toolbar);
        // Any value other than 0 or 1 takes the last branch, so an unexpected type of 7 shows the
        // at_me title.
        int titleId = (type == TYPE_REPLY) ? R.string.reply_me : (type == TYPE_LIKE_FOLLOW) ? R.string.like_and_follow : R.string.at_me;
        toolbar.setTitle(titleId);

        // Runs synchronously on every onCreate, including recreation, so the container always
        // holds a fresh fragment for the current type.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, MessagesFragment.newInstance(type))
                .commitNowAllowingStateLoss();
    }

    @Override
    public void trackParams(TrackParams trackParams) {
        // Uses the same fallthrough as the title, so every unknown type is reported as the @ page.
        String pageName = type == TYPE_REPLY ? "消息中心回复我的页" : type == TYPE_LIKE_FOLLOW ? "消息中心赞与关注页" : "消息中心@我的页";
        trackParams.setPageName(pageName);
    }

}
