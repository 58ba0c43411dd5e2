/*
 * Shows two lists of recommended games and apps passed in through the launching intent, and keeps
 * each row's download status and progress current while the page is open. initAfterPresenter reads
 * the serialized InterestAppModel, fills the lists, then registers a local broadcast receiver for
 * two package-prefixed download actions, which onDestroy unregisters. Progress broadcasts are
 * matched to a row by package name, and only that row's visible view is redrawn. State broadcasts
 * update the item's status and refresh its whole adapter. Skipping and the novice manager's finish
 * callback both close the page.
 */
package com.galtenor.kxqp.gs.ui.novice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.bitmap.bean.ResponseData;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.ui.banner.AppItemHolder;
import com.galtenor.kxqp.gs.ui.banner.BannerAppAdapter;
import com.galtenor.kxqp.gs.ui.banner.InterestAppModel;
import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.sdk.StatisticsGS;
import com.galtenor.kxqp.ui.InitialData;

import java.util.List;

public class InterestAppActivity extends DeepBaseActivity{
	private Button skipButton;
	private ListView appList;
	private ListView gameList;
	private TextView gameTitleView;
	private TextView appTitleView;
	/**
	 * Filled from the model in bindInterestAppModel; both broadcast handlers search these lists by
	 * package name, so while they are null every broadcast is ignored.
	 */
	private List<GaltenorAppInfo> gameInfos;
	private List<GaltenorAppInfo> appInfos;
	private InterestAppModel interestAppModel;
	/**
	 * Created only when the matching list is non-empty; updateDownloadState returns early when the
	 * adapter it needs is null.
	 */
	private BannerAppAdapter gameAdapter;
	private BannerAppAdapter appAdapter;

	@Override
	public BasePresenter initPresenter() {
		// The presenter is built with a label data source rather than with this activity as its
		// view.
		return createPresenter();
	}

	@Override
	public void initStatusbar() {
		// On API 21 and up, content is laid out under a transparent status bar with
		// light-status-bar icons; on 19 and 20 only the translucent flag is set, and below 19
		// nothing changes.
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		}else if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	@Override
	protected void initId(){
		appList = (ListView) findId("app_list");
		gameList = (ListView) findId("game_list");
		gameTitleView = (TextView) findId("tv_game_title");
		appTitleView = (TextView) findId("tv_app_title");
		// The skip button is tagged 1, the id that onClick(int) checks.
		skipButton = (Button) findIdAndSetTag("btn_skip",1);
		skipButton.setOnClickListener(this);
		// Lets the novice manager close this page from outside; the isFinishing check avoids a
		// second finish call.
		NoviceManager.getInstance(mContext).setFinishCallback(new Runnable() {
			@Override
			public void run() {
				if (InterestAppActivity.this != null && !InterestAppActivity.this.isFinishing()) {
					finish();
				}
			}
		});
	}

	public NoviceContract.Presenter createPresenter() {
		return new NoviceContractPresenter(mContext, new NoviceLabelSource());
	}

	@Override
	protected void initAfterPresenter() {
		// The model arrives as a Serializable extra from the label page; a missing extra gives
		// null, which bindInterestAppModel ignores.
		interestAppModel = (InterestAppModel) getIntent().getSerializableExtra("interestAppModel");
		bindInterestAppModel(interestAppModel);
		/* 添加接收通知栏相关广播 */
		IntentFilter downloadFilter = new IntentFilter(getPackageName() + ".download.notify.progress");
		downloadFilter.addAction(getPackageName() + ".download.notify.state");
		LocalBroadcastManager.getInstance(mContext).registerReceiver(downloadReceiver, downloadFilter);
	}

	@Override
	public void onClick(int viewId) {
		if(viewId == 1){
			// Closes this page first, then reports the skip to the novice manager.
			finish();
			NoviceManager.getInstance(mContext).onSkip(1);
		}
	}

