/*
 * Shows a blocking loading dialog with a progress wheel and an optional caption. The constructor
 * inflates the layout and sets its colors. onCreate, which runs when the dialog is first created,
 * converts the dp size to pixels and sets the content view, so setHeight only takes effect if it
 * is called before that. show(String) shows the dialog and then sets the caption. The attach and
 * detach callbacks keep a public flag in step with the window state.
 */
package com.galtenor.kxqp.gs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.view.progressbar.ProgressWheel;

public class CustomPsDialog extends Dialog {
	private View addGameLoadProgress;
	private TextView title;
	
	/**
	 * Sizes are in dp and are converted to pixels in onCreate. The default is 82 by 82.
	 */
	private int height = 82;
	private int width = 82;

	public boolean mAttachToWindow = false;

	public CustomPsDialog(Context context) {
		super(context, R.style.theme_dialog_no_title2);

		// Any failure in init is ignored. title may then stay null, which show(String) checks
		// before use.
		try {
			init(context);
		}catch (Exception e){

		}
	}

	/**
	 * Takes height first and then width, both in dp.
	 */
	public void setHeight(int height, int width){
		this.height = height;
		this.width = width;
	}
	
	private void init(Context context) {
		addGameLoadProgress = LayoutInflater.from(context).inflate(
				ResourceUtil2.getLayoutId(context, "add_game_load_progress"),
				null, false);
		title = (TextView)addGameLoadProgress.findViewById(ResourceUtil2.getId(context, "title"));
		setCanceledOnTouchOutside(false);
		Drawable background_drawable = context.getResources().getDrawable(ResourceUtil2.getIdOfDrawable(context, "shape_add_game_progress"));
		getWindow().setBackgroundDrawable(background_drawable);

		ProgressWheel mProgressWheel = (ProgressWheel) addGameLoadProgress
				.findViewById(ResourceUtil2.getId(context, "progress"));
		// With the theme color, both the wheel and the caption use it. Otherwise only the wheel
		// gets a fixed RGB color and the caption keeps its layout color.
		if (ThemeColors.isNewSetColor(context)) {
			mProgressWheel.setBarColor(ThemeColors.domesticAndOverseaTheme);
			// 设置提示语title字体颜色
			title.setTextColor(ThemeColors.domesticAndOverseaTheme);
		} else {
			mProgressWheel.setBarColor(Color.rgb(15, 157, 88));
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			Context context = getContext();
			setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
					// The back key is consumed, and init already turns off touch-outside cancel,
					// so the dialog can only be closed from code.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					} else {
						return false;
					}
				}
			});

			int w = DensityUtil.dip2px(context, width);
			int h = DensityUtil.dip2px(context, height);
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.width = w;
			params.height = h;
			// The same pixel size goes into both the window attributes and the content view's
			// layout params.
			LinearLayout.LayoutParams paramsNow = new LinearLayout.LayoutParams(w, h);
			setContentView(addGameLoadProgress, paramsNow);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Exposed both as a public field and through isAttachToWindow.
		mAttachToWindow = true;
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mAttachToWindow = false;
	}

	public boolean isAttachToWindow() {
		return mAttachToWindow;
	}

	public void show(String content){
		try{
			// The caption is set after show, so it also updates a dialog that is already visible.
			show();
			LogUtil.d(" ", "-----title: " + title + "-----content: " + content);
			if(title != null){
				title.setText(content);
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}


}
