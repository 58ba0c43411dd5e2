/*
 * Hosts the game-adding screen as a ViewPager of fragments under a tab strip, with back, folder
 * and refresh buttons on top. getLayout inflates rootView, and initId then looks every view up
 * inside it, so rootView must be set first. After the presenter is created, initAfterPresenter
 * asks it for data, and the presenter answers through showPages plus showProgress/hideProgress.
 * The folder and refresh buttons do not act directly: they send broadcasts whose actions are built
 * from the package name.
 */
package com.galtenor.kxqp.gs.ui.add;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.mibelor.bytedancebi.bean.BiEventPageOpen;
import com.mibelor.bytedancebi.upload.BiEventUploader;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bitmap.ui.imp.MyPagerAdapter;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.base.GSBaseActivity;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.util.ViewFinder;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.view.tablayout.ZmTabLayout;

import java.util.ArrayList;
import java.util.List;

public class NewAddGamesActivity extends GSBaseActivity implements AddGamesContract.NewAddGamesView {
    private View rootView;
    private LinearLayout containerLayout;
    private View backView, ivFolder, ivRefresh;
    private ViewPager viewPager;
    private ZmTabLayout tabLayout;
    private List<Fragment> fragments;
    private MyPagerAdapter pagerAdapter;
    private View progressBar;
    private ArrayList<String> tabTitles = new ArrayList<>();
    private ArrayList<Integer> tabIds = new ArrayList<>();
    protected Context context;
    private ViewFinder viewFinder;

    @Override
    public void showPages(List<Fragment> fragments, List<String> tabTitles) {
        this.fragments = fragments;
        pagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), fragments, tabTitles, this);
        pagerAdapter.setTabBackground("white_view");
        pagerAdapter.setSelectedColor("new_main_color");

        viewPager.setAdapter(pagerAdapter);
        // Keeps up to 3 pages on each side of the current page alive, so switching among nearby
        // tabs does not rebuild their fragments.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setViewPager(viewPager);
        tabLayout.setInitialPosition(0);
        tabLayout.setVisibility(View.VISIBLE);
        pagerAdapter.setOnTabSelectedListener(new MyPagerAdapter.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                // Only tab 0 gets the tinted background and the folder/refresh buttons; every
                // later tab uses a white background with both buttons hidden.
                if (position > 0) {
                    containerLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    ivFolder.setVisibility(View.GONE);
                    ivRefresh.setVisibility(View.GONE);
                } else {
                    containerLayout.setBackgroundColor(getResources().getColor(R.color.bgtabcontent));
                    ivFolder.setVisibility(View.VISIBLE);
                    ivRefresh.setVisibility(View.VISIBLE);
                }

                reportPageOpen(position);
            }
        });
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Only delegates to the superclass, with no change in behaviour.
        return super.registerReceiver(receiver, filter);
    }

    public void reportPageOpen(int position) {
        BiEventPageOpen biEventPageOpen = new BiEventPageOpen();
        biEventPageOpen.current_page = "导入页";
        // Positions 1 and 2 add an exposure-area label. Any other position, tab 0 included,
        // uploads the event with that field left unset.
        if (position == 1) {
            biEventPageOpen.expose_banner_area = "下载榜";
        } else if (position == 2) {
            biEventPageOpen.expose_banner_area = "热玩榜";
        }
        BiEventUploader.getInstance().upload(biEventPageOpen);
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
    public BasePresenter initPresenter() {
        return createPresenter();
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void initAfterPresenter() {
        super.initAfterPresenter();
        ((AddGamesPresenter) mPresenter).initData();
    }

    @Override
    protected void initId() {
        // Stored so that code needing a Context (the theme check below) can use this activity.
        context = this;
        viewFinder = ViewFinder.from(this);
        viewPager = (ViewPager) viewFinder.findViewByName("viewPager", rootView);
        tabLayout = (ZmTabLayout) viewFinder.findViewByName("tabs", rootView);
        progressBar = viewFinder.findViewByName("progress_bar", rootView);
        backView = viewFinder.findViewByName("back", rootView);
        // Tag 1 is the back action in singleClick; tags 2 and 3 below are folder and refresh.
        backView = viewFinder.findViewByNameAndSetTag(rootView, "back", 1);
        ivFolder = viewFinder.findViewByNameAndSetTag(rootView, "open_folder", 2);
        ivRefresh = viewFinder.findViewByNameAndSetTag( rootView, "refresh", 3);
        backView.setOnClickListener(this);
        ivFolder.setOnClickListener(this);
        ivRefresh.setOnClickListener(this);
        containerLayout = (LinearLayout) viewFinder.findViewByName("ll_container",rootView);
        // In the new-store theme, the top bar takes the theme's main colour.
        if (ThemeColors.isNewStore(context)) {
            viewFinder.findViewByName("fl_top", rootView).setBackgroundColor(ThemeColors.mainColor);
        }
    }

    @Override
    protected View getLayout() {
        rootView = ResourceUtil2.inflateLayout(this, "new_add_activity");
        return rootView;
    }

    public AddGamesPresenter createPresenter() {
        return new AddGamesPresenter(this, this);
    }

    @Override
    public void singleClick(View v) {
        // The tag is parsed from its string form; the listeners set in initId only cover views
        // tagged 1 to 3, and any other value falls through with no action.
        switch (Integer.valueOf(v.getTag().toString())) {
            case 1:
                finish();
                break;
            case 2:
                Intent refreshIntent2 = new Intent();
                // The package name is joined directly to the suffix with no separator, so
                // receivers must register exactly this concatenated string. Example: package "x.y"
                // gives "x.yadd.games.fragment.add.file".
                refreshIntent2.setAction(getApplication().getPackageName() + "add.games.fragment.add.file");
                sendBroadcast(refreshIntent2);
                break;
            case 3:
                Intent refreshIntent = new Intent();
                refreshIntent.setAction(getApplication().getPackageName() + "add.games.fragment.refresh");
                sendBroadcast(refreshIntent);
                break;
        }
    }
}
