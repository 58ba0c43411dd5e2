/*
 * Binds one tile of a game and app grid to a GaltenorAppInfo, setting its icon, title, overlay
 * icons, progress ring, install view and dimming. bind() is the entry point: it records the item,
 * picks the progress view variant, notifies the callback, then calls bindContent and
 * applyIconAlpha. bindContent branches on virtual_DisPlay_Icon_Type: special types get fixed icons
 * and titles from the bindXxxView helpers, and every other type gets icon loading, import or
 * download state, the update cover and the launch-tip dot. The holder's views are reused across
 * binds, so each branch must set or hide every overlay it owns. The callback supplies the select
 * mode, the package being imported and whether the launch guide is wanted, and it receives bind
 * and layout events.
 */
package com.galtenor.kxqp.gs.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bean.AppButtonDisplayResult;
import com.galtenor.kxqp.gs.download.DownButtonHandler;
import com.galtenor.kxqp.gs.game.GameAttributesHelper;
import com.galtenor.kxqp.gs.multi.down.DownManager;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.add.InstallView;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.GlideUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.view.progressbar.CircleProgressView;
import com.galtenor.kxqp.gs.view.progressbar.CircleProgressViewSimplify;
import com.galtenor.kxqp.gs.view.progressbar.ProgressControl;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.util.TextViewUtils;
import com.galtenor.kxqp.ui.view.MarqueeTextView;

/**
 * Description：游戏及应用内容显示ViewHolder
 */
public class GameAppViewHolder {
    public ImageView gameIcon;
    public MarqueeTextView gameTitle;
    /**
     * Set once by the constructor and read during every bind and in the launch-tip layout
     * listener, so it must not be null.
     */
    ViewHolderCallback callback;
    /**
     * Normal title color, restored whenever an item is not dimmed; greyed states use Color.GRAY
     * instead.
     */
    private int textColor = Color.parseColor("#2F3234");
    /**
     * The item passed to the latest bind call. The async GMS check compares it by reference to
     * drop results that arrive after the holder was rebound to another item.
     */
    private GaltenorAppInfo boundInfo;

    View itemView;
    /**
     * Either the VIP simplified ring or the plain ring, chosen again by initProgressView on every
     * bind.
     */
    ProgressControl progressView;


    /**
     * When true, bindContent leaves the title visibility and item alpha untouched in the selection
     * block.
     */
    boolean selectMode = false;
    Context context;

    ImageView selectIcon;
    FrameLayout selectForeground;
    ImageView stateIcon;
    ImageView recommendCoverIcon;
    ImageView updateCoverIcon;
    ImageView googleActionCornerIcon;
    View redDot;

    /**
     * May be absent from the layout, which is why bindVirtualIconView checks it for null.
     */
    ImageView discountIcon;

    /**
     * Updated on each bind; the launch-tip layout listener reads it when it fires, so it reports
     * the position current at layout time.
     */
    public int position;

    /**
     * Null until inflateInstallView first runs inside bindContent; every helper that touches it
     * relies on that call having happened.
     */
    InstallView installView;

    public interface ViewHolderCallback {

        /**
         * 绑定ViewHolder
         *
         * @param itemView 游戏itemView
         * @param gameInfo 数据内容
         * @param pos      item位置
         */
        void onItemBind(View itemView, GaltenorAppInfo gameInfo, int pos);


        /**
         * 控件布局完成
         *
         * @param view     任何view
         * @param gameInfo view所在的游戏信息
         * @param pos      item位置
         */
        void onItemLayout(View view, GaltenorAppInfo gameInfo, int pos);

        /**
         * 是否显示启动引导
         *
         * @return true 进行显示
         */
        boolean isLaunchGuideNeeded();


        boolean isSelectedMode();

        String getPackageBeingImported();
    }


    /**
     * Takes effect on the next bindContent call; views already bound are not refreshed.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }


    /**
     * Looks up all child views once. selectIcon may be null where the layout lacks it; bindContent
     * and bindImportView both test for that.
     */
    public GameAppViewHolder(final Context context, View itemView, ViewHolderCallback callback) {
        this.itemView = itemView;
        this.context = context;
        this.callback = callback;
        gameIcon = itemView.findViewById(R.id.game_icon);
        gameTitle = itemView.findViewById(R.id.game_title);
        selectIcon = itemView.findViewById(R.id.select_game);
        selectForeground = itemView.findViewById(R.id.select_game_foreground);
        // Must run before any bind, since every bind path reads progressView.
        initProgressView(context);
        stateIcon = itemView.findViewById(R.id.iv_state);
        recommendCoverIcon = itemView.findViewById(R.id.recommend_cover_iv);
        updateCoverIcon = itemView.findViewById(R.id.have_update_cover_iv);
        googleActionCornerIcon = itemView.findViewById(R.id.login_google_action_corner_iv);
        redDot = itemView.findViewById(R.id.red_dot);
        discountIcon = itemView.findViewById(R.id.ga_discount);
    }

