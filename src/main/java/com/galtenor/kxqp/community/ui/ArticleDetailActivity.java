/*
 * Shows one article as the first page of a horizontal pager and adds the author's personal home as
 * a second page once the article state reports a positive user id. The article id comes either
 * from the query parameter of a VIEW intent or from the int extras that startWithVideoSize puts
 * in. Those extras also carry the video size, which picks the status bar style. The activity's
 * fragments list is the adapter's only data source, and addFragment appends to it and notifies the
 * adapter. After recreation, fragments the fragment manager already holds are reused instead of
 * new ones being built. Back navigation returns to the article page before the activity closes.
 */
package com.galtenor.kxqp.community.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager2.widget.ViewPager2;

import com.mibelor.ggspace.main.R;
import com.mibelor.tracker.TrackParams;
import com.galtenor.kxqp.community.track.BaseTrackActivity;
import com.galtenor.kxqp.community.track.TrackReporter;
import com.galtenor.kxqp.community.model.entity.ArticleWithFollowState;
import com.galtenor.kxqp.community.vm.ArticleDetailViewModel;
import com.galtenor.kxqp.community.vm.PersonalHomeViewModel;
import com.galtenor.kxqp.community.widgets.transformer.StacksTransformer;
import com.galtenor.kxqp.gs.helper.ViewVisibilityTracker;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.NumberUtil;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

public class ArticleDetailActivity extends BaseTrackActivity {
    /**
     * Index 0 is the article page and index 1 the personal home once it is added; the list only
     * grows, through addFragment.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private ViewPager2 viewPager;
    private ArticleDetailAdapter adapter;
    /**
     * Set by loadIntentContent, where 0 finishes the activity; it also keys the tracking params.
     */
    private int articleId;
    private ViewVisibilityTracker trackingHelper;

    /**
     * Passes a video height of 0, which is neither -99 nor positive, so loadIntentContent applies
     * the default status bar style.
     */
    public static void start(Context context, int articleId) {
        startWithVideoSize(context, articleId, 0, 0);
    }

