/*
 * Shows a full-screen dialog card for a UserGameCard read from the arguments under "key_data". The
 * card holds a name, an attribute grid, an intro with a quotation mark and a horizontal image
 * strip. onCreateDialog builds the Dialog and its view tree once and caches both, and onCreateView
 * hands that cached root to the DialogFragment. onViewCreated then watches PaletteViewModel for a
 * color taken from the first image, and uses it to tint the mask over a background loaded from the
 * same image. A tap that reaches the root view dismisses the dialog.
 */
package com.galtenor.kxqp.community.widgets.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.community.adapter.UserGameCardAttrAdapter;
import com.galtenor.kxqp.community.adapter.UserGameCardImgAdapter;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.model.entity.UserGameCard;
import com.galtenor.kxqp.community.vm.PaletteViewModel;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;

public class UserGameCardDialog extends DialogFragment implements View.OnClickListener {

    private View rootView;
    private ImageView backgroundImage;
    private ImageView backgroundMask;
    private RecyclerView imgRecycler;
    private android.view.View imgTitle;
    private TextView introText;
    private RecyclerView attrRecycler;
    private TextView gameNameText;
    private View quotationView;
    private PaletteViewModel paletteModel;
    /**
     * Read from the arguments in onCreate and null when no arguments were set; in that case
     * populateCard leaves every view untouched.
     */
    private UserGameCard card;
    private UserGameCardAttrAdapter attrAdapter;
    private UserGameCardImgAdapter imgAdapter;
    /**
     * Built once and reused by later onCreateDialog calls, so the views bound in bindViews and the
     * content set by populateCard carry over between calls.
     */
    private Dialog dialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to this fragment: populateCard asks this instance for a palette color, and
        // onViewCreated observes the result on the same instance.
        paletteModel = ViewModelProviders.of(this).get(PaletteViewModel.class);
        Bundle args = getArguments();
        if (args != null) {
            card = args.getParcelable("key_data");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.e("UserGameCardDialog", "onCreateView: " );
        // The dialog is built first, so rootView is bound here and DialogFragment sets it as content.
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.e("UserGameCardDialog", "onViewCreated: " );
        // Observed with the view lifecycle owner, so the callback stops when the view is destroyed
        // and each new view registers it again.
        paletteModel.getColorLive().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer color) {
                if (color != null) {
                    backgroundMask.setBackgroundColor(color);
                }
                // The background image is loaded again on every color emission, even a null one,
                // which leaves the mask with its previous color.
                ImageLoader.with(getContext())
                        .load(card.imgList.get(0))
                        .into(backgroundImage);
            }
        });
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Log.e("UserGameCardDialog", "onCreateDialog: " + dialog);
        // Only the first call builds the dialog; later calls return the same instance without
        // reading card again.
        if (dialog == null) {
            FragmentActivity activity = requireActivity();
            dialog = new Dialog(activity, R.style.dialog_fullscreen);
            Window window = dialog.getWindow();
            StatusBarHelper.applyStatusBar(window);
            // Inflated without a parent; this is the same root that onCreateView later returns.
            View root = LayoutInflater.from(activity).inflate(R.layout.dialog_user_game_card, null);
            bindViews(root);

            if (window != null) {
                window.setWindowAnimations(R.style.pop_window_translate_animation);
            }
            // Runs after bindViews because it writes into the adapters and views that bindViews
            // assigns.
            populateCard();
        }

        return dialog;
    }

    private void bindViews(View root) {
        this.rootView = root;
        this.backgroundImage = root.findViewById(R.id.iv_background);
        this.backgroundMask = root.findViewById(R.id.v_background_mask);
        this.imgRecycler = root.findViewById(R.id.rv_img);
        this.imgTitle = root.findViewById(R.id.tv_img);
        this.introText = root.findViewById(R.id.tv_intro);
        this.quotationView = root.findViewById(R.id.v_quotation);
        this.attrRecycler = root.findViewById(R.id.rv_attrs);
        this.gameNameText = root.findViewById(R.id.tv_game_name);

        // Three columns, so five attributes, for example, lay out as a row of three and a row of
        // two.
        attrRecycler.setLayoutManager(new GridLayoutManager(root.getContext(), 3));
        attrRecycler.setAdapter(attrAdapter = new UserGameCardAttrAdapter());

        imgRecycler.setLayoutManager(new LinearLayoutManager(root.getContext(), RecyclerView.HORIZONTAL, false));
        imgRecycler.setAdapter(imgAdapter = new UserGameCardImgAdapter());

        // The background image gets its own listener, so it consumes its taps and they never reach
        // rootView's dismiss branch.
        this.backgroundImage.setOnClickListener(this);
        root.setOnClickListener(this);
    }

    private void populateCard() {
        if (card == null) return;
        if (card.imgList != null && !card.imgList.isEmpty()) {
            // The palette request starts only when a first image exists; the color arrives later
            // through the LiveData observed in onViewCreated.
            paletteModel.loadPaletteColor(card.imgList.get(0));
        }

        this.gameNameText.setText(card.name);
        this.attrAdapter.submitList(card.attrs);
        this.attrRecycler.setVisibility(card.attrs == null || card.attrs.isEmpty() ? View.GONE : View.VISIBLE);


        // The intro text and its quotation mark share one visibility, so an empty or null intro
        // hides both.
        int visibility = TextUtils.isEmpty(card.intro) ? View.GONE : View.VISIBLE;
        this.introText.setText(card.intro);
        this.introText.setVisibility(visibility);
        this.quotationView.setVisibility(visibility);

        this.imgAdapter.submitList(card.imgList);
        // The image strip and its title are hidden together when the list is null or empty.
        int imgVisibility = card.imgList == null || card.imgList.isEmpty() ? View.GONE : View.VISIBLE;
        this.imgRecycler.setVisibility(imgVisibility);
        this.imgTitle.setVisibility(imgVisibility);
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // The add is skipped when this instance is already added or another fragment holds the
        // tag, so repeated calls do not stack dialogs.
        if (isAdded() || manager.findFragmentByTag(tag) != null) {
            return;
        }

        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        // commitAllowingStateLoss lets the add go through even after the host has saved its state;
        // that add is then not part of the saved state.
        transaction.commitAllowingStateLoss();
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Any exception from the superclass call is caught and dropped, so the lifecycle carries
        // on.
        try {
            super.onActivityCreated(savedInstanceState);
        } catch (Exception e) {
        }

    }

    @Override
    public void onDestroyView() {
        Log.e("UserGameCardDialog", "onDestroyView: " );
        super.onDestroyView();
        // The cached dialog outlives the view, so it is dismissed here if it is still showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if (ClickGuard.isFastClick(v)) return;
        // Only the root view dismisses; a tap on the background image also arrives here but takes
        // no action.
        if (v == rootView) {
            dismissAllowingStateLoss();
            return;
        }
    }
}
