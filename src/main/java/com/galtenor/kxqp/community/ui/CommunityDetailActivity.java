/*
 * Shows one community planet's detail screen: a collapsing header, a horizontal strip of sibling
 * planets, a row of shortcut entrances and a tabbed pager of classify pages. The planet id and an
 * optional target tab come from intent extras or a VIEW intent's URI. selectPlanet pushes the id
 * into the view models, and the observers registered in observeViewModels write the results back
 * into views. Tapping another planet in the strip runs selectPlanet again and reloads, so
 * communityDetail, planetId and pagerAdapter are shared state that the observers and click
 * handlers read. Views must exist before the intent is parsed and before any observer fires.
 */
package com.galtenor.kxqp.community.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Fade;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.android.spush.MessagesHelper;
import com.android.spush.ui.NotificationCenterActivity;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.mibelor.tracker.ViewTracker;
import com.mibelor.tracker.TrackParams;
import com.galtenor.kxqp.community.adapter.AvatarsAdapter;
import com.galtenor.kxqp.community.adapter.CommunityPlanetsAdapter;
import com.galtenor.kxqp.community.adapter.PlanetClassifyPagerAdapter;
import com.galtenor.kxqp.community.adapter.PlanetEntrancesAdapter;
import com.galtenor.kxqp.community.adapter.base.OnItemClickListener2;
import com.galtenor.kxqp.community.track.BaseTrackActivity;
import com.galtenor.kxqp.community.track.TrackReporter;
import com.galtenor.kxqp.community.helper.DisplayUtils;
import com.galtenor.kxqp.community.helper.CommunityWebHelper;
import com.galtenor.kxqp.community.helper.RedPointHelper;
import com.galtenor.kxqp.community.helper.RealNameHelper;
import com.galtenor.kxqp.community.helper.ProgressLoadingHelper;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.CommunityHelper2;
import com.galtenor.kxqp.community.listerner.ResultListener;
import com.galtenor.kxqp.community.listerner.PickerMarker;
import com.galtenor.kxqp.community.listerner.TabSelectListener;
import com.galtenor.kxqp.community.model.entity.Community;
import com.galtenor.kxqp.community.model.entity.CommunityCelebration;
import com.galtenor.kxqp.community.model.entity.CommunityDetail;
import com.galtenor.kxqp.community.model.entity.PlanetClassify;
import com.galtenor.kxqp.community.model.entity.PlanetEntrance;
import com.galtenor.kxqp.community.vm.CommunityCelebrationViewModel;
import com.galtenor.kxqp.community.vm.CommunityPlanetsViewModel;
import com.galtenor.kxqp.community.vm.PaletteViewModel;
import com.galtenor.kxqp.community.vm.PlanetDetailViewModel;
import com.galtenor.kxqp.community.vm.PlanetTeamCardViewModel;
import com.galtenor.kxqp.community.widgets.AlphaToolbarView;
import com.galtenor.kxqp.community.widgets.SlidingTabLayout;
import com.galtenor.kxqp.community.widgets.ToolbarView;
import com.galtenor.kxqp.community.widgets.dialog.WelcomeJoinCommunityDialog;
import com.galtenor.kxqp.community.widgets.dialog.PlanetTeamCardDialog;
import com.galtenor.kxqp.gs.callback3.UiCallback;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.medal.helper.LoginStateManager;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;
import com.galtenor.kxqp.publicnumber.WeixinJumper;
import com.galtenor.kxqp.gs.util.NumberUtil;

import java.util.List;

/**
 * Implements OnClickListener so the header views, add button, event icon and search entry all
 * route their clicks through the one onClick below.
 */
public class CommunityDetailActivity extends BaseTrackActivity implements View.OnClickListener {

  private PaletteViewModel paletteViewModel;
  private PlanetDetailViewModel planetDetailViewModel;
  private CommunityCelebrationViewModel celebrationViewModel;
  private CommunityPlanetsViewModel planetsViewModel;
  private PlanetTeamCardViewModel teamCardViewModel;
  /**
   * Created on the first onResume and reused by every later real-name check.
   */
  private RealNameHelper loginChecker;

  private View statusBarView;
  private AlphaToolbarView toolbar;
  private ImageView headerImage;
  private View headerMask;