    public static void startWithVideoSize(Context context, int articleId, int videoHeight,
                                          int videoWidth) {
        // An id of 0 shows a toast and never opens the page, the same id that loadIntentContent
        // treats as finish.
        if (articleId == 0) {
            ToastUtil.showToast(context, "原贴已删除~");
            return;
        }

        ActivityUtils.startActivity(context, ArticleDetailActivity.class, new ActivityUtils.IntentParamSetter() {
            @Override
            public void putParams(Intent intent) {
                intent.putExtra("article_id", articleId);
                intent.putExtra("video_height", videoHeight);
                intent.putExtra("video_width", videoWidth);
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both view models are scoped to this activity.
        ArticleDetailViewModel model = ViewModelProviders.of(this).get(ArticleDetailViewModel.class);
        PersonalHomeViewModel personalHomeModel = ViewModelProviders.of(this).get(PersonalHomeViewModel.class);
        trackingHelper = new ViewVisibilityTracker();

        setContentView(R.layout.activity_article_details);
        StatusBarHelper.setupStatusBar(this);
        // initViewPager has to run first because addFragment calls notifyItemInserted on the
        // adapter it creates.
        initViewPager();
        loadIntentContent();

        model.getArticleState().observe(this, new Observer<ArticleWithFollowState>() {
            @Override
            public void onChanged(ArticleWithFollowState articleWithFollowState) {
                handleArticleState(articleWithFollowState);
            }

            private void handleArticleState(ArticleWithFollowState articleWithFollowState) {
                // The size check stops the personal home from being added again when the state
                // emits more than once, and a user id of 0 or less adds nothing.
                if (fragments.size() < 2 && articleWithFollowState != null && articleWithFollowState.getUserId() > 0) {
                    PersonalHomeFragment restoredHome = findRestoredFragment(PersonalHomeFragment.class);
                    addFragment(restoredHome != null ? restoredHome : PersonalHomeFragment.newInstance(articleWithFollowState.getUserId()));
                }
            }
        });

        // Any reset emission, whatever its value, jumps back to the article page.
        personalHomeModel.getResetSignal().observe(this, new Observer<Object>() {
            @Override
            public void onChanged(@Nullable Object o) {
                viewPager.setCurrentItem(0);
            }
        });
    }

    private void loadIntentContent() {
        int videoEditWidth = 0;
        int videoEditHeight = 0;
        Intent intent = getIntent();
        if (intent != null) {
            final String action = intent.getAction();
            // For deep links only article_id is read, so the video size stays 0 and no status bar
            // style call is made here.
            if (Intent.ACTION_VIEW.equals(action)) {
                Uri data = intent.getData();
                if (data != null) {
                    String articleIdStr = data.getQueryParameter("article_id");
                    articleId = NumberUtil.parseInt(articleIdStr);
                }
            } else {
                articleId = intent.getIntExtra("article_id", 0);
                videoEditHeight = intent.getIntExtra("video_height", 0);
                videoEditWidth = intent.getIntExtra("video_width", 0);
                // A height of -99 or any positive height selects the video style, and 0 or any
                // other negative selects the default; start() passes 0, so it takes the default
                // branch.
                if (videoEditHeight == -99 || videoEditHeight > 0) {
                    StatusBarHelper.applyVideoStyle(this);
                } else {
                    StatusBarHelper.applyDefaultStyle(this);
                }
            }
        }

        if (articleId == 0) {
            finish();
            return;
        }

        // After recreation the fragment manager already holds the restored article fragment, and
        // reusing it avoids a duplicate. The tracker is set again because onCreate builds a new
        // one each time.
        ArticleDetailFragment articleDetailFragment = findRestoredFragment(ArticleDetailFragment.class);
        if (articleDetailFragment == null) {
            articleDetailFragment = ArticleDetailFragment.newInstance(articleId, videoEditHeight, videoEditWidth);
        }
        articleDetailFragment.setVisibilityTracker(trackingHelper);
        addFragment(articleDetailFragment);
    }

    @Nullable
    private <T extends Fragment> T findRestoredFragment(Class<T> type) {
        // Returns the first fragment of the given type, or null when there is none.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private void addFragment(Fragment fragment) {
        fragments.add(fragment);
        // Only the newly appended position, size minus one, is reported as inserted.
        adapter.notifyItemInserted(fragments.size() - 1);
    }

    private void initViewPager() {
        this.viewPager = findViewById(R.id.vp_content);
        adapter = new ArticleDetailAdapter(this);
        viewPager.setAdapter(adapter);
        viewPager.setPageTransformer(new StacksTransformer());

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Swiping is enabled only on the article page, so from the personal home the user
                // leaves through back or the reset signal.
                viewPager.setUserInputEnabled(position == 0);
            }
        });
    }

    @Override
    public void onBackPressed() {
        int currentItem = viewPager.getCurrentItem();
        // Covers an empty list, for example after finish() on an id of 0, where item 0 is out of
        // range.
        if (currentItem < 0 || currentItem >= fragments.size()) {
            super.onBackPressed();
            return;
        }

        Fragment fragment = fragments.get(currentItem);
        // On the personal home page, back returns to the article instead of closing.
        if (!(fragment instanceof ArticleDetailFragment)) {
            viewPager.setCurrentItem(0);
            return;
        }

        // Returning true means the article fragment consumed back and the activity stays open.
        if (((ArticleDetailFragment) fragment).handleBackPressed()) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void trackParams(@NonNull TrackParams params) {
        // The page key and the content key are the same posts key built from articleId, and the
        // tracker adds its visibility data.
        params.setPageName("帖子详情页");
        params.setContentKey(TrackReporter.buildPostsKey(articleId));
        params.setPageKey(TrackReporter.buildPostsKey(articleId));
        trackingHelper.fillParams(params);
    }

    /**
     * Inner class that reads the activity's fragments list; createFragment returns the stored
     * instance instead of building a new one.
     */
    class ArticleDetailAdapter extends FragmentStateAdapter {

        public ArticleDetailAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }
    }
}
