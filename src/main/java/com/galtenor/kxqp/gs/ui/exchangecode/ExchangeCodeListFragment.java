/*
 * Shows the exchange codes for one game at a time and lets the user switch games. On view creation
 * it finds the views, wires the adapter, subscribes to the view model's four LiveData streams, and
 * then asks it to load the game list. The view model picks a game and loads its codes, and the
 * observers update the header, the list or empty state, and the loading bar. Choosing a game in
 * the TipPopup goes back through viewModel.selectTip, and page-open and click events are reported
 * along the way. selectedTip and selectedIndex mirror the view model's selection for the popup and
 * the events.
 */
package com.galtenor.kxqp.gs.ui.exchangecode;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventPageOpen;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.exchange.ExchangeCode;
import com.galtenor.kxqp.gs.exchange.ExchangeTip;
import com.galtenor.kxqp.gs.exchange.ExchangeDataUtil;
import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.util.ListUtil;

import java.util.List;

import com.mibelor.glide.ImageLoader;

import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;

public class ExchangeCodeListFragment extends BaseLazyFragment<BasePresenter> {
    /**
     * Bound in initViews and null until onViewCreated has run.
     */
    public ImageView backButton;
    public TextView titleView;
    public LinearLayout selectedGameLayout;
    public TextView selectGameView;
    public ImageView gameIcon;
    public TextView gameNameView;
    public RecyclerView codeList;
    public ProgressBar loadingBar;
    public LinearLayout emptyState;

    public ExchangeCodeViewModel viewModel;
    public ExchangeCodeAdapter adapter;

