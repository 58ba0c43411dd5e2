/*
 * Bottom-sheet dialog that shows the accounts returned by GSUtil.getAllAccounts in a horizontal
 * strip above a list of action entries. onContentReady first fills the strip with only an add
 * placeholder. It then loads the real accounts on a serial background pool and swaps them in on
 * the main thread, with the first account marked active. Tapping the placeholder either shows a
 * modify reminder or starts adding an account, depending on three shared-preference flags; tapping
 * another account only moves the active flag. The delete button removes the active account after
 * confirmation, through an AccountPresenter wired to a no-op callback. Action taps are forwarded
 * to the ActionClickListener given to the constructor.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.appstore.recommend.common.WrapLinearLayoutManager;
import com.galtenor.kxqp.gs.base.BaseDialog;
import com.galtenor.kxqp.gs.base.BaseLayoutDialog;
import com.galtenor.kxqp.gs.bean.IconBean;
import com.galtenor.kxqp.ui.base.adapter.ItemClickListener;
import com.galtenor.kxqp.gs.dialog.RegionSelectDialog;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.launch.ErrorConsumer;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.account.AccountItem;
import com.galtenor.kxqp.gs.ui.account.AccountPresenter;
import com.galtenor.kxqp.gs.ui.gaccount.ChangeAccountActivity;
import com.galtenor.kxqp.gs.ui.mine.GoogleAccountViewWrapper;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.ui.util.TextViewUtils;
import com.galtenor.kxqp.ui.base.adapter.MessageItemDecoration;
import com.zero.support.core.AppContext;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * 启动页谷歌账号dialog
 */
public class GoogleAccountDialog extends BaseLayoutDialog {
    /**
     * Adapter for the account strip. Its list keeps the add placeholder at index 0, followed by
     * the loaded accounts, and the item with active set is the one the delete button targets.
     */
    private GoogleAccountAdapter accountAdapter;
    /**
     * Told about every tap on the action list before the dialog decides whether to close. It may
     * be null, which the click handler checks.
     */
    private ActionClickListener listener;
    /**
     * Created in onContentReady and used here only to remove accounts; its view callback ignores
     * every result.
     */
    private AccountPresenter accountManager;
    private List<IconBean> iconBeans;
    /**
     * Supplies page names for analytics. It must be set before the delete button or the add
     * entry's login path is used, since both read its fields without a null check.
     */
    private PageDes pageDes;
    private ImageView waterMarkView;
    private Button deleteButton;

    /**
     * Reminder dialog that is created on the first add tap that qualifies and reused on later
     * calls.
     */
    private BaseLayoutDialog modifyDialog;

    public void setPageDes(PageDes pageDes) {
        this.pageDes = pageDes;
    }

    /**
     * Receives the tapped view, item and position, plus the dialog's single DialogCallback
     * instance.
     */
    public interface ActionClickListener<T> {
        void onItemAction(View view, T item, int position, DialogCallback callback);
    }

    /**
     * Marker interface with no methods; one instance of it is passed to every ActionClickListener
     * call.
     */
    public interface DialogCallback {

    }

    private DialogCallback callback = new DialogCallback() {
    };

    public GoogleAccountDialog(Context context, List<IconBean> iconBeanList, ActionClickListener listener) {
        super(context);
        this.listener = listener;
        // Copying into a new list lets onContentReady remove hidden entries without touching the
        // caller's list.
        iconBeans = new ArrayList<>();
        iconBeans.addAll(iconBeanList);
    }

