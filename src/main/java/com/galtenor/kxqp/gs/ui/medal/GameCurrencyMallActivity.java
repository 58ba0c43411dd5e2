/*
 * Game-currency mall screen showing the user's balance and three grids of goods: coupons, avatar
 * frames and red packets. onCreate builds the views and adapters, observes the MallViewModel
 * result and triggers the load. Each result updates the balance and feeds every adapter, hiding a
 * section's header when its list is null or empty. The adapters receive this activity as their
 * CurrencyConsumeListener, so a purchase calls onConsume, which lowers the locally stored balance
 * and shows a dialog that can lead to BenefitsActivity. A click analytics event is sent when the
 * screen is started, and a page-open event on every resume.
 */
package com.galtenor.kxqp.gs.ui.medal;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.bytedancebi.bean.BiEventPageOpen;
import com.mibelor.ggspace.main.R;
import com.mibelor.view.dialog.ContainerDialog;
import com.galtenor.kxqp.gs.base.BaseActivity;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.ui.make_money.BenefitsActivity;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.medal.helper.BiEventHelper;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;
import com.galtenor.kxqp.gs.ui.medal.adapter.MallGoodsAdapter;
import com.galtenor.kxqp.gs.ui.medal.adapter.MallRedPacketAdapter;
import com.galtenor.kxqp.gs.ui.medal.adapter.listener.CurrencyConsumeListener;
import com.galtenor.kxqp.gs.ui.medal.model.MallResult;
import com.galtenor.kxqp.gs.ui.medal.vm.MallViewModel;
import com.galtenor.kxqp.gs.util.VipUtil;

/**
 * 游戏币商城页面
 */
public class GameCurrencyMallActivity extends BaseActivity implements CurrencyConsumeListener {
	private MallViewModel viewModel;
	private TextView couponView;
	private TextView avatarFrameView;
	private TextView redPacketView;
	private RecyclerView couponList;
	private RecyclerView avatarFrameList;
	private RecyclerView redPacketList;
	private ImageView backButton;
	private TextView currencyCountView;
	private int currencyCount;
	private MallGoodsAdapter couponAdapter;
	private MallGoodsAdapter avatarFrameAdapter;
	private MallRedPacketAdapter redPacketAdapter;

	/**
	 * Launches the activity first, then sends a click event carrying the caller's page, page type
	 * and entry button name.
	 */
	public static void start(Context context, String current, String pageType, String entryName) {
		ActivityUtils.startActivity(context, GameCurrencyMallActivity.class);
		BiEventHelper.clickEvent()
				.setCurrentPage(current)
				.setPageType(pageType)
				.setButtonName(entryName)
				.setButtonFunction("进入游戏币商城")
				.sendClick();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		viewModel = ViewModelProviders.of(this).get(MallViewModel.class);
		setContentView(R.layout.activity_game_currency_mall);
		StatusBarHelper.apply(this);
		// Views are found here before setupLists and the observer, which both use them.
		initViews();
		setupLists();
		observeMall();
		loadMall();
	}

	@Override
	protected void onResume() {
		super.onResume();
		reportPageOpen();
	}

	private void observeMall() {
		viewModel.getMall().observe(this, new Observer<MallResult>() {
			@Override
			public void onChanged(MallResult mallResult) {
				showMall(mallResult);
			}

			public void showMall(MallResult mall) {
				// A null result is ignored, so the screen keeps whatever it showed before.
				if (mall == null) {
					return;
				}
				// A missing user counts as a zero balance, which setCurrencyCount turns into the
				// no_currency text.
				setCurrencyCount(mall.user == null ? 0 : mall.user.haveOcurrency);
				if (couponAdapter != null) {
					// Each section is updated only if its adapter exists. Its header text is
					// hidden when the list is null or empty and shown otherwise.
					couponAdapter.setGoods(mall.couponList);
					couponView.setVisibility(mall.couponList == null || mall.couponList.isEmpty()
							? View.GONE : View.VISIBLE);
				}
				if (avatarFrameAdapter != null) {
					avatarFrameAdapter.setGoods(mall.avatarList);
					avatarFrameView.setVisibility(mall.avatarList == null || mall.avatarList.isEmpty()
							? View.GONE : View.VISIBLE);
				}
				if (redPacketAdapter != null) {
					redPacketAdapter.setRedPackets(mall.redPacketList);
					redPacketView.setVisibility(mall.redPacketList == null
							|| mall.redPacketList.isEmpty() ? View.GONE : View.VISIBLE);
				}
			}
		});
	}

