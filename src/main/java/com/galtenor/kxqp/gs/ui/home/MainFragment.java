package com.galtenor.kxqp.gs.ui.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.callback2.AppInfoCallback;
import com.galtenor.kxqp.community.helper.ActivityLoadingHelper;
import com.galtenor.kxqp.gs.content.AppOrderRepository;
import com.galtenor.kxqp.gs.launch.LaunchViewModel;
import com.galtenor.kxqp.gs.ui.component.launcher.GameLauncherPresenter;
import com.galtenor.kxqp.gs.ui.component.launcher.LauncherListener;
import com.galtenor.kxqp.gs.ui.home.helper.AppIconClickHelper;
import com.galtenor.kxqp.gs.ui.home.helper.NodeSwitchHelper;
import com.galtenor.kxqp.gs.ui.home.helper.OptimalCitiesDialogHelper;
import com.galtenor.kxqp.gs.ui.home.helper.RegionSwitchHelper;
import com.galtenor.kxqp.gs.ui.home.presenter.GoogleAccountPresenter;
import com.galtenor.kxqp.gs.ui.home.presenter.HeaderBarController;
import com.galtenor.kxqp.gs.ui.home.presenter.PluginPresenter;
import com.galtenor.kxqp.gs.ui.abtestap.GameInstallOrUninstallHandler;
import com.galtenor.kxqp.gs.ui.home.receiver.AdvertisementThingsReceiverHelper;
import com.galtenor.kxqp.gs.ui.home.receiver.ApkDownloadCompleteReceiverHelper;
import com.galtenor.kxqp.gs.ui.home.receiver.GmsProgressReceiverHelper;
import com.galtenor.kxqp.gs.ui.home.receiver.GoogleAccountReceiverHelper;
import com.galtenor.kxqp.gs.ui.home.receiver.GoogleStateClickReceiverHelper;
import com.galtenor.kxqp.gs.ui.home.receiver.InstallSplitReceiverHelper;
import com.galtenor.kxqp.gs.ui.home.receiver.LaunchGameReceiverHelper;
import com.galtenor.kxqp.gs.ui.home.receiver.LoginStateReceiverHelper;
import com.galtenor.kxqp.gs.ui.home.receiver.NetworkChangeReceiverHelper;
import com.galtenor.kxqp.gs.ui.home.receiver.OperateTouristGameReceiverHelper;
import com.galtenor.kxqp.gs.ui.home.receiver.SwitchProxyReceiverHelper;
import com.galtenor.kxqp.gs.ui.update.UpdateManager;
import com.galtenor.kxqp.gs.ui.novice.NoviceManager;
import com.galtenor.kxqp.gs.util.SwitchConfig;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.task.store.common.LazyLoadFragment;
import com.mibelor.tracker.TrackParams;
import com.mibelor.tracker.ViewTrackerKt;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

/**
 * The launch (home) tab: the Google environment card, the account and accelerate cards and the
 * user's games. The cards in the layout are driven by the component manager; the presenters do
 * the work for the plugin and account cards.
 */
public class MainFragment extends LazyLoadFragment implements View.OnClickListener, LauncherListener, AppInfoCallback {

    /**
     * Set when the acceleration line is not the full one; the accelerate card then hides the
     * route mode.
     */
    public static boolean sNotFullLine;
    /**
     * Proxy config of the in-app browser, as last read from the virtual engine.
     */
    public static String browserProxyConfig = "";
    /**
     * Hides "recommend to friends" in the settings.
     */
    public static boolean hideRecommend;

    private static MainFragment instance;

    /**
     * Posted when the Kwai activity info changes: the top 4 bits hold the show flag, the rest the
     * end time.
     */
    public static class KwaiActivityInfo {
        public final long info;

        public KwaiActivityInfo(long info) {
            this.info = info;
        }
    }

    private View rootView;
    private MainViewModel mainViewModel;
    private GoogleServiceViewModel googleServiceViewModel;
    private LaunchViewModel launchViewModel;
    private DownloadHelper homeController;
    private PluginPresenter pluginPresenter;
    private GoogleAccountPresenter googleAccountPresenter;
    private HeaderBarController headerBarController;
    private AppIconClickHelper appIconClickHelper;
    private GameLauncherPresenter launcherPresenter;
    private OptimalCitiesDialogHelper optimalCitiesDialogHelper;
    private List<GaltenorAppInfo> shownApps = new ArrayList<>();
    private HandlerThread workThread;
    private boolean checkInCardExpired;

    public static MainFragment getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        mainViewModel = ViewModelProviders.of(this).get(MainViewModel.class);
        mainViewModel.setContext(requireContext());
        mainViewModel.bindRepositories(AppRepository.getInstance(requireContext()),
                AppOrderRepository.getInstance(requireContext()), SwitchConfig.getInstance(requireContext()),
                UpdateManager.getInstance(requireContext()));
        // Activity-scoped, as the receiver helpers below read it from the activity.
        googleServiceViewModel = ViewModelProviders.of(requireActivity()).get(GoogleServiceViewModel.class);
        googleServiceViewModel.initialize(requireContext());
        launchViewModel = ViewModelProviders.of(this).get(LaunchViewModel.class);
        launchViewModel.init(requireActivity());
        homeController = new DownloadHelper(requireActivity(), requireContext());

