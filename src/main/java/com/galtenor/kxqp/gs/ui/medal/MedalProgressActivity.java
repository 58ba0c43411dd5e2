/*
 * Screen for one medal: its highest-level icon, its name, a list of progress entries and a button
 * to wear it or take it off. The medal arrives as a Parcelable intent extra and is read before the
 * views are set up, because initViews fills them from it and returns early when it is missing. A
 * wear click disables the button and calls toggleWear on MedalProgressViewModel. The WearResult
 * observer then re-enables the button. On success it stores the new wear state and relabels the
 * button; on failure it shows the message as a toast.
 */
package com.galtenor.kxqp.gs.ui.medal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.bytedancebi.bean.BiEventPageOpen;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.gs.base.BaseActivity;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;
import com.galtenor.kxqp.gs.ui.medal.adapter.MedalProgressAdapter;
import com.galtenor.kxqp.gs.ui.medal.model.DecorationsResult;
import com.galtenor.kxqp.gs.ui.medal.model.WearResult;
import com.galtenor.kxqp.gs.ui.medal.vm.MedalProgressViewModel;
import com.galtenor.kxqp.util.ToastUtil;

/**
 * 勋章进度页面
 */
public class MedalProgressActivity extends BaseActivity {
	private static final String KEY_MEDAL_INFO = "key_medal_info";
	private ImageView backButton;
	private MedalProgressViewModel viewModel;
	private RecyclerView progressList;
	private Button wearButton;
	private MedalProgressAdapter adapter;
	private DecorationsResult.MedalInfo medalInfo;
	private ImageView highestMedalIcon;
	private TextView medalNameView;

	public static void start(Context context, DecorationsResult.MedalInfo medalInfo) {
		Intent intent = new Intent(context, MedalProgressActivity.class);
		// The medal travels as a Parcelable extra under KEY_MEDAL_INFO and is read back in
		// readMedalInfo.
		intent.putExtra(KEY_MEDAL_INFO, medalInfo);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		viewModel = ViewModelProviders.of(this).get(MedalProgressViewModel.class);
		setContentView(R.layout.activity_medal_progress);
		StatusBarHelper.apply(this);
		// Must run before initViews, which reads medalInfo.
		readMedalInfo();
		initViews();
		viewModel.getWearResult().observe(this, new Observer<WearResult>() {
			@Override
			public void onChanged(WearResult wearResult) {
				handleWearResult(wearResult);
			}

			public void handleWearResult(WearResult result) {
				// Re-enabled for every result, success or failure. On success isWear changes only
				// in this local copy, and the button label is refreshed from it.
				wearButton.setEnabled(true);
				if (result.isSuccess) {
					medalInfo.isWear = result.isWear;
					updateWearButton();
				} else {
					ToastUtil.showToast(MedalProgressActivity.this, result.msg);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the page-open event is reported again after returning from
		// another screen.
		reportPageOpen();
	}

	private void readMedalInfo() {
		Intent intent = getIntent();
		if (intent != null) {
			medalInfo = intent.getParcelableExtra(KEY_MEDAL_INFO);
		}
	}

	private void initViews() {
		backButton = findViewById(R.id.iv_back);
		backButton.setOnClickListener(this);

		progressList = findViewById(R.id.rv_medal_progress);
		wearButton = findViewById(R.id.btn_wear);
		highestMedalIcon = findViewById(R.id.iv_medal_highest);
		medalNameView = findViewById(R.id.tv_medal_name);

		Log.e("MedalProgress", "initView: " + medalInfo);
		// Without a medal the screen stays empty: no icon, no list adapter, and the wear button
		// gets no click listener.
		if (medalInfo == null) {
			return;
		}
		ImageLoader.with(this).load(medalInfo.img).into(highestMedalIcon);
		medalNameView.setText(medalInfo.form);

		updateWearButton();
		// Enabled when the medal is reached or already worn, so a worn medal can always be taken
		// off, while one that is neither reached nor worn cannot be pressed.
		wearButton.setEnabled(medalInfo.isReach == 1 || medalInfo.isWear == 1);
		wearButton.setOnClickListener(this);

		progressList.setLayoutManager(new LinearLayoutManager(this));
		adapter = new MedalProgressAdapter(medalInfo.info);
		progressList.setAdapter(adapter);
	}

	private void updateWearButton() {
		Log.e("MedalProgress", "setupWearBtnTxt: " + medalInfo);
		// An isWear of 1 shows the take-off label; any other value shows the wear label.
		wearButton.setText(medalInfo.isWear == 1 ? R.string.take_off : R.string.wear);
	}

	@Override
	public void singleClick(View view) {
		if (view == backButton) {
			finish();
		} else if (view == wearButton) {
			// The button stays disabled until the WearResult arrives, so repeated taps send no
			// further requests. The medal id and its current isWear value are passed to the view
			// model.
			wearButton.setEnabled(false);
			viewModel.toggleWear(medalInfo.id, medalInfo.isWear);
		}
	}

	private void reportPageOpen() {
		BiEventPageOpen pageOpen = new BiEventPageOpen();
		pageOpen.current_page = "勋章进度页";
		pageOpen.is_elses_page = "否";
		BiUploadHelper.getInstance().reportPageOpenEvent(pageOpen);
	} 
}
