/*
 * Builds the community home screen: a top bar with avatar, notification count, explorer entrance,
 * publish button, event icon and voice-room button, above a sliding tab strip tied to a ViewPager2
 * of child pages. The page list is built once, on the first loadData call, and the stored
 * currentTab key is then routed to through dispatchRoute. A route that arrives before the pager
 * exists is only stored and applied later. Observers tied to the view lifecycle drive the top-bar
 * widgets, and onSelect recolours the bar. Refresh and lifecycle-target requests are passed to
 * whichever page is currently shown.
 */
package com.galtenor.kxqp.community.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.android.spush.MessagesHelper;
import com.android.spush.ui.NotificationCenterActivity;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.ggspace.main.databinding.FragmentCommunityHomeBinding;
import com.mibelor.glide.ImageLoader;
import com.mibelor.tracker.TrackParams;
import com.mibelor.tracker.ViewTracker;
import com.galtenor.kxqp.community.track.OldBaseTrackFragment;
import com.galtenor.kxqp.community.track.TrackReporter;
import com.galtenor.kxqp.community.helper.CommunityEntryHelper;
import com.galtenor.kxqp.community.helper.CommunityHelper2;
import com.galtenor.kxqp.community.helper.CommunityWebHelper;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.GamesCommunityHelper;
import com.galtenor.kxqp.community.helper.GuideBubbleHelper;
import com.galtenor.kxqp.community.helper.PlanetSignInHelper;
import com.galtenor.kxqp.community.listerner.PickerMarker;
import com.galtenor.kxqp.community.listerner.PickerSelectListener;
import com.galtenor.kxqp.community.listerner.RefreshListener;
import com.galtenor.kxqp.community.listerner.TabSelectListener;
import com.galtenor.kxqp.community.model.entity.CommunityCelebration;
import com.galtenor.kxqp.community.model.entity.UserTag;
import com.galtenor.kxqp.community.route.DestinationKeyProvider;
import com.galtenor.kxqp.community.route.RouteHandler;
import com.galtenor.kxqp.community.route.RouteRegistry;
import com.galtenor.kxqp.community.vm.CommunityCelebrationViewModel;
import com.galtenor.kxqp.community.vm.HonorLabelViewModel;
import com.galtenor.kxqp.community.vm.PlanetHomeFloatingBtnViewModel;
import com.galtenor.kxqp.community.widgets.CreateArticleEntranceView;
import com.galtenor.kxqp.community.widgets.SlidingTabLayout;
import com.galtenor.kxqp.community.widgets.dialog.HonorLabelDialog;
import com.galtenor.kxqp.gs.ui.medal.helper.AvatarManager;
import com.galtenor.kxqp.gs.ui.medal.helper.LoginStateManager;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;
import com.galtenor.kxqp.guide.bubble.GuideBubble;
import com.galtenor.kxqp.im.FighterTextHelper;
import com.galtenor.kxqp.im.ui.VoiceRoomHallFragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区顶级菜单
 */
