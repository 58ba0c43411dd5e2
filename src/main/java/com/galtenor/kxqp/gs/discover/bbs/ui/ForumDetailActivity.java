/*
 * Shows a forum's detail screen by reading a forum object and id from the launching intent,
 * titling the page and hosting a ForumDetailFragment that receives both values. initId reads the
 * forum field that initOther sets. It works with the shared ScrollVideoManager on stop and on back
 * presses.
 */
package com.galtenor.kxqp.gs.discover.bbs.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.discover.model.Forum;
import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.widget.video.ScrollVideoManager;

public class ForumDetailActivity extends DeepBaseActivity {
    private Forum forum;
    private String forumId;

    @Override
    protected void initOther() {
        super.initOther();
        // Either extra may be missing and end up null.
        forum = (Forum) getIntent().getSerializableExtra("forum");
        forumId = getIntent().getStringExtra("forumId");
    }

    @Override
    protected void initId() {
        findId("back").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                finish();
            }
        });
        // Without a Forum extra, the title falls back to a fixed string.
        if (forum != null) {
            ((TextView) findId("tv_title")).setText(forum.name);
        } else {
            ((TextView) findId("tv_title")).setText("论坛详情");
        }

        ForumDetailFragment fragment = new ForumDetailFragment();
        Bundle bundle = new Bundle();
        // Both values are forwarded as they are, nulls included, so the fragment gets exactly what
        // the intent carried.
        bundle.putSerializable("forum", forum);
        bundle.putSerializable("forumId", forumId);
        fragment.setArguments(bundle);
        // The container id is looked up by name at runtime, and replace swaps out any fragment
        // already in it.
        getSupportFragmentManager().beginTransaction().replace(ResourceUtil2.getId(mContext, "fl_content"), fragment).commit();
    }

    @Override
    public void onClick(int position) {

    }

    @Override
    public String getLayoutName() {
        return "activity_forum_detail";
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, not only when the activity finishes.
        ScrollVideoManager.getInstance().releasePrimary();
    }

    @Override
    public void onBackPressed() {
        // Let the video player consume the back press first.
        if (ScrollVideoManager.getInstance().isCurrentSpecialMode()) {
            return;
        }
        super.onBackPressed();
    }
}
