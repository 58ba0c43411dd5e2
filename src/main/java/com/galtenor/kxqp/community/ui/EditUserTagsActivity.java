/*
 * Lets the signed-in user edit their tags, with EditUserTagsViewModel holding all state and this
 * activity only observing and forwarding input. onCreate binds views before it attaches observers,
 * because each observer writes into those views. Observers cover several kinds of data. Load state
 * and login state toggle the save, tip, loading and retry views and trigger reloads. The tag list,
 * honor tags and label library each fill an adapter, and the label library builds one pager page
 * per label. Other observers scroll the added list, show the impression text, finish on a
 * successful save and advance the pager on reset events. Clicks on save, impression and retry
 * share one onClick behind a fast-click guard. A screen-width change nudges the pager with a short
 * fake drag.
 */
package com.galtenor.kxqp.community.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.tracker.TrackParams;
import com.galtenor.kxqp.community.adapter.UserTagAdapter;
import com.galtenor.kxqp.community.adapter.base.OnItemClickListener2;
import com.galtenor.kxqp.community.track.BaseTrackActivity;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.DisplayUtils;
import com.galtenor.kxqp.community.helper.UserPreferenceHelper;
import com.galtenor.kxqp.community.model.entity.UserImpressionLabel;
import com.galtenor.kxqp.community.model.entity.UserTag;
import com.galtenor.kxqp.community.model.entity.UserTagLibrary;
import com.galtenor.kxqp.community.vm.EditUserTagsViewModel;
import com.galtenor.kxqp.community.widgets.SlidingTabLayout;
import com.galtenor.kxqp.community.widgets.dialog.SelectImpressionLabelDialog;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.medal.helper.LoginStateManager;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;
import com.galtenor.kxqp.util.ToastUtil;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the single click listener for the save button, the impression text and the retry button,
 * and tells them apart by identity in onClick.
 */
public class EditUserTagsActivity extends BaseTrackActivity implements View.OnClickListener {
    private View saveButton;

    private RecyclerView addedTagsList;
    private UserTagAdapter addedTagsAdapter;
    private View honorContainer;
    private RecyclerView honorList;
    private UserTagAdapter honorAdapter;

    private SlidingTabLayout tabLayout;
    private ViewPager2 viewPager;
    private TagsPagerAdapter pagerAdapter;

    private TextView impressionText;

    private View tipView;
    private View loadingView;
    private View retryButton;

    private EditUserTagsViewModel viewModel;
    /**
     * Width in dp seen last, set in onCreate and replaced on every configuration change, so
     * onConfigurationChanged can tell whether the screen grew or shrank.
     */
    private int lastScreenWidthDp;

    /**
     * Created on the first impression click and reused afterwards, with its label refreshed
     * through setLabel.
     */
    private SelectImpressionLabelDialog impressionDialog;

