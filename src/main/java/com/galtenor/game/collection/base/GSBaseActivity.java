package com.galtenor.game.collection.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.dialog.LoadingDialog;

/**
 * Base screen of the collection pages: sets the layout, then initViews, then creates the
 * presenter and starts it; clicks reach singleClick unless they come within 300 ms of the last.
 */
public abstract class GSBaseActivity<P extends BasePresenter> extends FragmentActivity implements View.OnClickListener {
    protected final String TAG = getClass().getSimpleName();
    protected Context context;
    protected Context mContext;
    protected P presenter;
    private final long[] clickTimes = new long[2];
    private LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = mContext = this;
        setContentView(getLayoutId());
        if (isFullScreen() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | (isLightStatusBar() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0));
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        initViews();
        presenter = createPresenter();
        if (presenter != null) {
            presenter.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideLoading();
        if (presenter != null) {
            presenter.release();
        }
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        clickTimes[0] = clickTimes[1];
        clickTimes[1] = System.currentTimeMillis();
        if (clickTimes[1] - clickTimes[0] < 300) {
            Toast.makeText(v.getContext(), "请勿连续点击", Toast.LENGTH_SHORT).show();
            return;
        }
        singleClick(v);
    }

    public void singleClick(View v) {
    }

    public void showLoading() {
        showLoading(null);
    }

    public void showLoading(String message) {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (!loadingDialog.isShowing()) {
            if (TextUtils.isEmpty(message)) {
                loadingDialog.show();
            } else {
                loadingDialog.showWithMessage(message);
            }
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showKeyboard(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Ends an input on the given view: the soft keyboard goes away.
     */
    public void handleClick(View view) {
        hideKeyboard(view);
    }

    /**
     * 内容是否延伸到状态栏下
     */
    public boolean isFullScreen() {
        return true;
    }

    /**
     * 状态栏是否使用深色文字
     */
    public boolean isLightStatusBar() {
        return true;
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    public abstract P createPresenter();
}