    /**
     * Hides whichever ring is current, then selects the VIP or the plain ring. It returns early
     * when the right class is already held, so the VIP callbacks are registered only once per
     * holder. The hide still runs first, so every bind starts with the ring hidden.
     */
    private void initProgressView(Context context) {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        UserInfoHelper helper = UserInfoHelper.getInstance();
        // VIP users in either progress style test group get the simplified ring; all others get
        // the plain one.
        if (helper.isVip(context) && (AbTestConfig.isVipProgressStyleA() || AbTestConfig.isVipProgressStyleB())) {
            if (progressView instanceof CircleProgressViewSimplify) {
                return;
            }
            progressView = itemView.findViewById(R.id.circle_progress_view_vip);
            TextView vipProgressText = itemView.findViewById(R.id.tv_vip_progress);
            ImageView vipStatusIcon = itemView.findViewById(R.id.iv_vip_status);
            // The cast assumes the layout's circle_progress_view_vip is a
            // CircleProgressViewSimplify.
            CircleProgressViewSimplify view = (CircleProgressViewSimplify) progressView;
            // Mirrors progress into the text label, so 42 becomes "42%". The lambda returns null
            // because the callback type expects a return value.
            view.setProgressChangedCallback((Integer progress) -> {
                vipProgressText.setText(progress + "%");
                return null;
            });
            // 状态取回调的第二个参数
            view.setStatusChangedCallback((lastStatus, status) -> {
                // Status 1 swaps in the pause icon. Statuses 4, 5 and 6 replace the percent text
                // with a label until the next progress callback rewrites it, and every other
                // status shows the diamond icon.
                switch (status) {
                    case 1: //下载中
                        vipStatusIcon.setImageResource(R.drawable.ic_vip_pause);
                        break;
                    case 2:
                        vipStatusIcon.setImageResource(R.drawable.ic_vip_diamond);
                        break;
                    case 4://资源生成
                        vipProgressText.setText("资源生成");
                        vipStatusIcon.setImageResource(R.drawable.ic_vip_diamond);
                        break;
                    case 5:
                        vipProgressText.setText("安装中");
                        vipStatusIcon.setImageResource(R.drawable.ic_vip_diamond);
                        break;
                    case 6://检查资源
                        vipProgressText.setText("检查资源");
                        vipStatusIcon.setImageResource(R.drawable.ic_vip_diamond);
                        break;
                    case 0:
                    default:
                        vipStatusIcon.setImageResource(R.drawable.ic_vip_diamond);
                        break;
                }
                return null;
            });
        } else {
            // Non-VIP path: returns early if the plain ring is already held, which skips the
            // lookup.
            if (progressView instanceof CircleProgressView) {
                return;
            }
            progressView = itemView.findViewById(R.id.circle_progress_view);
        }
    }

    public boolean isProgressVisible() {
        return progressView.getVisibility() == View.VISIBLE;
    }

    /**
     * Color.parseColor throws IllegalArgumentException for an unrecognised string. The new color
     * is applied on the next applyIconAlpha.
     */
    public void setTextColor(String textColor) {
        this.textColor = Color.parseColor(textColor);
    }

    /**
     * Starts from the app name and replaces it by download status. For example, status 2 at
     * progress 100 gives "安装中...". Status 2 at 40 shows "下载中..." only if DownButtonHandler reports
     * downloading or apkFrom is 2, and otherwise keeps the name.
     */
    private void setDownloadText(GaltenorAppInfo gameInfo, String downloadSource, int progress) {
        int downloadStatus = gameInfo.getDownloadStatus();
        String text = gameInfo.getAppName();

        switch (downloadStatus) {
            case 0:
                // For the default-game source, status 0 keeps the app name instead of the waiting
                // text.
                if (!TextUtils.equals(downloadSource, "defaultGame")) {
                    text = "等待中...";
                }
                break;
            case 1:
                text = "安装中...";
                break;
            case 2:
                if (progress == 100) {
                    text = "安装中...";
                } else {
                    boolean downing = DownButtonHandler.getInstance().isDownNow(gameInfo.buttonStatus) || gameInfo.apkFrom == 2;
                    text = downing ? "下载中..." : text;
                }

                break;
            case 19:
                text = "取消更新中";
                break;
            case 13:
                text = "检查资源中";
                break;
            case 14:
                text = "升级中...";
                break;
            default:
                break;
        }

        gameTitle.setText(text);
    }

    /**
     * Inflation replaces the ViewStub in the hierarchy, so a second lookup of the stub would fail.
     * The installView check limits inflation to once per holder.
     */
    private void inflateInstallView() {
        if (installView != null) {
            return;
        }
        ((ViewStub) itemView.findViewById(R.id.install_view_stub)).inflate();
        installView = (InstallView) itemView.findViewById(R.id.installView);
    }

