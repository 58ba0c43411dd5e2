/*
 * Shows the long-press menu for a launcher app as a full-width popup at the bottom of the screen
 * and routes taps on it to a GameItemMenu. showMenu stores the app and list position on
 * gameItemMenu and asks MenuBuilder to load. The builder calls back onMenuLoaded, which creates
 * the popup once and reuses it, rebinds header and rows, shows the popup over the activity window
 * and reports a dialog-show event. Each bound view carries its menu tag and the app under two
 * view-tag keys, so onClick can dispatch from the tapped view alone. The remaining public methods
 * forward directly to GameItemMenu, and the context must be an Activity because onMenuLoaded casts
 * it.
 */
package com.galtenor.kxqp.gs.ui.component.launcher.dialog.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventContent;
import com.mibelor.bytedancebi.bean.BiEventDialogShow;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.bytedancebi.labels.BiLabels;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bean.OpenVipContentBean;
import com.galtenor.kxqp.gs.adapter.AdapterHelper;
import com.galtenor.kxqp.gs.callback2.AppInfoCallback;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.helper.PipModeHelper;
import com.galtenor.kxqp.gs.ui.component.launcher.dialog.menu.bean.MenuBean;
import com.galtenor.kxqp.gs.ui.component.launcher.dialog.menu.bean.MenuHeaderBean;
import com.galtenor.kxqp.gs.ui.component.launcher.dialog.menu.bean.MenuItemBean;
import com.galtenor.kxqp.gs.ui.home.DownloadHelper;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GlideUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.view.other.SwitchButton;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.List;

public class MenuPopWindow implements View.OnClickListener, MenuBuilder.MenuCallback {
    private Context context;
    private PopupWindow popupWindow;
    /**
     * View-tag keys are resource ids. This one holds the menu tag string, or "header" for the
     * header view.
     */
    private static final int tagIdKey = R.id.launcher_menu_item_tag_id;
    /**
     * Holds the GaltenorAppInfo the view was bound for, so a click acts on that app.
     */
    private static final int infoTagKey = R.id.launcher_menu_item_tag_app_info;
    /**
     * State shared with the popup: currentApp, position and popupWindow are written here and read
     * by GameItemMenu.
     */
    private GameItemMenu gameItemMenu;
    private PageDes pageDes;
    private MenuBuilder menuBuilder;

    public MenuPopWindow(Context context, DownloadHelper downloadHelper, PageDes pageDes, AppInfoCallback callback) {
        this.context = context;
        this.menuBuilder = new MenuBuilder(context);
        this.pageDes = pageDes;
        gameItemMenu = new GameItemMenu(context, downloadHelper, pageDes, callback);
    }

    /**
     * 长按弹出的菜单
     * @param position 列表位置
     * @param app 应用信息
     */
    public void showMenu(int position, GaltenorAppInfo app) {
        // currentApp must be set before loadMenu, because the builder calls onMenuLoaded
        // synchronously and that method reads it. The builder keeps whatever allowMovePosition was
        // last set through showMenuWithMovePosition.
        gameItemMenu.currentApp = app;
        gameItemMenu.position = position;
        menuBuilder.loadMenu(app, this);
    }

    public void showMenuWithMovePosition(int position, GaltenorAppInfo app, boolean allowMovePosition) {
        gameItemMenu.currentApp = app;
        gameItemMenu.position = position;
        // The flag stays on the builder, so it also applies to later plain showMenu calls.
        menuBuilder.setAllowMovePosition(allowMovePosition);
        menuBuilder.loadMenu(app, this);
    }

