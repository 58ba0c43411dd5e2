/*
 * Click listener for account icon items. It finds the clicked bean through the ViewHolder stored
 * as the view's tag, then dispatches on the bean's keyName to open a screen, show a notice dialog
 * or start a loading flow, logging a statistics event and BI click events on the way. The
 * add-account and payment keys go through showGoogleAccountDialog, where preference flags in
 * sp_total_info choose between the reusable notice dialog and acting at once. The biAreaStyle
 * argument decides which BI reports are sent and with which names; adapter clicks pass 3. context
 * and pageDes are fixed at construction, and the dialog is created once and kept.
 */
package com.galtenor.kxqp.gs.ui.component.account;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.base.BaseLayoutDialog;
import com.galtenor.kxqp.gs.bean.IconBean;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.main.MainTabNavigator;
import com.galtenor.kxqp.gs.ui.gaccount.ChangeAccountActivity;
import com.galtenor.kxqp.gs.ui.gameaccount.BuyGameAccountActivity;
import com.galtenor.kxqp.gs.ui.gameaccount.GameAccountActivity;
import com.galtenor.kxqp.gs.ui.mine.GoogleAccountViewWrapper;
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;

public class AccountClickHandler implements View.OnClickListener {
    protected Context context;
    protected PageDes pageDes;

    public AccountClickHandler(Context context, PageDes pageDes) {
        this.context = context;
        this.pageDes = pageDes;
    }

    @Override
    public void onClick(View v) {
        // The tracker records the click before the early return, so ignored views are still
        // tracked.
        Tracker.onClick(v);
        Object tag = v.getTag();
        // Views whose tag is not an AccountAdapter holder are ignored.
        if (!(tag instanceof AccountAdapter.ViewHolder)) {
            return;
        }
        AccountAdapter.ViewHolder holder = (AccountAdapter.ViewHolder) tag;
        final IconBean iconBean = holder.bean;
        // getAdapterPosition gives the holder's current position, which can differ from the
        // bind-time position stored in the holder.
        int pos = holder.getAdapterPosition();
        // Adapter clicks always use area style 3, which skips the extra reportClick and
        // reportClickWithFunction calls guarded below.
        handleBeanClick(iconBean, pos, 3);
    }

