/*
 * A base for dialogs whose content is a data-binding layout. onCreate inflates the subclass's
 * layout into binding and sets its root as the content. It then sizes the window to the display
 * width minus the left and right margins, with wrap-content height and centre gravity. Next it
 * applies the overridable cancel flags, and it calls onDialogReady last.
 */
package com.galtenor.kxqp.gs.base;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.mibelor.view.dialog.AttachTrackingDialog;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

public abstract class BaseBindingDialog<T extends ViewDataBinding>
        extends AttachTrackingDialog {
    /**
     * Null until onCreate inflates the layout, so subclasses should use it only from onDialogReady
     * onward.
     */
    protected T binding;
    protected Context context;

    public BaseBindingDialog(Context context) {
        // The theme is looked up by name at run time rather than passed as a resource id.
        this(context, ResourceUtil2.getThemeId(context, "pop_custom_dialog_theme"));
    }

    public BaseBindingDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), getLayoutRes(), null, false);
        setContentView(binding.getRoot());
        WindowManager windowManager = getWindow().getWindowManager();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Margins are in dp and converted to pixels. For example, a 1080-pixel display at density
        // 3 with the default 20 per side gives 1080 - 60 - 60 = 960.
        layoutParams.width = getDialogWidth(windowManager);
        layoutParams.height = getDialogHeight(windowManager);
        layoutParams.gravity = Gravity.CENTER;
        getWindow().setAttributes(layoutParams);
        // These run after the window attributes are set, so subclass overrides of isCancelable and
        // isCanceledOnOutside decide the final behaviour.
        setCancelable(isCancelable());
        setCanceledOnTouchOutside(isCanceledOnOutside());
        // Called last, so subclasses see a filled binding and a sized window.
        onDialogReady();
    }


    protected int getDialogWidth(WindowManager windowManager) {
        Display display = windowManager.getDefaultDisplay();
        return display.getWidth() - DensityUtil.dip2px(getContext(), getLeftMargin())
                - DensityUtil.dip2px(getContext(), getRightMargin());
    }

    protected int getDialogHeight(WindowManager windowManager) {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected abstract int getLayoutRes();

    protected abstract void onDialogReady();

    public boolean isCancelable() {
        return true;
    }

    public boolean isCanceledOnOutside() {
        return true;
    }

    public int getLeftMargin() {
        return 20;
    }

    public int getRightMargin() {
        return 20;
    }
}