  // 星球头部
  private CommunityDetail communityDetail;
  private TextView communityNameView;
  private TextView membersView;
  private TextView mineLevelView;
  private TextView hotView;

  // 星球等级
  private View communityLevelLayout;
  private ImageView communityLevelIcon;
  private TextView communityLevelView;

  // 规则
  private TextView rulesView;

  // 达人
  private TextView talentsView;
  private AvatarsAdapter avatarsAdapter;

  // 星球
  private int planetId;
  /**
   * Tab text from the launch intent; it is applied only once, when the pager adapter is first
   * built from the classify list.
   */
  private String targetParam;

  private View planetsView;
  private RecyclerView planetsRecyclerView;
  private CommunityPlanetsAdapter planetsAdapter;
  private LinearLayoutManager planetsLayoutManager;

  // 星球链接
  private RecyclerView entrancesRecyclerView;
  private PlanetEntrancesAdapter entrancesAdapter;

  /**
   * Pixel values computed once per instance: the gap kept between a scrolled-to planet and the
   * right or left strip edge, and the smallest offset worth scrolling for.
   */
  private final int endOffset = DisplayUtils.dpToPx(20.0f);
  private final int startOffset = DisplayUtils.dpToPx(26.0f);
  private final int scrollThreshold = DisplayUtils.dpToPx(10.0f);

  // 分类 Tab
  private SlidingTabLayout tabLayout;
  private ViewPager2 viewPager;
  private PlanetClassifyPagerAdapter pagerAdapter;

  /**
   * Loading and error overlay attached to the root view; its action button retries loading the
   * detail.
   */
  private UiCallback stateLayout;

  // 庆典活动
  private ImageView eventView;
  // 版主设置与发帖
  private View moderatorSettingView;
  private View addView;
  // 找我的族群
  private View joinMineRoomView;
  // 登录回调
  private ResultListener resultListener;
  private View searchView;

  /**
   * Created lazily by the team card observer and reused for later emissions.
   */
  private PlanetTeamCardDialog teamCardDialog;
  private WelcomeJoinCommunityDialog welcomeDialog;

  /**
   * Launches with no voice flag, which becomes an empty target string through startWithFlag.
   */
  public static void start(Context context, int planetId) {
    startWithFlag(context, planetId, false);
  }

  /**
   * A true isVoice maps to the target "voiceroom"; false passes an empty string.
   */
  public static void startWithFlag(Context context, int planetId, boolean isVoice) {
    startWithTarget(context, planetId, isVoice ? "voiceroom" : "");
  }