public class CommunityHomeFragment extends OldBaseTrackFragment implements View.OnClickListener
        , RouteHandler
        , PickerSelectListener
        , RefreshListener {
    /**
     * Colours used by onSelect: the dark, gray and teal values serve a white bar, and translucent
     * white serves unselected tabs on any other bar colour.
     */
    private static final int grayColor = Color.parseColor("#CCCCCC");
    private static final int darkTextColor = Color.parseColor("#333333");
    private static final int selectedTabColor = Color.parseColor("#10B8A1");
    private static final ColorStateList blackTint = ColorStateList.valueOf(Color.BLACK);
    private static final int translucentWhite = Color.parseColor("#CCFFFFFF");
    private static final ColorStateList whiteTint = ColorStateList.valueOf(Color.WHITE);

    private static final String DEST_KEY_MAIN = "main";

    /**
     * Parallel lists where index i in both describes the same tab; they stay null until setupTabs
     * runs, and that null check is what makes setupTabs run only once.
     */
    private List<Fragment> fragments;
    private List<String> tabTitles;
    private FragmentCommunityHomeBinding binding;
    private RouteRegistry tagProvider;
    /**
     * Route key last requested; its start value depends on AbTestConfig.isRankingFirst() and is
     * applied by setupTabs once the pager has an adapter.
     */
    private String currentTab = AbTestConfig.isRankingFirst() ? "ranking" : "planets";
    private CommunityCelebrationViewModel celebrationViewModel;
    private HonorLabelViewModel honorLabelViewModel;
    private PlanetHomeFloatingBtnViewModel floatingBtnViewModel;
    /**
     * True after login, or after the honor-label result came back null; while true, each onVisible
     * reloads the labels.
     */
    private boolean honorLabelPending;

    private PlanetSignInHelper signInHelper;
    private GuideBubble bubbleGuide;

    public static CommunityHomeFragment newInstance() {
        return new CommunityHomeFragment();
    }

    /**
     * On the first visit the guide bubble is created in a Runnable posted to its anchor view, and
     * the inner null check stops a second queued post from creating another bubble. On later
     * visits the bubble is dismissed and dropped if consumeExplorerGuide returns true. The
     * celebration reloads on every visit.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        if (bubbleGuide == null) {
            binding.explorerEntrance.post(new Runnable() {
                @Override
                public void run() {
                    if (bubbleGuide == null) {
                        bubbleGuide = GuideBubbleHelper
                                .createExplorerGuide(binding.getRootView(), binding.explorerEntrance);
                    }
                }
            });
        } else if (GuideBubbleHelper.consumeExplorerGuide(getContext())) {
            bubbleGuide.dismiss();
            bubbleGuide = null;
        }
        celebrationViewModel.loadCelebration();
        if (honorLabelPending) {
            honorLabelViewModel.loadHonorLabels();
        }
    }

    @Override
    public void onInvisible() {
        // The status bar is restored before the base class handles invisibility.
        StatusBarHelper.restoreStatusBar(getContext());
        super.onInvisible();
    }

    @Override
    public void exposure() {
        super.exposure();
        // The sign-in helper gets requestExp on each exposure of this screen.
        signInHelper.requestExp();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The celebration and honor ViewModels are scoped to this fragment, but the
        // floating-button ViewModel is scoped to the activity, so other fragments in the same
        // activity share its visibility LiveData.
        celebrationViewModel = ViewModelProviders.of(this).get(CommunityCelebrationViewModel.class);
        honorLabelViewModel = ViewModelProviders.of(this).get(HonorLabelViewModel.class);
        floatingBtnViewModel = ViewModelProviders
                .of(requireActivity())
                .get(PlanetHomeFloatingBtnViewModel.class);
        // Counted once per fragment creation, so it also counts re-creation after configuration
        // changes.
        CreateArticleEntranceView.countVisit();
        signInHelper = new PlanetSignInHelper(requireActivity());
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentCommunityHomeBinding.inflate(inflater, container, false);
        return binding.getRootView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindClickListeners();

        LifecycleOwner lifecycleOwner = getViewLifecycleOwner();

        // The room-hall button shows only if the shared flag is true and a "voice" page exists;
        // before setupTabs, hasVoiceFragment is false, so the button stays gone.
        floatingBtnViewModel.getVisibility().observe(lifecycleOwner, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean visible) {
                binding.goRoomHall.setVisibility(visible != null && visible && hasVoiceFragment()
                        ? View.VISIBLE : View.GONE);
            }
        });

        celebrationViewModel.getCelebration().observe(lifecycleOwner, new Observer<CommunityCelebration>() {
            @Override
            public void onChanged(CommunityCelebration celebration) {
                // The icon shows only when the celebration is non-null, open and has a non-empty
                // icon URL; any other value hides it.
                if (celebration != null && celebration.open && !TextUtils.isEmpty(celebration.icon)) {
                    binding.eventIcon.setVisibility(View.VISIBLE);
                    ImageLoader.with(CommunityHomeFragment.this).load(celebration.icon).into(binding.eventIcon);
                } else {
                    binding.eventIcon.setVisibility(View.GONE);
                }
            }
        });

        // A null list keeps the reload pending for the next onVisible; a non-null list clears it,
        // and a dialog opens only when that list has at least one label.
        honorLabelViewModel.honorLabels.observe(lifecycleOwner, new Observer<ArrayList<UserTag>>() {
            @Override
            public void onChanged(ArrayList<UserTag> labels) {
                if (labels == null) {
                    honorLabelPending = true;
                    return;
                }
                honorLabelPending = false;
                if (!labels.isEmpty()) {
                    HonorLabelDialog.newInstance(labels).showIn(getChildFragmentManager());
                }
            }
        });

        Context ctx = getContext();
        // Logging in marks the labels for loading on the next onVisible; logging out, or a null
        // value, clears the flag.
        LoginStateManager.getInstance(ctx).getLoginState().observe(lifecycleOwner, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean login) {
                honorLabelPending = login != null && login;
            }
        });

        AvatarManager.getInstance(ctx).getAvatar().observe(lifecycleOwner, new Observer<String>() {
            @Override
            public void onChanged(String avatar) {
                binding.avatar.setAvatar(avatar);
            }
        });

        MessagesHelper.getInstance(ctx).getAllUnReadCountLiveData().observe(lifecycleOwner
                , new Observer<MessagesHelper.UnReadCount>() {
            @Override
            public void onChanged(MessagesHelper.UnReadCount unReadCount) {
                MessagesHelper.updateCountTextView(binding.notificationText, unReadCount);
            }
        });
    }

    /**
     * Every listener is this fragment, so onClick tells the views apart by identity.
     */
    protected void bindClickListeners() {
        binding.explorerEntrance.setOnClickListener(this);
        binding.goRoomHall.setOnClickListener(this);
        binding.addEntrance.setOnClickListener(this);
        binding.eventIcon.setOnClickListener(this);
        binding.avatar.setOnClickListener(this);
    }

    /**
     * The order matters: the adapter must be set before setViewPager so the tab strip can read the
     * titles, and dispatchRoute must come after both, since it returns early while the pager has
     * no adapter. The offscreen limit equals the page count (at least 1), so with three tabs all
     * three pages stay alive.
     */
    private void setupTabs() {
        if (fragments != null) {
            return;
        }
        fragments = new ArrayList<>();
        tabTitles = new ArrayList<>();
        fragments.add(CommunityHomeRankingFragment.newInstance());
        tabTitles.add("榜单");
        // The second tab is the communities list when the planet is blocked, and the planet detail
        // page otherwise; its title comes from CommunityHelper2 in both cases.
        fragments.add(CommunityEntryHelper.isPlanetBlocked()
                ? CommunitiesFragment.newInstance()
                : PlanetDetailFragment.create());
        tabTitles.add(CommunityHelper2.getCommunityName());
        if (GamesCommunityHelper.voiceRoomEnabled) {
            fragments.add(VoiceRoomHallFragment.newInstance());
            tabTitles.add(FighterTextHelper.getFighterTitle());
        }
        binding.contentPager.setAdapter(new TabAdapter(this));
        binding.typeTabs.setViewPager(binding.contentPager);
        if (!TextUtils.isEmpty(currentTab)) {
            dispatchRoute(currentTab, false);
        }
        binding.typeTabs.setOnTabSelectListener(new TabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                TrackReporter.trackFragmentExposure(getFragmentAt(position));
            }
        });
        binding.contentPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                Fragment fragment = getFragmentAt(position);
                // Pages that are not PickerMarker hide joinMineRoom and show the publish button,
                // and pages other than "planets" hide the room-hall button. Nothing here shows
                // that button again; only the visibility observer does.
                if (!(fragment instanceof PickerMarker)) {
                    binding.joinMineRoom.setVisibility(View.GONE);
                    binding.addEntrance.setVisibility(View.VISIBLE);
                }
                if (!isPlanetsFragment(fragment)) {
                    binding.goRoomHall.setVisibility(View.GONE);
                }
            }
        });
        binding.contentPager.setOffscreenPageLimit(Math.max(1, fragments.size()));
    }

    /**
     * True only for a DestinationKeyProvider whose key is exactly "planets".
     */
    private boolean isPlanetsFragment(Fragment fragment) {
        return fragment instanceof DestinationKeyProvider
                && "planets".equals(((DestinationKeyProvider) fragment).getDestinationKey());
    }

    /**
     * Forwarded only to the current page, and only if it implements RefreshListener; before the
     * view exists this does nothing.
     */
    @Override
    public void onRefresh2() {
        if (binding == null) {
            return;
        }
        Fragment lifecycleTarget = getLifecycleTarget();
        if (lifecycleTarget instanceof RefreshListener) {
            ((RefreshListener) lifecycleTarget).onRefresh2();
        }
    }

    /**
     * Builds the tabs lazily at first load instead of at view creation.
     */
    @Override
    protected boolean loadData() {
        setupTabs();
        return false;
    }

    /**
     * The click is tracked before ClickGuard drops rapid repeats, so filtered taps are still
     * reported.
     */
    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if(ClickGuard.isFastClick(v)){
            return;
        }
        Context ctx = v.getContext();
        if (v == binding.explorerEntrance) {
            CommunityWebHelper.openWonderfulCommentCenter(ctx);
            ViewTracker.trackClickWithDesc(v, "探险家之都按钮", "进入探险家之都页");
            // The reference is kept after dismissal, so later onVisible calls take the consume
            // branch instead of creating a new bubble.
            if (bubbleGuide != null) {
                GuideBubbleHelper.markExplorerGuideSeen(ctx);
                bubbleGuide.dismiss();
            }
        } else if (v == binding.goRoomHall) {
            // Routes to the "voice" page with a smooth scroll, the same way an external route
            // would.
            dispatchRoute("voice", true);
        } else if (v == binding.addEntrance) {
            PublishArticleActivity.launch(ctx);
        } else if (v == binding.eventIcon) {
            celebrationViewModel.navigateToEvent(ctx);
        } else if (v == binding.avatar) {
            NotificationCenterActivity.start(ctx);
        }
    }

    @Override
    protected Fragment getLifecycleTarget() {
        // Returns the page at the pager's current item, or null before the view is created or
        // before the tabs exist.
        return binding == null ? null : getFragmentAt(binding.contentPager.getCurrentItem());
    }

    private Fragment getFragmentAt(int position) {
        // Returns null for a negative or too-large position and whenever the page list is still
        // null.
        return (position >= 0 && fragments != null && position < fragments.size()) ?
                fragments.get(position) : null;
    }

    /**
     * Scans the pages for a DestinationKeyProvider whose key is "voice"; the page order does not
     * matter.
     */
    private boolean hasVoiceFragment() {
        if (fragments == null || fragments.isEmpty()) {
            return false;
        }
        for (Fragment f : fragments) {
            if (f instanceof DestinationKeyProvider) {
                String k = ((DestinationKeyProvider) f).getDestinationKey();
                if ("voice".equals(k)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Created lazily on first use; canHandle delegates to this registry, whose registerRoutes adds
     * nine keys, including "main" and "voice".
     */
    private RouteRegistry getTagProvider() {
        if (tagProvider == null) {
            tagProvider = new RouteRegistry() {
                @Override
                public void registerRoutes() {
                    destinationKeys.add("planets");
                    destinationKeys.add(DEST_KEY_MAIN);
                    destinationKeys.add("follow");
                    destinationKeys.add("recommend");
                    destinationKeys.add("voice");
                    destinationKeys.add("ranking");
                    destinationKeys.add("ac_ranking");
                    destinationKeys.add("hot");
                    destinationKeys.add("manito");
                }
            };
        }
        return tagProvider;
    }

    @Override
    public void dispatchRoute(String pathSegment, boolean smoothScroll) {
        currentTab = pathSegment;
        RecyclerView.Adapter pagerAdapter = binding == null ? null : binding.contentPager.getAdapter();
        if (pagerAdapter == null || pagerAdapter.getItemCount() <= 0) {
            return;
        }
        int position = RouteRegistry.findRouteIndex(pathSegment, fragments);
        if (position >= 0 && position < pagerAdapter.getItemCount()) {
            binding.typeTabs.setCurrentTab(position);
            binding.contentPager.setCurrentItem(position, smoothScroll);
        }
    }

    @Override
    public boolean canHandle(String uri) {
        return getTagProvider().hasDestination(uri);
    }

    /**
     * Only a colour equal to Color.WHITE counts as light: onSelect(Color.WHITE) gives #333333
     * selected text, gray unselected text, a teal indicator and a black explorer tint. Any other
     * colour gives white text, translucent-white unselected tabs, a white indicator and a white
     * tint.
     */
    @Override
    public void onSelect(int color) {
        if (binding == null) {
            Log.e("Ant", "changeColor: binding is null");
            return;
        }
        boolean isDark = color == Color.WHITE;
        binding.topBar.setBackgroundColor(color);
        binding.typeTabs.setTextSelectColor(isDark ? darkTextColor : Color.WHITE);
        binding.typeTabs.setTextUnselectColor(isDark ? grayColor : translucentWhite);
        binding.typeTabs.setIndicatorColor(isDark ? selectedTabColor : Color.WHITE);
        binding.explorerEntrance.setImageTintList(isDark ? blackTint : whiteTint);
    }

    @Override
    public void trackParams(@NonNull TrackParams params) {
        params.setPageName("社区首页");
    }

    /**
     * Hands back the prebuilt page instances and titles, so the tab count and labels follow the
     * two lists built in setupTabs.
     */
    private class TabAdapter extends FragmentStateAdapter implements SlidingTabLayout.TabTitleProvider {
        public TabAdapter(@NonNull Fragment fragment) {
            super(fragment);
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

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }
    }
}