    public static void start(Context context) {
        ActivityUtils.startActivity(context, EditUserTagsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ViewModelProviders.of(this) scopes the view model to this activity, so it and its
        // LiveData outlive a configuration recreation.
        viewModel = ViewModelProviders.of(this).get(EditUserTagsViewModel.class);

        setContentView(R.layout.activity_edit_user_tags);

        StatusBarHelper.applyImmersive(this);
        StatusBarHelper.applyLightMode(this);

        // initViews must precede observeViewModel because the observers dereference saveButton,
        // tipView, the adapters and the pager.
        initViews();
        observeViewModel();

        lastScreenWidthDp = getResources().getConfiguration().screenWidthDp;
    }

    private void initViews() {
        saveButton = findViewById(R.id.v_save);
        saveButton.setOnClickListener(this);

        impressionText = findViewById(R.id.tv_add_impression);
        impressionText.setOnClickListener(this);

        // Flexbox wraps tags onto as many rows as they need instead of one line.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this);
        addedTagsList = findViewById(R.id.rv_added_tags);
        addedTagsList.setLayoutManager(layoutManager);
        addedTagsAdapter = UserTagAdapter.createAddedAdapter();
        addedTagsList.setAdapter(addedTagsAdapter);
        addedTagsAdapter.setItemClickListener(new OnItemClickListener2() {
            @Override
            public void onClick(int pos, Object item) {
                onAddedTagClick(pos, (UserTag) item);
            }

            public void onAddedTagClick(int pos, UserTag item) {
                // Tapping an added tag removes it through the view model, and the list on screen
                // changes only when getTagList emits again.
                viewModel.removeTagAndNotify(item);
            }
        });

        honorContainer = findViewById(R.id.v_honor);
        FlexboxLayoutManager honorsLayoutManager = new FlexboxLayoutManager(this);
        honorList = findViewById(R.id.rv_honor);
        honorList.setLayoutManager(honorsLayoutManager);
        honorAdapter = UserTagAdapter.createSelectAdapter();
        honorList.setAdapter(honorAdapter);
        honorAdapter.setItemClickListener(new OnItemClickListener2() {
            @Override
            public void onClick(int pos, Object item) {
                onHonorTagClick(pos, (UserTag) item);
            }

            public void onHonorTagClick(int pos, UserTag item) {
                // The honor toggle passes both position and item, and the result comes back
                // through the getHonorTags observer.
                viewModel.toggleHonorTag(pos, item);
            }
        });

        tabLayout = findViewById(R.id.tab_tags_type);
        viewPager = findViewById(R.id.vp_tags);
        tipView = findViewById(R.id.v_tip);

        loadingView = findViewById(R.id.v_loading);
        retryButton = findViewById(R.id.v_retry);
        retryButton.setOnClickListener(this);
    }

    private void observeViewModel() {
        viewModel.getLoadState().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer state) {
                handleLoadState(state);
            }

            // State 1 shows save and hides the tip. States 2 and 6 hide save and loading and show
            // retry inside the visible tip. Any other value, and null, leaves the views as they
            // are.
            public void handleLoadState(Integer state) {
                if (state == null) {
                    return;
                }
                switch (state) {
                    case 1:
                        saveButton.setVisibility(View.VISIBLE);
                        tipView.setVisibility(View.GONE);
                        break;
                    case 2:
                    case 6:
                        saveButton.setVisibility(View.GONE);
                        loadingView.setVisibility(View.GONE);
                        retryButton.setVisibility(View.VISIBLE);
                        tipView.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        LoginStateManager.getInstance(this).getLoginState().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loggedIn) {
                handleLoginState(loggedIn);
            }

            // A null or false login state closes the screen and true calls reload. Within this
            // activity loadData runs only from reload, so the first load waits for this observer
            // to see true.
            public void handleLoginState(Boolean loggedIn) {
                if (loggedIn == null || !loggedIn) {
                    finish();
                } else {
                    reload();
                }
            }
        });

        viewModel.getTagList().observe(this, new Observer<List<UserTag>>() {
            @Override
            public void onChanged(List<UserTag> userTags) {
                addedTagsAdapter.submitList(userTags);
            }
        });

        viewModel.getHonorTags().observe(this, new Observer<List<UserTag>>() {
            @Override
            public void onChanged(List<UserTag> userTags) {
                updateHonorTags(userTags);
            }

            public void updateHonorTags(List<UserTag> userTags) {
                honorAdapter.submitList(userTags);
                // The whole honor section is hidden for a null or empty list, not just emptied.
                honorContainer.setVisibility(userTags == null || userTags.isEmpty() ? View.GONE : View.VISIBLE);
            }
        });

        viewModel.getLabelLibrary().observe(this, new Observer<List<UserTagLibrary.Label>>() {
            @Override
            public void onChanged(List<UserTagLibrary.Label> labels) {
                updateLabelLibrary(labels);
            }

            public void updateLabelLibrary(List<UserTagLibrary.Label> labels) {
                if (labels == null) {
                    return;
                }

                // The first non-null library creates the pager adapter and binds the tab layout to
                // it. Later libraries go through updateLabels so fragments of labels still present
                // are kept.
                if (pagerAdapter == null) {
                    pagerAdapter = new TagsPagerAdapter(EditUserTagsActivity.this, labels);
                    viewPager.setAdapter(pagerAdapter);
                    tabLayout.setViewPager(viewPager);
                } else {
                    pagerAdapter.updateLabels(labels);
                }

                // ViewPager2 rejects an offscreen limit of 0
                if (!labels.isEmpty()) {
                    // The limit equals the page count, so with 4 labels all 4 pages stay created
                    // while the user swipes.
                    viewPager.setOffscreenPageLimit(labels.size());
                }
            }
        });

