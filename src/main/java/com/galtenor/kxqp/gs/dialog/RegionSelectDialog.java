/*
 * Configures a BaseDialog for region picking and update prompts: message, subtitle, buttons,
 * checkbox, a city radio group, and version and size details. The layout is found by name and
 * defaults to "add_native_game". For regions, setCityList enlarges the default height by rows of
 * three, and populateRadioGroup, once dialogView exists, inflates one radio button per city and
 * checks the first. updateVersionInfo fills the version and size fields only when the dialog's
 * type is 10. The methods after the alias comment forward to the operations above under the names
 * callers use.
 */
package com.galtenor.kxqp.gs.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galtenor.kxqp.gs.base.BaseDialog;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.ui.util.TextViewUtils;
import com.galtenor.kxqp.util.master.UpdateAssistanceHelper;

import java.util.List;

public class RegionSelectDialog extends BaseDialog {
    /**
     * When null or empty, getLayoutRes replaces it with "add_native_game" and keeps that value.
     */
    private String layoutName = null;
    private List<CityBean> cityList;
    /**
     * Controls only whether the positive button closes the dialog, through
     * shouldDismissOnPositive; it is separate from Dialog.setCancelable.
     */
    private boolean cancelable = true;

    public RegionSelectDialog(Context context, int layoutRes) {
        super(context, layoutRes);
    }

    public RegionSelectDialog(Context context, int layoutRes, String customLayoutName) {
        this(context, layoutRes);
        layoutName = customLayoutName;
    }

    @Override
    public boolean shouldDismissOnPositive() {
        return cancelable;
    }

    @Override
    public int getLayoutRes() {
        if (TextUtils.isEmpty(layoutName)) {
            layoutName = "add_native_game";
        }
        Log.d("BaseDialog", "getLayout: " + layoutName);
        return ResourceUtil2.getLayoutId(context, layoutName);
    }

    @Override
    public int getShowAnimRes() {
        return ResourceUtil2.getAnim(context, "dialog_push_in");
    }

    @Override
    public int getDismissAnimRes() {
        return ResourceUtil2.getAnim(context, "dialog_push_out");
    }

    /**
     * 显示内容字符串
     */
    public void setMessage(String text) {
        // A null text is ignored and the previous message stays.
        if (messageView != null && text != null) {
            messageView.setText(text);
        }
    }

    /**
     * 显示内容字符串
     *
     * @param spanTxt hmtl带html格式的文本
     */
    public void setMessage(Spanned spanTxt) {
        if (messageView != null && spanTxt != null) {
            messageView.setText(spanTxt);
        }
    }

    /**
     * 启用滚动播放
     */
    public void setScrollEnabled(boolean enable) {
        // Passing false does nothing, so scrolling once turned on is never turned off here.
        if (messageView != null && enable) {
            messageView.setScrollbarFadingEnabled(false);
            messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
        }
    }

    /**
     * 获取复选框的选中状态
     */
    public boolean saveCheckState() {
        // Only reads the box and saves nothing; it returns false when the layout has no checkbox.
        if (checkBox != null) {
            return checkBox.isChecked();
        }
        return false;
    }

    /**
     * 设置副标题
     *
     * @param subText 副标题文字
     */
    public void setSubText(String subText) {
        if (titleView != null) {
            // An empty subtitle hides the view, and a later non-empty one sets the text without
            // showing the view again.
            if (!TextUtils.isEmpty(subText)) {
                titleView.setText(subText);
            } else {
                titleView.setVisibility(View.GONE);
            }
        }
    }

