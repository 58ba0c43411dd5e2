/*
 * Shows a full-screen dialog with a two-column grid of string items for one game card attribute,
 * over a cover image tinted by a mask view. onCreate reads the attribute, the cover URL and an
 * optional color from the arguments. onCreateDialog then builds the dialog once: it wires the
 * views and LiveData observers, picks how the cover and mask are shown, and starts the first load.
 * The list view model drives the grid through its page state and item list, and the palette view
 * model supplies the mask color when none was passed in. The adapter sends retry and load-more
 * requests back to the list view model.
 */
package com.galtenor.kxqp.community.widgets.dialog;

import android.app.Dialog;
import android.graphics.Color;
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
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.community.adapter.SelectGameCardAttrsAdapter;
import com.galtenor.kxqp.community.adapter.base.OnItemClickListener2;
import com.galtenor.kxqp.community.adapter.base.OnRetryLoadMoreListener;
import com.galtenor.kxqp.community.helper.LoadingStateHelper;
import com.galtenor.kxqp.community.model.entity.UserGameCard;
import com.galtenor.kxqp.community.vm.GameCardAttrsViewModel;
import com.galtenor.kxqp.community.vm.PaletteViewModel;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;

import java.util.List;

public class SelectGameCardAttrDialog extends DialogFragment {

    private GameCardAttrsViewModel viewModel;
    private PaletteViewModel paletteViewModel;
    /**
     * The one dialog this fragment shows; onDestroyView only dismisses it and never clears the
     * field.
     */
    private Dialog dialog;
    private TextView titleView;
    private ImageView backgroundView;
    private ImageView maskView;
    private View loadingView;
    private RecyclerView gamesView;
    private SelectGameCardAttrsAdapter adapter;
    private UserGameCard.GameCardAttr gameCardAttr;
    private String coverUrl;
    private int coverColor;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both view models are scoped to this fragment and created before onCreateDialog runs,
        // which attaches observers to them.
        viewModel = ViewModelProviders.of(this).get(GameCardAttrsViewModel.class);
        paletteViewModel = ViewModelProviders.of(this).get(PaletteViewModel.class);
        Bundle bundle = getArguments();
        if (bundle != null) {
            gameCardAttr = bundle.getParcelable("key_data");
            coverUrl = bundle.getString("key_cover");
            // getInt returns 0 when the key is absent, and onCreateDialog treats 0 as no color
            // supplied.
            coverColor = bundle.getInt("key_color");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // No layout is inflated here; the dialog built in onCreateDialog carries the content.
        Log.e("SelectGameCardAttr", "onCreateView: ");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e("SelectGameCardAttr", "onViewCreated: ");
        // These observers use adapter, loadingView and gamesView, so initViews must have set them
        // first; the fragment is the lifecycle owner, so the observers are removed when it is
        // destroyed.
        viewModel.getPageState().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                if (integer == null) {
                    return;
                }
                // Every state value goes to the adapter, but only 1 and 2 also swap the loading
                // view for the grid; other values leave both views as they are.
                LoadingStateHelper.updateAdapterState(adapter, integer);
                if (integer == 1 || integer == 2) {
                    loadingView.setVisibility(View.GONE);
                    gamesView.setVisibility(View.VISIBLE);
                }
            }
        });
        viewModel.getItems().observe(this, new Observer<List<String>>() {
            @Override
            public void onChanged(List<String> strings) {
                adapter.submitList(strings);
            }
        });
        paletteViewModel.getColorLive().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // A null color leaves the mask unchanged, but the cover image is still loaded, so
                // the picture appears even without a tint.
                if (integer != null) {
                    maskView.setBackgroundColor(integer);
                }
                ImageLoader.with(getContext())
                        .load(coverUrl)
                        .into(backgroundView);
            }
        });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Log.e("SelectGameCardAttr", "onCreateDialog: " + dialog);
        // Guarded so a later call returns the same dialog without inflating a new layout, adding
        // observers again or restarting the load.
        if (dialog == null) {
            FragmentActivity activity = requireActivity();
            dialog = new Dialog(activity, R.style.dialog_fullscreen);
            Window window = dialog.getWindow();
            StatusBarHelper.setupWindow(window);
            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_select_game_card_attr, null);
            // initViews must run before onViewCreated, whose observers use the adapter and views
            // it sets; onViewCreated is called by hand because the content lives in the dialog,
            // not in a fragment view.
            initViews(view);
            onViewCreated(view, savedInstanceState);
            dialog.setContentView(view);
            if (window != null) {
                window.setWindowAnimations(R.style.pop_window_translate_animation);
            }
            if (gameCardAttr != null) {
                titleView.setText(gameCardAttr.getNameForEdit());
            }
            // Without a cover URL the background is plain white, and no image or palette load
            // starts.
            if (TextUtils.isEmpty(coverUrl)) {
                backgroundView.setBackgroundColor(Color.WHITE);
            } else {
                // Only a nonzero int counts as a supplied color, so a missing key (0) goes to
                // palette extraction with white as the fallback. On that path the image is loaded
                // by the palette observer once a color arrives.
                if (coverColor != 0) {
                    maskView.setBackgroundColor(coverColor);
                    ImageLoader.with(getContext())
                            .load(coverUrl)
                            .into(backgroundView);
                } else {
                    paletteViewModel.loadPaletteColorWithDefault(coverUrl, Color.WHITE);
                }
            }
            // Starts the first load only after the views and observers exist.
            loadData();
        }
        return dialog;
    }

    private void initViews(View content) {
        titleView = content.findViewById(R.id.tv_title);
        backgroundView = content.findViewById(R.id.iv_background);
        maskView = content.findViewById(R.id.v_background_mask);
        loadingView = content.findViewById(R.id.v_loading);
        gamesView = content.findViewById(R.id.rv_games);
        // Two items per row; for example, five items fill three rows, and the last row holds one.
        gamesView.setLayoutManager(new GridLayoutManager(content.getContext(), 2));
        adapter = new SelectGameCardAttrsAdapter();
        adapter.setItemClickListener(new OnItemClickListener2<String>() {
            @Override
            public void onClick(int position, String data) {
                // item clicks are not handled here
            }
        });
        // The adapter calls onLoadMore to page further and onRetry to run refresh again with the
        // loading view shown.
        adapter.setRetryLoadMoreListener(new OnRetryLoadMoreListener() {
            @Override
            public void onLoadMore() {
                viewModel.loadMore();
            }

            @Override
            public void onRetry() {
                loadData();
            }
        });
        gamesView.setAdapter(adapter);
    }

    private void loadData() {
        // Hidden again only when the page state becomes 1 or 2.
        loadingView.setVisibility(View.VISIBLE);
        viewModel.refresh();
    }

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        // Skips the add when this instance is already added or another fragment holds the tag, so
        // repeated calls do not stack copies; commitAllowingStateLoss lets the add go through even
        // after the host has saved its state.
        if (!isAdded() && manager.findFragmentByTag(tag) == null) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Any exception from the superclass here is caught and dropped, so it does not leave this
        // callback.
        try {
            super.onActivityCreated(savedInstanceState);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDestroyView() {
        Log.e("SelectGameCardAttr", "onDestroyView: ");
        super.onDestroyView();
        // Because the field stays set, a later onCreateDialog on this instance returns this same
        // dialog rather than building a new one.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