    /**
     * Created on first use and then reused. tips holds the latest list from the view model and
     * stays null until that list arrives.
     */
    public TipPopup tipPopup;
    public List<ExchangeTip> tips;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_exchange_code_list;
    }

    /**
     * Left empty; view setup happens in onViewCreated through initViews.
     */
    @Override
    public void setupView() {
    }

    /**
     * Must run before initViewModel, because observers can deliver retained values at once, and
     * they use these views and the adapter.
     */
    public final void initViews() {
        backButton = rootView.findViewById(R.id.iv_back);
        titleView = rootView.findViewById(R.id.tv_title);
        selectGameView = rootView.findViewById(R.id.tv_select_game);
        selectedGameLayout = rootView.findViewById(R.id.ll_selected_game);
        gameIcon = rootView.findViewById(R.id.iv_game_icon);
        gameNameView = rootView.findViewById(R.id.tv_game_name);
        codeList = rootView.findViewById(R.id.rv_exchange_codes);
        loadingBar = rootView.findViewById(R.id.progress_loading);
        emptyState = rootView.findViewById(R.id.ll_empty_state);

        // The fragment itself is the listener; onClick tells the two views apart by identity.
        backButton.setOnClickListener(this);
        selectGameView.setOnClickListener(this);

        adapter = new ExchangeCodeAdapter(getContext());
        codeList.setLayoutManager(new LinearLayoutManager(getContext()));
        codeList.setAdapter(adapter);
    }

    public final void initViewModel() {
        // Scoped to this fragment, so the same instance and its last posted values survive view
        // recreation and are delivered again to new observers.
        viewModel = ViewModelProviders.of(this).get(ExchangeCodeViewModel.class);
        observeViewModel();
    }

    public final void observeViewModel() {
        // Observers are tied to the view lifecycle, so they are removed in onDestroyView and do
        // not pile up when the view is rebuilt.
        viewModel.getTipsLiveData().observe(getViewLifecycleOwner(), new Observer<List<ExchangeTip>>() {
            @Override
            public void onChanged(List<ExchangeTip> tips) {
                ExchangeCodeListFragment.this.tips = tips;
            }
        });

        // 监听选中状态
        viewModel.getSelectedTipLiveData().observe(getViewLifecycleOwner(), new Observer<ExchangeTip>() {
            @Override
            public void onChanged(ExchangeTip tip) {
                // selectedIndex is recomputed from the package name here. It therefore follows the
                // view model's choice even when loadTips made it rather than the popup.
                updateHeader(tip);
                selectedIndex = ExchangeDataUtil.getTipIndex(tip.getPkgname());
                selectedTip = tip;
            }
        });

        // 监听兑换码列表数据
        viewModel.getCodesLiveData().observe(getViewLifecycleOwner(), new Observer<List<ExchangeCode>>() {
            @Override
            public void onChanged(List<ExchangeCode> codes) {
                // A page-open event is reported on every codes delivery, both on the first load
                // and on each game switch. It is tagged with the game from the latest selection.
                updateCodeList(codes);
                BiEventPageOpen pageOpen = new BiEventPageOpen();
                pageOpen.current_page = "游戏兑换码页面";
                if(selectedTip != null){
                    pageOpen.game_packagename = selectedTip.getPkgname();
                    pageOpen.set__items("game",selectedTip.getPkgname());
                }
                BiUploadHelper.getInstance().reportPageOpen(pageOpen);
            }
        });

        // 监听加载状态
        viewModel.getLoadingLiveData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                updateLoading(isLoading);
            }
        });
    }

    public final void loadTips() {
        viewModel.loadTips();
    }

    /**
     * selectedIndex is passed to the popup to mark the current game. selectedTip feeds the
     * page-open event.
     */
    public int selectedIndex = 0;
    public ExchangeTip selectedTip;
    public final void updateHeader(ExchangeTip tip) {
        // A null tip leaves the previous name and icon in place.
        if (tip != null) {
            gameNameView.setText(tip.getName());
            // 加载游戏图标
            ImageLoader.with(getContext()).load(tip.getIcon()).roundedCorners(12).into(gameIcon);
        }
    }

    /**
     * Empty or null codes show the empty state and skip the adapter, so the adapter keeps its
     * previous rows while hidden.
     */
    public final void updateCodeList(List<ExchangeCode> codes) {
        if (ListUtil.isEmpty(codes)) {
            showEmpty();
        } else {
            showList();
            adapter.setData(codes);
        }
    }

    public final void showList() {
        codeList.setVisibility(View.VISIBLE);
        emptyState.setVisibility(View.GONE);
    }

    public final void showEmpty() {
        codeList.setVisibility(View.GONE);
        emptyState.setVisibility(View.VISIBLE);
    }

    public final void updateLoading(Boolean isLoading) {
        if (isLoading) {
            showLoadingState();
        } else {
            hideLoading();
        }
    }

    /**
     * Hides both the list and the empty state. hideLoading only hides the bar and relies on
     * updateCodeList, whose data is posted before loading turns false, having already shown one of
     * them.
     */
    public final void showLoadingState() {
        loadingBar.setVisibility(View.VISIBLE);
        codeList.setVisibility(View.GONE);
        emptyState.setVisibility(View.GONE);
    }

    public final void hideLoading() {
        loadingBar.setVisibility(View.GONE);
    }

    public final void showTipPopup() {
        // The listener is set once, at creation. selectedIndex takes the tapped position at once,
        // and the tip-index lookup overwrites it when the new selection comes back.
        if (tipPopup == null) {
            tipPopup = new TipPopup(getContext());
            tipPopup.setOnTipSelectListener(new TipPopup.OnTipSelectListener() {
                @Override
                public void onTipSelected(ExchangeTip tip, int position) {
                    selectedIndex = position;
                    // 通过ViewModel处理选择逻辑
                    viewModel.selectTip(tip);
                    // 上报：选择游戏
                    BiEventClick eventClick = new BiEventClick();
                    eventClick.current_page = "游戏兑换码页面";
                    //按钮名称-字段
                    eventClick.button_name = "选择" + tip.getName();
                    //所选游戏-字段
                    eventClick.game_packagename = tip.getPkgname();
                    eventClick.set__items("game", tip.getPkgname());
                    BiUploadHelper.getInstance().reportClick(eventClick);
                }
            });
        }

        // Until the tips have arrived, or if there are none, the tap does nothing.
        if (!ListUtil.isEmpty(tips)) {
            tipPopup.setTips(tips, selectedIndex);
            tipPopup.show(selectGameView);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: views, then observers, then loadTips, so the first posted values find
        // both in place.
        StatusBarHelper.apply(getActivity());

        initViews();
        initViewModel();
        loadTips();
    }

    @Override
    public BasePresenter createPresenter() {
        // No presenter is used; the view model does the loading.
        return null;
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if (v == backButton) {
            // getActivity can be null while detached, so finish is guarded.
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else if (v == selectGameView) {
            showTipPopup();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses a showing popup together with the view. The instance is kept for reuse.
        if (tipPopup != null && tipPopup.isShowing()) {
            tipPopup.dismiss();
        }
    }

}