    public void updateDownloadButtons(boolean success, String positiveBtnTxt2, String negativeBtnTxt2) {
        // Nothing changes when success is false. An empty positive text falls back to a fixed
        // label, and an empty negative text hides that button.
        if (success) {
            if (positiveButton != null) {
                if (StringUtils.isEmpty(positiveBtnTxt2)) {
                    positiveButton.setText("立即下载");
                } else {
                    positiveButton.setText(positiveBtnTxt2);
                }
            }
            if (negativeButton != null) {
                if (StringUtils.isEmpty(negativeBtnTxt2)) {
                    negativeButton.setVisibility(View.GONE);
                } else {
                    negativeButton.setText(negativeBtnTxt2);
                    negativeButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Cities per row in the height calculation of setCityList.
     */
    private static final int NUMBER_OF_LINE = 3;

    public void setCityList(List<CityBean> list) {
        cityList = list;
        if (cityList != null && cityList.size() > 0) {
            int heightPerRadioButton = 50;
            // For example, 7 cities give ceil(7 / 3) = 3 rows, which adds 150 to defaultHeight.
            int rows = (int) Math.ceil((float) cityList.size() / NUMBER_OF_LINE);
            setDefaultHeight(heightPerRadioButton * rows + defaultHeight);
        }
    }

    public void populateRadioGroup() {
        // Needs dialogView, so call it only after the dialog's view is built, and after
        // setCityList.
        if (cityList == null || cityList.size() <= 0 || dialogView == null) {
            return;
        }
        radioGroup = dialogView.findViewById(ResourceUtil2.getId(context, "radio_group"));
        radioGroup.setLineCount(cityList.size());

        for (int i = 0; i < cityList.size(); i++) {
            View view = View.inflate(context, ResourceUtil2.getLayoutId(context, "child_gp"), null);
            RadioButton button = (RadioButton) view;
            // 新主题使用不同的按钮图标
            if (ThemeColors.isNewTheme(context)) {
                button.setButtonDrawable(ResourceUtil2.getSelectorId(context, "selector_regin_select_radio_group_new"));
            }
            String text = cityList.get(i).getName();
            if (wrapContent) {
                if (!StringUtils.isEmpty(text)) {
                    button.setText(text);
                    // 名称含 "-" 时分两行显示
                    if (text.contains("-")) {
                        // Only the first two parts are shown: "A-B-C" becomes "A" and "B" on two
                        // lines.
                        String[] split = text.split("-");
                        button.setText(split[0] + "\n" + split[1]);
                    } else {
                        button.setText(text);
                    }
                }
            } else {
                button.setVisibility(View.VISIBLE);
                button.setText(text);
            }
            radioGroup.addView(button);
            // Each button is checked as it is added, with true only for index 0, so the first city
            // starts selected.
            button.setChecked(i == 0);
        }
    }

    /**
     * 设置消息
     */
    public void setResultMessage(Message message) {
        // Replaces the message that setMessageWhat would otherwise create or change.
        this.payload = message;
    }

    public void setCheckBoxVisible2(boolean visible) {
        if (checkBox != null) {
            checkBox.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 设置第二按钮的显示状态
     *
     * @param visible 是否显示
     */
    public void setSecondaryVisible(boolean visible) {
        if (negativeButton != null) {
            negativeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 允许关闭dialog
     *
     * @param cancelable 是否允许关闭dialog
     */
    public void setDismissOnPositive(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * Whether the back key closes the dialog; when it may not, key events are consumed.
     */
    public void setBackCancelable(boolean backCancelable) {
        setCancelable(backCancelable);
        // Key events are consumed exactly when back must not close the dialog.
        setKeyHandled(!backCancelable);
    }

    /**
     * The type value that makes updateVersionInfo fill in the version and size.
     */
    protected static final int UPDATE_APK_INFO = 10;

    /**
     * 更新版本信息
     * 1.显示更新版本名称
     * 2.显示版本大小
     *
     * @param bundle 数据
     */
    public void updateVersionInfo(Bundle bundle) {
        int type = getType();
        Log.d("BaseDialog", "type " + type);
        switch (type) {
            case UPDATE_APK_INFO: {
                LogUtil2.debug("BaseDialog", "contentView: " + dialogView + " bundle: " + bundle);
                if (dialogView != null && bundle != null) {
                    Context context = getContext();
                    View versionNameView = dialogView.findViewById(ResourceUtil2.getId(context, "versionName"));
                    Log.d("BaseDialog", "versionName: " + versionNameView);
                    if (versionNameView != null) {
                        if (versionNameView instanceof TextView) {
                            TextView tv = (TextView) versionNameView;
                            String verName = bundle.getString("verName");
                            String verStr = StringUtils.format2(ResourceUtil2.getString(context,
                                    "update_apk_ver"), new Object[]{verName});
                            Log.d("BaseDialog", "verTxt: " + verStr);
                            tv.setText(verStr);
                        }
                    }

                    View findViewById = dialogView.findViewById(ResourceUtil2.getId(context, "apkSize"));
                    Log.d("BaseDialog", "apkSize: " + findViewById);

                    // When the update may be skipped, the close_notice view is hidden and the size
                    // text is not set.
                    boolean skipUpdate = UpdateAssistanceHelper.shouldSkipUpdate(bundle);
                    if (skipUpdate) {
                        TextViewUtils.setVisibility(TextViewUtils.findView("close_notice", dialogView), View.GONE);
                    }

                    if (findViewById != null) {
                        if (findViewById instanceof TextView && !skipUpdate) {
                            TextView tv = (TextView) findViewById;
                            // The float size is truncated to an int, and a missing key gives 0.
                            int apkSize = (int) bundle.getFloat("size", 0);
                            String apkSizeString = String.format(ResourceUtil2.getString(context, "update_apk_size"),
                                    formatSize(apkSize));
                            Log.d("BaseDialog", "apkSizeTxt: " + apkSizeString + " origin size " + apkSize);
                            tv.setText(apkSizeString);
                        }
                    }
                }
                break;
            }

            default:
                break;
        }
    }

    public String formatSize(int apkSize) {
        // Bytes to megabytes: 5,242,880 gives 5.0, shown as "5.00M", using String.format with the
        // default locale.
        double result = Double.valueOf(apkSize) / 1024 / 1024;
        return String.format("%.2f", result) + "M";
    }

    /**
     * 更新列数
     */
    public void updateColumnCount() {
        if (radioGroup != null) {
            int ori = context.getResources().getConfiguration().orientation;
            // Portrait gives 2 columns and any other orientation gives 3; requestLayout applies
            // the change.
            radioGroup.columnCount = ori == Configuration.ORIENTATION_PORTRAIT ? 2 : 3;
            radioGroup.requestLayout();
        }
    }

    public void hideSecondaryView() {
        if (negativeButton != null) {
            negativeButton.setVisibility(View.GONE);
        }
    }

    // The names below are the ones the callers use for the operations above.

    public void setContent(String text) {
        setMessage(text);
    }

    public void setContentText(Spanned text) {
        setMessage(text);
    }

    public void setTitleText(String text) {
        setSubText(text);
    }

    /** A null or empty negative text hides the negative button. */
    public void setButtons(boolean cancelable, String positiveText, String negativeText) {
        // Here cancelable goes to Dialog.setCancelable, unlike setDismissOnPositive, and a true
        // success flag always applies the two labels.
        setCancelable(cancelable);
        updateDownloadButtons(true, positiveText, negativeText);
    }

    public void setShowNegative(boolean visible) {
        setSecondaryVisible(visible);
    }

    public void setRegions(List<CityBean> list) {
        setCityList(list);
    }

    public void showRegionList() {
        populateRadioGroup();
    }

    public void setDialogId(int id) {
        setType(id);
    }

    /** The what of the message the button callbacks receive. */
    public void setMessageWhat(int what) {
        // Makes a new Message when none was set; otherwise the existing payload's what is
        // overwritten.
        if (payload == null) {
            payload = Message.obtain();
        }
        payload.what = what;
    }

    public void setCancelEnabled(boolean enabled) {
        setBackCancelable(enabled);
    }

    public void setCancelOutside(boolean cancel) {
        setCanceledOnTouchOutside(cancel);
    }

    /** Whether the positive button closes the dialog. */
    public void setAutoHide(boolean autoHide) {
        setDismissOnPositive(autoHide);
    }

    /** A forced update keeps the dialog open after the positive button. */
    public void setForceUpdate(boolean force) {
        setDismissOnPositive(!force);
    }

    public void setCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        setOnCheckedChangeListener(listener);
    }

    /** Colours the positive button's text with the theme colour. */
    public void setThemeColor(int color) {
        setPositiveTextColor(color);
    }

    public void applyThemeColor(int color) {
        setThemeColor(color);
    }

    /** Takes the first of the scheme's colours as the theme colour. */
    public void setTheme(int[] colors) {
        // A null or empty array leaves the colours unchanged.
        if (colors != null && colors.length > 0) {
            setThemeColor(colors[0]);
        }
    }

    public void setNegativeIconTint(int color) {
        setNegativeIcon(color);
    }
}