	/**
	 * 填充兴趣App
	 * @param interestAppModel
	 */
	public void bindInterestAppModel(InterestAppModel interestAppModel){
		if(interestAppModel == null){
			return;
		}
		gameInfos = interestAppModel.games;
		appInfos = interestAppModel.apps;
		// A null or empty game list hides both its title and its list instead of showing an empty
		// section.
		if(gameInfos != null && gameInfos.size() > 0){
			// Each row click is logged by the tracker and then reported to the novice manager.
			gameAdapter = new BannerAppAdapter(mContext, gameInfos, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Tracker.onClick(v);
					NoviceManager.getInstance(mContext).onAppClick();/**处理后续操作*/
				}
			}, true);
			gameList.setAdapter(gameAdapter);
		}else{
			gameTitleView.setVisibility(View.GONE);
			gameList.setVisibility(View.GONE);
		}

		// The app section follows the same rule as the game section.
		if(appInfos != null && appInfos.size() > 0){
			appAdapter = new BannerAppAdapter(mContext, appInfos, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Tracker.onClick(v);
					NoviceManager.getInstance(mContext).onAppClick();/**处理后续操作*/
				}
			}, true);
			appList.setAdapter(appAdapter);
		}else{
			appTitleView.setVisibility(View.GONE);
			appList.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onDestroy() {
		// The presenter is released and the receiver unregistered before super.onDestroy, so no
		// broadcast is handled once teardown has begun.
		if(mPresenter != null){
			((NoviceContract.Presenter) mPresenter).release();
		}

		/* 注销注册的广播  */
		if (downloadReceiver != null) {
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(downloadReceiver);
		}
		super.onDestroy();
	}

	@Override
	public String getLayoutName() {
		return "activity_recommend_app";
	}

	/**
	 * Dispatches on the exact action string: progress updates go to handleDownloadProgress and
	 * status changes to handleDownloadState. Any other action is ignored.
	 */
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ((context.getPackageName() + ".download.notify.progress").equals(intent.getAction())) {
				handleDownloadProgress(intent);
			} else if ((context.getPackageName() + ".download.notify.state").equals(intent.getAction())) {
				handleDownloadState(context,intent);
			}
		}
	};

	/**
	 * 下载处理
	 * @param context
	 * @param intent
	 */
	private void handleDownloadState(Context context,Intent intent){
		Bundle bundle = intent.getBundleExtra("bundle");
		// A missing bundle or an empty package name drops the broadcast.
		if (bundle == null){
			return;
		}
		String pkg = bundle.getString("pkg");
		if (TextUtils.isEmpty(pkg)){
			return;
		}
		int state = bundle.getInt("state");
		//判断是app还是game
		GaltenorAppInfo galtenorAppInfo = null;
		// Games are searched before apps, so a package in both lists is handled as a game; a
		// package in neither list is ignored.
		boolean isGame = false;
		if(gameInfos != null && gameInfos.size() > 0){
			for(GaltenorAppInfo info : gameInfos){
				if (TextUtils.equals(info.getAppPackageName(), pkg)) {
					isGame = true;
					galtenorAppInfo = info;
					break;
				}
			}
		}
		if(galtenorAppInfo == null){
			if(appInfos != null && appInfos.size() > 0){
				for(GaltenorAppInfo info : appInfos){
					if (TextUtils.equals(info.getAppPackageName(), pkg)) {
						galtenorAppInfo = info;
						break;
					}
				}
			}
		}
		if(galtenorAppInfo == null){
			return;
		}
		updateDownloadState(context,pkg,state,galtenorAppInfo,isGame);
	}

	/**
	 * 进度
	 * @param intent
	 */
	private void handleDownloadProgress(Intent intent){
		Bundle bundle = intent.getBundleExtra("bundle");
		if (bundle == null){
			return;
		}
		String pkg = bundle.getString("pkg");
		bundle.getInt("state");
		//判断是app还是game
		GaltenorAppInfo galtenorAppInfo = null;
		boolean isGame = false;
		//找到是哪个游戏或app的下载
		int indexPosition = 0;
		if(gameInfos != null && gameInfos.size() > 0){
			for(GaltenorAppInfo info : gameInfos){
				if (TextUtils.equals(info.getAppPackageName(), pkg)) {
					isGame = true;
					galtenorAppInfo = info;
					break;
				}
				indexPosition++;
			}
		}
		if(galtenorAppInfo == null){
			if(appInfos != null && appInfos.size() > 0){
				indexPosition = 0;
				for(GaltenorAppInfo info : appInfos){
					if (TextUtils.equals(info.getAppPackageName(), pkg)) {
						galtenorAppInfo = info;
						break;
					}
					indexPosition++;
				}
			}
		}
		if(galtenorAppInfo == null){
			return;
		}
		// A size of 0 would divide by zero below, so such broadcasts are dropped.
		long size = bundle.getLong("size");
		long currnetPos = bundle.getLong("currnetPos");
		Log.i(TAG, "s:"+size+"pkg:"+pkg);
		if (size == 0 || StringUtils.isEmpty(pkg)) {
			return;
		}
		// Percent of bytes received, truncated to an int. Example: currnetPos 512 of size 2048
		// gives 512*100/2048 = 25.
		int newProgress = (int) (currnetPos * 100f / size);
		Log.d(TAG,
				String.format("RankingListFragment/updateProgress:package(%s) %d", pkg,
						newProgress));
		// Progress, total size and position are stored on the info object held in the adapter's
		// list, so a later rebind of the row shows them too.
		galtenorAppInfo.setDownloadProgress(newProgress);
		galtenorAppInfo.setAppSize(size);
		galtenorAppInfo.currnetPos = currnetPos;
		//刷新item
		refreshItem(galtenorAppInfo,isGame,indexPosition);
	}

	/**
	 * 刷新item
	 * @param galtenorAppInfo
	 * @param isGame
	 * @param position
	 */
	private void refreshItem(GaltenorAppInfo galtenorAppInfo,boolean isGame,int position){
		//获取listView ListView的Visble Position
		ListView listView;
		if(isGame){
			listView = gameList;
		}else{
			listView = appList;
		}
		// Only on-screen rows have child views, and the child index is the item's position minus
		// the first visible position. Example: item 4 with first visible 2 is child 2. An item
		// scrolled above gives a negative difference, and one below gives a null child; both are
		// skipped.
		int start = listView.getFirstVisiblePosition();
		// 获取该id对应的item view
		int dif = position - start;
		AppItemHolder itemHolder = null;
		if (dif >= 0) {
			View itemView = listView.getChildAt(dif);
			if (itemView == null) {
				return;
			}
			// Rows keep their AppItemHolder in the view tag, which is refreshed in place instead
			// of notifying the whole adapter.
			itemHolder = (AppItemHolder) itemView.getTag();
			if(itemHolder != null){
				itemHolder.refresh(galtenorAppInfo);
			}
		}
	}

	/**
	 * 更新下载状态
	 * @param context
	 * @param pkg
	 * @param state
	 * @param appInfo
	 * @param isGame
	 */
	private void updateDownloadState(Context context,String pkg,int state,GaltenorAppInfo appInfo,boolean isGame){
		// Looks up the same package in InitialData and copies its obb info, game type and path
		// onto the row item before the state is applied.
		GaltenorAppInfo cloudGame = InitialData.getInstance(mContext).findAppInfo(-1, 0, pkg);
		if (cloudGame != null){
			appInfo.copyObbInfoFrom(cloudGame);
			appInfo.setGameType(cloudGame.getGameType());
			appInfo.setPath(cloudGame.getPath());
		}
		BannerAppAdapter adapter;
		if(isGame){
			adapter = gameAdapter;
		}else{
			adapter = appAdapter;
		}
		if (appInfo == null | adapter == null) {
			return;
		}
		// Each handled state sets a download status on the item and then refreshes the adapter;
		// states with no case change nothing.
		switch (state) {
			// State 0 resets the item: status 0, game type "7", no download info, and progress and
			// position 0.
			case 0: {
				appInfo.setDownloadStatus(0);
				appInfo.setGameType("7");
				appInfo.downLoadInfo = null;
				appInfo.setDownloadProgress(0);
				appInfo.currnetPos = 0;
				adapter.notifyDataSetChanged();
				break;
			}
			// The item is updated only once progress has reached 100 and loseObb is false. Game
			// type "7" then gives status 1, and any other type gives status 5.
			case 1: {
				if (cloudGame != null){
					appInfo.setGameType(cloudGame.getGameType());
					appInfo.setDownloadProgress(cloudGame.getDownloadProgress());
				}
				Log.d(TAG, "onReceive: STATE_SUCCESS  "+ cloudGame);
				if (appInfo.getDownloadProgress() >= 100 && ! appInfo.loseObb()) {
					if ("7".equals(appInfo.getGameType())){
						appInfo.setDownloadStatus(1);

					} else {
						appInfo.setDownloadStatus(5);
					}
					adapter.notifyDataSetChanged();
				}
				break;
			}
			case 2: {
				// The status check makes repeated state-2 broadcasts do nothing, so the refresh
				// and the statistics below run once per change.
				if (appInfo.getDownloadStatus() != 2) {
					appInfo.setDownloadStatus(2);
					adapter.notifyDataSetChanged();
					//开始下载的计入统计
					if (ResponseData.getClickDownloadPkg(context).contains(appInfo.getAppPackageName())
							&& !ResponseData.getStartDownloadPkg(mContext).contains(appInfo.getAppPackageName())) {
						// Only packages already in the click-download list qualify. The package is
						// saved as started before action 90 is uploaded, so it is not uploaded
						// again while it stays in the start list.
						ResponseData.saveStartDownloadPkg(mContext, appInfo.getAppPackageName(), true);
						StatisticsGS.getInstance().uploadUserAction(mContext, 90, appInfo.getAppPackageName());
					}
				}
				break;
			}
			case 4: {
				if (appInfo.getDownloadStatus() != 4) {
					appInfo.setDownloadStatus(4);
					adapter.notifyDataSetChanged();
				}
				break;
			}
			case 5:
			case 8: {
				if (cloudGame != null){
					appInfo.setGameType(cloudGame.getGameType());
					appInfo.setDownloadProgress(cloudGame.getDownloadProgress());
				}
				// States 5 and 8 both end in status 5, once progress reaches 100 or the game type
				// is "5".
				if (appInfo.getDownloadProgress() >= 100 || TextUtils.equals(appInfo.getGameType(), "5")) {
					appInfo.setDownloadStatus(5);
					adapter.notifyDataSetChanged();
				}
				break;
			}
			// States 11, 12 and 13 are copied to the status unchanged.
			case 11: {
				appInfo.setDownloadStatus(11);
				adapter.notifyDataSetChanged();
				break;
			}
			case 12: {
				appInfo.setDownloadStatus(12);
				adapter.notifyDataSetChanged();
				break;
			}
			case 13: {
				appInfo.setDownloadStatus(13);
				adapter.notifyDataSetChanged();
				break;
			}
			default:
				break;
		}
	}
}