	private void setCurrencyCount(int count) {
		// Zero or a negative count shows the no_currency text instead of a number, and
		// onConsume reads the stored count.
		currencyCount = count;
		if (count <= 0) {
			currencyCountView.setText(getText(R.string.no_currency));
		} else {
			currencyCountView.setText(String.valueOf(count));
		}
	}

	private void setupLists() {
		// All three grids have three columns and refuse vertical scrolling of their own. Nested
		// scrolling is also turned off below, so no grid scrolls by itself.
		couponList.setLayoutManager(new GridLayoutManager(this, 3) {
			@Override
			public boolean canScrollVertically() {
				return false;
			}
		});
		avatarFrameList.setLayoutManager(new GridLayoutManager(this, 3) {
			@Override
			public boolean canScrollVertically() {
				return false;
			}
		});
		redPacketList.setLayoutManager(new GridLayoutManager(this, 3) {
			@Override
			public boolean canScrollVertically() {
				return false;
			}
		});

		couponList.setNestedScrollingEnabled(false);
		avatarFrameList.setNestedScrollingEnabled(false);
		redPacketList.setNestedScrollingEnabled(false);

		// 0: 优惠券, 1: 头像框
		couponAdapter = new MallGoodsAdapter(0, this);
		avatarFrameAdapter = new MallGoodsAdapter(1, this);
		// All three adapters report purchases back to onConsume through this activity.
		redPacketAdapter = new MallRedPacketAdapter(this);
		couponList.setAdapter(couponAdapter);
		avatarFrameList.setAdapter(avatarFrameAdapter);
		redPacketList.setAdapter(redPacketAdapter);
	}

	private void initViews() {
		backButton = findViewById(R.id.iv_back);
		backButton.setOnClickListener(this);

		currencyCountView = findViewById(R.id.tv_currency_count);

		couponView = findViewById(R.id.tv_coupon);
		redPacketView = findViewById(R.id.tv_red_packet);
		couponList = findViewById(R.id.rv_coupons);

		avatarFrameView = findViewById(R.id.tv_avatar_frame);
		avatarFrameList = findViewById(R.id.rv_avatar_frame);

		redPacketList = findViewById(R.id.rv_red_packet);
	}

	protected void loadMall() {
		// Delegates to the view model; results arrive through the observer registered in
		// observeMall.
		viewModel.loadMall();
	}

	@Override
	public void singleClick(View view) {
		if (view == backButton) {
			finish();
		}
	}

	private void reportPageOpen() {
		BiEventPageOpen pageOpen = new BiEventPageOpen();
		// Fixed page name and a fixed "no" value for is_elses_page are sent with every page-open
		// report.
		pageOpen.current_page = "游戏币商城";
		pageOpen.is_elses_page = "否";
		BiUploadHelper.getInstance().reportPageOpenEvent(pageOpen);
	}

	@Override
	public void onConsume(int count) {
		try {
			// The balance is taken from the stored count, not from the view text.
			int value = currencyCount - count;
			setCurrencyCount(value);
			// Example: a stored balance of 120 and a purchase costing 50 show 70. Spending the
			// last 50 of 50 leaves 0, which is shown as the no_currency text. The dialog opens
			// after the balance has changed. Its left button only closes it; the right one closes
			// it and opens BenefitsActivity through VipUtil.
			new ContainerDialog.Builder()
					.setTitle(getString(R.string.title))
					.setMessage(getString(R.string.mall_withdraw_red_packet_tips))
					.setLeftText(getString(R.string.cancel))
					.setLeftClickListener(new ContainerDialog.OnButtonClickListener() {
						@Override
						public void onClick(DialogFragment dialog) {
							dialog.dismissAllowingStateLoss();
						}
					})
					.setRightText(getString(R.string.look_app_detail))
					.setRightClickListener(new ContainerDialog.OnButtonClickListener() {
						@Override
						public void onClick(DialogFragment dialog) {
							dialog.dismissAllowingStateLoss();
							VipUtil.startActivity(activity, BenefitsActivity.class);
						}
					}).build().show(getSupportFragmentManager(), "WithdrawRedPacket");
		} catch (Exception e) {
			// Any exception while updating the balance or building the dialog is logged and
			// otherwise dropped. The balance may already have changed by the time it is thrown.
			Log.e("GameCurrencyMall", "onConsumedCurrency: " + e.getMessage());
		}
	}
}