    @Override
    protected void onContentReady(View contentView) {
        // Bottom gravity, together with the match-parent width from getDialogWidth, lays the
        // window out along the screen's lower edge, using the animation style looked up by name.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(ResourceUtil2.getStyle(context, "main_menu_animstyle"));

        waterMarkView = (ImageView) TextViewUtils.findView("iv_water_mark", contentView);
        RecyclerView recyclerAccount = (RecyclerView) TextViewUtils.findView("recycler_google_account", contentView);
        RecyclerView recyclerIcon = (RecyclerView) TextViewUtils.findView("recycler_google_action", contentView);
        deleteButton = (Button) TextViewUtils.findView("btn_delete_current", contentView);

        recyclerAccount.setLayoutManager(new WrapLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Until the background load below replaces the data, the strip shows only the add
        // placeholder.
        final List<AccountItem> accountItems = new ArrayList<>();
        AccountItem addAccount = new AccountItem();
        accountItems.add(addAccount);
        accountAdapter = new GoogleAccountAdapter(getContext(), accountItems);
        accountAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, Object o, int position) {
                // Position 0 is the add placeholder; showModifyDialog decides which path it takes.
                if (position == 0) {//add account
                    showModifyDialog((Activity)context);
                } else if (o instanceof AccountItem) {//switch account
                    // Every active flag is cleared first, so afterwards exactly one item is
                    // marked: the one tapped. The delete button later acts on whichever item
                    // carries the flag.
                    if (!ListUtil.isEmpty(accountAdapter.getData())) {
                        for (AccountItem item: accountAdapter.getData()) {
                            item.active = false;
                        }
                    }
                    AccountItem item = (AccountItem) o;
                    item.active = true;
                    accountAdapter.notifyDataSetChanged();

                    // The toast's y offset is the content height plus 10dp, measured from the
                    // bottom, so it appears above the sheet rather than behind it.
                    ToastUtil.showToast(context, ResourceUtil2.getString(context, "toast_switch_account_tips"),
                            Gravity.BOTTOM, 0, getContentView().getHeight() + DensityUtil.dp2px(10f));
                }
            }
        });

        // The initial list is only a trigger: map ignores it and calls loadAccounts on the serial
        // pool, then the result is applied on the main thread. An error goes to ErrorConsumer and
        // leaves the placeholder-only list in place.
        Observable.just(accountItems)
                .observeOn(Schedulers.from(ThreadPool.getSerialThreadPool()))
                .map(new Function<List<AccountItem>, List<AccountItem>>() {
                            @Override
                            public List<AccountItem> apply(List<AccountItem> lists) throws Exception {
                                return loadAccounts();
                            }
                        }
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<AccountItem>>() {
                    @Override
                    public void accept(List<AccountItem> list) throws Exception {
                        // The size includes the placeholder, so a size of 1 means no real account
                        // was loaded and the delete button gets the muted color.
                        updateDeleteButtonColor(list != null ? list.size() : 0);
                        accountAdapter.setData(list);
                    }
                }, new ErrorConsumer());

        recyclerAccount.setAdapter(accountAdapter);
        // With an EmptyAccountCallback as its view, the presenter's results are ignored, so the
        // strip is updated by hand after each removal.
        accountManager = new AccountPresenter(new EmptyAccountCallback(), context);

        //初始化底部按钮列表
        recyclerIcon.setLayoutManager(new LinearLayoutManager(getContext()));
        // Entries not marked for display are dropped, along with the ADD_GP_ACCOUNT and
        // NEWBIE_GUIDE keys. Removing through the iterator avoids a
        // ConcurrentModificationException during the walk.
        if (!ListUtil.isEmpty(iconBeans)) {
            ListIterator<IconBean> iterator = iconBeans.listIterator();
            while (iterator.hasNext()) {
                IconBean item = iterator.next();
                if (!item.display || TextUtils.equals("ADD_GP_ACCOUNT", item.keyName) || TextUtils.equals("NEWBIE_GUIDE", item.keyName)) {
                    iterator.remove();
                }
            }
        }
        final GoogleActionAdapter actionAdapter = new GoogleActionAdapter(getContext(), iconBeans);
        // Making the row buttons non-clickable lets taps reach the row, whose item listener below
        // handles them.
        actionAdapter.setClickable(false);
        actionAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, Object o, int position) {
                // The outer listener is always told first. The dialog then closes for every
                // IconBean except GOOGLE_PAY_WAY, and for any item that is not an IconBean.
                if (listener != null) {
                    listener.onItemAction(v, o, position, callback);
                }
                if (o instanceof IconBean) {
                    IconBean iconBean = ((IconBean) o);
                    if (!TextUtils.equals(iconBean.keyName, "GOOGLE_PAY_WAY")) {
                        dismiss();
                    }
                    // For MY_ACCOUNTS the rows are rebound after dismissing, which re-evaluates
                    // the red point.
                    if(TextUtils.equals(iconBean.keyName, "MY_ACCOUNTS")){
                        actionAdapter.notifyDataSetChanged();
                    }
                } else {
                    dismiss();
                }
            }
        });
        // Rows are separated by 1dp light-grey dividers.
        recyclerIcon.addItemDecoration(new MessageItemDecoration(DensityUtil.dpToPx(context, 1.0F), Color.parseColor("#F5F5F5"), new String[0]));
        recyclerIcon.setAdapter(actionAdapter);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // A what value of 11 marks a deletion, both in showDeleteConfirm and in its
                // positive callback.
                Message message = new Message();
                message.what = 11;
                AccountItem selected = null;
                List<AccountItem> items = accountAdapter.getData();
                // If no item is active, no confirmation is shown, but the analytics report and the
                // refresh below still run.
                if (!ListUtil.isEmpty(items)) {
                    for (AccountItem item: items) {
                        if (item.active) {
                            selected = item;
                            break;
                        }
                    }
                    if (selected != null) {
                        message.obj = selected;
                        showDeleteConfirm(message);
                    }
                }

                // This report and the refresh run on every tap, before the user has answered the
                // confirmation.
                BiEventClick eventClick = new BiEventClick();
                eventClick.current_page = pageDes.firstPage;
                eventClick.button_name = "删除当前谷歌账号";
                eventClick.expose_banner_area = "底部谷歌帐号区";
                BiUploadHelper.getInstance().reportClick(eventClick);

                refreshActionView(contentView.getContext(), actionAdapter);
            }
        });

    }

    /**
     * Broadcasts an action made of the package name plus a fixed suffix so other screens can
     * redraw their icons, then rebinds this dialog's action rows when an adapter is given.
     */
    public void refreshActionView(Context context, GoogleActionAdapter actionAdapter) {
        //通知外面刷新icon
        Intent intent = new Intent();
        intent.setAction(context.getPackageName() + "refresh_google_action_view");
        context.sendBroadcast(intent);
        if(actionAdapter != null){
            actionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on the background pool. It marks the first returned account active and then inserts a
     * new placeholder at index 0. For example, accounts A and B give [placeholder, A (active), B],
     * and a null or empty result gives [placeholder].
     */
    private List<AccountItem> loadAccounts() {
        List<AccountItem> list = GSUtil.getAllAccounts();
        if (list == null) {
            list = new ArrayList<>();
        }
        if (!ListUtil.isEmpty(list)) {
            AccountItem active = list.get(0);
            if (active != null) {
                active.active = true;
            }
        }
        list.add(0, new AccountItem());
        return list;
    }

    /**
     * Builds and shows a RegionSelectDialog for the message. A what of 7 passes dialog_with_image
     * as the message id, and only a what of 11 fills in text.
     */
    private void showDeleteConfirm(Message message) {
        // 显示删除提示
        String messageId = null;
        if (message.what == 7) {
            messageId = "dialog_with_image";
        }

        final RegionSelectDialog dialog = new RegionSelectDialog(getContext(),
                ResourceUtil2.getStyle(getContext(), "theme_dialog_no_title2"), messageId);
        dialog.setCallback(new BaseDialog.DialogCallback() {
            @Override
            public void onPositive(int type, Message data, int from) {
                // The account is removed through the presenter, and the item is dropped from the
                // adapter's list instead of reloading. The last remaining item is then marked
                // active: [placeholder, A, B] with A deleted becomes [placeholder, B] with B
                // active. When only the placeholder is left, size 1 fails the check, so it is not
                // marked.
                if (type == 11) {
                    AccountItem item = (AccountItem) data.obj;
                    accountManager.removeAccount(0, item.account, item.name);
                    List<AccountItem> list = accountAdapter.getData();
                    if (list != null) {
                        list.remove(item);
                    }
                    if (list != null && list.size() > 1) {
                        list.get(list.size() - 1).active = true;
                    }
                    // 更新删除按钮颜色
                    updateDeleteButtonColor(list != null ? list.size() : 0);
                    accountAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNegative(int type, Message data, int from) {

            }
        });

        // When the account name is empty, the dialog shows the raw account_delete_content string
        // with an empty ok label and no cancel text.
        if (!dialog.isShowing()) {
            String contentMessage = "";
            String cancelText = null;
            String okText = "";
            if (message.what == 11) {
                contentMessage = ResourceUtil2.getString(context, "account_delete_content");
                AccountItem item = (AccountItem) message.obj;
                if (!TextUtils.isEmpty(item.account.name)) {
                    String strAppName = ResourceUtil2.getString(context, "app_name");
                    // The name is masked by StringUtils.maskString with "***" and 2, then placed
                    // into the template together with the app name.
                    contentMessage = StringUtils.format2(contentMessage, new String[]{StringUtils.maskString(item.account.name, "***", 2), strAppName});
                    cancelText = ResourceUtil2.getString(context, "dialog_cancel");
                    okText = ResourceUtil2.getString(context, "dialog_sure");
                }
            }
            // The dialog is shown before its type, message and texts are set, so those setters act
            // on a dialog already on screen.
            dialog.show();

            if (ThemeColors.isDarkMode(context)) {
                dialog.setPositiveTextColor(ThemeColors.textColor);
                dialog.setNegativeTextColor(ThemeColors.textColor);
            }
            // Type and message come back through onPositive, where type 11 triggers the removal.
            dialog.setType(message.what);
            dialog.setResultMessage(message);
            dialog.setMessage(contentMessage);
            dialog.updateDownloadButtons(true, okText, cancelText);
        }
    }

    /**
     * Decides what the add entry does. If the reminder was never shown and either bought-account
     * flag is set, the reminder is shown; otherwise the click is reported, adding a Google account
     * starts and this dialog closes.
     */
    private void showModifyDialog(Activity activity) {
        boolean map = SharedPrefsHelper.open(context.getApplicationContext(), "sp_total_info").getBoolean("sp_key_bought_google_account", false);
        boolean showed = SharedPrefsHelper.open(context.getApplicationContext(), "sp_total_info").getBoolean("sp_key_modify_google_account_is_show", false);
        boolean boughtDown = SharedPrefsHelper.open(context.getApplicationContext(), "sp_total_info").getBoolean("sp_key_bought_google_account_down", false);

        // One-element array that the anonymous dialog can write to: it is set to 1 when the
        // two-button variant is built. The show event below is reported only when it reads 1.
        final int[] type = new int[1];
        if (!showed && (map || boughtDown)) {
            if (modifyDialog == null) {
                // Built once and then reused, so its content keeps the map value and type array
                // captured by the call that created it.
                modifyDialog = new BaseLayoutDialog(activity) {
                    @Override
                    protected void onContentReady(View contentView) {
                        boolean modify_gacc = SharedPrefsHelper.open(context.getApplicationContext(), "sp_total_info").getBoolean("sp_key_modify_google_account", false);

                        TextView tvContent = contentView.findViewById(R.id.tv_content);
                        TextView tvLeft = contentView.findViewById(R.id.tv_left);
                        TextView tvRight = contentView.findViewById(R.id.tv_right);

                        // When the account was bought but sp_key_modify_google_account is unset,
                        // the left button is hidden and only the right one stays. Otherwise both
                        // show, and the left one closes the reminder and reports a "done" click.
                        if (!modify_gacc && map) {
                            tvLeft.setVisibility(View.GONE);
                            tvRight.setText(context.getString(R.string.modify_immediately));
                            // The highlighted phrase is wrapped in a green font tag, inserted into
                            // the notice template with String.format, and rendered by
                            // Html.fromHtml.
                            tvContent.setText(Html.fromHtml(String.format(context.getString(R.string.modify_google_account_notice_3),
                                    "<font color='#0F9D58'>" + context.getString(R.string.modify_google_account_notice_2) + "</font>")));
                        } else {
                            tvContent.setText(Html.fromHtml(String.format(context.getString(R.string.modify_google_account_notice_1),
                                    "<font color='#0F9D58'>" + context.getString(R.string.modify_google_account_notice_2) + "</font>")));
                            tvLeft.setText(context.getString(R.string.modify_complete));
                            // setBackground exists from API 16; older releases use
                            // setBackgroundDrawable.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                tvLeft.setBackground(context.getResources().getDrawable(R.drawable.btn_modify_gacc_now));
                            } else {
                                tvLeft.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_modify_gacc_now));
                            }
                            tvLeft.setTextColor(context.getResources().getColor(R.color.app_text_color_white));
                            tvRight.setText(context.getString(R.string.to_modify));
                            tvLeft.setOnClickListener(new View.OnClickListener() {
                                                          @Override
                                                          public void onClick(View v) {
                                                              Tracker.onClick(v);
                                                              dismiss();

                                                              BiEventClick biEventClick = new BiEventClick();
                                                              biEventClick.current_page = "启动页";
                                                              biEventClick.button_name = "我已修改";
                                                              biEventClick.dialog_name = "提示修改谷歌账号初始密码弹窗";
                                                              BiUploadHelper.getInstance().reportClick(biEventClick);
                                                          }
                                                      }
                            );
                            type[0] = 1;
                        }
                        tvRight.setOnClickListener(new View.OnClickListener() {

                                                       @Override
                                                       public void onClick(View v) {
                                                           Tracker.onClick(v);
                                                           // Here dismiss closes the reminder itself, not the
                                                           // account dialog, before opening
                                                           // ChangeAccountActivity.
                                                           dismiss();
                                                           context.startActivity(new Intent(context, ChangeAccountActivity.class));

                                                           BiEventClick biEventClick = new BiEventClick();
                                                           biEventClick.current_page = "启动页";
                                                           biEventClick.button_name = "前往修改";
                                                           biEventClick.dialog_name = "提示修改谷歌账号初始密码弹窗";
                                                           BiUploadHelper.getInstance().reportClick(biEventClick);
                                                       }
                                                   }
                        );
                        contentView.findViewById(R.id.iv_dismiss).setOnClickListener(new View.OnClickListener() {

                                                                                         @Override
                                                                                         public void onClick(View v) {
                                                                                             Tracker.onClick(v);
                                                                                             dismiss();
                                                                                         }
                                                                                     }
                        );

                    }

                    @Override
                    public String getLayoutName() {
                        return "dialog_common_new_style";
                    }
                };
            }
            // The shown flag is saved only once the reminder actually appears, so later add taps
            // take the login path in the else branch.
            modifyDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    //对话框显示时更新
                    SharedPrefsHelper.open(context.getApplicationContext(), "sp_total_info").putBoolean2("sp_key_modify_google_account_is_show", true);
                }
            });
            // Showing is skipped when the host activity is null or finishing.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Keeps the reused reminder from being shown a second time while it is still showing
            // or attached.
            if (!modifyDialog.isShowing() && !modifyDialog.isAttached()) {
                modifyDialog.show();

                if (type[0] == 1) {
                    BiEventDialogShow dialog_show = new BiEventDialogShow();
                    dialog_show.current_page = "启动页";
                    dialog_show.dialog_name = "提示修改谷歌账号初始密码弹窗";
                    BiUploadHelper.getInstance().reportDialogShowEvent(dialog_show);
                }
            }
        } else {
            // Reports the click using page names from pageDes, starts adding an account through
            // the shared wrapper, and closes this dialog.
            BiUploadHelper.getInstance().reportClickWithDialog(
                    pageDes.firstPage,
                    pageDes.secondArea,
                    pageDes.firstPage + "主页",
                    "_中间登录谷歌账号弹窗_登录谷歌账号按钮",
                    "进入谷歌账号登录页",
                    pageDes.firstPage + "_中间登录谷歌账号弹窗");
            GoogleAccountViewWrapper.getInstance().addGoogleAccount();
            dismiss();
        }
    }

    /**
     * 更新谷歌账号删除按钮颜色
     */
    public void updateDeleteButtonColor(int size) {
        // Does nothing until onContentReady has found the button.
        if (deleteButton == null) {
            return;
        }
        // Sizes include the placeholder, so more than 1 means a real account exists and the text
        // is black. Size 1, the placeholder alone, gets the muted header color.
        if (size > 1) {
            deleteButton.setTextColor(AppContext.getApplication().getResources().getColor(R.color.black));
        } else {
            deleteButton.setTextColor(AppContext.getApplication().getResources().getColor(R.color.add_header_text_color));
        }
    }

    @Override
    protected int getDialogWidth(WindowManager windowManager) {
        // The window spans the full width and, with bottom gravity, sits along the lower edge.
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * No animation resource is returned here; the window animation style is set in onContentReady.
     */
    public int getShowAnimRes() {
        return 0;
    }

    public int getDismissAnimRes() {
        return 0;
    }

    @Override
    public String getLayoutName() {
        // The ids that onContentReady looks up by name must exist in this layout.
        return "dialog_google_account";
    }
}