    /**
     * Broadcasts show-shadow at once and hide-shadow when the popup is dismissed. Each show
     * replaces the previous dismiss listener.
     */
    private void attachShadowDismissListener(Context context, PopupWindow popupWindow) {
        Intent updateIntent = new Intent("action.show.window.shadow");
        LocalBroadcastManager.getInstance(context).sendBroadcast(updateIntent);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Intent updateIntent = new Intent("action.hide.window.shadow");
                LocalBroadcastManager.getInstance(context).sendBroadcast(updateIntent);
            }
        });
    }

    private PopupWindow createPopupWindow(Context context) {
        View root = View.inflate(context, R.layout.play_launcher_cell_menu, null);
        // Full width, content height and focusable.
        PopupWindow pw = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw.setAnimationStyle(R.style.main_menu_animstyle);
        return pw;
    }

    /**
     * A null header hides the header view. Otherwise the view is tagged "header", so a tap opens
     * the app detail, and an exposure event is reported on every bind.
     */
    private void bindHeader(View contentView, MenuHeaderBean menuHeaderBean, GaltenorAppInfo appInfo) {
        View headerRoot = contentView.findViewById(R.id.cell_menu_header);
        if (menuHeaderBean == null) {
            headerRoot.setVisibility(View.GONE);
        } else {
            headerRoot.setVisibility(View.VISIBLE);
            headerRoot.setTag(tagIdKey, "header");
            headerRoot.setTag(infoTagKey, appInfo);

            //上报头部曝光
            BiEventContent content = new BiEventContent();
            content.current_page = pageDes.firstPage;
            content.expose_banner_area = BiLabels.StorePageLabels.launchLongPressPopup;
            content.game_packagename = appInfo.appPackageName;
            BiUploadHelper.getInstance().reportContentSilently(content);

            headerRoot.setOnClickListener(this);
            TextView title = contentView.findViewById(R.id.cell_menu_header_title);
            ImageView icon = contentView.findViewById(R.id.cell_menu_header_image);
            TextView version = contentView.findViewById(R.id.cell_menu_header_app_version);
            title.setText(menuHeaderBean.title);
            GlideUtil.loadAppIcon(context, appInfo, icon);
            // Despite its name, this is true when the version is empty, and in that case the
            // version text is hidden.
            boolean versionVisibility = TextUtils.isEmpty(menuHeaderBean.version);
            version.setVisibility(versionVisibility ? View.GONE : View.VISIBLE);
            if (!versionVisibility) {
                version.setText(menuHeaderBean.version);
            }
        }
    }

    private void bindItems(ViewGroup parent, List<MenuItemBean> items, GaltenorAppInfo appInfo) {
        if (items == null) return;
        // Rows are rebuilt from scratch on each bind, so views from the previous app do not
        // remain.
        parent.removeAllViews();
        int lid = R.layout.play_launcher_cell_menu_item;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        int size = items.size();
        for (int i = 0; i < size; i++) {
            View view = inflater.inflate(lid, parent, false);
            parent.addView(view);
            // Binds one menu row, despite the method's name.
            bindHeaderItem(view, items.get(i), appInfo);
        }
    }

    /**
     * 绑定单个菜单项：图标、标题、小窗模式开关与分割线
     *
     * @param itemView 菜单项视图
     * @param itemBean 菜单项数据
     */
    private void bindHeaderItem(View itemView, MenuItemBean itemBean, GaltenorAppInfo appInfo) {
        itemView.setOnClickListener(this);
        itemView.setTag(tagIdKey, itemBean.tag);
        itemView.setTag(infoTagKey, appInfo);
        ImageView iconView = itemView.findViewById(R.id.cell_menu_item_image);
        TextView titleView = itemView.findViewById(R.id.cell_menu_item_title);
        SwitchButton switchBtn = itemView.findViewById(R.id.cell_menu_item_switch_btn);
        View line = itemView.findViewById(R.id.cell_menu_item_line);

        Resources resources = itemView.getResources();
        String packageName = itemView.getContext().getPackageName();
        // The bean's icon and title are resource names resolved here. For example, the
        // "ic_pop_hide" and "hide" names set by MenuBuilder map to a drawable and a string.
        int icon = resources.getIdentifier(itemBean.icon, "drawable", packageName);
        int title = resources.getIdentifier(itemBean.title, "string", packageName);

        titleView.setText(title);
        iconView.setImageResource(icon);
        int visibility = itemBean.showToggleButton ? View.VISIBLE : View.GONE;
        switchBtn.setVisibility(visibility);
        // The toggle's checked state and listener are set only on rows that show the switch. Its
        // changes go to gameItemMenu, not to onClick.
        if (visibility == View.VISIBLE) {
            switchBtn.setChecked(isPipModeOn(appInfo));
            switchBtn.setOnCheckedChangeListener(gameItemMenu);
        }
        line.setVisibility(itemBean.hideBottomLine ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * A stored per-package status wins whenever its key exists. With no key, the result falls back
     * to the last global pip status: no key and a last status of 1 gives true, while a stored 0
     * gives false whatever the last status is.
     */
    private boolean isPipModeOn(GaltenorAppInfo appInfo) {
        String key = String.format("sp_key_pip_mode_status_%s", appInfo.appPackageName);
        SharedPrefsHelper sp = SharedPrefsHelper.open(context, "sp_pip_mode_setting");
        int status = sp.getInt(key, 0);
        boolean containsGameKey = sp.getAll().containsKey(key);
        int lastPipStatus = PipModeHelper.getLastPipStatus(context);
        return status == 1 || (!containsGameKey && lastPipStatus == 1);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // Header and row views both carry String tags under this key, and a view without one is
        // ignored.
        String tag = (String) v.getTag(tagIdKey);
        if (TextUtils.isEmpty(tag)) return;
        Log.d("MenuPopWindow", "onClick tag : " + tag);
        GaltenorAppInfo app = (GaltenorAppInfo) v.getTag(infoTagKey);

        //快速划分按钮类型
        String buttonName = "";
        String buttonFunction = null;
        boolean autoClose = true;
        // An unmatched tag does nothing but still dismisses the popup.
        switch (tag) {
            case "header":
                gameItemMenu.openAppDetail(app);
                buttonName = "查看详情";
                break;
            case "movePosition":
                gameItemMenu.refreshAdapter(app);
                buttonName = "移动位置";
                break;
            // buttonFunction depends only on VIP status and is used only for reporting. The
            // enhance dialog itself is shown only on Android 6.0 and above.
            case "displayEnhance":
                if (!UserInfoHelper.getInstance().isVip(context)) {
                    buttonFunction = "进入会员购买页";
                } else {
                    buttonFunction = "弹出画面增强弹窗";
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    gameItemMenu.showDisplayEnhance(app.appPackageName);
                }
                buttonName = "启动页_长按游戏弹窗_画面增强按钮";
                break;
            case "exportApp":
                gameItemMenu.showExportDialog(app);
                break;
            case "reInstall":
                gameItemMenu.reinstallGame(app);
                buttonName = "重装游戏";
                break;
            case "copyInstall":
                gameItemMenu.showCopyInstallDirDialog(v, app);
                buttonName = "复制目录";
                break;
            case "createShortCut":
                gameItemMenu.addDesktopIcon(app);
                break;
            case "remove":
                gameItemMenu.removeApp(app);
                buttonName = "删除";
                break;
            case "share":
                gameItemMenu.showShareDialog(app);
                buttonName = "分享";
                break;
            case "complain":
                gameItemMenu.showLauncherDialog(app);
                buttonName = "投诉";
                break;
            // autoClose is false, so the popup stays open after the toggle.
            case "pipMode":
                gameItemMenu.toggleSwitch(v);
                if (v instanceof SwitchButton) {
                    boolean checked = ((SwitchButton) v).isChecked();
                    buttonFunction = checked ? "开启小窗模式" : "关闭小窗模式";
                }
                buttonName = "小窗模式";
                autoClose = false;
                break;
            case "clearData":
                gameItemMenu.requestClearGameData(app);
                buttonName = "清除应用数据";
                break;
            case "community":
                gameItemMenu.openCommunity(app);
                buttonName = "星球";
                break;
            case "localization":
                gameItemMenu.openLanguageChange(app);
                buttonName = "汉化";
                break;
            case "clear_op_data":
                gameItemMenu.openClearStorage(app);
                autoClose = true;
                break;
        }

        // Only taps with a non-empty buttonName are reported, so exportApp, createShortCut,
        // clear_op_data and unmatched tags send no click event.
        if (!TextUtils.isEmpty(buttonName)) {
            trackClick(buttonName, buttonFunction, app);
        }

        // popupWindow is assigned in onMenuLoaded before any view gets this listener, so it is set
        // whenever a click arrives.
        if (this.popupWindow.isShowing() && autoClose) {
            this.popupWindow.dismiss();
        }
    }

    @Override
    public void onMenuLoaded(MenuBean menuBean) {
        // Created on the first load and reused afterwards. On reuse, the open popup is dismissed
        // first, which fires its hide-shadow listener before the next show.
        if (this.popupWindow == null) {
            this.popupWindow = createPopupWindow(context);
        } else {
            this.popupWindow.dismiss();
        }
        // Gives gameItemMenu the same popup instance this class shows.
        this.gameItemMenu.popupWindow = this.popupWindow;
        GaltenorAppInfo app = gameItemMenu.currentApp;
        View contentView = this.popupWindow.getContentView();
        ViewGroup items = contentView.findViewById(R.id.cell_menu_items_root);
        bindHeader(contentView, menuBean.header, app);
        bindItems(items, menuBean.items, app);
        final Activity act = (Activity) this.context;
        // Header and rows are bound before this check, but if the activity is gone nothing is
        // shown and no event is reported.
        if (act == null || act.isDestroyed() || act.isFinishing()) return;
        View decorView = ((Activity) this.context).getWindow().getDecorView();
        // On HarmonyOS the content is measured unconstrained and given an explicit height when
        // that height is positive, differs from the current view height and is smaller than the
        // window. For example, a current height of 0, a measured 600 and a window of 2000 lead to
        // setHeight(600).
        if (GSUtil.isHarmonyOs()) {
            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int measureHeight = contentView.getHeight();
            int measuredHeight = contentView.getMeasuredHeight();
            boolean isHeightSame = measureHeight == measuredHeight;
            if ((decorView.getHeight() > measuredHeight) && !isHeightSame && measuredHeight > 0) {
                this.popupWindow.setHeight(measuredHeight);
            }
        }
        // Anchored to the bottom of the activity's decor view, with no offset.
        this.popupWindow.showAtLocation(decorView, Gravity.BOTTOM, 0, 0);
        // The show-shadow broadcast goes out after the popup is shown, and the hide-shadow one
        // goes out on its dismiss.
        attachShadowDismissListener(context, this.popupWindow);

        BiEventDialogShow dialogShow = new BiEventDialogShow();
        dialogShow.dialog_name = "启动页_长按游戏弹窗";
        dialogShow.dialog_type = "弹窗";
        dialogShow.current_page = "启动页";
        dialogShow.game_packagename = app.appPackageName;
        BiUploadHelper.getInstance().reportDialogShow(dialogShow);
    }

    /**
     * The page, page type and dialog name are fixed to the launcher long-press dialog.
     * button_function is set only when it is non-empty.
     */
    private void trackClick(String button_name, String button_function, GaltenorAppInfo app) {
        BiEventClick event = new BiEventClick();
        event.button_name = button_name;
        event.page_type = "弹窗";
        event.dialog_name = "启动页_长按游戏弹窗";
        event.current_page = "启动页";
        event.set__items("game", app.appPackageName);
        event.game_packagename = app.appPackageName;
        if (!TextUtils.isEmpty(button_function)) {
            event.button_function = button_function;
        }
        BiUploadHelper.getInstance().reportClick(event);
    }

    public void updateAppState(Context context, GaltenorAppInfo info) {
        gameItemMenu.uninstallAppInBackground(context, info);
    }

    public void performAction(GaltenorAppInfo appInfo, int index) {
        gameItemMenu.uninstallGame(appInfo, index);
    }

    public void handleVipAction(GaltenorAppInfo appInfo, OpenVipContentBean openVipContentBean) {
        gameItemMenu.showVipContent(appInfo, openVipContentBean);
    }

    /**
     * Uses GameItemMenu's own check, which is separate from MenuBuilder.isProtectedPackage.
     */
    public boolean checkPermission(String packageName) {
        return gameItemMenu.isProtectedPackage(packageName);
    }

    public void refreshInstallState(GaltenorAppInfo info) {
        gameItemMenu.showUninstallDialog(info);
    }

    public void setAdapterCallback(AdapterHelper.ActionListener callback) {
        gameItemMenu.setActionListener(callback);
    }

    /**
     * Updates only GameItemMenu. This class's pageDes keeps its constructor value and is still
     * used for header exposure events.
     */
    public void updatePage(PageDes pageDes) {
        gameItemMenu.setPageDes(pageDes);
    }
}
