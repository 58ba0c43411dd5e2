/*
 * Opens a screen showing either the follower list or the following list, chosen by a string extra.
 * start() puts the type into the launching intent. onCreate reads it back, falling back to
 * TYPE_FANS when it is missing or empty, then sets the toolbar title and places the matching
 * fragment in the container. trackParams names the page from the same resolved type.
 */
package com.galtenor.kxqp.gs.discover.circle.follow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentTransaction;

import com.mibelor.ggspace.main.R;
import com.mibelor.ggspace.main.databinding.LayoutActivityFollowBinding;
import com.mibelor.tracker.TrackParams;
import com.galtenor.kxqp.community.track.BaseTrackActivity;
import com.galtenor.kxqp.community.ui.FansFragment;
import com.galtenor.kxqp.community.ui.IdolFragment;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;

public class FollowerFollowingActivity extends BaseTrackActivity {
    private static final String KEY_TYPE = "KEY_TYPE";
    private static final String TYPE_FANS = "TYPE_FANS";
    /**
     * Starts as TYPE_FANS, so trackParams reports the follower page even before onCreate resolves
     * the extra.
     */
    private String type = TYPE_FANS;

    /**
     * Only TYPE_FANS selects the follower list. Any other non-empty string, for example "X", opens
     * the following list.
     */
    public static void start(String type, Context ctx) {
        ActivityUtils.startActivity(ctx, FollowerFollowingActivity.class, new ActivityUtils.IntentParamSetter() {
            @Override
            public void putParams(Intent intent) {
                intent.putExtra(KEY_TYPE, type);
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutActivityFollowBinding binding = LayoutActivityFollowBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        StatusBarHelper.init(this);

        // getStringExtra returns null when the extra is absent, which the empty check below
        // handles.
        type = getIntent().getStringExtra(KEY_TYPE);
        if (TextUtils.isEmpty(type)) {
            type = TYPE_FANS;
        }

        // commitAllowingStateLoss lets the replace commit even if state has already been saved.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (type.equals(TYPE_FANS)) {
            binding.toolbar.setTitle(R.string.my_follower);
            ft.replace(R.id.container, FansFragment.newInstance())
                    .commitAllowingStateLoss();
        }else {
            binding.toolbar.setTitle(R.string.my_following);
            ft.replace(R.id.container, IdolFragment.newInstance())
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void trackParams(TrackParams trackParams) {
        trackParams.setPageName(TYPE_FANS.equals(type) ? "粉丝页" : "关注页");
    }
}