        mComponentMgr.bindGroups(new ViewGroup[]{rootView.findViewById(R.id.home_card_group)});

        headerBarController = new HeaderBarController(this);
        headerBarController.bind(requireActivity(), (FrameLayout) rootView, this, getViewLifecycleOwner());
        Handler mainHandler = new Handler(Looper.getMainLooper());
        RegionSwitchHelper regionSwitchHelper = new RegionSwitchHelper(requireActivity(), headerBarController, mainHandler);
        NodeSwitchHelper nodeSwitchHelper = new NodeSwitchHelper(requireContext(), headerBarController,
                regionSwitchHelper);
        appIconClickHelper = new AppIconClickHelper(requireActivity(), launchViewModel, nodeSwitchHelper, getPageDes());
        // The game grid: the fragment hands it the app list and handles its clicks and drags.
        launcherPresenter = new GameLauncherPresenter(requireContext(), rootView, this, homeController, mainViewModel,
                this, null);
        appIconClickHelper.launcher = launcherPresenter;
        // The novice guide points at the first game cell and at the banner container.
        NoviceManager.getInstance(requireContext()).setGuideTargets(
                rootView.findViewById(R.id.game_launcher_recycler_view), rootView.findViewById(R.id.scroll_banner_container));
        mainViewModel.getAppListLiveData().observe(getViewLifecycleOwner(), new Observer<Object>() {
            @Override
            public void onChanged(Object event) {
                showApps((MainViewModel.AppListEvent) event);
            }
        });

        workThread = new HandlerThread("home-work");
        workThread.start();
        pluginPresenter = new PluginPresenter(this, googleServiceViewModel, mainHandler,
                new Handler(workThread.getLooper()), rootView.findViewById(R.id.home_plugin_card));
        googleAccountPresenter = new GoogleAccountPresenter(this);
        // The accelerate card's route button opens the route choice through this helper.
        ActivityLoadingHelper loadingHelper = new ActivityLoadingHelper(requireActivity());
        optimalCitiesDialogHelper = new OptimalCitiesDialogHelper(requireActivity(), nodeSwitchHelper, text -> {
            if (text == null) {
                loadingHelper.dismissLoading();
            } else {
                loadingHelper.showLoading(text);
            }
        }, getPageDes(), getDisposables());
        optimalCitiesDialogHelper.setAccountPresenter(googleAccountPresenter);

