/*
 * Hosts a RecommendDetailFragment: onCreate copies media_id, web_tag and cover_image from the
 * launching intent into the fragment's arguments and places the fragment in fl_content.
 * startActivity sets only media_id, so the other two arguments are null when the activity is
 * launched that way.
 */
package com.galtenor.kxqp.gs.discover.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.base.GSBaseActivity;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.swipe.util.ResourceHelper;

public class RecommendDetailActivity extends GSBaseActivity {

    private View containerView;
    private RecommendDetailFragment detailFragment;
    private String mediaId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mediaId = intent.getStringExtra("media_id");
        String tag = intent.getStringExtra("web_tag");
        String coverUrl = intent.getStringExtra("cover_image");
        detailFragment = new RecommendDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("media_id", mediaId);
        bundle.putString("web_tag", tag);
        bundle.putString("cover_image", coverUrl);
        detailFragment.setArguments(bundle);
        // replace swaps out whatever is already in fl_content, and the tag lets the fragment be
        // found again by name.
        getSupportFragmentManager().beginTransaction()
                .replace(ResourceHelper.getId(this, "fl_content"), detailFragment, "RecommendDetailFragment")
                .commit();
    }

    public static void startActivity(Context context, String id) {
        Intent intent = new Intent(context, RecommendDetailActivity.class);
        intent.putExtra("media_id", id);
        context.startActivity(intent);
    }

    @Override
    protected View getLayout() {
        containerView = ResourceUtil2.getLayoutView(mContext, "recommend_activity_container");
        return containerView;
    }

    @Override
    protected void initId() {

    }

    @Override
    public void singleClick(View v) {

    }

    @Override
    public BasePresenter initPresenter() {
        return null;
    }

    @Override
    public void finish() {
        super.finish();
        // Applied right after finish, so the slide animations take the place of the default exit
        // transition.
        overridePendingTransition(ResourceUtil2.getAnimId(this, "slide_left_in"), ResourceUtil2.getAnimId(this, "slide_right_out"));
    }

    @Override
    public void onBackPressed() {
        // Back leaves only when the fragment reports that no comments are loaded; otherwise this
        // method consumes the press and does nothing more.
        if (!detailFragment.hasCommentsLoaded()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean customAnimation() {
        return false;
    }

    @Override
    public boolean deepStatus() {
        return true;
    }

}
