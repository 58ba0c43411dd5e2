/*
 * Shows a full-width dialog that lists prize records from a view model, switching between the list
 * and an empty view. onCreate gets the view model and a loading controller. onCreateDialog builds
 * the dialog and its list once, then observes the view model's message, records and success
 * streams and the login state. Logging in reloads the records. Clicking a record opens a
 * contact-information dialog, either editable, with submissions sent to the view model, or
 * read-only. A successful submission closes that dialog, and onDestroyView dismisses both dialogs.
 */
package com.galtenor.kxqp.community.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.adapter.PrizesRecordAdapter;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.DisplayUtils;
import com.galtenor.kxqp.community.model.entity.PrizeRecord;
import com.galtenor.kxqp.community.vm.PrizesRecordViewModel;
import com.galtenor.kxqp.community.widgets.DividerItemDecoration;
import com.galtenor.kxqp.community.widgets.PrizeRecordView;
import com.galtenor.kxqp.community.widgets.dialog.PrizeContactInformationDialog;
import com.galtenor.kxqp.gs.callback3.UiCallback;
import com.galtenor.kxqp.gs.dialog.LoadingController;
import com.galtenor.kxqp.gs.ui.medal.helper.LoginStateManager;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;

import java.util.List;

public class PrizeWinningRecordActivity extends DialogFragment implements View.OnClickListener {
    /**
     * Cached so later onCreateDialog calls reuse the built views; onDestroyView clears it so the
     * next view lifecycle builds a new one.
     */
    private Dialog dialog;
    private View emptyView;
    private Group prizesGroup;
    private RecyclerView prizesList;
    private PrizeRecordView titleView;
    /**
     * Holds at most one contact dialog; each record click dismisses the previous one before
     * replacing this reference.
     */
    private PrizeContactInformationDialog contactDialog;
    /**
     * Built as a LoadingController; the observers report success, toast messages and errors
     * through it.
     */
    private UiCallback progressController;

    private PrizesRecordViewModel viewModel;
    private PrizesRecordAdapter adapter;

    public static PrizeWinningRecordActivity newInstance() {
        return new PrizeWinningRecordActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(PrizesRecordViewModel.class);
        // requireActivity throws if the fragment is detached, but onCreate runs after attach, so
        // an activity is present here.
        progressController = new LoadingController(requireActivity());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (dialog == null) {
            FragmentActivity activity = requireActivity();
            dialog = new Dialog(activity, R.style.dialog_fullscreen);
            Window window = dialog.getWindow();
            StatusBarHelper.setupWindow(window);
            View rootView = LayoutInflater.from(activity).inflate(R.layout.activity_prize_winning_record, null);
            bindViews(rootView);
            initRecyclerView();

            dialog.setContentView(rootView);

            // 宽度为屏幕宽度减去 40dp，高度自适应
            window.setLayout(window.getWindowManager().getDefaultDisplay().getWidth() - DisplayUtils.dpToPx(40.0F), WindowManager.LayoutParams.WRAP_CONTENT);

            dialog.setCanceledOnTouchOutside(true);
        }

        // Sits outside the null check, so observers are registered with this fragment as owner
        // each time onCreateDialog runs, including when the cached dialog is reused.
        observeViewModel();
        return dialog;
    }

    private void bindViews(@NonNull View rootView) {
        rootView.findViewById(R.id.iv_close).setOnClickListener(this);
        titleView = rootView.findViewById(R.id.prv_title);
        // The header row reuses the record view, filled with the title record that
        // PrizeRecord.getTitle builds.
        titleView.setData(PrizeRecord.getTitle(rootView.getContext()));

        prizesList = rootView.findViewById(R.id.rv_prizes);

        prizesGroup = rootView.findViewById(R.id.g_prizes);
        emptyView = rootView.findViewById(R.id.tv_empty);
    }

