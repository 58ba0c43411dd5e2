package com.galtenor.kxqp.community.widgets.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.adapter.base.MultiAdapter;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.adapter.helper.MultiSpanSizeLookupHelper;
import com.mibelor.ggspace.main.R;
import com.mibelor.tracker.ParentProvider;
import com.mibelor.tracker.TrackParams;
import com.mibelor.tracker.Trackable;
import com.mibelor.tracker.ViewTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部操作弹框：标题加一组操作项，点击操作项执行其动作后关闭
 */
public class CommonOperateDialog extends Dialog implements View.OnClickListener, ParentProvider {

    /**
     * 一个操作项，viewType 31 为带图标的圆形项(extraValue 为图标)，32 为三列的圆形项，33 为整行文字项
     */
    public static class OperateItem implements AdapterItem {
        public final String title;
        public final int textColor;
        public final Runnable action;
        public String buttonName;
        public int extraValue;
        private int viewType = 33;

        public OperateItem(String title, int textColor, Runnable action) {
            this.title = title;
            this.textColor = textColor;
            this.action = action;
        }

        public OperateItem setButtonName(String buttonName) {
            this.buttonName = buttonName;
            return this;
        }

        public OperateItem setExtraValue(int extraValue) {
            this.extraValue = extraValue;
            return this;
        }

        public OperateItem setViewType(int viewType) {
            this.viewType = viewType;
            return this;
        }

        @Override
        public int getItemViewType() {
            return viewType;
        }

        @Override
        public boolean areItemsTheSame(@NonNull AdapterItem other) {
            return this == other;
        }

        @Override
        public boolean areContentsTheSame(@NonNull AdapterItem other) {
            return other instanceof OperateItem && TextUtils.equals(title, ((OperateItem) other).title)
                    && textColor == ((OperateItem) other).textColor && extraValue == ((OperateItem) other).extraValue;
        }
    }

    private final Activity activity;
    private View rootView;
    private TextView titleView;
    private View cancelView;
    private MultiAdapter adapter;

    private String headline;
    private String dialogName;
    private List<OperateItem> operates;

    public CommonOperateDialog(@NonNull Activity activity) {
        super(activity, R.style.theme_dialog_bg_transparent);
        this.activity = activity;
    }

    public CommonOperateDialog setHeadline(String headline) {
        this.headline = headline;
        return this;
    }

    public CommonOperateDialog setDialogName(String dialogName) {
        this.dialogName = dialogName;
        return this;
    }

    public CommonOperateDialog setOperates(List<OperateItem> operates) {
        this.operates = operates;
        return this;
    }

    @Override
    public void show() {
        super.show();
        refreshViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common_operate);
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            window.setWindowAnimations(R.style.pop_window_translate_animation);
            window.setDimAmount(0.5f);
            ViewTracker.setParamsProvider(window.getDecorView(), this);
        }
        rootView = findViewById(R.id.v_root);
        rootView.setOnClickListener(this);
        // The panel takes its own taps, so only taps beside it reach the root and close the dialog.
        findViewById(R.id.v_content).setOnClickListener(this);
        titleView = findViewById(R.id.tv_title);
        cancelView = findViewById(R.id.v_cancel);
        cancelView.setOnClickListener(this);
        adapter = new MultiAdapter();
        adapter.setItemClickListener((position, item) -> {
            if (item instanceof OperateItem) {
                OperateItem operate = (OperateItem) item;
                if (operate.action != null) {
                    operate.action.run();
                }
                dismiss();
                if (operate.buttonName != null) {
                    ViewTracker.trackClickByName(rootView, operate.buttonName);
                }
            }
        });
        adapter.noLoadMore();
        RecyclerView operateList = findViewById(R.id.rv_operate);
        operateList.setAdapter(adapter);
        // 60 columns divide evenly by the 5 icon items and 3 group items a row.
        operateList.setLayoutManager(MultiSpanSizeLookupHelper.createGridManager(getContext(), adapter, 60));
        refreshViews();
    }

    private void refreshViews() {
        if (titleView != null) {
            titleView.setVisibility(TextUtils.isEmpty(headline) ? View.GONE : View.VISIBLE);
            titleView.setText(headline);
        }
        if (adapter != null) {
            adapter.submitList(operates == null ? null : new ArrayList<AdapterItem>(operates));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if (ClickGuard.isFastClick(v)) {
            return;
        }
        if (v == cancelView) {
            ViewTracker.trackClickByName(v, "取消按钮");
            dismiss();
        } else if (v == rootView) {
            dismiss();
        }
    }

    @Override
    public Trackable provideParent() {
        return activity instanceof Trackable ? (Trackable) activity : null;
    }

    @Override
    public void trackParams(@NonNull TrackParams params) {
        if (!TextUtils.isEmpty(dialogName)) {
            params.dialogName(dialogName);
        }
    }
}
