/*
 * Shows the pending-update lists in a swipeable pager. It always has a local-apps tab, and when
 * the plugin check in initId is false it also has a space tab placed first. initId fills the
 * parallel fragment, title and flag lists, attaches the tab strip and registers with the
 * UpdateManager singleton. Opening page 1 marks type-2 records prompted. The manager's resulting
 * notification reaches update(), which decides on a worker-safe path whether tab 1 still has
 * unprompted type-2 records.
 */
package com.galtenor.kxqp.gs.ui.update;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.galtenor.kxqp.gs.adapter.RedFragmentPagerAdapter;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.base.GSBaseActivity;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.ui.ipc.UpdateCallback;
import com.galtenor.kxqp.gs.ui.update.local.LocalUpdateFragment;
import com.galtenor.kxqp.gs.ui.update.model.LocalAppInfo;
import com.galtenor.kxqp.gs.ui.update.space.SpaceUpdateFragment;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.ViewFinder;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用更新列表页面
 */
public class UpdateAppActivity extends GSBaseActivity<BasePresenter> implements ViewPager.OnPageChangeListener, UpdateCallback {
    /**
     * Set by getLayout; initId reads it to find every child view.
     */
    private View rootView;
    /**
     * Stored for the Runnable that update() posts to the UI thread.
     */
    private PagerSlidingTabStrip tabStrip;
    @Override
    protected View getLayout() {
        rootView = ResourceUtil2.inflateLayout(mContext, "update_app_activity");
        return rootView;
    }

    @Override
    public BasePresenter initPresenter() {
        return null;
    }

    @Override
    protected void initId() {
        ViewFinder viewFinder = ViewFinder.getInstance(mContext);

        TextView title = (TextView) viewFinder.findViewByName("tv_title", rootView);
        title.setText(ResourceUtil2.getString(this, "update_app_title"));
        // 返回按钮的 tag 为 6，在 singleClick 中识别
        viewFinder.findViewByNameAndSetTag(rootView, "back", 6).setOnClickListener(this);

        ViewPager viewPager = (ViewPager) viewFinder.findViewByName("vp_update", rootView);
        tabStrip = (PagerSlidingTabStrip) viewFinder.findViewByName("vp_update_title", rootView);
        List<Fragment> list = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        List<Boolean> isShowRedCircles = new ArrayList<>();
        // If false, the tabs are space at index 0 and local at index 1; if true, the single local
        // tab sits at index 0.
        boolean isSupportsXspace = PluginUtil.isSpaceSupported() && PluginUtil.isSpaceEnabled(mContext);
        if (!isSupportsXspace) {
            list.add(new SpaceUpdateFragment());
            titles.add(SwipeResourceUtil.getString(mContext, "updata_app_xspace"));
            isShowRedCircles.add(false);
        }
        list.add(new LocalUpdateFragment());
        titles.add(SwipeResourceUtil.getString(mContext, "updata_app_local"));
        isShowRedCircles.add(false);
        // The three lists given to the adapter must stay aligned index for index, which the paired
        // adds above guarantee.
        viewPager.setAdapter(new RedFragmentPagerAdapter(getSupportFragmentManager(), list, titles, isShowRedCircles));

        tabStrip.setDividerColor(Color.TRANSPARENT);
        tabStrip.setIndicatorColor(Color.WHITE);
        tabStrip.setShouldExpand(true);
        // Unlike the ignored-updates screen, no intent extra picks the first page, so the pager
        // opens on its default item.
        tabStrip.setViewPager(viewPager);
        // The strip relays the pager's page callbacks to this activity.
        tabStrip.setOnPageChangeListener(this);

        // Registering triggers an immediate notifyListeners, giving update() the current list; the
        // twin sync that follows notifies only if the stored lists differed.
        UpdateManager.getInstance(mContext).addListener(this);
        UpdateManager.getInstance(mContext).syncPromptedTwin(mContext);

        View titleBar = rootView.findViewById(mContext.getResources().getIdentifier("title_bar", "id", getPackageName()));
        // setting_top may be absent from the layout, hence the null check before recolouring it.
        // The title bar, title and strip are recoloured without that check.
        View settingTop = rootView.findViewById(mContext.getResources().getIdentifier("setting_top", "id", getPackageName()));
        if (ThemeColors.isThemeApplied(mContext)) {
            if (settingTop != null) {
                settingTop.setBackgroundColor(ThemeColors.themeColor);
            }
            titleBar.setBackgroundColor(ThemeColors.themeColor);
            title.setBackgroundColor(ThemeColors.themeColor);
            tabStrip.setBackgroundColor(ThemeColors.themeColor);
        }
    }

    @Override
    public boolean deepStatus() {
        return true;
    }

    @Override
    public boolean customAnimation() {
        return true;
    }

    @Override
    public void singleClick(View v) {
        // The back button's tag of 6 comes back here as a string and is parsed to an int.
        int id = Integer.valueOf(v.getTag().toString());
        if (id == 6) {
            finish();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // With two tabs, index 1 is the local tab. markPrompted saves and notifies only if
        // something changed, which clears the flag via update().
        if (position == 1) {
            UpdateManager.getInstance(mContext).markPrompted(mContext, 2);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void update(Object data) {
        // The callback may run on a non-UI thread, so view work is deferred to runOnUiThread.
        if (data instanceof List<?>) {
            List<?> list = (List<?>) data;
            // For an empty list, nothing is posted and the current flag on the strip is left as it
            // is.
            if (ListUtil.isEmpty(list)) return;
            boolean localUnpromptedChanges = false;
            for (Object item : list) {
                if (!(item instanceof LocalAppInfo)) continue;
                LocalAppInfo localAppInfo = (LocalAppInfo) item;
                // The first record that is type 2 and not yet prompted decides the answer. For
                // example, a list holding only prompted type-2 records and type-1 records yields
                // false.
                if (!localAppInfo.prompted && localAppInfo.updateType == 2) {
                    localUnpromptedChanges = true;
                    break;
                }
            }
            Log.d("SettingActivity", "update/finalLocalRedVisible: " + localUnpromptedChanges);
            // The anonymous Runnable needs a final value to capture.
            boolean finalLocalRedVisible = localUnpromptedChanges;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (tabStrip != null) {
                        // Passes tab index 1 together with the computed flag.
                        tabStrip.a(1, finalLocalRedVisible);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the process-wide manager from holding and calling this finished
        // activity.
        UpdateManager.getInstance(mContext).removeListener(this);
    }
}
