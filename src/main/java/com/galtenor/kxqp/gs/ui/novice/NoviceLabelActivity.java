/*
 * Lets a new user pick games and apps of interest from two selectable grids, then hands the picks
 * to the presenter. The presenter fills the grids through bindAppLists. Once the choices are
 * processed it calls openInterestApps, which registers a finish callback with the novice manager
 * and starts InterestAppActivity with the resulting model. The next button, the skip button and
 * the back key all submit the current selections the same way.
 */
package com.galtenor.kxqp.gs.ui.novice;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.ui.banner.AppListsData;
import com.galtenor.kxqp.gs.ui.banner.AppSelectAdapter;
import com.galtenor.kxqp.gs.ui.banner.InterestAppModel;
import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;

import java.util.List;

/**
 * @desc 开始引导。
 */
public class NoviceLabelActivity extends DeepBaseActivity implements NoviceContract.View2{
	private Button nextButton;
	private Button skipButton;
	private GridView appGrid;
	private GridView gameGrid;
	private TextView gameTitleView;
	private TextView appTitleView;
	private AppSelectAdapter gameAdapter;
	/**
	 * Created on the first bindAppLists call; until then a submission passes null selection lists.
	 */
	private AppSelectAdapter appAdapter;
	@Override
	public BasePresenter initPresenter() {
		return createPresenter();
	}

	@Override
	public void initStatusbar() {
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
		appGrid = (GridView) findId("app_list");
		gameGrid = (GridView) findId("game_list");
		gameTitleView = (TextView) findId("tv_game_title");
		appTitleView = (TextView) findId("tv_app_title");
		nextButton = (Button) findIdAndSetTag("btn_next",2);
		skipButton = (Button) findIdAndSetTag("btn_skip",1);
		nextButton.setOnClickListener(this);
		skipButton.setOnClickListener(this);
	}

	public NoviceContract.Presenter createPresenter() {
		// This activity is passed in as the presenter's view, so results come back through
		// openInterestApps and bindAppLists.
		return new NoviceContractPresenter(mContext, this);
	}

	@Override
	public void onClick(int viewId) {
		// Ids 1 and 2 are the tags set on the skip and next buttons, and both submit the same
		// selections.
		if(viewId == 1 || viewId ==2){
			List gameItems = null;
			List appItems = null;
			if(gameAdapter != null){
				gameItems = gameAdapter.getSelectedItems();
			}
			if(appAdapter != null){
				appItems = appAdapter.getSelectedItems();
			}
			((NoviceContract.Presenter)mPresenter).onLabelsSelected(gameItems, appItems);
		}
	}

	@Override
	public void openInterestApps(boolean hasInterestApp, InterestAppModel interestAppModel) {
		//进入展示兴趣App的页面
		//关闭当前页面
		NoviceManager.getInstance(mContext).setFinishCallback(new Runnable() {
			@Override
			public void run() {
				if (NoviceLabelActivity.this != null && !NoviceLabelActivity.this.isFinishing()) {
					finish();
				}
			}
		});
		//然后跳转页面
		Intent intent = new Intent(mContext, InterestAppActivity.class);
		// The model travels as an extra, which InterestAppActivity reads back with
		// getSerializableExtra under the same key.
		intent.putExtra("interestAppModel", interestAppModel);
		mContext.startActivity(intent);
		overridePendingTransition();
	}

	@Override
	public void bindAppLists(AppListsData appListsData) {
		// A null result is ignored. The first call creates the adapters, and later calls replace
		// their data.
		if(appListsData != null){
			if(gameAdapter == null){
				gameAdapter = new AppSelectAdapter(mContext , appListsData.games);
				gameGrid.setAdapter(gameAdapter);
			}else{
				gameAdapter.setData(appListsData.games);
			}
			if(appAdapter == null){
				appAdapter = new AppSelectAdapter(mContext , appListsData.apps);
				appGrid.setAdapter(appAdapter);
			}else{
				appAdapter.setData(appListsData.apps);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the presenter before the base class tears down.
		if(mPresenter != null){
			((NoviceContract.Presenter) mPresenter).release();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does not leave the page; it submits the selections just as the next and skip
		// buttons do.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			List gameItems = null;
			List appItems = null;
			if(gameAdapter != null){
				gameItems = gameAdapter.getSelectedItems();
			}
			if(appAdapter != null){
				appItems = appAdapter.getSelectedItems();
			}
			((NoviceContract.Presenter)mPresenter).onLabelsSelected(gameItems, appItems);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public String getLayoutName() {
		return "activity_novice_label";
	}

}