        viewModel.getTagCount().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer position) {
                scrollToTag(position);
            }

            public void scrollToTag(Integer position) {
                // The value is used as a scroll target, so null, 0 or negative values do nothing.
                if (position == null || position <= 0) {
                    return;
                }

                // Scrolling is posted 40 ms later instead of run inside the observer callback, so
                // it happens after the list has handled the submitted data.
                addedTagsList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addedTagsList.getLayoutManager().scrollToPosition(position);
                    }
                }, 40L);
            }
        });

        viewModel.getImpressionLabel().observe(this, new Observer<UserImpressionLabel>() {
            @Override
            public void onChanged(UserImpressionLabel userImpressionLabel) {
                showImpressionLabel(userImpressionLabel);
            }

            public void showImpressionLabel(UserImpressionLabel userImpressionLabel) {
                impressionText.setText(UserImpressionLabel.getText(userImpressionLabel));
            }
        });

        viewModel.getSaveResult().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean done) {
                handleSaveResult(done);
            }

            public void handleSaveResult(Boolean done) {
                // Only a true result closes the screen, and false or null keeps it open for
                // another try.
                if (done == null || !done) {
                    return;
                }
                finish();
            }
        });

        viewModel.getResetEvent().observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                if (viewPager == null) {
                    return;
                }
                RecyclerView.Adapter adapter = viewPager.getAdapter();
                // With no adapter or a single page there is nothing to advance to.
                if (adapter == null || adapter.getItemCount() <= 1) {
                    return;
                }
                // Moves to the next page and wraps around: with 3 pages and page 2 current,
                // newPage becomes 3, which is not below 3, so it resets to 0.
                int newPage = viewPager.getCurrentItem() + 1;
                if (newPage >= adapter.getItemCount()) {
                    newPage = 0;
                }
                viewPager.setCurrentItem(newPage);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The click is reported to the tracker before the fast-click check, so suppressed repeat
        // taps are still recorded.
        Tracker.onClick(v);
        if (ClickGuard.isFastClick(v)) {
            return;
        }

        if (v == retryButton) {
            reload();
        } else if (v == impressionText) {
            UserImpressionLabel impressionLabel = viewModel.getImpressionLabel().getValue();
            // Without a loaded impression label the dialog cannot be filled, so a toast is shown
            // and nothing opens.
            if (impressionLabel == null) {
                ToastUtil.show(this, "服务端异常，请稍后再试~");
                return;
            }

            if (impressionDialog == null) {
                impressionDialog = SelectImpressionLabelDialog.newInstance(impressionLabel);
            } else {
                impressionDialog.setLabel(impressionLabel);
            }
            impressionDialog.showDialog(getSupportFragmentManager());
        } else if (v == saveButton) {
            // Saving runs only when ensureLoggedIn returns true, and closing the screen is left to
            // the getSaveResult observer.
            if (UserPreferenceHelper.ensureLoggedIn(this)) {
                viewModel.saveTags();
            }
        }
    }

    /**
     * Puts the tip area in its loading look (retry hidden, spinner shown) before asking for data,
     * and the load-state observer changes it once a state arrives.
     */
    private void reload() {
        retryButton.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        tipView.setVisibility(View.VISIBLE);
        viewModel.loadData();
    }

    @Override
    public void trackParams(TrackParams trackParams) {
        trackParams.setPageName("用户标签编辑页");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // sign is 1 when the screen got wider, -1 when narrower and 0 when unchanged. The stored
        // width is updated before the early return so the next comparison starts from the current
        // width.
        int sign = Integer.compare(newConfig.screenWidthDp, lastScreenWidthDp);
        lastScreenWidthDp = newConfig.screenWidthDp;

        if (viewPager == null || pagerAdapter == null || pagerAdapter.getItemCount() <= 0) {
            return;
        }

        // After a screen width change, nudge the pager with a short fake drag.
        final float offset;
        if (sign > 0) {
            // A wider screen gets a tiny negative drag. A narrower one gets half the new width in
            // pixels, since lastScreenWidthDp already holds the new value, so 360 dp drags by
            // dpToPx(360) / 2. An unchanged width skips the drag entirely.
            offset = -0.001f;
        } else if (sign < 0) {
            offset = DisplayUtils.dpToPx(lastScreenWidthDp) / 2f;
        } else {
            offset = 0f;
        }
        if (offset != 0) {
            // Runs 100 ms later, and begin, drag and end run together in one Runnable so the fake
            // drag is always closed.
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewPager.beginFakeDrag();
                    viewPager.fakeDragBy(offset);
                    viewPager.endFakeDrag();
                }
            }, 100L);
        }
    }

    /**
     * Keeps two parallel lists in which index i of labels and fragments refer to the same page.
     * Page ids are the label ids, so FragmentStateAdapter can match pages across updates.
     */
    class TagsPagerAdapter extends FragmentStateAdapter implements SlidingTabLayout.TabTitleProvider {

        private final List<UserTagLibrary.Label> labels;
        private final List<Fragment> fragments;

        public TagsPagerAdapter(FragmentActivity fragmentActivity, List<UserTagLibrary.Label> labels) {
            super(fragmentActivity);

            // The labels are copied into a new list, so later changes to the caller's list do not
            // alter the pages until updateLabels is called.
            this.labels = new ArrayList<>(labels);
            this.fragments = new ArrayList<>();

            for (UserTagLibrary.Label label : labels) {
                fragments.add(UserTagsFragment.newInstance(label));
            }
        }

        public void updateLabels(List<UserTagLibrary.Label> newLabels) {
            // An empty or null library removes every page, and tabLayout.refresh keeps the tabs in
            // step with the pager after each change.
            if (newLabels == null || newLabels.isEmpty()) {
                labels.clear();
                fragments.clear();
                notifyDataSetChanged();
                tabLayout.refresh();
                return;
            }

            // When no pages exist yet, every new label gets a fresh fragment and no matching is
            // needed.
            if (labels.isEmpty()) {
                labels.addAll(newLabels);
                for (UserTagLibrary.Label label : newLabels) {
                    fragments.add(UserTagsFragment.newInstance(label));
                }
                notifyDataSetChanged();
                tabLayout.refresh();
                return;
            }

            // Each new label is matched by id against the old labels, and its old fragment is
            // reused when found. With old [A, B] and new [B, C], B keeps its fragment, C gets a
            // new one and A is dropped.
            List<Fragment> newFragments = new ArrayList<>();
            int newSize = newLabels.size();
            for (int i = 0; i < newSize; i++) {
                UserTagLibrary.Label label = newLabels.get(i);
                Fragment fragment = null;
                for (int j = 0, oldSize = labels.size(); j < oldSize; j++) {
                    if (labels.get(j).id == label.id) {
                        // Reuse the fragment of a label that is already shown.
                        fragment = fragments.get(j);
                        break;
                    }
                }
                if (fragment == null) {
                    fragment = UserTagsFragment.newInstance(label);
                }
                newFragments.add(fragment);
            }

            labels.clear();
            labels.addAll(newLabels);
            fragments.clear();
            fragments.addAll(newFragments);
            notifyDataSetChanged();
            tabLayout.refresh();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return labels.get(position).title;
        }

        /**
         * getItemId and containsItem both use label ids, as FragmentStateAdapter needs when ids
         * are not positions. After notifyDataSetChanged it then keeps fragments for surviving ids
         * and drops the rest.
         */
        @Override
        public long getItemId(int position) {
            return labels.get(position).id;
        }

        @Override
        public boolean containsItem(long itemId) {
            if (labels == null || labels.isEmpty()) {
                return false;
            }
            for (UserTagLibrary.Label label : labels) {
                if (label.id == itemId) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public Fragment createFragment(int position) {
            // Returns the prebuilt fragment at that index instead of building a new one, which is
            // what lets updateLabels reuse fragments.
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }
    }
}