    /**
     * Dispatches on keyName and does nothing for unknown keys. A null keyName would throw a
     * NullPointerException from the string switch.
     */
    protected void handleBeanClick(final IconBean iconBean, int position, int biAreaStyle) {
        switch (iconBean.keyName) {
            case "MY_ACCOUNTS": {
                reportEvent(210, "");
                // Clears the red-point preference flag before the game account screen opens.
                SharedPrefsHelper.open(context, "sp_permission_guide").putBoolean2("sp_key_buy_google_account_red_point", false);
                GameAccountActivity.start(context);
                // Style 3, the adapter's style, skips this extra click report.
                if (biAreaStyle != 3) {
                    reportClick("",
                            "",
                            "");
                }
                break;
            }
            case "ADD_GP_ACCOUNT": ///添加谷歌账号
                reportEvent(202, "");
                showGoogleAccountDialog(context, iconBean.keyName, biAreaStyle);
                break;
            case "BUY_ACCOUNT": //购买谷歌账号
                reportEvent(203, "");
                // Style 2 reports the page name alone as the button value, while other styles
                // append the fixed button label. The last argument is null for styles 1 and 3 and
                // the page name otherwise.
                if (2 == biAreaStyle) {
                    BiUploadHelper.getInstance().reportClickWithDialog("", eventPageName(biAreaStyle), "",
                            pageDes.firstPage + "",
                            "进入帐号购买页面",
                            (biAreaStyle == 1 || biAreaStyle == 3) ? null : pageDes.firstPage + "");
                } else {
                    BiUploadHelper.getInstance().reportClickWithDialog("", eventPageName(biAreaStyle), "",
                            pageDes.firstPage + "_" + "启动栏下方_购买谷歌账号按钮",
                            "进入帐号购买页面",
                            (biAreaStyle == 1 || biAreaStyle == 3) ? null : pageDes.firstPage + "");
                }
                BuyGameAccountActivity.startPage(context);
                break;
            case "MODIFY_ACCOUNT": ///修改谷歌账号
                reportEvent(205, "");
                // Records that the user went to modify the account. The notice dialog reads this
                // flag when building its content to choose its text and buttons.
                SharedPrefsHelper.open(context, "sp_total_info").putBoolean2("sp_key_modify_google_account", true);
                Intent intent = new Intent(context, ChangeAccountActivity.class);
                context.startActivity(intent);
                if (biAreaStyle != 3) {
                    reportClickWithFunction(pageDes.firstPage + "",
                            pageDes.firstPage + "",
                            "");
                }
                break;
            case "GOOGLE_PAY_WAY": ///谷歌付款方式
                reportEvent(208, "");
                showGoogleAccountDialog(context, iconBean.keyName, biAreaStyle);
                break;
            case "NEWBIE_GUIDE": ///新手引导
                if (biAreaStyle != 3) {
                    reportClick("",
                            "",
                            "");
                }
                reportEvent(201, "");
                // Reuses the intent variable declared in the MODIFY_ACCOUNT case, since switch
                // cases share one scope; it is assigned fresh here.
                intent = new Intent(context, CommonWebViewActivity.class);
                intent.putExtra("src", 5);
                intent.putExtra("title", ResourceUtil2.getStringByName(context, "new_hand_guide"));
                context.startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Every event uses the same fixed category number, and only the position varies per key; for
     * example 202 is the ADD_GP_ACCOUNT click.
     */
    protected void reportEvent(int eventPosition, String desc) {
        StatisticsManager2.getInstance().track(context, 124000, eventPosition, desc);
    }

    /**
     * Three preference flags choose the path. If the notice has not been shown yet and either
     * bought flag is set, the notice dialog is shown. Otherwise ADD_GP_ACCOUNT sends the
     * add-account broadcast and GOOGLE_PAY_WAY starts the wrapper's loading directly. The dialog's
     * show listener sets the shown flag, so the dialog path is taken only until the dialog has
     * been shown once.
     */
    private void showGoogleAccountDialog(Context context, final String keyName, int biAreaStyle) {
        boolean isBuyAccount = SharedPrefsHelper.open(context.getApplicationContext(), "sp_total_info").getBoolean("sp_key_bought_google_account", false);
        boolean isModify = SharedPrefsHelper.open(context.getApplicationContext(), "sp_total_info").getBoolean("sp_key_modify_google_account_is_show", false);
        boolean isBuyAccountDown = SharedPrefsHelper.open(context.getApplicationContext(), "sp_total_info").getBoolean("sp_key_bought_google_account_down", false);
        // One-element array so the anonymous dialog class can record which variant it built; 1
        // means the two-button variant. It is read after show() to decide whether to report a
        // dialog show.
        final int[] flag = new int[1];
        Log.d("AccountClickHandler", "page  " + pageDes.toString());
        // When the wrapper has lost its context, the mine fragment from MainTabNavigator becomes
        // its result host before either flow uses it.
        if (GoogleAccountViewWrapper.getInstance().isContextDetached()) {
            GoogleAccountViewWrapper.ActivityResultHost host = MainTabNavigator.getMineFragment();
            GoogleAccountViewWrapper.getInstance().setHost(host);
        }
        // This click report is sent on every call, before the branch.
        BiUploadHelper.getInstance().reportClickSimple(pageDes.firstPage,
                eventPageName(biAreaStyle),
                "",
                eventButtonName(biAreaStyle),
                "");
        if (!isModify && (isBuyAccount || isBuyAccountDown)) {
            BiUploadHelper.getInstance().reportClickSimple(
                    pageDes.firstPage,
                    eventPageName(biAreaStyle),
                    "",
                    "",
                    "");
            // The dialog is built once and kept in the field, so later calls reuse the same
            // instance.
            if (dialog == null) {
                dialog = new BaseLayoutDialog(context) {
                    @Override
                    protected void onContentReady(View view) {
                        // Read when the content is built, so the text reflects whether the user
                        // has already opened the modify screen.
                        boolean isModifyGoogleAccount = SharedPrefsHelper.open(AccountClickHandler.this.context.getApplicationContext(), "sp_total_info").getBoolean("sp_key_modify_google_account", false);
                        TextView tvContent = view.findViewById(R.id.tv_content);
                        TextView tvLeft = view.findViewById(R.id.tv_left);
                        TextView tvRight = view.findViewById(R.id.tv_right);
                        // Two-button variant: the left button confirms the change is complete and
                        // goes on with the original action, and the right opens the modify screen.
                        // The other variant hides the left button and keeps only the right.
                        if (isModifyGoogleAccount || !isBuyAccount) {
                            // The second notice string is wrapped in a green font tag, substituted
                            // into the first through String.format, then parsed as HTML.
                            tvContent.setText(Html.fromHtml(String.format(AccountClickHandler.this.context.getString(R.string.modify_google_account_notice_1), "<font color='#0F9D58'>" + AccountClickHandler.this.context.getString(R.string.modify_google_account_notice_2) + "</font>")));
                            tvLeft.setText(AccountClickHandler.this.context.getString(R.string.modify_complete));
                            // setBackground exists only from API 16; older versions fall back to
                            // setBackgroundDrawable.
                            if (Build.VERSION.SDK_INT >= 16) {
                                tvLeft.setBackground(AccountClickHandler.this.context.getResources().getDrawable(R.drawable.btn_modify_gacc_now));
                            } else {
                                tvLeft.setBackgroundDrawable(AccountClickHandler.this.context.getResources().getDrawable(R.drawable.btn_modify_gacc_now));
                            }
                            tvLeft.setTextColor(AccountClickHandler.this.context.getResources().getColor(R.color.app_text_color_white));
                            tvRight.setText(AccountClickHandler.this.context.getString(R.string.to_modify));
                            tvLeft.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Tracker.onClick(v);
                                    dismiss();
                                    BiEventClick click = new BiEventClick();
                                    click.current_page = "";
                                    click.button_name = "";
                                    click.dialog_name = "";
                                    BiUploadHelper.getInstance().reportClick(click);
                                    // ADD_GP_ACCOUNT sends the same broadcast as the direct path.
                                    // GOOGLE_PAY_WAY uses the wrapper's default loading instead of
                                    // the genre-specific showLoading.
                                    if (TextUtils.equals(keyName, "ADD_GP_ACCOUNT")) {
                                        AccountClickHandler.this.context.sendBroadcast(new Intent(AccountClickHandler.this.context.getPackageName() + ".ACTION_FUNCTION_ADD_GOOGLE_ACCOUNT"));
                                    } else if (TextUtils.equals(keyName, "GOOGLE_PAY_WAY")) {
                                        GoogleAccountViewWrapper.getInstance().showDefaultLoading(AccountClickHandler.this.context);
                                    }
                                }
                            });
                            // Marks the two-button variant so the show event below is reported.
                            flag[0] = 1;
                        } else {
                            tvContent.setText(Html.fromHtml(String.format(AccountClickHandler.this.context.getString(R.string.modify_google_account_notice_3), "<font color='#0F9D58'>" + AccountClickHandler.this.context.getString(R.string.modify_google_account_notice_2) + "</font>")));
                            tvLeft.setVisibility(View.GONE);
                            tvRight.setText(AccountClickHandler.this.context.getString(R.string.modify_immediately));
                        }
                        tvRight.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Tracker.onClick(v);
                                dismiss();
                                Intent intent = new Intent(AccountClickHandler.this.context, ChangeAccountActivity.class);
                                AccountClickHandler.this.context.startActivity(intent);
                                BiEventClick click = new BiEventClick();
                                click.current_page = "";
                                click.button_name = "";
                                click.dialog_name = "";
                                BiUploadHelper.getInstance().reportClick(click);
                            }
                        });
                        ImageView ivDismiss = view.findViewById(R.id.iv_dismiss);
                        ivDismiss.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Tracker.onClick(v);
                                dismiss();
                            }
                        });
                    }

                    @Override
                    public String getLayoutName() {
                        return "dialog_common_new_style";
                    }
                };
            }
            // Set on every call. Once the dialog shows, the shown flag makes later calls take the
            // direct path.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {
                    SharedPrefsHelper.open(AccountClickHandler.this.context.getApplicationContext(),
                            "sp_total_info")
                        .putBoolean2("sp_key_modify_google_account_is_show", true);
                }
            });
            // Keeps the reused dialog from being shown again while it is already showing or
            // attached.
            if (!dialog.isShowing() && !dialog.isAttached()) {
                dialog.show();
                // Only the two-button variant reports a dialog show event.
                if (flag[0] == 1) {
                    BiEventDialogShow biEventDialogShow = new BiEventDialogShow();
                    biEventDialogShow.current_page = "";
                    biEventDialogShow.dialog_name = "";
                    BiUploadHelper.getInstance().reportDialogShowEvent(biEventDialogShow);
                }
            }
        } else {
            if (TextUtils.equals(keyName, "ADD_GP_ACCOUNT")) {
                BiUploadHelper.getInstance().reportClickWithDialog(pageDes.firstPage,
                        eventPageName(biAreaStyle),
                        "",
                        "启动页_启动栏下方_登录谷歌账号按钮",
                        "",
                        null);
                context.sendBroadcast(new Intent(context.getPackageName() + ".ACTION_FUNCTION_ADD_GOOGLE_ACCOUNT"));
            } else if (TextUtils.equals(keyName, "GOOGLE_PAY_WAY")) {
                // event_genre stays 0 for styles other than 2 and 3. Style 2 passes 3 to
                // showLoading and style 3 passes 2.
                int event_genre = 0;
                if (biAreaStyle == 2) {
                    BiUploadHelper.getInstance().reportClickWithDialog(pageDes.firstPage,
                            null,
                            "",
                            pageDes.firstPage + "",
                            "",
                            pageDes.firstPage + "");
                    event_genre = 3;
                } else 
                if (biAreaStyle == 3) {
                    BiUploadHelper.getInstance().reportClickWithDialog(pageDes.firstPage,
                            null,
                            "",
                            "启动页_启动栏下方_谷歌付款方式按钮",
                            "",
                            null);
                    event_genre = 2;
                }
                GoogleAccountViewWrapper.getInstance().showLoading(context, event_genre);
            }
        }
    }

    /**
     * Empty or null banner and dialog values are left unset on the event instead of being sent as
     * empty strings.
     */
    public void reportClick(String dialog, String clickValue, String exposeBanner) {
        BiEventClick clickParam = new BiEventClick();
        clickParam.current_page = "";
        clickParam.button_name = clickValue;
        if (!TextUtils.isEmpty(exposeBanner)) {
            clickParam.expose_banner_area = exposeBanner;
        }
        if (!TextUtils.isEmpty(dialog)) {
            clickParam.dialog_name = dialog;
        }
        BiUploadHelper.getInstance().reportClick(clickParam);
    }

    /**
     * Unlike reportClick, button_function is always set, even when it is empty.
     */
    public void reportClickWithFunction(String dialog, String clickValue, String function) {
        BiEventClick clickParam = new BiEventClick();
        clickParam.current_page = "";
        clickParam.button_name = clickValue;
        clickParam.button_function = function;
        if (!TextUtils.isEmpty(dialog)) {
            clickParam.dialog_name = dialog;
        }
        BiUploadHelper.getInstance().reportClick(clickParam);
    }

    /**
     * Styles 1, 2 and 3 map to a string, and any other style gives null; eventButtonName below
     * follows the same rule.
     */
    private String eventPageName(int style) {
        if (style == 2) {
            return "";
        } else if (style == 1 || style == 3) {
            return "";
        } else {
            return null;
        }
    }

    private String eventButtonName(int style) {
        if (style == 2) {
            return "";
        } else if (style == 1 || style == 3) {
            return "";
        } else {
            return null;
        }
    }

    /**
     * Created on first use in showGoogleAccountDialog and reused for the handler's lifetime.
     */
    private BaseLayoutDialog dialog;
}
