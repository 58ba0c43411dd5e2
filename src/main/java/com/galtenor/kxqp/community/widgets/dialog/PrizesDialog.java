/*
 * Shows a list of prizes in a DialogFragment whose confirm button is the only way out. The
 * factories choose a layout mode: 0 for a plain display, 1 for a display whose confirm then runs a
 * callback. The private constructor stores the prizes and the mode in the arguments, and onCreate
 * reads them back, so a recreated instance shows the same data. onCreateView inflates the layout
 * and picks a grid or a horizontal list. onStart then widens the window to the screen width minus
 * a fixed margin.
 */
package com.galtenor.kxqp.community.widgets.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.adapter.PrizesAdapter;
import com.galtenor.kxqp.community.model.entity.PrizeInfo;
import com.galtenor.kxqp.gs.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class PrizesDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Mode 1 always gets the horizontal list and is also passed on to the adapter.
     */
    public static PrizesDialog createWithCallback(List<PrizeInfo> prizes, Runnable confirmCallback) {
        final PrizesDialog d = new PrizesDialog(prizes, 1);
        d.confirmCallback = confirmCallback;
        return d;
    }

    public static PrizesDialog create(List<PrizeInfo> prizes) {
        return new PrizesDialog(prizes, 0);
    }

    /**
     * Replaced in onCreate by the list read from the arguments.
     */
    private List<PrizeInfo> prizes;
    private TextView titleView;
    private Button confirmButton;
    private RecyclerView recyclerView;
    /**
     * Chooses the layout manager and is handed to PrizesAdapter.
     */
    private int layoutMode;
    /**
     * Set in onAttach and used by the layout managers and the width margin.
     */
    private Context context;
    /**
     * Kept only in memory, so after recreation confirm just dismisses.
     */
    private Runnable confirmCallback;

    /**
     * The fragment manager recreates the dialog through this constructor; onCreate reads the
     * prizes and the mode back from the arguments. The confirm callback is not restored.
     */
    public PrizesDialog() {
    }

    private PrizesDialog(List<PrizeInfo> prizes, int layoutMode) {
        this.prizes = prizes;
        this.layoutMode = layoutMode;
        Bundle arguments = new Bundle();
        // Wrapped in an ArrayList because putParcelableArrayList takes that type; a null list is
        // stored as null.
        arguments.putParcelableArrayList("key_prizes", prizes == null ? null : new ArrayList<>(prizes));
        arguments.putInt("key_layout_mode", layoutMode);
        setArguments(arguments);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws when no arguments are set, so only instances built by the
        // factories, or restored from them, get this far.
        prizes = requireArguments().getParcelableArrayList("key_prizes");
        layoutMode = requireArguments().getInt("key_layout_mode");
        // Set after the base class has read the saved state, which this dialog does not keep. Not
        // cancelable, so back and outside taps do nothing and confirm is the only way out.
        setCancelable(false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        // Inflating against the window's content view gives the root proper layout params without
        // attaching it.
        View contentView = inflater.inflate(R.layout.dialog_prizes, (ViewGroup) window.findViewById(android.R.id.content), false);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The width set here is replaced in onStart.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initViews(contentView);
        bindListeners();
        return contentView;
    }

    private void bindListeners() {
        confirmButton.setOnClickListener(this);
    }

    private void initViews(View view) {
        titleView = view.findViewById(R.id.tv_title);
        confirmButton = view.findViewById(R.id.btn_confirm);

        recyclerView = view.findViewById(R.id.rv_prizes);
        // A 3-column grid is used only in mode 0 with more than three prizes. For example, five
        // prizes give rows of 3 and 2, while three prizes, or any count in mode 1, give one
        // horizontal row.
        if (layoutMode == 0 && prizes.size() > 3) {
            recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        }
        recyclerView.setAdapter(new PrizesAdapter(prizes, layoutMode));
    }

    @Override
    public void onStart() {
        super.onStart();
        //通过代码设置dialog的宽高
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // If dip2px returns 120 px for 40 on this device, a 1080 px wide screen gives a 960 px
        // dialog.
        params.width = getContext().getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(context, 40.0F);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Does not call super, so no dialog state is saved
    }

    public void showDialog(FragmentManager manager) {
        show(manager, "PrizesDialog");
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // A null or empty list adds no fragment, so nothing appears and the confirm callback never
        // runs.
        if (prizes == null || prizes.isEmpty()) {
            return;
        }
        FragmentTransaction trans = manager.beginTransaction();
        trans.add(this, tag);
        // The add is committed even after the host has saved its state; such an add may not
        // survive a restore.
        trans.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // The dialog is dismissed before the callback runs, so the callback may open other UI
        // without this dialog on top.
        if (v == confirmButton) {
            dismiss();
            if (confirmCallback != null) {
                confirmCallback.run();
            }
        }
    }
}