    /**
     * 设置Google Play及Play游戏的图标
     *
     * @param gameInfo
     */
    private void setGameIcon(GaltenorAppInfo gameInfo) {
        // pkg must not be null, because a switch on a String throws NullPointerException on null.
        // Packages other than these two leave the current icon unchanged.
        String pkg = gameInfo.getAppPackageName();
        switch (pkg) {
            case "com.android.vending":
                gameIcon.setImageResource(R.drawable.google_play_speed_ic);
                break;
            case "com.google.android.play.games":
                gameIcon.setImageResource(R.drawable.play_game_speed_ic);
                break;
            default:
                break;
        }
    }

    /**
     * 绑定Google登录视图信息
     *
     * @param gameInfo
     */
    private void bindGoogleLoginView(GaltenorAppInfo gameInfo) {
        // Requires installView to have been inflated, which bindContent does before dispatching
        // here.
        progressView.setVisibility(View.GONE);
        installView.setVisibility(View.GONE);

        String gameTitleText = gameInfo.getAppName();
        gameTitle.setText(gameTitleText);
        gameIcon.setImageResource(R.drawable.google_login_vip_ic);
    }

    private void bindLolView(GaltenorAppInfo gameInfo) {
        progressView.setVisibility(View.GONE);
        installView.setVisibility(View.GONE);

        String gameTitleText = gameInfo.getAppName();
        gameTitle.setText(gameTitleText);
        gameIcon.setImageResource(R.drawable.app_inner_lol_icon);
    }

    /**
     * 绑定视图信息为安装中状态
     *
     * @param gameInfo
     */
    private void bindInstallingView(GaltenorAppInfo gameInfo) {
        progressView.setVisibility(View.GONE);
        installView.setVisibility(View.GONE);

        String gameTitleText = gameInfo.getAppName();
        gameTitle.setText(gameTitleText);
        // The icon depends only on GSUtil.isPrepareEnvironmentResult, not on any field of
        // gameInfo.
        int iconResId = GSUtil.isPrepareEnvironmentResult(context, true) ?
                R.drawable.google_installing :
                R.drawable.google_installed;
        gameIcon.setImageResource(iconResId);
    }

    private void bindVirtualIconView(GaltenorAppInfo gameInfo) {
        progressView.setVisibility(View.GONE);
        installView.setVisibility(View.GONE);

        String gameTitleText = gameInfo.getAppName();
        gameTitle.setText(gameTitleText);

        // A virtualIconId of 0 means no icon was supplied, so the fixed fallback drawable is used.
        if (gameInfo.virtualIconId != 0) {
            gameIcon.setImageResource(gameInfo.virtualIconId);
        } else {
            gameIcon.setImageResource(R.drawable.kwai_activity_icon);
        }

        if (discountIcon != null) {
            // topRightIcon of 0 hides the corner badge, which keeps a badge left over from a
            // previous item from showing.
            if (gameInfo.topRightIcon != 0) {
                discountIcon.setImageResource(gameInfo.topRightIcon);
                discountIcon.setVisibility(View.VISIBLE);
            } else {
                discountIcon.setVisibility(View.GONE);
            }
        }
    }


    /**
     * 绑定新手引导视图信息
     *
     * @param gameInfo
     */
    public void bindStartGuideView(GaltenorAppInfo gameInfo) {
        // Public, but it touches installView, so it needs bindContent to have run at least once on
        // this holder.
        progressView.setVisibility(View.GONE);
        installView.setVisibility(View.GONE);

        String gameTitleText = gameInfo.getAppName();
        gameTitle.setText(gameTitleText);
        gameIcon.setImageResource(R.drawable.start_new_user_guide);
    }

    /**
     * Order matters here. boundInfo is set first so a pending async alpha check from the previous
     * item sees the change. initProgressView runs before bindContent because bindContent reads
     * progressView. The callback's isSelectedMode() is passed as the third argument of
     * applyIconAlpha.
     */
    public void bind(GaltenorAppInfo gameInfo, int position, boolean showLoading) {
        this.position = position;
        this.boundInfo = gameInfo;
        initProgressView(context);
        callback.onItemBind(itemView, gameInfo, position);
        AppButtonDisplayResult result = new AppButtonDisplayResult();
        bindContent(gameInfo, result, showLoading);
        applyIconAlpha(this, gameInfo, callback.isSelectedMode());
    }