        // The home tab's broadcast handlers register and unregister with the view.
        NetworkChangeReceiverHelper networkChangeReceiverHelper = new NetworkChangeReceiverHelper(this);
        networkChangeReceiverHelper.setPluginPresenter(pluginPresenter);
        getViewLifecycleOwner().getLifecycle().addObserver(networkChangeReceiverHelper);
        getViewLifecycleOwner().getLifecycle().addObserver(new GmsProgressReceiverHelper(this));
        getViewLifecycleOwner().getLifecycle().addObserver(new GoogleStateClickReceiverHelper(requireActivity(), pluginPresenter));
        getViewLifecycleOwner().getLifecycle().addObserver(new SwitchProxyReceiverHelper(this, optimalCitiesDialogHelper, nodeSwitchHelper));
        getViewLifecycleOwner().getLifecycle().addObserver(new ApkDownloadCompleteReceiverHelper(this));
        getViewLifecycleOwner().getLifecycle().addObserver(new InstallSplitReceiverHelper(this));
        new GameInstallOrUninstallHandler(requireContext()).addToLifecycle(getViewLifecycleOwner().getLifecycle());
        getViewLifecycleOwner().getLifecycle().addObserver(new LaunchGameReceiverHelper(this, appIconClickHelper));
        getViewLifecycleOwner().getLifecycle().addObserver(new GoogleAccountReceiverHelper(requireActivity()));
        LoginStateReceiverHelper loginStateReceiverHelper = new LoginStateReceiverHelper(this, headerBarController, regionSwitchHelper);
        loginStateReceiverHelper.setLauncherCallback(launcherPresenter);
        getViewLifecycleOwner().getLifecycle().addObserver(loginStateReceiverHelper);
        OperateTouristGameReceiverHelper operateTouristGameReceiverHelper =
                new OperateTouristGameReceiverHelper(this, launchViewModel, appIconClickHelper);
        operateTouristGameReceiverHelper.setLauncherCallback(launcherPresenter);
        getViewLifecycleOwner().getLifecycle().addObserver(operateTouristGameReceiverHelper);
        getViewLifecycleOwner().getLifecycle().addObserver(new AdvertisementThingsReceiverHelper(this, getDisposables()::add));
        return rootView;
    }

    @Override
    protected boolean loadData() {
        pluginPresenter.checkViewState();
        googleAccountPresenter.refreshView();
        mainViewModel.refreshUi();
        return false;
    }

    @Override
    public void onClick(View v) {
        // The environment switch carries tag 2.
        if (Integer.valueOf(2).equals(v.getTag())) {
            pluginPresenter.onSwitchClick();
        }
    }

    public View getRootView() {
        return rootView;
    }

    public View getContentView() {
        return rootView;
    }

    public MainViewModel getMainViewModel() {
        return mainViewModel;
    }

    public DownloadHelper getHomeController() {
        return homeController;
    }

    public OptimalCitiesDialogHelper getOptimalCitiesDialogHelper() {
        return optimalCitiesDialogHelper;
    }

    public CompositeDisposable getDisposables() {
        return mCompositeDisposable;
    }

    public TrackParams getTrackParams() {
        return rootView == null ? null : ViewTrackerKt.getTrackParams(rootView);
    }

    public TextView getTipTextView() {
        return pluginPresenter == null ? null : pluginPresenter.getTitleView();
    }

    public TextView getSwitchTextView() {
        return pluginPresenter == null ? null : pluginPresenter.getSwitchView();
    }

    public int[][] getCardPositions() {
        return pluginPresenter == null ? null : pluginPresenter.getProgressList();
    }

    public List<Integer> getCardIndexes() {
        return pluginPresenter.getDownSwitcherState();
    }

    public void openAppInHome(GaltenorAppInfo app, boolean hasCheckedCpu) {
        appIconClickHelper.onAppIconClick(app, hasCheckedCpu);
    }

    /**
     * Shows the list after the delay the view model asks for; a forced list also redraws every cell.
     */
    private void showApps(final MainViewModel.AppListEvent event) {
        if (event == null || rootView == null) {
            return;
        }
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (launcherPresenter == null) {
                    return;
                }
                launcherPresenter.setAppList(event.apps);
                if (event.forceRefresh) {
                    launcherPresenter.notifyAdapterChanged();
                }
            }
        }, Math.max(0, event.delay));
    }

    @Override
    public int getItemCount() {
        return shownApps.size();
    }

    /**
     * While a cell is dragged near the grid's edge, the grid asks the page to scroll by dy.
     */
    @Override
    public void onLayoutMeasured(int width, int height) {
        View scrollView = rootView == null ? null : rootView.findViewById(R.id.home_scroll_view);
        if (scrollView != null) {
            scrollView.scrollBy(width, height);
        }
    }

    @Override
    public void onAppItemClick(GaltenorAppInfo appInfo, int position, boolean isVipExpired) {
        openAppInHome(appInfo, false);
    }

    @Override
    public void showGuideTip(int y, int width, int position) {
        View tip = rootView == null ? null : rootView.findViewById(R.id.home_add_guide_tip);
        if (tip != null) {
            tip.setTranslationY(y);
            tip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideGuide() {
        View tip = rootView == null ? null : rootView.findViewById(R.id.home_add_guide_tip);
        if (tip != null) {
            tip.setVisibility(View.GONE);
        }
    }

    /**
     * The lowest screen y a dragged cell may reach: the bottom of the page on screen.
     */
    @Override
    public int getScreenBottom() {
        if (rootView == null) {
            return 0;
        }
        int[] location = new int[2];
        rootView.getLocationOnScreen(location);
        return location[1] + rootView.getHeight();
    }

    @Override
    public void onAppUpdated(GaltenorAppInfo info) {
        updateAppInfo(info);
    }

    @Override
    public void onAppListUpdated(List<GaltenorAppInfo> list) {
        shownApps = list == null ? new ArrayList<GaltenorAppInfo>() : new ArrayList<>(list);
    }

    /**
     * After a game's data was cleared its cell is redrawn.
     */
    @Override
    public void onAppRemoved(GaltenorAppInfo info) {
        if (launcherPresenter != null) {
            launcherPresenter.removeApp(info);
        }
    }

    public void setCheckInCardExpired(boolean expired) {
        checkInCardExpired = expired;
    }

    public void updateAppInfo(GaltenorAppInfo appInfo) {
        AppRepository.getInstance(requireContext()).updateApp(appInfo);
    }

    public void reloadHomeData() {
        mainViewModel.refreshUi();
    }

    public void showScannerView(boolean show) {
        View pluginCard = rootView.findViewById(R.id.home_plugin_card);
        pluginCard.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * After the environment is ready (or the update was declined), tells the user how to add games.
     */
    public void showGuideImportToast(boolean environmentReady) {
        if (getContext() == null) {
            return;
        }
        Toast.makeText(getContext(), environmentReady ? R.string.home_guide_import_ready
                : R.string.home_guide_import, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDestroyView() {
        if (googleAccountPresenter != null) {
            googleAccountPresenter.unregister();
        }
        if (headerBarController != null) {
            headerBarController.unbind();
        }
        if (workThread != null) {
            workThread.quitSafely();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }
}