    private void initRecyclerView() {
        prizesList.setLayoutManager(new LinearLayoutManager(prizesList.getContext()));
        DividerItemDecoration decoration = new DividerItemDecoration(prizesList.getContext());
        decoration.setDrawable(new ColorDrawable(Color.WHITE) {
            @Override
            public int getIntrinsicHeight() {
                // 设置 item 间的距离
                return DisplayUtils.dpToPx(1.0F);
            }
        });

        prizesList.addItemDecoration(decoration);
        // With no item animator, list updates appear without add, remove or change animations.
        prizesList.setItemAnimator(null);

        // recordListener is a field initializer, so it is already non-null when this runs.
        adapter = new PrizesRecordAdapter(recordListener);
        prizesList.setAdapter(adapter);
    }

    private void observeViewModel() {
        viewModel.getMessage().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String message) {
                // A null or empty message counts as success; any text is shown as a toast instead.
                if (TextUtils.isEmpty(message)) {
                    progressController.onSuccess();
                } else {
                    progressController.showToast(message);
                }
            }
        });
        viewModel.getRecords().observe(this, new Observer<List<PrizeRecord>>() {
            @Override
            public void onChanged(List<PrizeRecord> records) {
                // Null means the load failed and shows a server-busy error, while an empty list
                // means there are no records and swaps in the empty view.
                if (records == null) {
                    progressController.showError(getString(R.string.server_busy));
                } else if (records.isEmpty()) {
                    prizesGroup.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    prizesGroup.setVisibility(View.VISIBLE);
                    adapter.setRecords(records);
                }
            }
        });
        viewModel.getSuccess().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean success) {
                // 成功提交联系方式后关闭对话框
                if (success != null && success) {
                    dismissDialog(contactDialog);
                }
            }
        });
        LoginStateManager.getInstance(getContext()).getLoginState().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLogin) {
                // A null login state is treated as logged out.
                boolean isShouldLoadRecords = isLogin != null && isLogin;
                if (isShouldLoadRecords) {
                    refreshRecords();
                } else {
                    // When logged out, only the empty view is shown; the adapter keeps any records
                    // it already holds.
                    prizesGroup.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void refreshRecords() {
        viewModel.loadRecords();
    }

    @Override
    public void onClick(View v) {
        // Tracking runs before the fast-click check, so rejected rapid clicks are still reported.
        Tracker.onClick(v);
        if (ClickGuard.isFastClick(v)) {
            return;
        }

        int vId = v.getId();
        if (vId == R.id.iv_close) { // 关闭
            // Unlike dismiss, this also works after the activity has saved its state, so it does
            // not throw there.
            dismissAllowingStateLoss();
        }
    }

    /**
     * 若弹窗正在显示则关闭。
     **/
    private void dismissDialog(@Nullable Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * contactListener is declared below, but it is read only when onAddClick runs, after both
     * field initializers have finished.
     */
    private final PrizeRecordView.PrizeRecordClickCallback recordListener = new PrizeRecordView.PrizeRecordClickCallback() {
        @Override
        public void onAddClick(PrizeRecord record) {
            dismissDialog(contactDialog);
            FragmentActivity activity = getActivity();
            // Once the fragment is detached there is no activity to show the dialog on, so the
            // click is ignored.
            if (activity == null) {
                return;
            }
            contactDialog = PrizeContactInformationDialog.create(activity, contactListener, record);
            contactDialog.show();
        }

        @Override
        public void onReadClick(PrizeRecord record) {
            dismissDialog(contactDialog);
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            contactDialog = PrizeContactInformationDialog.createReadOnly(activity, record);
            contactDialog.show();
        }
    };
    private final PrizeContactInformationDialog.SubmitListener contactListener = new PrizeContactInformationDialog.SubmitListener() {
        @Override
        public void onSubmit(PrizeRecord.ContactInfo contactInfo, PrizeRecord record) {
            // Without a record there is no id to submit against.
            if (record == null) {
                return;
            }
            viewModel.submitContactInfo(contactInfo, record.id);
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The contact dialog is created on the activity, not through this fragment, so it is
        // dismissed here explicitly.
        dismissDialog(contactDialog);
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Clearing the reference makes the next onCreateDialog inflate and bind fresh views.
            dialog = null;
        }
    }
}
