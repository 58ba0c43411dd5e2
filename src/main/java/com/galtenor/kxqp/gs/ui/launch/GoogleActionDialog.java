/*
 * Shows a full-width bottom dialog for managing Google accounts, with a horizontal strip of
 * accounts and a vertical list of actions. initView wires both lists; the account list starts with
 * a single blank entry, is filled on a serial background thread by getGoogleAccountList, and is
 * refreshed on the main thread. Tapping the leading entry runs showGuideModifyGoogleAccount, which
 * either shows a guide dialog gated by stored flags or starts adding an account. The delete button
 * confirms through showCustomDialog and removes the selected account through AccountPresenter,
 * while action taps are forwarded to the caller's listener before the dialog usually closes.
 */
package com.galtenor.kxqp.gs.ui.launch;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.appstore.recommend.common.WrapLinearLayoutManager;
import com.galtenor.kxqp.gs.base.BaseDialog;
import com.galtenor.kxqp.gs.base.CommonDialog;
import com.galtenor.kxqp.gs.bean.IconBean;
import com.galtenor.kxqp.gs.dialog.CustomGameDialog;
import com.galtenor.kxqp.gs.helper.BiMainJarUploadHelper;
import com.galtenor.kxqp.gs.launch.ErrorConsumer;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.nozzle.OnItemClickListener;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.account.AccountPresenter;
import com.galtenor.kxqp.gs.ui.account.DataHolder;
import com.galtenor.kxqp.gs.ui.gaccount.ChangeAccountActivity;
import com.galtenor.kxqp.gs.ui.mine.GoogleAccountViewWrapper;
import com.galtenor.kxqp.gs.util.AttrUtils;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.android.app.util.resource.ViewUtils;
import com.galtenor.kxqp.ui.base.adapter.MessageItemDecoration;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class GoogleActionDialog extends CommonDialog {
    private GoogleAccountAdapter googleAccountAdapter;
    /**
     * A private copy of the caller's icon list; initView removes entries from this copy and leaves
     * the caller's list untouched.
     */
    private List<IconBean> mOriginalIconList;
    private AccountPresenter accountPresenter;
    private GoogleActionViewWrapper.OnBottomItemClickListener mOnBottomItemClickListener;
    /**
     * Created on the first qualifying tap and reused afterwards.
     */
    private CommonDialog mGuideModifyAccountDialog;
    /**
     * Must be set before a tap on the leading account entry takes the add-account path, which
     * reads its firstPage and secondArea.
     */
    private PageDes mPageDes;

    public void setPageDes(PageDes pageDes) {
        this.mPageDes = pageDes;
    }

    public GoogleActionDialog(@NonNull Context context, List<IconBean> iconBeans, GoogleActionViewWrapper.OnBottomItemClickListener onBottomItemClickListener) {
        super(context);
        mOnBottomItemClickListener = onBottomItemClickListener;
        mOriginalIconList = new ArrayList<>();
        mOriginalIconList.addAll(iconBeans);
    }

    @Override
    protected void initView(View contentView) {
        Window window = getWindow();
        // Anchors the dialog to the bottom of the screen; with the MATCH_PARENT width and zero
        // side margins below, it spans the full width.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(ResourceUtil2.getStyleId(mContext, "main_menu_animstyle"));
        RecyclerView recyclerAccount = (RecyclerView) ViewUtils.findView("recycler_google_account", contentView);
        RecyclerView recyclerAction = (RecyclerView) ViewUtils.findView("recycler_google_action", contentView);
        Button btnDeleteCurrent = (Button) ViewUtils.findView("btn_delete_current", contentView);

        recyclerAccount.setLayoutManager(new WrapLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // One blank DataHolder is placed first so that position 0 exists before accounts load.
        // getGoogleAccountList also puts a blank entry at index 0, so position 0 is the
        // add-or-modify entry in both states.
        List<DataHolder> data = new ArrayList<>();
        data.add(new DataHolder());
        googleAccountAdapter = new GoogleAccountAdapter(getContext(), data);
        googleAccountAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(View view, Object data, int position) {
                if (position == 0) {
                    showGuideModifyGoogleAccount((Activity) mContext);
                } else {
                    if (data instanceof DataHolder) {
                        // Single selection: every holder is cleared before the tapped one is
                        // marked, so at most one account is selected when the delete button looks
                        // for it.
                        if (!ListUtil.isEmpty(googleAccountAdapter.getData())) {
                            for (DataHolder holder : googleAccountAdapter.getData()) {
                                holder.selected = false;
                            }
                        }
                        ((DataHolder) data).selected = true;
                        googleAccountAdapter.notifyDataSetChanged();

                        // The toast is offset by the content view's height plus 10dp, so it sits
                        // just above the dialog's content.
                        ToastUtil.showToastAt(mContext,
                                ResourceUtil2.getString(mContext, "toast_switch_account_tips"), Gravity.BOTTOM, 0,
                                getContentView().getHeight()
                                        + AttrUtils.dp2pxInt(10));
                    }
                }
            }
        });
        // The emitted list is ignored and only starts the chain. getGoogleAccountList runs on the
        // serial pool, and its result replaces the adapter data on the main thread. Any error goes
        // to ErrorConsumer, leaving the single blank entry shown.
        Observable.just(data)
                .observeOn(Schedulers.from(ThreadPool.getSerialThreadPool()))
                .map(new Function<List<DataHolder>, List<DataHolder>>() {
                    @Override
                    public List<DataHolder> apply(List<DataHolder> integers) throws Exception {
                        return getGoogleAccountList();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<DataHolder>>() {
                    @Override
                    public void accept(List<DataHolder> holderList) throws Exception {
                        googleAccountAdapter.refreshData(holderList);
                    }
                }, new ErrorConsumer());
        recyclerAccount.setAdapter(googleAccountAdapter);
        // Kept for the delete confirmation, which removes the account through it.
        accountPresenter = new AccountPresenter(new AccountViewAdapter(), mContext);

        //管理GP
        recyclerAction.setLayoutManager(new LinearLayoutManager(getContext()));

        // Drops icons not marked for display, plus the HIDE_FUNCTION_AREA, ADD_GP_ACCOUNT and
        // NEWBIE_GUIDE entries. Removing through the ListIterator avoids a
        // ConcurrentModificationException while iterating. Example: [A(display), B(hidden),
        // NEWBIE_GUIDE] leaves [A].
        if (!ListUtil.isEmpty(mOriginalIconList)) {
            for (ListIterator<IconBean> listIterator = mOriginalIconList.listIterator(); listIterator.hasNext(); ) {
                IconBean iconBean = listIterator.next();
                if (!iconBean.display) {
                    listIterator.remove();
                } else if (TextUtils.equals("HIDE_FUNCTION_AREA", iconBean.keyName)) {
                    listIterator.remove();
                } else if (TextUtils.equals("ADD_GP_ACCOUNT", iconBean.keyName)) {
                    listIterator.remove();
                } else if (TextUtils.equals("NEWBIE_GUIDE", iconBean.keyName)) {
                    listIterator.remove();
                }
            }
        }

        GoogleActionAdapter googleActionAdapter = new GoogleActionAdapter(getContext(), mOriginalIconList);
        googleActionAdapter.setLoadMoreEnabled(false);
        googleActionAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(View view, Object data, int position) {
                // The caller's listener runs first, with mIDismissNotify. Afterwards the dialog
                // closes for every item except an IconBean keyed GOOGLE_PAY_WAY, which leaves it
                // open.
                if (mOnBottomItemClickListener != null) {
                    mOnBottomItemClickListener.onClick(view, data, position, mIDismissNotify);
                }
                if (data instanceof IconBean) {
                    if (!TextUtils.equals(((IconBean) data).keyName, "GOOGLE_PAY_WAY")) {
                        dismiss();
                    }
                } else {
                    dismiss();
                }
            }
        });
        recyclerAction.addItemDecoration(new MessageItemDecoration(DensityUtil.dip2px(mContext, 1), Color.parseColor("#F5F5F5"), new String[0]));
        recyclerAction.setAdapter(googleActionAdapter);

        btnDeleteCurrent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 11 is the value positiveClick below checks before deleting.
                Message message = new Message();
                message.what = 11;
                List<DataHolder> data = googleAccountAdapter.getData();
                // Only the first selected holder is taken; if none is selected, the tap does
                // nothing.
                if (!ListUtil.isEmpty(data)) {
                    DataHolder selectedDataHolder = null;
                    for (DataHolder holder : data) {
                        if (holder.selected) {
                            selectedDataHolder = holder;
                            break;
                        }
                    }
                    if (selectedDataHolder != null) {
                        message.obj = selectedDataHolder;
                        showCustomDialog(message);
                    }
                }
            }
        });
    }

    /**
     * Runs on the serial thread pool. A null result becomes an empty list, the first real account
     * is preselected, and a blank holder is inserted at index 0 for the add-or-modify entry.
     * Example: accounts [A, B] give [blank, A(selected), B], and no accounts give [blank].
     */
    private List<DataHolder> getGoogleAccountList() {
        List<DataHolder> allAccounts = GSUtil.getAllAccounts();
        if (allAccounts == null) {
            allAccounts = new ArrayList<>();
        }
        if (!ListUtil.isEmpty(allAccounts)) {
            DataHolder dataHolder = allAccounts.get(0);
            if (dataHolder != null) {
                dataHolder.selected = true;
            }
        }
        allAccounts.add(0, new DataHolder());
        return allAccounts;
    }

    /**
     * Builds a confirmation dialog for the given message; only type 11 fills in the text and
     * button labels, and only its positive click deletes.
     */
    private void showCustomDialog(Message message) {
        int what = message.what;
        String iconResName = null;
        if (what == 7) {
            iconResName = "dialog_with_image";
        }
        CustomGameDialog dialog = new CustomGameDialog(getContext(), ResourceUtil2.getStyleId(getContext(), "theme_dialog_no_title2"), iconResName);
        dialog.setClickTypeCallBack(new BaseDialog.ClickTypeCallBack() {
            @Override
            public void positiveClick(int type, Message data, int position) {
                // Removes the account through the presenter and drops the holder from the
                // adapter's list. It then selects the last remaining entry when any account
                // besides the blank one is left. Example: deleting A from [blank, A, B] gives
                // [blank, B] with B selected, while deleting the only account leaves [blank] and
                // selects nothing new.
                if (type == 11) {
                    DataHolder dataHolder = (DataHolder) data.obj;
                    accountPresenter.removeAccount(0, dataHolder.account, dataHolder.config);
                    List<DataHolder> dataHolders = googleAccountAdapter.getData();
                    if (dataHolders != null) {
                        dataHolders.remove(dataHolder);
                    }
                    if (dataHolders != null && dataHolders.size() > 1) {
                        DataHolder dataHolder1 = dataHolders.get(dataHolders.size() - 1);
                        dataHolder1.selected = true;
                    }
                    googleAccountAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void negativeClick(int type, Message data, int position) {
            }
        });
        if (!dialog.isShowing()) {
            String content = "";
            String corner = null;
            String confirm = "";
            if (what == 11) {
                content = ResourceUtil2.getString(mContext, "account_delete_content");
                DataHolder holder = (DataHolder) message.obj;
                // With an empty account name the raw template is shown, the confirm text stays
                // empty and the cancel text stays null.
                if (!TextUtils.isEmpty(holder.account.name)) {
                    String main = holder.account.name;
                    // The masked name and the app name fill the content template in that order.
                    String hideMain = StringUtils.hideContent(main, "***", 2);
                    String appName = ResourceUtil2.getString(mContext, "app_name");
                    content = StringUtils.getContent(content, new String[]{hideMain, appName});
                    corner = ResourceUtil2.getString(mContext, "dialog_cancel");
                    confirm = ResourceUtil2.getString(mContext, "dialog_sure");
                }
            }
            dialog.show();
            if (ThemeColors.isNewSetColor(mContext)) {
                dialog.setPositiveButtonTextColor(ThemeColors.domesticAndOverseaTheme);
                dialog.setNegativeButtonTextColor(ThemeColors.domesticAndOverseaTheme);
            }

            dialog.setType(what);
            dialog.setExtraMessage(message);
            dialog.setContentText(content);
            dialog.switchButtonText(true, confirm, corner);
        }
    }

    /**
     * Reads three flags from the sp_total_info store. The guide dialog is shown only if it has not
     * been shown before and either the bought flag or the bought-down flag is set. Otherwise the
     * tap logs a click event, starts adding a Google account and closes this dialog.
     */
    private void showGuideModifyGoogleAccount(Activity activity) {
        boolean isBuy = SharedPrefsHelper.getInstance(mContext.getApplicationContext(), "sp_total_info")
                .getBoolean("sp_key_bought_google_account", false);
        boolean modifyAccountClicked = SharedPrefsHelper.getInstance(mContext.getApplicationContext(), "sp_total_info")
                .getBoolean("sp_key_modify_google_account_is_show", false);
        boolean buyDown = SharedPrefsHelper.getInstance(mContext.getApplicationContext(), "sp_total_info")
                .getBoolean("sp_key_bought_google_account_down", false);
        if (!modifyAccountClicked && (isBuy || buyDown)) {
            if (mGuideModifyAccountDialog == null) {
                mGuideModifyAccountDialog = new CommonDialog(activity) {
                    @Override
                    protected void initView(View contentView) {
                        boolean modifyAcct = SharedPrefsHelper.getInstance(mContext.getApplicationContext(), "sp_total_info")
                                .getBoolean("sp_key_modify_google_account", false);

                        TextView tvContent = contentView.findViewById(R.id.tv_content);
                        TextView tvLeft = contentView.findViewById(R.id.tv_left);
                        TextView tvRight = contentView.findViewById(R.id.tv_right);
                        // If the modify flag is already set, or only the bought-down flag holds,
                        // both buttons appear and the left one just closes the guide. Otherwise
                        // the left button is hidden and only the modify action remains.
                        if (modifyAcct || !isBuy) {
                            tvContent.setText(Html.fromHtml(String.format(mContext.getString(R.string.modify_google_account_notice_1),
                                    "<font color='#0F9D58'>" + mContext.getString(R.string.modify_google_account_notice_2) + "</font>")));
                            tvLeft.setText(mContext.getString(R.string.modify_complete));
                            // setBackground exists only from API 16; older versions use the
                            // deprecated setBackgroundDrawable.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                tvLeft.setBackground(mContext.getResources().getDrawable(R.drawable.btn_modify_gacc_now));
                            } else {
                                tvLeft.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.btn_modify_gacc_now));
                            }
                            tvLeft.setTextColor(mContext.getResources().getColor(R.color.app_text_color_white));
                            tvRight.setText(mContext.getString(R.string.to_modify));
                            tvLeft.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dismiss();
                                }
                            });
                        } else {
                            tvLeft.setVisibility(View.GONE);
                            tvRight.setText(mContext.getString(R.string.modify_immediately));
                            tvContent.setText(Html.fromHtml(String.format(mContext.getString(R.string.modify_google_account_notice_3),
                                    "<font color='#0F9D58'>" + mContext.getString(R.string.modify_google_account_notice_2) + "</font>")));
                        }

                        tvRight.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // dismiss() here resolves to the anonymous CommonDialog's own
                                // inherited method, so only the guide closes before
                                // ChangeAccountActivity starts, and GoogleActionDialog stays open.
                                dismiss();
                                mContext.startActivity(new Intent(mContext, ChangeAccountActivity.class));
                            }
                        });

                        ImageView ivDismiss = contentView.findViewById(R.id.iv_dismiss);
                        ivDismiss.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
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
            // Setting the shown flag on first display makes later taps skip the guide and take the
            // add-account branch. The listener is set again on every qualifying call.
            mGuideModifyAccountDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    SharedPrefsHelper.getInstance(mContext.getApplicationContext(), "sp_total_info")
                            .putBoolean("sp_key_modify_google_account_is_show", true);
                }
            });
            // Checked after the dialog is built, so a finishing activity still gets the cached
            // instance, but nothing is shown.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Prevents a second show when the guide is already visible or attached.
            if (!mGuideModifyAccountDialog.isShowing() && !mGuideModifyAccountDialog.isAttachToWindow()) {
                mGuideModifyAccountDialog.show();
            }
        } else {
            BiMainJarUploadHelper.getInstance().uploadClickEvent(mPageDes.firstPage,
                    mPageDes.secondArea, "主页", "登陆Google帐号副号", "去登陆Google帐号");
            GoogleAccountViewWrapper.getInstance().addGoogleAccount();
            dismiss();
        }
    }

    @Override
    protected int getDialogWidth(WindowManager mWindowManager) {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    public String getLayoutName() {
        return "dialog_google_account";
    }

    @Override
    public int getMarginLeft() {
        return 0;
    }

    @Override
    public int getMarginRight() {
        return 0;
    }

    /**
     * An empty notifier instance handed to the bottom-item listener on every action tap; the
     * interface declares no methods.
     */
    private IDismissNotify mIDismissNotify = new IDismissNotify() {
    };

    public interface IDismissNotify {

    }
}
