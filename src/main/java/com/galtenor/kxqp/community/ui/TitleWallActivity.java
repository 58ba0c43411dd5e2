/*
 * Lists the medals on one user's wall: the user id passed in the intent or, without one, the
 * current user's. isSelfWall records whether the wall belongs to the logged-in user. It is set at
 * start, passed to every loadTitles call and decides whether the adapter is editable. Titles
 * reload on each resume, and the view model's result shows either the list or an empty view. Login
 * changes recompute isSelfWall and reload only when its value actually changes.
 */
package com.galtenor.kxqp.community.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.adapter.TitlesAdapter;
import com.galtenor.kxqp.community.helper.CommunityTrackHelper;
import com.galtenor.kxqp.community.vm.TitlesViewModel;
import com.galtenor.kxqp.community.widgets.DividerItemDecoration;
import com.galtenor.kxqp.gs.base.FixedScaleActivity;
import com.galtenor.kxqp.gs.ui.medal.helper.LoginStateManager;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;
import com.galtenor.kxqp.gs.ui.medal.model.DecorationsResult;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;

import java.util.List;

public class TitleWallActivity extends FixedScaleActivity {
    /**
     * rid is the wall owner's user id. It is compared with the current user's id to decide whether
     * the wall is the viewer's own.
     */
    public static void start(Context context, int rid) {
        Intent intent = new Intent(context, TitleWallActivity.class);
        intent.putExtra("key_rid", rid);
        context.startActivity(intent);
    }

    private TitlesViewModel viewModel;

    private RecyclerView recyclerView;
    private TextView emptyView;

    private TitlesAdapter adapter;
    //是自己的勋章墙
    private boolean isSelfWall;
    /**
     * The owner id of the wall shown, set once from the intent or from the current user. It is
     * passed to loadTitles and to page tracking.
     */
    private int titleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(TitlesViewModel.class);
        setContentView(R.layout.activity_title_wall);
        StatusBarHelper.applyStatusBar(this);
        // loadIntentParams must come before setupList, which builds the adapter from isSelfWall.
        // setupList must come before observeData, whose callbacks use the adapter.
        loadIntentParams();
        initViews();
        setupList();
        observeData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //刷新勋章数据
        viewModel.loadTitles(titleId, isSelfWall);
        CommunityTrackHelper.PageOpenTracker.trackPageOpenWithSsid(this, titleId);
    }

    private void loadIntentParams() {
        Intent intent = getIntent();
        int myRid = getCurrentUserId();
        if (intent != null) {
            // -1 is the default when the extra is missing. For example, rid 42 with current id 42
            // gives a self wall, and rid 42 with current id 7 gives someone else's wall. A missing
            // rid falls through to the current user's own wall.
            int rid = intent.getIntExtra("key_rid", -1);
            if (rid != -1) {
                titleId = rid;
                isSelfWall = rid == myRid;
                return;
            }
        }

        titleId = myRid;
        isSelfWall = true;
    }

    private int getCurrentUserId() {
        // Reads the "USER_ID" entry of the "USERINFO" preferences through
        // UserInfoHelper.getDecryptedInt. It is read again on each login change, so it reflects
        // whoever is logged in at that moment.
        SharedPreferences sharedPreferences = getSharedPreferences("USERINFO", Context.MODE_MULTI_PROCESS);
        return UserInfoHelper.getInstance().getDecryptedInt(sharedPreferences, "USER_ID");
    }

    private void observeData() {
        viewModel.getTitles().observe(this, new Observer<List<DecorationsResult.MedalInfo>>() {
            @Override
            public void onChanged(List<DecorationsResult.MedalInfo> titles) {
                // Updates that arrive before the adapter exists are dropped. A null or empty list
                // swaps the list for the empty view; otherwise the medals are handed to the
                // adapter.
                if (adapter != null) {
                    if (titles == null || titles.isEmpty()) {
                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        adapter.setMedals(titles);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        LoginStateManager.getInstance(this)
                .getLoginState()
                .observe(this, new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean isLogin) {
                        // A null login value counts as logged out.
                        boolean loginState = isLogin != null && isLogin;
                        if (isSelfWall) {
                            // Logging out while on one's own wall turns it read-only and reloads
                            // it in that mode, keeping the same titleId.
                            if (!loginState) {
                                isSelfWall = false;
                                if (adapter != null) {
                                    adapter.setEditable(false);
                                }
                                viewModel.loadTitles(titleId, isSelfWall);
                            }
                        } else {
                            if (loginState) {
                                // On login the owner check is redone: a wall whose id matches the
                                // newly logged-in user regains edit rights and reloads. Nothing
                                // happens when the answer is unchanged.
                                boolean changed = getCurrentUserId() == titleId;
                                if (isSelfWall != changed) {
                                    isSelfWall = changed;
                                    adapter.setEditable(isSelfWall);
                                    viewModel.loadTitles(titleId, isSelfWall);
                                }
                            }
                        }
                    }
                });
    }

    private void setupList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this);
        // Dividers are a light grey fill whose height is 1dp converted to pixels. A plain
        // ColorDrawable reports no intrinsic height of its own.
        itemDecoration.setDrawable(new ColorDrawable(0xffe5e5e5) {
            @Override
            public int getIntrinsicHeight() {
                return DensityUtil.dip2px(TitleWallActivity.this, 1.0F);
            }
        });
        recyclerView.addItemDecoration(itemDecoration);
        // With no item animator, list updates from setMedals appear without RecyclerView's default
        // change animations.
        recyclerView.setItemAnimator(null);

        // Editability starts from isSelfWall here and later changes only through setEditable in
        // the login observer.
        adapter = new TitlesAdapter(isSelfWall);
        recyclerView.setAdapter(adapter);
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_title_wall);
        emptyView = (TextView) findViewById(R.id.tv_empty);
    }
}