  /**
   * Puts the extras under the same "planet_id" and "target" keys that parseIntent reads back for
   * non-VIEW intents.
   */
  public static void startWithTarget(Context context, int planetId, String target) {
    ActivityUtils.startActivity(context, CommunityDetailActivity.class, new ActivityUtils.IntentParamSetter() {
      @Override
      public void putParams(Intent intent) {
        intent.putExtra("planet_id", planetId);
        intent.putExtra("target", target);
      }
    });
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The view models are scoped to this activity and fetched before any view or intent work,
    // because selectPlanet and the observers call into them.
    paletteViewModel = ViewModelProviders.of(this).get(PaletteViewModel.class);
    planetDetailViewModel = ViewModelProviders.of(this).get(PlanetDetailViewModel.class);
    celebrationViewModel = ViewModelProviders.of(this).get(CommunityCelebrationViewModel.class);
    planetsViewModel = ViewModelProviders.of(this).get(CommunityPlanetsViewModel.class);
    teamCardViewModel = ViewModelProviders.of(this).get(PlanetTeamCardViewModel.class);

    setContentView(R.layout.activity_community_detail);
    StatusBarHelper.setTranslucent(this);

    // initViews must come first: parseIntent calls selectPlanet, which checks pagerAdapter, and
    // the observers write straight into the view fields.
    initViews();
    // With no usable planet id, parseIntent has already called finish, so no observers are
    // attached and the planet list is never requested.
    if (parseIntent()) {
      observeViewModels();
      planetsViewModel.loadPlanets();
      getWindow().setExitTransition(new Fade());
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Runs on every resume, including a return from other screens, so the celebration state and
    // real-name status are checked again each time.
    celebrationViewModel.loadCelebration();
    if (loginChecker == null) {
      loginChecker = new RealNameHelper();
    }
    if (resultListener == null) {
      //实名检查 登录失败时finish当前页面
      resultListener = new ResultListener() {
        @Override
        public void onResult(boolean isSuccess) {
          if (!isSuccess) {
            finish();
          }
        }
      };
    }
    // A failed check reaches the listener above, which finishes this screen.
    loginChecker.checkAuthentication(this, resultListener, "游戏社区页");
  }

  /**
   * Records which status bar icon tint is applied, so the StatusBarHelper calls fire only when
   * progress crosses 0.7, not on every scroll frame.
   */
  private boolean expanded = true;

  private void initViews() {
    statusBarView = findViewById(R.id.v_status_bar);
    // 标题栏
    toolbar = findViewById(R.id.v_toolbar);
    toolbar.setOnEndClickListener(new ToolbarView.OnEndClickListener() {
      @Override
      public void onEndClick() {
        NotificationCenterActivity.start(CommunityDetailActivity.this);
      }
    });

    toolbar.setOnRightClickListener(new ToolbarView.OnRightClickListener() {
      @Override
      public void onRightClick() {
        CommunityWebHelper.openWonderfulCommentCenter(CommunityDetailActivity.this);
        ViewTracker.trackClickWithDesc(toolbar, "探险家之都按钮", "进入探险家之都页");
      }
    });
    toolbar.setProgressCallback(new AlphaToolbarView.ProgressCallback() {
      @Override
      public void onProgressChanged(float progress) {
        // The status bar background becomes opaque only at full progress; any partial value keeps
        // it fully transparent.
        statusBarView.setAlpha(progress >= 1 ? 1 : 0);
        if (progress < 0.7) {
          if (expanded) {
            expanded = false;
            StatusBarHelper.useLightIcons(CommunityDetailActivity.this);
          }
        } else {
          if (!expanded) {
            expanded = true;
            StatusBarHelper.useDarkIcons(CommunityDetailActivity.this);
          }
        }

        // The planet strip fades twice as fast as the toolbar changes: progress 0.25 gives alpha
        // 0.5, and from 0.5 upward it stays 0. The clamp keeps the value in 0..1, and the
        // comparison skips redundant setAlpha calls.
        float progress2 = Math.max(0, Math.min(1, 1 - progress * 2));
        if (planetsView.getAlpha() != progress2) {
          planetsView.setAlpha(progress2);
        }
      }
    });

    final View ctbView = findViewById(R.id.v_ctb);
    // Posted so it runs after layout, when the status bar view has a measured height. The app bar
    // gets that height as top padding and the ctb view's top margin shrinks by the same amount, so
    // a 72px bar turns a 0 margin into -72.
    ctbView.post(new Runnable() {
      @Override
      public void run() {
        final int barHeight = statusBarView.getHeight();
        findViewById(R.id.appbar).setPadding(0, barHeight, 0, 0);
        final ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) ctbView.getLayoutParams();
        marginParams.setMargins(marginParams.leftMargin, marginParams.topMargin - barHeight, marginParams.rightMargin, marginParams.bottomMargin);
        ctbView.setLayoutParams(marginParams);
      }
    });

    // 头图
    headerImage = findViewById(R.id.iv_header);
    headerMask = findViewById(R.id.v_header_mask);

    // 头部
    communityNameView = findViewById(R.id.tv_community_name);
    membersView = findViewById(R.id.tv_members);
    mineLevelView = findViewById(R.id.tv_mine_level);
    hotView = findViewById(R.id.tv_hot);

    // 星球等级
    communityLevelLayout = findViewById(R.id.v_community_level);
    communityLevelView = findViewById(R.id.tv_community_level);
    communityLevelIcon = findViewById(R.id.iv_community_level);

    // 规则 入口
    rulesView = findViewById(R.id.tv_rules);

    // 达人
    talentsView = findViewById(R.id.tv_talents);
    RecyclerView talentsRecyclerView = findViewById(R.id.rv_talents);
    avatarsAdapter = new AvatarsAdapter();
    LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
    talentsRecyclerView.setLayoutManager(layoutManager);
    talentsRecyclerView.setAdapter(avatarsAdapter);

    // Tabs
    tabLayout = findViewById(R.id.tab_plates);
    viewPager = findViewById(R.id.vp_plates);
    // Each tab selection reports an exposure event for the fragment now shown.
    tabLayout.setOnTabSelectListener(new TabSelectListener() {
      @Override
      public void onTabSelect(int tabIndex) {
        TrackReporter.trackFragmentExposure(getCurrentFragment());
      }
    });
    viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
      @Override
      public void onPageSelected(int position) {
        // On pages whose fragment is not a PickerMarker, the join-room view is hidden and the add
        // button shown, but the add button only once a detail has been bound, since publishing
        // uses communityDetail.
        Fragment fragment = getCurrentFragment();
        if (!(fragment instanceof PickerMarker)) {
          joinMineRoomView.setVisibility(View.GONE);
          if (communityDetail != null) {
            addView.setVisibility(View.VISIBLE);
          }
        }
      }
    });

    moderatorSettingView = findViewById(R.id.iv_moderator_setting);
    addView = findViewById(R.id.v_add);
    joinMineRoomView = findViewById(R.id.v_join_mine_room);

    // 事件监听
    hotView.setOnClickListener(this);
    communityLevelLayout.setOnClickListener(this);
    rulesView.setOnClickListener(this);
    mineLevelView.setOnClickListener(this);

    // 达人列表点击的时候跳转达人页
    talentsView.setOnClickListener(this);
    // 达人列表的点击交给达人入口处理
    talentsRecyclerView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Each ACTION_UP, including the end of a scroll gesture, fires the talents entry click;
        // returning false in both branches leaves the touch to the RecyclerView so it can still
        // scroll.
        if (event.getAction() == MotionEvent.ACTION_UP) {
          // 当触摸事件为抬起时，让达人列表点击事件响应
          talentsView.performClick();
          return false;
        }
        return false;
      }
    });
    moderatorSettingView.setOnClickListener(this);
    addView.setOnClickListener(this);
    // 初始化加载页
    stateLayout = new ProgressLoadingHelper(this);
    stateLayout.attachView(findViewById(R.id.v_act_root), null);
    stateLayout.setActionListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Tracker.onClick(v);
        // Retry is throttled by ClickGuard and reloads only the detail, not the classify list.
        if (!ClickGuard.isFastClick(v)) {
          planetDetailViewModel.loadData();
        }
      }
    });
    eventView = findViewById(R.id.iv_event);
    eventView.setOnClickListener(this);

    searchView = findViewById(R.id.v_search);
    searchView.setOnClickListener(this);

    // 初始化星球列表
    planetsView = findViewById(R.id.v_planets);
    planetsRecyclerView = findViewById(R.id.rv_planets);
    // With no item animator, selection changes submitted to the strip redraw without change
    // animations.
    planetsRecyclerView.setItemAnimator(null);
    planetsLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
    planetsRecyclerView.setLayoutManager(planetsLayoutManager);
    planetsRecyclerView.setAdapter(planetsAdapter = new CommunityPlanetsAdapter());
    planetsAdapter.setOnItemClickListener(new OnItemClickListener2<Community>() {
      @Override
      public void onClick(int position, Community item) {
        handleClick(position, item);
      }

      // Order matters: selectPlanet writes the new id into planetDetailViewModel before loadData
      // runs, so the load targets the tapped planet. Tapping the current planet still reloads,
      // because only selectPlanet returns early on an unchanged id.
      void handleClick(int position, Community community) {
        scrollToPlanet(position);
        selectPlanet(community.id);
        planetDetailViewModel.loadData();
        ViewTracker.trackPageOpenDefault(getWindow().getDecorView());
      }
    });

    entrancesRecyclerView = findViewById(R.id.rv_entrances);
    entrancesRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
    entrancesRecyclerView.setAdapter(entrancesAdapter = new PlanetEntrancesAdapter());
    entrancesAdapter.mClickListener = new OnItemClickListener2<PlanetEntrance>() {
      @Override
      public void onClick(int position, PlanetEntrance entrance) {
        handleClick(position, entrance);
      }

      // The entrance type picks the action: 0 opens the url in the web view, 2 treats the url as
      // tab text and selects that tab, 1 launches a mini program with the appId and url. Other
      // types and a null entrance do nothing.
      void handleClick(int position, PlanetEntrance entrance) {
        if (entrance == null) {
          return;
        }
        if (entrance.getType() == 0) {
          // 链接类型的， 直接打开公共的WebView
          CommunityWebHelper.openUrl(CommunityDetailActivity.this, entrance.getUrl());
        } else if (entrance.getType() == 2) {
          // 选中的版区，继续走打开原来tab的逻辑
          selectTargetTab(entrance.getUrl());
        } else if (entrance.getType() == 1) {
          //小程序，跳转小程序
          WeixinJumper.launchMiniProgram(CommunityDetailActivity.this, entrance.getAppId(), entrance.getUrl());
        }
      }
    };
  }

  /**
   * Scrolls the strip so a tapped planet near an edge comes fully inside with a margin. If the
   * item's view is not laid out, nothing happens.
   */
  private void scrollToPlanet(int position) {
    View itemView = planetsLayoutManager.findViewByPosition(position);
    if (itemView == null) {
      return;
    }

    final int boundaryOffset;
    int startPosition = planetsLayoutManager.findFirstCompletelyVisibleItemPosition();
    int endPosition = planetsLayoutManager.findLastCompletelyVisibleItemPosition();
    // At density 3, endOffset is 60px and startOffset 78px. An item at or after the last fully
    // visible position with right edge 1100 in a 1080-wide list gives 1100-1080+60=80, a scroll
    // 80px right; one at or before the first with left edge 10 gives 10-78=-68, a scroll left. A
    // position of -1 means no fully visible item, so that branch is skipped.
    if (endPosition != -1 && position >= endPosition) {
      // 点到靠后的星球
      boundaryOffset = itemView.getRight() - planetsRecyclerView.getWidth() + endOffset;
    } else if (startPosition != -1 && position <= startPosition) {
      // 点到靠前的星球
      boundaryOffset = itemView.getLeft() - startOffset;
    } else {
      // noop
      boundaryOffset = 0;
    }

    // 偏移超过阈值时才滑动，动画时长 300ms
    if (Math.abs(boundaryOffset) > scrollThreshold) {
      // Offsets within the threshold, 30px at density 3, cause no scroll.
      planetsRecyclerView.smoothScrollBy(boundaryOffset, 0, null, 300);
    }
  }

  /**
   * Internal launches carry extras; a VIEW intent carries the planet_id and target query
   * parameters of its URI. A missing intent or URI, or an id that comes out as 0, finishes the
   * activity and returns false.
   */
  private boolean parseIntent() {
    int planetId = 0;
    Intent intent = getIntent();
    if (intent != null) {
      if (!Intent.ACTION_VIEW.equals(intent.getAction())) {
        // 从内部跳转
        planetId = intent.getIntExtra("planet_id", 0);
        targetParam = intent.getStringExtra("target");
      } else {
        // 从外部跳转
        Uri uri = intent.getData();
        if (uri != null) {
          planetId = NumberUtil.parseInt(uri.getQueryParameter("planet_id"));
          targetParam = uri.getQueryParameter("target");
        }
      }
    }

    if (planetId == 0) {
      finish();
      return false;
    }

    selectPlanet(planetId);
    return true;
  }

  /**
   * Selecting the current id again does nothing. The field starts at 0 and parseIntent rejects 0,
   * so the first call always proceeds. It updates the detail view model's id, requests the
   * classify list, retargets an existing pager adapter and asks for the team card check; it does
   * not load the detail itself.
   */
  private void selectPlanet(int planetId) {
    if (this.planetId == planetId) {
      return;
    }
    this.planetId = planetId;
    planetDetailViewModel.planetId = planetId;
    planetDetailViewModel.loadClassifyList(this.planetId);
    if (pagerAdapter != null) {
      pagerAdapter.setPlanetId(planetId);
    }
    teamCardViewModel.checkAndShowCard(planetId);
  }

  /**
   * Every observer here is bound to the activity lifecycle, so LiveData delivers values only while
   * the activity is started and drops the observers on destroy.
   */
  private void observeViewModels() {
    planetDetailViewModel.getLoadState().observe(this, new Observer<Integer>() {
      @Override
      public void onChanged(Integer state) {
        if (state == null) {
          return;
        }

        // Only states 1, 2 and 6 change the overlay; any other value leaves it as it is.
        switch (state) {
          case 1:
            stateLayout.showToast(null);
            break;
          case 2:
            stateLayout.showError(getString(R.string.recommend_nodata_try));
            break;
          case 6:
            stateLayout.showError(getString(R.string.no_content));
            break;
        }
      }
    });

    // Every login state change reloads the detail. LiveData hands over its current value when
    // observation starts, so a state that is already set also triggers a load right after
    // onCreate.
    LoginStateManager.getInstance(this).getLoginState().observe(this, new Observer<Boolean>() {
      @Override
      public void onChanged(Boolean aBoolean) {
        planetDetailViewModel.loadData();
      }
    });

    // A null count sets the toolbar red point text to an empty string.
    MessagesHelper.getInstance(this).getAllUnReadCountLiveData().observe(this, new Observer<MessagesHelper.UnReadCount>() {
      @Override
      public void onChanged(MessagesHelper.UnReadCount unReadCount) {
        toolbar.setRedPointCount(unReadCount == null ? "" : unReadCount.getCountStr());
      }
    });

    // The mask color and the white toolbar and status bar backgrounds are applied only for a
    // non-null color, but the header cover is loaded again on every emission from communityDetail
    // as bindDetail stored it.
    paletteViewModel.getColorLive().observe(this, new Observer<Integer>() {
      @Override
      public void onChanged(Integer color) {
        if (color != null) {
          headerMask.setBackgroundColor(color);
          toolbar.setAlphaBackgroundColor(Color.WHITE);
          statusBarView.setBackgroundColor(Color.WHITE);
        }

        ImageLoader.with(CommunityDetailActivity.this)
            .load(communityDetail != null ? communityDetail.cover : "")
            .placeholder(R.drawable.bg_blue_solid)
            .into(headerImage);
      }
    });

    planetDetailViewModel.getData().observe(this, new Observer<CommunityDetail>() {
      @Override
      public void onChanged(CommunityDetail detail) {
        if (detail == null) {
          Log.e("CommunityDetailActivity", "onChanged: detail is null");
          return;
        }

        // bindDetail runs first so communityDetail is current, then the planet list view model is
        // told which planet is selected; the planet list observer below reads its selected index
        // from that view model.
        bindDetail(detail);

        // 主动触发星球列表更新
        planetsViewModel.selectPlanet(detail);
      }
    });

    planetDetailViewModel.getClassifies().observe(this, new Observer<List<PlanetClassify>>() {
      @Override
      public void onChanged(List<PlanetClassify> classifies) {
        if (classifies == null) {
          // noop
          return;
        }

        // The first non-null list builds the adapter, binds the tab layout and applies targetParam
        // once; later lists, such as after switching planets, go to the existing adapter. An empty
        // list still builds the adapter.
        if (pagerAdapter == null) {
          pagerAdapter = new PlanetClassifyPagerAdapter(getSupportFragmentManager(), getLifecycle(), tabLayout, planetId, classifies);
          viewPager.setAdapter(pagerAdapter);
          tabLayout.setViewPager(viewPager);
          selectTargetTab(targetParam);
        } else {
          pagerAdapter.updateClassifies(classifies);
        }

        // Keeps every classify page alive off screen. The max with 1 matters because ViewPager2
        // rejects limits below 1 other than its default marker, so an empty list uses 1.
        viewPager.setOffscreenPageLimit(Math.max(1, classifies.size()));
      }
    });

    celebrationViewModel.getCelebration().observe(this, new Observer<CommunityCelebration>() {
      @Override
      public void onChanged(CommunityCelebration celebration) {
        // The event icon is shown only when a celebration exists, is open and has a non-empty
        // icon.
        if (celebration == null || !celebration.open || TextUtils.isEmpty(celebration.icon)) {
          eventView.setVisibility(View.GONE);
        } else {
          eventView.setVisibility(View.VISIBLE);
          ImageLoader.with(CommunityDetailActivity.this)
              .load(celebration.icon)
              .into(eventView);
        }
      }
    });

    // Each emitted string is stored as the bound detail's user role and the level text is
    // refreshed from it; any open welcome dialog is dismissed and dropped.
    planetDetailViewModel.getToast().observe(this, new Observer<String>() {
      @Override
      public void onChanged(String role) {
        // 角色更新的时候，刷新等级
        if (communityDetail != null) {
          communityDetail.setUserRole(role);
          updateMineLevel(communityDetail.isJoin, communityDetail.getUserLevel());
        }
        // 角色回传时，关闭欢迎弹窗
        if (welcomeDialog != null) {
          welcomeDialog.dismissAllowingStateLoss();
          welcomeDialog = null;
        }
      }
    });

    planetsViewModel.getPlanetList().observe(this, new Observer<List<Community>>() {
      @Override
      public void onChanged(List<Community> communities) {
        // 即使列表数据为空且可能为空，也直接更新空数据
        if (communities != null && !communities.isEmpty()) {
          // The selected position is applied only for a non-empty list, and the scroll is posted
          // 100ms later and only for an index inside the list.
          int selectedPosition = planetsViewModel.getSelectedIndex();
          planetsAdapter.setSelectedPosition(selectedPosition);

          // 选中对应的星球
          if (selectedPosition >= 0 && selectedPosition < communities.size()) {
            planetsRecyclerView.postDelayed(new Runnable() {
              @Override
              public void run() {
                planetsRecyclerView.smoothScrollToPosition(selectedPosition);
              }
            }, 100);
          }
        }

        // Called for every emission, so a null or empty list is still handed to the adapter.
        planetsAdapter.submitList(communities);
      }
    });

    RedPointHelper.getUnreadKeyLiveData().observe(this, new Observer<String>() {
      @Override
      public void onChanged(String unreadKey) {
        // 判断是来自这个星球的再展示红点
        if (planetDetailViewModel.clearRedPoint(unreadKey)) {
          // Tabs redraw their red points only when the view model reports that it cleared the
          // given key.
          tabLayout.refreshRedPoint();
        }
      }
    });

    teamCardViewModel.getCardLiveData().observe(this, new Observer<Boolean>() {
      @Override
      public void onChanged(Boolean showState) {
        // Null or false is ignored. The reused dialog gets the current planetId as inviteType
        // before each show, and a dialog already showing is not shown again.
        if (showState == null || !showState) {
          return;
        }

        if (teamCardDialog == null) {
          teamCardDialog = new PlanetTeamCardDialog(CommunityDetailActivity.this);
        }
        teamCardDialog.inviteType = planetId;
        if (!teamCardDialog.isShowing()) {
          teamCardDialog.show();
        }
      }
    });
  }

  /**
   * Maps tab text to a page index through the view model; a negative index leaves the current tab
   * unchanged.
   */
  private void selectTargetTab(String tabText) {
    int index = planetDetailViewModel.indexOfPageType(tabText);
    if (index >= 0) {
      tabLayout.setCurrentTab(index);
    }
  }

  /**
   * Stores the detail for onClick and the other observers, then starts palette extraction from the
   * cover; the resulting color arrives in the palette observer.
   */
  private void bindDetail(CommunityDetail detail) {
    communityDetail = detail;
    paletteViewModel.loadPaletteColor(detail.cover);

    // 标题栏
    toolbar.setSmallIcon(detail.icon);
    communityNameView.setText(detail.name);
    toolbar.setTitle(detail.name);
    // 头部
    membersView.setText(String.format(getString(R.string.community_members), detail.members));
    hotView.setText(String.format(getString(R.string.community_hot), detail.getHot()));
    updateMineLevel(detail.isJoin, detail.getUserLevel());
    // 星球等级
    int levelIconRes = CommunityDesignActivity.levelIconRes(detail.level);
    // A -1 resource means there is no icon: the icon is hidden and the text reads "· " plus the
    // level; otherwise the icon shows beside the bare level number.
    if (levelIconRes == -1) {
      communityLevelIcon.setVisibility(View.GONE);
      communityLevelView.setText("· " + detail.level);
    } else {
      communityLevelIcon.setImageResource(levelIconRes);
      communityLevelIcon.setVisibility(View.VISIBLE);
      communityLevelView.setText(String.valueOf(detail.level));
    }
    // 达人
    avatarsAdapter.setUsers(detail.user);
    // 版主设置
    moderatorSettingView.setVisibility(detail.isModerator ? View.VISIBLE : View.GONE);
    // getCurrentFragment returns null before the pager adapter exists, and null is not a
    // PickerMarker, so the add button shows in that case too.
    Fragment fragment = getCurrentFragment();
    if (!(fragment instanceof PickerMarker)) {
      addView.setVisibility(View.VISIBLE);
    }

    List<PlanetEntrance> configs = detail.urlList;
    // The entrance strip is hidden for a null or empty list.
    entrancesRecyclerView.setVisibility(configs == null || configs.isEmpty() ? View.GONE : View.VISIBLE);
    entrancesAdapter.submitList(configs);

    if (detail.alert != null && detail.alert.show) {
      // 弹出提示框
      if (welcomeDialog != null) {
        welcomeDialog.dismissAllowingStateLoss();
      }
      // Any earlier welcome dialog was dismissed just above, so at most one dialog is referenced
      // at a time.
      welcomeDialog = WelcomeJoinCommunityDialog.newInstance(detail.alert);
      welcomeDialog.showDialog(getSupportFragmentManager());
    }
  }

  /**
   * A joined user sees the level only when isCommunityHidden returns true; joined with false
   * leaves the current visibility unchanged; not joined hides it.
   */
  private void updateMineLevel(boolean isJoin, String userLevel) {
    if (isJoin) {
      if (CommunityHelper2.isCommunityHidden()) {
        mineLevelView.setText(userLevel);
        mineLevelView.setVisibility(View.VISIBLE);
      }
    } else {
      mineLevelView.setVisibility(View.GONE);
    }
  }

  /**
   * ClickGuard drops rapid repeats before dispatch. Views are matched by identity, and each
   * destination receives the communityDetail bound at that moment.
   */
  @Override
  public void onClick(View v) {
    Tracker.onClick(v);
    if (ClickGuard.isFastClick(v)) {
      return;
    }

    if (v == hotView || v == communityLevelLayout || v == rulesView) {
      CommunityDesignActivity.start(this, communityDetail);
      ViewTracker.trackClickWithDesc(v, "规则/构想按钮", "进入游戏社区规则/构想页");
    } else if (v == talentsView || v == mineLevelView) {
      CommunityMembersActivity.start(this, communityDetail);
      ViewTracker.trackClickWithDesc(v, "成员按钮", "进入游戏社区成员页");
    } else if (v == moderatorSettingView) {
      CommunitySettingActivity.start(this, communityDetail);
      ViewTracker.trackClickWithDesc(v, "设置按钮", "进入版区管理页");
    } else if (v == addView) {
      // Publishing gets the classify of the current page, or null when there is no pager adapter
      // or no classifies.
      PlanetClassify classify = getCurrentClassify();
      PublishArticleActivity.launchForPlate(this, communityDetail, classify);
    } else if (v == eventView) {
      // 庆典活动
      celebrationViewModel.navigateToEvent(this);
    } else if (v == searchView) {
      //搜索帖子
      SearchPlanetContentActivity.start(this, planetId);
    }
  }

  /**
   * The index comes from the pager's current item; no adapter or an empty list gives null.
   */
  private PlanetClassify getCurrentClassify() {
    if (pagerAdapter == null) {
      return null;
    }

    List<PlanetClassify> fragments = pagerAdapter.classifies;
    return fragments.isEmpty() ? null : fragments.get(viewPager.getCurrentItem());
  }

  private Fragment getCurrentFragment() {
    if (pagerAdapter == null) {
      return null;
    }

    List<Fragment> fragments = pagerAdapter.fragments;
    return fragments.isEmpty() ? null : fragments.get(viewPager.getCurrentItem());
  }

  /**
   * The tracking target id is built from the current planetId, so after switching planets it
   * reports the new one.
   */
  @Override
  public void trackParams(TrackParams params) {
    params.setPageName("游戏社区页");
    params.setTargetId(TrackReporter.buildCommunityKey(planetId));
  }
}
