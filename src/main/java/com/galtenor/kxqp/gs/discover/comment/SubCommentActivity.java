/*
 * Hosts a SubCommentFragment for one comment. It passes the "media_id" and "comment_id" extras to
 * the fragment as arguments and places it in the fl_content container of a layout loaded by name.
 * The activity handles back itself only when the fragment's canReply returns false, and finish
 * plays a slide transition.
 */
package com.galtenor.kxqp.gs.discover.comment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.base.GSBaseActivity;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.swipe.util.ResourceHelper;

/**
 * 文件描述：评论详情
 */

public class SubCommentActivity extends GSBaseActivity {
    private SubCommentFragment commentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String mediaId = intent.getStringExtra("media_id");
        String commentId = intent.getStringExtra("comment_id");
        commentFragment = new SubCommentFragment();
        Bundle args = new Bundle();
        args.putString("media_id", mediaId);
        args.putString("comment_id", commentId);
        commentFragment.setArguments(args);
        // Uses replace with the tag "RecommendDetailFragment". fl_content must exist in the layout
        // returned by getLayout, or the transaction has nowhere to go.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(ResourceHelper.getId(this, "fl_content"), commentFragment, "RecommendDetailFragment")
                .commit();
    }

    @Override
    protected View getLayout() {
        // Loads the layout by name through ResourceUtil2; it must contain the fl_content container
        // used in onCreate.
        return ResourceUtil2.getLayoutByName(mContext, "recommend_activity_container");
    }

    @Override
    protected void initId() {

    }

    @Override
    public void finish() {
        super.finish();
        int animId1 = ResourceUtil2.getAnimByName(this,"slide_right_out");
        int animId2 = ResourceUtil2.getAnimByName(this,"slide_left_in");
        // Called right after super.finish, so the transition applies to this close: slide_left_in
        // is the enter animation and slide_right_out the exit.
        overridePendingTransition(animId2,animId1);

    }

    @Override
    public boolean customAnimation() {
        return false;
    }

    @Override
    public boolean deepStatus() {
        return true;
    }

    @Override
    public void singleClick(View view) {
    }

    @Override
    public BasePresenter initPresenter() {
        return null;
    }
    @Override
    public void onBackPressed(){
        // When canReply returns true, the back press is consumed and the activity stays open.
        if(!commentFragment.canReply()){
            super.onBackPressed();
        }
    }

}
