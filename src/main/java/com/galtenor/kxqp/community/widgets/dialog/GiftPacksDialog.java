/*
 * Shows a full-screen, titled list of gift packs. It builds its Dialog once and keeps its
 * GiftPackAdapter, so callers can push changes through updateGiftPack or updateGiftPacks while the
 * dialog is open. Its data comes through a constructor, not arguments. show falls back to a
 * state-loss commit when the normal show throws.
 */
package com.galtenor.kxqp.community.widgets.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bitmap.model.GiftPackBean;
import com.galtenor.kxqp.community.adapter.GiftPackAdapter;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;
import com.galtenor.kxqp.gs.util.LogUtil2;

import java.util.ArrayList;
import java.util.List;

public class GiftPacksDialog extends DialogFragment {
    private Dialog dialog;
    private TextView titleView;
    private RecyclerView contentRecycler;
    /**
     * Title, subtitle and list are set only through the constructor. The system recreates
     * fragments through the no-argument constructor, so a restored instance shows an empty title
     * and an empty list.
     */
    private final String title;
    private final String subtitle;
    private final List<GiftPackBean> giftPacks;
    /**
     * Null until onCreateDialog first runs, so update calls made before then are dropped.
     */
    private GiftPackAdapter adapter;

    public GiftPacksDialog() {
        this("", new ArrayList<GiftPackBean>(), "");
    }

    public GiftPacksDialog(String title, List<GiftPackBean> giftPacks, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
        this.giftPacks = giftPacks;
    }

    /**
     * Logs the pack, then forwards it to the adapter's updateReceivedGift.
     */
    public void updateGiftPack(GiftPackBean giftPack) {
        LogUtil2.d("GiftPacksDialog", "updateSingleGiftPack:" + giftPack);
        if (adapter != null) {
            adapter.updateReceivedGift(giftPack);
        }
    }

    /**
     * Replaces the adapter's whole list through setData; the list held in giftPacks is not
     * changed.
     */
    public void updateGiftPacks(List<GiftPackBean> giftPacks) {
        if (adapter != null) {
            adapter.setData(giftPacks);
        }
    }

    public void showDialog(FragmentManager fragmentManager) {
        show(fragmentManager, "GiftPacksDialog");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Later calls return the cached dialog, so the title and adapter are bound only once.
        if (dialog == null) {
            FragmentActivity activity = requireActivity();

            dialog = new Dialog(activity, R.style.dialog_fullscreen);
            Window window = dialog.getWindow();
            StatusBarHelper.setupStatusBar(window);

            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_gift_packs, null);
            titleView = view.findViewById(R.id.tv_title);
            contentRecycler = view.findViewById(R.id.rv_content);

            view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tracker.onClick(view);
                    dismissAllowingStateLoss();
                }
            });
            dialog.setContentView(view);

            if (window != null) {
                // 设置style
                window.setWindowAnimations(R.style.pop_window_translate_animation);
            }

            titleView.setText(title);

            // Built once, with setShowMore(false), from the constructor's list and subtitle.
            if (adapter == null) {
                adapter = new GiftPackAdapter(activity, giftPacks, subtitle);
                adapter.setShowMore(false);
            }

            contentRecycler.setLayoutManager(new LinearLayoutManager(activity,
                    LinearLayoutManager.VERTICAL, false));
            contentRecycler.setAdapter(adapter);
        }

        return dialog;
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // super.show throws if the manager has already saved its state; the catch then adds the
        // fragment with commitAllowingStateLoss so it still appears.
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Any exception from the base call is swallowed, so a failure there does not propagate to
        // the host.
        try {
            super.onActivityCreated(savedInstanceState);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached dialog is dismissed if it is still showing when the fragment's view is
        // destroyed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