    /**
     * Works in three phases: the selection overlay, the install view reset, and a dispatch on
     * virtual_DisPlay_Icon_Type that decides every remaining overlay.
     */
    private void bindContent(GaltenorAppInfo gameInfo, AppButtonDisplayResult result, boolean showLoading) {
        String appPackageName = gameInfo.appPackageName;
        int virtual_Display_Icon_Type = gameInfo.virtual_DisPlay_Icon_Type;        //显示Icon的类型
        {
            // Only layouts with a select icon take part. For example, a selected item outside
            // select mode with showLoading set hides its title, while an unselected item outside
            // select mode hides its title and fades the whole tile to 0.5.
            if (selectIcon != null) {
                if (gameInfo.isSelected) {
                    selectIcon.setVisibility(View.VISIBLE);
                    selectForeground.setVisibility(View.VISIBLE);
                    itemView.setAlpha(1);
                    gameTitle.setTextColor(textColor);
                    if (!selectMode) {
                        if (showLoading) {
                            gameTitle.setVisibility(View.INVISIBLE);
                        } else {
                            gameTitle.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    selectIcon.setVisibility(View.GONE);
                    selectForeground.setVisibility(View.GONE);
                    if (!selectMode) {
                        gameTitle.setVisibility(View.INVISIBLE);
                        itemView.setAlpha(0.5f);
                    }
                }
            }
        }


        {
            // Inflating here guarantees installView exists for every branch below. Game type "5"
            // keeps its install view state because bindImportView drives it.
            inflateInstallView();
            //游戏类型为5的应用，在bindImportView里面处理安装视图状态
            if (!String.valueOf(5).equals(gameInfo.getGameType())) {
                if (installView != null) {
                    installView.hide();
                    installView.setVisibility(View.GONE);
                }
            }
        }

        if (virtual_Display_Icon_Type == 1
                || virtual_Display_Icon_Type == 3
                || virtual_Display_Icon_Type == 6
                || virtual_Display_Icon_Type == 7
                || virtual_Display_Icon_Type == 8
                || virtual_Display_Icon_Type == 13
                || virtual_Display_Icon_Type == 14
                || virtual_Display_Icon_Type == 16) {
            // The state icon and the title's compound drawable are cleared because a previous item
            // on this holder may have left a launch-tip dot.
            stateIcon.setPadding(0, 0, 0, 0);
            stateIcon.setVisibility(View.GONE);
            TextViewUtils.setCompoundDrawablesWithBounds(gameTitle, null, null, null, null);
            gameTitle.setCompoundDrawablePadding(0);
            bindImportingView(gameInfo);
            recommendCoverIcon.setVisibility(View.GONE);
            googleActionCornerIcon.setVisibility(View.GONE);
            updateCoverIcon.setVisibility(View.GONE);

            // The red dot shows only for type 6, and only while the flag is true; a missing key
            // counts as true.
            SharedPrefsHelper spHelper = SharedPrefsHelper.open(context, "sp_config");
            boolean needShowRedDot = virtual_Display_Icon_Type == 6 && spHelper.getBoolean("sp_key_activity_icon_red_dot", true);
            if (needShowRedDot) {
                redDot.setVisibility(View.VISIBLE);
            } else {
                redDot.setVisibility(View.GONE);
            }
        } else if (virtual_Display_Icon_Type == 2
                || virtual_Display_Icon_Type == 17) {
            stateIcon.setPadding(0, 0, 0, 0);
            stateIcon.setVisibility(View.GONE);
            TextViewUtils.setCompoundDrawablesWithBounds(gameTitle, null, null, null, null);
            gameTitle.setCompoundDrawablePadding(0);
            recommendCoverIcon.setVisibility(View.VISIBLE);
            // Types 2 and 17 share setup, but only type 2 keeps the recommend cover visible.
            if (virtual_Display_Icon_Type == 17) {
                recommendCoverIcon.setVisibility(View.GONE);
            }
            googleActionCornerIcon.setVisibility(View.GONE);
            updateCoverIcon.setVisibility(View.GONE);
            redDot.setVisibility(View.GONE);
            bindImportingView(gameInfo);
        } else if (virtual_Display_Icon_Type == 4) {
            stateIcon.setPadding(0, 0, 0, 0);
            stateIcon.setVisibility(View.GONE);
            TextViewUtils.setCompoundDrawablesWithBounds(gameTitle, null, null, null, null);
            gameTitle.setCompoundDrawablePadding(0);
            // Writes the get_vip string into gameInfo itself, so bindGoogleLoginView and any later
            // getAppName call on the same object return it.
            gameInfo.setAppName(context.getString(R.string.get_vip));
            recommendCoverIcon.setVisibility(View.GONE);
            updateCoverIcon.setVisibility(View.GONE);
            // The Google action corner icon shows only when googleLoginActionState is 2.
            if (gameInfo.googleLoginActionState == 2) {
                googleActionCornerIcon.setVisibility(View.VISIBLE);
            } else {
                googleActionCornerIcon.setVisibility(View.GONE);
            }
            redDot.setVisibility(View.GONE);
            bindGoogleLoginView(gameInfo);
        } else if (virtual_Display_Icon_Type == 5) {
            stateIcon.setPadding(0, 0, 0, 0);
            stateIcon.setVisibility(View.GONE);
            TextViewUtils.setCompoundDrawablesWithBounds(gameTitle, null, null, null, null);
            gameTitle.setCompoundDrawablePadding(0);
            recommendCoverIcon.setVisibility(View.GONE);
            googleActionCornerIcon.setVisibility(View.GONE);
            redDot.setVisibility(View.GONE);
            bindLolView(gameInfo);
        } else if (virtual_Display_Icon_Type == 10) {
            //安装中的游戏板
            stateIcon.setPadding(0, 0, 0, 0);
            stateIcon.setVisibility(View.GONE);
            TextViewUtils.setCompoundDrawablesWithBounds(gameTitle, null, null, null, null);
            gameTitle.setCompoundDrawablePadding(0);
            recommendCoverIcon.setVisibility(View.GONE);
            googleActionCornerIcon.setVisibility(View.GONE);
            redDot.setVisibility(View.GONE);
            bindInstallingView(gameInfo);
        } else if (virtual_Display_Icon_Type == 11) {
            stateIcon.setPadding(0, 0, 0, 0);
            stateIcon.setVisibility(View.GONE);
            TextViewUtils.setCompoundDrawablesWithBounds(gameTitle, null, null, null, null);
            gameTitle.setCompoundDrawablePadding(0);
            recommendCoverIcon.setVisibility(View.GONE);
            googleActionCornerIcon.setVisibility(View.GONE);
            redDot.setVisibility(View.GONE);
            bindVirtualIconView(gameInfo);
        } else if (virtual_Display_Icon_Type == 12) {
            stateIcon.setPadding(0, 0, 0, 0);
            stateIcon.setVisibility(View.GONE);
            TextViewUtils.setCompoundDrawablesWithBounds(gameTitle, null, null, null, null);
            gameTitle.setCompoundDrawablePadding(0);
            recommendCoverIcon.setVisibility(View.GONE);
            googleActionCornerIcon.setVisibility(View.GONE);
            redDot.setVisibility(View.GONE);
            bindStartGuideView(gameInfo);
        } else {
            // Regular apps: overlays from special types are hidden first, then the icon, title,
            // import or download state and update cover are set.
            recommendCoverIcon.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
            googleActionCornerIcon.setVisibility(View.GONE);

            resetStateIcon(gameInfo);
            updateLaunchTips(gameInfo);

            // Reports on every bind, so a default-game tile that is rebound while scrolling
            // reports again each time.
            if (TextUtils.equals(gameInfo.downloadSource, "defaultGame")) {
                StatisticsManager2.getInstance().reportEvent(context, 41000, 1,
                        "缺省热门应用或游戏显示出来");
            }

            String gameType = gameInfo.getGameType();
            String content = gameInfo.getAppName();
            String pkg = gameInfo.getAppPackageName();


            // An empty icon path skips loading, so gameIcon keeps whatever image it already
            // showed.
            if (!TextUtils.isEmpty(gameInfo.getAppIconPath())) {
                if (PluginUtil.isVendingOrPlayGames(pkg)) {
                    setGameIcon(gameInfo);
                } else {
                    GlideUtil.loadAppIcon(context, gameInfo, gameIcon);
                }
            }

            if (content != null) {
                // The title becomes the importing text while the callback reports this package as
                // being imported.
                if (TextUtils.equals(pkg, callback.getPackageBeingImported())) {
                    content = context.getString(R.string.importing_now);
                }
                gameTitle.setText(content);
            }
            // && binds tighter than ||, so this is true when downloadSubStatus is 2, or when
            // resourcesDownload is non-empty and DownManager reports resources downloading for the
            // package.
            boolean downing = gameInfo.downloadSubStatus == 2 ||
                    !TextUtils.isEmpty(gameInfo.resourcesDownload)
                            && DownManager.getInstance(context).hasResourcesDowning(appPackageName);
            LogUtil2.d("GameAppViewHolder", "inflateViewContent downloading : " + downing + " pkg : "
                    + appPackageName + " downloadSubStatus : " + gameInfo.downloadSubStatus + " gameType : "
                    + gameType);
            // Type "5" that is not downloading goes to the import view. Otherwise a downloadable
            // or downloading item goes to the download view, and if neither applies the install
            // view and ring stay hidden from earlier.
            if (String.valueOf(5).equals(gameType)
                    && !downing) {
                bindImportView(gameInfo);
            } else if (gameInfo.isDownloadAvailable() || downing) {
                bindDownloadView(gameInfo);
            }

            // The update cover needs an installed app flagged for update whose apkFrom is not 2.
            if (gameInfo.hasBeenInstalled() && gameInfo.showUpdateIcon && gameInfo.apkFrom != 2) {
                updateCoverIcon.setVisibility(View.VISIBLE);
            } else {
                updateCoverIcon.setVisibility(View.GONE);
            }
            redDot.setVisibility(View.GONE);

            // Runs last so this title overrides any text set above.
            if (gameInfo.getSplitapkImportStatus() == 1) {
                gameTitle.setText(R.string.state_install);
            }
        }
    }

    /**
     * 绑定视图信息为导入中状态
     *
     * @param gameInfo
     */
    private void bindImportingView(GaltenorAppInfo gameInfo) {
        // Hides the ring and install view, then loads the icon and title for import-like types.
        progressView.setVisibility(View.GONE);
        installView.setVisibility(View.GONE);

        String gameTitleText = gameInfo.getAppName();
        String pkg = gameInfo.getAppPackageName();
        String iconPath = gameInfo.getAppIconPath();

        if (!TextUtils.isEmpty(iconPath)) {
            int resId;
            // Types 14 and 16 pass iconPath to ResourceUtil2.getDrawableId and load that resource
            // id; all other types load through gameInfo.
            if (gameInfo.virtual_DisPlay_Icon_Type == 14
                    || gameInfo.virtual_DisPlay_Icon_Type == 16) {
                resId = ResourceUtil2.getDrawableId(context, iconPath);
                GlideUtil.loadAppIcon(context, resId, gameIcon);
            } else {
                GlideUtil.loadAppIcon(context, gameInfo, gameIcon);
            }
        }

        if (gameTitleText != null) {
            if (TextUtils.equals(pkg, callback.getPackageBeingImported())) {
                gameTitleText = context.getString(R.string.importing_now);
            }
            gameTitle.setText(gameTitleText);
        }
    }

    /**
     * Drives the install view by download status. Status 5 starts its loading animation, and
     * status 9 sets state 1 with a waiting title; both skip the install view when installFrom is
     * 8. Status 8 hides it and may arm launch tips. Any other status sets it GONE.
     */
    private void bindImportView(GaltenorAppInfo gameInfo) {
        int installFrom = gameInfo.getInstallFrom();
        switch (gameInfo.getDownloadStatus()) {
            case 5:
                if (installFrom != 8) {
                    installView.setVisibility(View.VISIBLE);
                    // The click only shows a toast; it starts no action.
                    installView.setOnClickListener(v -> {
                        String gameTitleText = context.getString(R.string.state_install);
                        ToastUtil.showToast(context, gameTitleText);

                    });
                    installView.startLoading();
                }
                gameTitle.setText(R.string.state_importing);
                break;
            case 9:
                if (installFrom != 8) {
                    installView.setVisibility(View.VISIBLE);
                    installView.setState(1);
                    installView.setOnClickListener(v -> {
                        ToastUtil.showToast(context, context.getString(R.string.wait_import));
                    });
                }
                gameTitle.setText(R.string.wait_import);
                break;
            case 8:
                // When hide() returns false, the view is set GONE directly.
                if (!installView.hide()) {
                    installView.setVisibility(View.GONE);
                }

                // Launch tips are armed only for installFrom 1 in layouts without a select icon.
                if (installFrom == 1 && selectIcon == null) {
                    //管理界面不显示
                    checkLaunchTips(this, gameInfo);
                }
                break;
            default:
                installView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 1. 绑定下载状态信息
     * 2. 隐藏其他显示
     *
     * @param gameInfo
     */
    private void bindDownloadView(GaltenorAppInfo gameInfo) {
        // The install view is hidden first because this path only uses the progress ring and the
        // title.
        installView.setVisibility(View.GONE);

        String pkg = gameInfo.appPackageName;
        int downloadStatus = gameInfo.getDownloadStatus();
        int progress = gameInfo.getDownloadProgress();

        // Recomputed here with the same rule as in bindContent.
        boolean downing = gameInfo.downloadSubStatus == 2 ||
                !TextUtils.isEmpty(gameInfo.resourcesDownload)
                        && DownManager.getInstance(context).hasResourcesDowning(pkg);
        LogUtil2.d("GameAppViewHolder", "changeDownloadGameStatus downloadProgress : "
                + progress + " downloading : " + downing);

        // The ring is handled when an obb is missing, the apk is not installed, the status is 14,
        // or resources are downloading. Otherwise only the title of a non-installed app is
        // updated.
        if (gameInfo.loseObb() || !gameInfo.haveApkInstalled()
                || downloadStatus == 14
                || downing) {
            // The ring is hidden for togp 1 or status 14. It is also hidden when DownButtonHandler
            // reports no active download, apkFrom is not 2 and nothing is downloading.
            if (gameInfo.getTogp() == 1
                || downloadStatus == 14
                || (!DownButtonHandler.getInstance().isDownNow(gameInfo.buttonStatus) &&
                    gameInfo.apkFrom != 2 && !downing)) {
                progressView.setVisibility(View.GONE);
            } else {
                progressView.setVisibility(View.VISIBLE);
            }
            // apkFrom 2 shows an indeterminate ring, with no known percentage.
            progressView.setIndeterminate(gameInfo.apkFrom == 2);

            int bgColor = context.getResources().getColor(R.color.bg_progress_alpha);
            if (downloadStatus == 4 || downloadStatus == 2) {
                progressView.setProgress(progress);

                // Remaining bytes are appSize minus currnetPos. If that is negative, the remainder
                // is estimated from bytes per percent. For example, currnetPos 50,000,000 at
                // progress 25 gives 2,000,000 per percent times 75, which is 150,000,000. The
                // progress > 0 guard prevents dividing by zero.
                long size = gameInfo.getAppSize() - gameInfo.currnetPos;
                if (progress > 0 && size < 0 && gameInfo.currnetPos > 0) {
                    size = gameInfo.currnetPos / progress;
                    size = size * (100 - progress);
                }
                progressView.setResidualSize(size);
            }

            setDownloadText(gameInfo, gameInfo.downloadSource, progress);
            // The ring status follows the download status. 0 clears the background and sets -1, 4
            // and 6 set 1, 19 hides the ring, and 13 sets 6. In the VIP ring, 1 shows the pause
            // icon and 6 shows the check-resources label.
            switch (downloadStatus) {
                case 0:
                    progressView.setBackgroundColor(0);
                    progressView.setStatus(-1);
                    break;
                case 4:
                case 6:
                    progressView.setBackgroundColor(bgColor);
                    progressView.setStatus(1);
                    break;
                case 19:
                    progressView.setVisibility(View.GONE);
                    break;
                case 13:
                    progressView.setBackgroundColor(bgColor);
                    progressView.setStatus(6);
                    break;
                default:
                    progressView.setBackgroundColor(bgColor);
                    // Missing obb, split or delta data, or an active resource download, gives
                    // status 3. If the download status is 11, it gives status 4 with the separate
                    // process progress instead. Game type "7" at download status 1 or 8 gives 5,
                    // and everything else gives 2.
                    if (gameInfo.loseObb() || gameInfo.loseYalpSplit()
                            || gameInfo.loseYalpDelta() || downing) {
                        //缺少obb、split或delta，或资源下载中
                        if (gameInfo.getDownloadStatus() == 11) {
                            progressView.setStatus(4);
                            int progressPhase2 = gameInfo.getProcessProgress();
                            progressView.setProgress(progressPhase2);
                        } else {
                            progressView.setStatus(3);
                        }

                    } else if ("7".equals(gameInfo.getGameType())
                            && (1 == gameInfo.getDownloadStatus()
                            || 8 == gameInfo.getDownloadStatus())) {
                        progressView.setStatus(5);
                    } else {
                        progressView.setStatus(2);
                    }
                    break;
            }
        } else {
            // Installed apps keep the title set by bindContent.
            if (!gameInfo.isInstalled()) {
                setDownloadText(gameInfo, gameInfo.downloadSource, progress);
            }
        }
    }


    /**
     * 应用透明度设置
     *
     * @param holder
     * @param gameInfo
     */
    private static void applyIconAlpha(GameAppViewHolder holder, GaltenorAppInfo gameInfo, boolean showLoading) {
        if (gameInfo.virtual_DisPlay_Icon_Type == 1
                || gameInfo.virtual_DisPlay_Icon_Type == 2
                || gameInfo.virtual_DisPlay_Icon_Type == 3
                || gameInfo.virtual_DisPlay_Icon_Type == 4
                || gameInfo.virtual_DisPlay_Icon_Type == 5
                || gameInfo.virtual_DisPlay_Icon_Type == 6
                || gameInfo.virtual_DisPlay_Icon_Type == 7
                || gameInfo.virtual_DisPlay_Icon_Type == 8
                || gameInfo.virtual_DisPlay_Icon_Type == 10
                || gameInfo.virtual_DisPlay_Icon_Type == 12
                || gameInfo.virtual_DisPlay_Icon_Type == 13
                || GameTypeHelper.getInstance().isMain8(gameInfo.getAppPackageName())
                || gameInfo.getInstallFrom() == 8
                || gameInfo.virtual_DisPlay_Icon_Type == 11
                || gameInfo.virtual_DisPlay_Icon_Type == 14
                || gameInfo.virtual_DisPlay_Icon_Type == 16) {
            //特殊显示类型及平台应用，不需要显示透明度提示
            holder.gameIcon.setAlpha(1.0f);
            holder.gameTitle.setTextColor(holder.textColor);
            return;
        }
        int status = gameInfo.getDownloadStatus();
        if ("defaultGame".equals(gameInfo.downloadSource)
                && (status == 0
                || status == 9)) {
            holder.gameIcon.setAlpha(0.3f);
            holder.gameTitle.setTextColor(Color.GRAY);
        } else {
            // When showLoading is false or the check is disabled by the test config, the item
            // shows at full alpha at once.
            if (!showLoading || AbTestConfig.isGmsDependencyCheckDisabled()) {
                holder.gameIcon.setAlpha(1.0f);
                holder.gameTitle.setTextColor(holder.textColor);
            } else {
                // isDependOnGmsForApp runs on a ThreadPool worker and the result is posted to the
                // main thread. It lands after applyTogpAlpha has run, and replaces its values when
                // the item is unchanged.
                ThreadPool.queue(new Runnable() {
                    @Override
                    public void run() {
                        boolean dependOnGms = GameAttributesHelper.isDependOnGmsForApp(holder.context, gameInfo);
                        float alpha = dependOnGms ? 1.0f : 0.3f;
                        final int color = dependOnGms ? holder.textColor : Color.GRAY;

                        ThreadPool.mainThread(new Runnable() {
                            @Override
                            public void run() {
                                // A reference check: if the holder was rebound meanwhile, the
                                // stale result is dropped so it cannot dim a different item.
                                if (holder.boundInfo != gameInfo) {
                                    return;
                                }
                                holder.gameIcon.setAlpha(alpha);
                                holder.gameTitle.setTextColor(color);
                            }
                        });
                    }
                });
            }
            applyTogpAlpha(holder, gameInfo);
        }
    }

    /**
     * Arms the guide when neither global flag is set, or whenever the callback asks for the guide.
     * The listener fires on the next layout, reports gameIcon and the then-current position, and
     * removes itself so it fires only once. Each call adds its own listener.
     */
    public void checkLaunchTips(GameAppViewHolder holder, GaltenorAppInfo gameInfo) {
        Boolean showGuide = SharedPrefsHelper.open(context,
                "global_config").getBoolean("SP_FIRST_GUIDE_IMPORT_DIALOG_SHOW", false);
        Boolean isClick = SharedPrefsHelper.open(context,
                "global_config").getBoolean("sp_key_launch_game_icon_clicked", false);
        if (!showGuide && !isClick || callback.isLaunchGuideNeeded()) {
            holder.itemView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, 
                                           int right, int bottom, 
                                           int oldLeft, int oldTop, 
                                           int oldRight, int oldBottom) {
                    callback.onItemLayout(holder.gameIcon, gameInfo, holder.position);
                    holder.itemView.removeOnLayoutChangeListener(this);
                }
            });
        }
    }

    private void resetStateIcon(GaltenorAppInfo gameInfo) {
        // gameInfo is not read; the state icon is always reset the same way.
        stateIcon.setPadding(0, 0, 0, 0);
        stateIcon.setVisibility(View.GONE);
    }

    /**
     * Only togp 1 items are affected. Statuses 0, 1 and 2 get 0.3 alpha and grey, and any other
     * status gets full alpha with Color.BLACK instead of holder.textColor.
     */
    private static void applyTogpAlpha(GameAppViewHolder holder, GaltenorAppInfo gameInfo) {
        if (gameInfo.getTogp() != 1) {
            return;
        }

        float alpha = 1.0f;
        int textColor = Color.BLACK;
        int status = gameInfo.getDownloadStatus();
        if (status == 0
                || status == 1
                || status == 2) {
            alpha = 0.3f;
            textColor = Color.GRAY;
        }

        holder.gameIcon.setAlpha(alpha);
        holder.gameTitle.setTextColor(textColor);
    }


    public void updateLaunchTips(GaltenorAppInfo gameInfo) {
        TextView tv = gameTitle;
        String appPackageName = gameInfo.getAppPackageName();
        // The flag key is per package, so "a.b" reads
        // "sp_common_disposable_key_game_a.b_launch_tips"; a missing key counts as false.
        String commonKey = String.format("sp_common_disposable_key_game_%s_launch_tips", appPackageName);
        Boolean canUpdate = SharedPrefsHelper.open(context, ".sp.common.disposable.flag.info").getBoolean(commonKey, false);
        if (canUpdate) {
            Drawable drawable = context.getDrawable(R.drawable.bg_green_dot_corner7);
            int padding = DensityUtil.dip2px(context, 3.0f);
            TextViewUtils.setCompoundDrawablesWithBounds(tv, drawable, null, null, null);
            tv.setCompoundDrawablePadding(padding);
            // A multi-line title is left-aligned so the dot sits beside the first line.
            // getLineCount returns 0 before layout, which picks CENTER.
            int gravity = tv.getLineCount() > 1 ?
                    Gravity.LEFT : Gravity.CENTER;

            tv.setGravity(gravity);
        } else {
            // Clearing the drawable matters because the holder may have shown the dot for a
            // previous item; gravity is not reset here.
            TextViewUtils.setCompoundDrawablesWithBounds(tv, null, null, null, null);
            tv.setCompoundDrawablePadding(0);
        }
    }
}
