/*
 * Shows a blocking tip dialog about flow, with buttons to open VIP, get flow or close. A title and
 * message can be set before or after creation. initView shows any that were set, fills the empty
 * ones with default strings, and on the H version overwrites both and hides the VIP button. Each
 * action button logs user action 109 with its own index, dismisses the dialog, and then hands off
 * to VipUtil or FlowManager. An optional OpenVipContentBean replaces the VIP button text and the
 * subscript text.
 */
package com.galtenor.kxqp.gs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bean.OpenVipContentBean;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.FlowManager;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.gs.vip.VipIncomeUploadUtil;
import com.galtenor.kxqp.sdk.StatisticsGS;

public class FlowRunoutTipsDialog extends Dialog {

	private Context mContext;
	private TextView mTv_title;
	private TextView mTv_message;
	private View mBtn_get_flow;
	private String mTitle;
	private String mMsg;
	private boolean mHideGetFlow = false;
	private OpenVipContentBean mOpenVipContentBean;

    public FlowRunoutTipsDialog(Context context) {
        // Uses a theme looked up by name and no content bean, so the VIP button and subscript keep
        // their layout texts.
        this(context, ResourceUtil2.getIdOfStyle(context, "pop_custom_dialog_theme"), null);
    }

	public FlowRunoutTipsDialog(Context context, int theme, OpenVipContentBean openVipContentBean) {
		super(context, theme);
		this.mContext = context;
		this.mOpenVipContentBean = openVipContentBean;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil2.getLayoutId(mContext, "dialog_flow_run_out"));
		
		int screenWidth = getWindow().getWindowManager()
				.getDefaultDisplay().getWidth();
		WindowManager.LayoutParams dlp = getWindow().getAttributes();
		// Worked case: a 1080 px wide screen at 480 dpi gives dp2px(50) = 150, so the dialog is
		// 930 px wide.
		dlp.width = screenWidth - dp2px(50);
		dlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dlp.gravity = Gravity.CENTER;
		getWindow().setAttributes(dlp);
		
		initView();
	}

	private void initView() {

		// Neither back nor an outside touch closes the dialog. Only its buttons do.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		
		mTv_title = (TextView) findViewById(ResourceUtil2.getId(mContext, "tv_title"));
		mTv_message = (TextView) findViewById(ResourceUtil2.getId(mContext, "tv_message"));
		
		// Title and message set before show land here. The fixed strings below fill only the empty
		// ones, except on the H version, which replaces both texts.
		if (!StringUtils.isEmpty(mMsg)) {
			mTv_message.setText(mMsg);
		}
		if (!StringUtils.isEmpty(mTitle)) {
			mTv_title.setText(mTitle);
		}
		
		findViewById(ResourceUtil2.getId(mContext, "btn_close")).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		TextView vipBtn = (TextView) findViewById(ResourceUtil2.getId(mContext, "btn_open_vip"));
		vipBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				VipIncomeUploadUtil.uploadStep(mContext, VipIncomeUploadUtil.UploadStep.CHOOSE_HIGH_SPEED_NODE_VIP_DIALOG);
				// Logs action 109 with index 1 for the VIP button. The open-flow and get-flow
				// buttons send 2 and 3.
				StatisticsGS.getInstance().uploadUserAction(mContext,
						109, 1,
						1);
				dismiss();
				VipUtil.openVip(mContext);
			}
		});

		//刷新购买vip的文案
		TextView tvSubscribeText = findViewById(R.id.subscribe_text);
		// Without a bean, both texts stay as defined in the layout.
		if(mOpenVipContentBean != null) {
			vipBtn.setText(mOpenVipContentBean.buttonText);
			tvSubscribeText.setText(mOpenVipContentBean.subscriptText);
		}

		findViewById(ResourceUtil2.getId(mContext, "btn_open_flow")).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StatisticsGS.getInstance().uploadUserAction(mContext,
						109, 2,
						1);
				dismiss();
				FlowManager.toOpenFastFlow(mContext);
			}
		});
		
		mBtn_get_flow = findViewById(ResourceUtil2.getId(mContext, "btn_get_flow"));
		View mBtn_open_flow = findViewById(ResourceUtil2.getId(mContext, "btn_open_flow"));
		
		if (FlowManager.isFlowFVersion()) {
			
		} else if (FlowManager.isFlowKVersion()) {
			
		}
		
		// Defaults fill only a title or message that was not set before creation.
		if (StringUtils.isEmpty(mTitle)) {
			mTv_title.setText(ResourceUtil2.getString(mContext, "flow_ver_f_dialog_title"));
		}
		if (StringUtils.isEmpty(mMsg)) {
			mTv_message.setText(ResourceUtil2.getString(mContext, "flow_ver_f_dialog_tips"));
		}
		// Hidden whatever the version, so the open-flow listener above has no visible button to
		// act on.
		mBtn_open_flow.setVisibility(View.GONE);
		// On the H version, the fixed strings replace any title and message set before show.
		if (FlowManager.isFlowHVersion()) {//H版本隐藏VIP入口
			vipBtn.setVisibility(View.GONE);
			mBtn_open_flow.setVisibility(View.GONE);

			mTv_title.setText(ResourceUtil2.getString(mContext, "flow_run_out_dialog_title1"));
			mTv_message.setText(ResourceUtil2.getString(mContext, "flow_run_out_dialog_msg1"));
		}
		
		// The get-flow button is hidden when hideGetFlow was called or on the F and K versions.
		// Only in the other cases does it get its listener.
		if (mHideGetFlow || FlowManager.isFlowFVersion() || FlowManager.isFlowKVersion()) {
			mBtn_get_flow.setVisibility(View.GONE);
		} else {
			mBtn_get_flow.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					StatisticsGS.getInstance().uploadUserAction(mContext,
							109, 3,
							1);
					dismiss();
					FlowManager.toGetFlow(mContext);
				}
			});
		}
	}

	/**
	 * Read only in initView, so it must be called before the dialog is first shown.
	 */
	public void hideGetFlow() {
		this.mHideGetFlow = true;
	}
	
	/**
	 * Before creation the value is only stored for initView. Afterwards it writes straight to the
	 * view, past any version defaults.
	 */
	public void setMessage(String msg) {
		this.mMsg = msg;
		if (mTv_message != null) {
			mTv_message.setText(this.mMsg);
		}
	}
	
	public void setTitle(String title) {
		this.mTitle = title;
		if (mTv_title != null) {
			mTv_title.setText(this.mTitle);
		}
	}
	
	public int dp2px(float dpValue) {
		// densityDpi / 160 gives the scale factor, and adding 0.5 rounds to the nearest pixel. For
		// example, at 480 dpi the factor is 3, so 50 dp gives (int)(150.5) = 150.
		final float fontScale = getContext().getResources().getDisplayMetrics().densityDpi / 160f;
		return (int) (dpValue * fontScale + 0.5f);
	}
	
	@Override
	public void show() {
		super.show();
	}
}
