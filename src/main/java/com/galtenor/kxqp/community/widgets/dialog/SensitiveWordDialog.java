/*
 * Shows a confirmation dialog about sensitive words, with a tip text chosen by type and an
 * agreement link whose click is tracked. The screen that opens it supplies a confirm action and a
 * dismiss action. Every close, publish included, passes through onDismiss, which runs the dismiss
 * action if it has not run yet; so after publish both actions run, the confirm action first.
 * onCreateView makes the window transparent, and onStart sizes it to the screen width less a
 * margin.
 */
package com.galtenor.kxqp.community.widgets.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.helper.ClickableTextHelper;
import com.galtenor.kxqp.community.helper.CommunityHelper2;
import com.galtenor.kxqp.community.helper.CommunityTrackHelper;
import com.galtenor.kxqp.gs.util.DensityUtil;

/**
 * Two-button dialog: publish runs confirmAction, and modify runs dismissAction. Both actions are
 * held in fields, not in arguments, so a dialog the fragment manager recreates has none and closes.
 */
public class SensitiveWordDialog extends DialogFragment implements View.OnClickListener {
	/**
	 * Set in onAttach; used by the agreement click tracker and for the width margin.
	 */
	private Context context;

	private final Runnable confirmAction;
	/**
	 * Not final because it is cleared after its first run.
	 */
	private Runnable dismissAction;
	private TextView titleView;
	private TextView tipView;
	private TextView agreementView;
	private View publishView;
	private View modifyView;
	private final int titleResId;

	public SensitiveWordDialog(int type, Runnable confirmAction, Runnable dismissAction) {
		// Type 0 picks the comment text and any other value picks the reply text, so 1 and -1 both
		// give the reply text.
		this.titleResId =  type == 0 ? R.string.sensitive_comment :
				R.string.sensitive_reply;
		this.confirmAction = confirmAction;
		this.dismissAction = dismissAction;
	}

	/**
	 * Used by the fragment manager when it recreates the dialog; onCreate closes it then.
	 */
	public SensitiveWordDialog() {
		this(0, null, null);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The actions belonged to the screen that showed the dialog and are gone.
		if (confirmAction == null) {
			dismissAllowingStateLoss();
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// DialogFragment creates its dialog before this view, so its window can be styled here;
		// inflating against the window's content view gives the root its layout params without
		// attaching it.
		Window window = getDialog().getWindow();
		View root = inflater.inflate(R.layout.dialog_sensitive_word,
				(ViewGroup) window.findViewById(android.R.id.content), false);
		// A transparent window background leaves only the inflated layout visible.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

		initViews(root);
		bindClicks();
		return root;
	}

	private void bindClicks() {
		publishView.setOnClickListener(this);
		modifyView.setOnClickListener(this);
	}

	private void initViews(View content) {
		titleView = content.findViewById(R.id.tv_title);
		tipView = content.findViewById(R.id.tv_tip);
		agreementView = content.findViewById(R.id.tv_agreement);
		publishView = content.findViewById(R.id.btn_publish);
		modifyView = content.findViewById(R.id.btn_modify);

		// The chosen string must hold one format slot; it is filled with the community name.
		tipView.setText(String.format(getString(titleResId), CommunityHelper2.getCommunityName()));
		ClickableTextHelper.linkConventionText(agreementView, R.string.refer_app_comment_agreement, new Runnable() {
			@Override
			public void run() {
				CommunityTrackHelper.ClickTracker.trackWarmTipConventionClick(context);
			}
		});

	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		// intentionally saves no state
	}

	@Override
	public void onStart() {
		super.onStart();

		WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
		// Replaces the MATCH_PARENT width set in onCreateView with the screen width minus
		// DensityUtil.dip2px of 72; if that is 216 on a 1080-pixel screen, the dialog is 864
		// pixels wide.
		layoutParams.width = getContext().getResources().getDisplayMetrics().widthPixels -
				DensityUtil.dip2px(context, 72.0F);
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getDialog().getWindow().setAttributes(layoutParams);
	}

	public void showDialog(FragmentManager fragmentManager) {
		show(fragmentManager, "SensitiveWordDialog");
	}

	@Override
	public void show(@NonNull FragmentManager manager, String tag) {
		// Adds without checking the tag; commitAllowingStateLoss lets the add run after the host
		// has saved its state.
		FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, tag);
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Runs on every close, from a button or any other path, so the dismiss action also runs
		// after publish.
		super.onDismiss(dialog);
		runDismissAction();
	}

	private void runDismissAction() {
		if (dismissAction != null) {
			dismissAction.run();
			// Cleared after running: the modify path runs the action and then calls dismiss, so
			// onDismiss finds it null and does not run it again.
			this.dismissAction = null;
		}
	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		if (v == publishView) {
			confirmAction.run();
		} else if (v == modifyView) {
			runDismissAction();
		}
		// Both buttons close the dialog after their action.
		dismiss();
	}
}
